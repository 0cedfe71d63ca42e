package com.evreza.service.print;

/**
 * What the print service asks of the screen that started it.
 */
public interface ICallback
{
	/** Kept nested: the name would clash with android.os.IBinder. */
	interface IBinder
	{
		/** The service is up: build and start the print job now (main thread). */
		void startPrint();

		/** Fill the notification's icon, title and first message; return it. */
		PrintService.NotifyInfo setNotifyInfo(PrintService.NotifyInfo info);
	}
}
