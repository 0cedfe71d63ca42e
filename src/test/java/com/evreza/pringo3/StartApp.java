/*
 * Runs the whole app once for a person to look at rather than for assertions. It starts a
 * PrinterStandIn and a MakerWebServer on port 0 and publishes their addresses through the system
 * properties the app's request classes read. It then mounts external storage, grants permissions
 * and launches the activity the manifest marks as launcher. After polling until the menu layout is
 * visible, it prints every visible text and image-button description. Last, it draws the decor
 * view at 480 by 800 into a bitmap and saves it as a PNG. Nothing is asserted.
 */
package com.evreza.pringo3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evreza.printerprotocol.request.HitiPPR_PrinterCommand;
import com.evreza.printerprotocol.standin.PrinterStandIn;
import com.evreza.web.WebRequestNew;
import com.evreza.web.server.MakerWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way the phone does: the launcher activity named in the manifest, under
 * Robolectric, with the stand-in printer and web server running on loopback. Waits until the
 * menu shows, prints the texts on screen and writes target/screen-main.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void Start() throws Exception
	{
		PrinterStandIn printer = new PrinterStandIn(1500);
		System.setProperty(HitiPPR_PrinterCommand.PRINTER_ADDRESS_PROPERTY, "127.0.0.1:" + printer.Start(0));
		// Port 0 here too; GetAddress gives the bound address for the property.
		MakerWebServer server = new MakerWebServer(0);
		server.Start();
		System.setProperty(WebRequestNew.SERVER_PROPERTY, server.GetAddress());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		Context context = RuntimeEnvironment.getApplication();
		// The user of this phone has already allowed what the app asks for.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE);
		// The launcher is looked up from the manifest rather than named, so the run follows
		// whichever activity the manifest declares.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		System.out.println("launcher: " + launch.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		View menu = activity.findViewById(R.id.m_MenuLinearLayout);
		// At most 100 rounds of 500 ms of looper time plus a 50 ms sleep, so up to 50 s of looper
		// time. If the menu never shows, the loop ends without failing and the screen is printed
		// anyway.
		for(int i = 0 ; i < 100 && menu.getVisibility() != View.VISIBLE ; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			Thread.sleep(50);
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== on screen (" + activity.getClass().getSimpleName() + ") ==");
		PrintTexts(root);

		// The decor view is measured and laid out at exactly 480 by 800 so that it fills a bitmap
		// of the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path, so the file lands under target in the working directory of the test
		// run.
		File out = new File("target/screen-main.png");
		FileOutputStream stream = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("screenshot: " + out.getAbsolutePath());

		server.Stop();
		printer.Stop();
	}

	private static void PrintTexts(View view)
	{
		// A view that is not VISIBLE is skipped together with its children; INVISIBLE and GONE
		// both fail the check.
		if(view.getVisibility() != View.VISIBLE) return;
		// Buttons are TextViews and print here; a TextView with empty text prints nothing, since
		// it is never an ImageButton.
		if(view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		else if(view instanceof android.widget.ImageButton && view.getContentDescription() != null)
		{
			System.out.println("  [ImageButton] " + view.getContentDescription());
		}
		// Children are visited whether or not the group itself printed a line.
		if(view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for(int i = 0 ; i < group.getChildCount() ; i++) PrintTexts(group.getChildAt(i));
		}
	}
}
