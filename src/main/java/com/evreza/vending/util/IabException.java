package com.evreza.vending.util;

import android.content.Context;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    /**
     * 顯示應用程式中遇到的例外訊息
     *
     * @param context 呼叫此法的Activity Class
     * @param ErrCode 例外類型
     */
    public IabException(Context context, IabError ErrCode) {
        // The message is localized through context when the exception is created.
        this(new IabResult(context, ErrCode));
    }

    public IabException(IabResult r, Exception cause) {
        // r must not be null, because the message is read from it before the exception is built.
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(Context context, IabError ErrCode, Exception cause) {
        this(new IabResult(context, ErrCode), cause);
    }

    /**
     * Returns the IAB result (error) that this exception signals.
     */
    public IabResult getResult() {
        return mResult;
    }
}
