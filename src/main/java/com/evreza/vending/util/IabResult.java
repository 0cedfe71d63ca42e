/*
 * Pairs an IabError code with a user-facing message that is resolved once, at construction, from
 * the given Context's string resources. isSuccess, getCode, getMessage and toString only read the
 * two fields set there. The static TransBillingCode turns an integer billing response code into an
 * IabError, so a caller can map a raw code first and then build a result from it. Every unmapped
 * integer becomes BILLING_RESPONSE_RESULT_API_FATTAL_ERROR rather than being rejected.
 */
package com.evreza.vending.util;

import android.content.Context;

import com.evreza.prinfan.R;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an IabError) and a
 * message (String). You can get those by calling
 * {@link #getCode()} and {@link #getMessage()}, respectively. You
 * can also inquire whether a result is a success or a failure by
 * calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public class IabResult {
    /**
     * Set only in the constructor and never changed afterwards; getMessage and toString both
     * return it as is.
     */
    String mMessage;
    IabError mcode;

    /**
     * 顯示交易訊息
     *
     * @param context Context
     * @param RespCoe 交易代碼物件
     */
    public IabResult(Context context, IabError RespCoe) {
        // The Context is used only to look up the message text and is not stored, so the result
        // does not keep it alive.
        mcode = RespCoe;
        mMessage = GetErrorResponse(context, RespCoe);
    }

    public boolean isSuccess() {
        // Only these two codes count as success; every other IabError value, server and helper
        // errors included, makes isFailure return true.
        return mcode == IabError.BILLING_RESPONSE_RESULT_OK ||
                mcode == IabError.SERVER_CONNECT_RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public IabError getCode() {
        return mcode;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return mMessage;
    }

    /**
     * 取得應用程式訊息
     *
     * @param context  Context
     * @param RespCode 交易代碼
     * @return 於類別中定義的訊息回覆
     */
    public String GetErrorResponse(Context context, IabError RespCode) {

        // Fallback text is the code's string form followed by a colon, returned only by the
        // default branch for codes that have no case below. The suspended-account case overwrites
        // it.
        String message = RespCode + ":";

        // A null RespCode makes this switch throw NullPointerException, so the constructor fails
        // as well.
        switch (RespCode) {
            case BILLING_RESPONSE_RESULT_OK:
                // The two success codes return fixed literal text instead of a string resource, so
                // these branches never touch the Context.
                return "BILLING_RESPONSE_RESULT_OK";

            case BILLING_RESPONSE_RESULT_USER_CANCELED:
                return context.getString(R.string.BILLING_ERROR_USER_CANCEL);

            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                return context.getString(R.string.BILLING_ERROR_BILLING_UNAVAILABLE);

            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                return context.getString(R.string.BILLING_ERROR_ITEM_UNAVAILABLE);

            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
                return context.getString(R.string.BILLING_ERROR_DEVELOPER_ERROR);

            case BILLING_RESPONSE_RESULT_API_FATTAL_ERROR:
                return context.getString(R.string.BILLING_ERROR_API_ACTION);

            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                return context.getString(R.string.BILLING_ERROR_ITEM_ALREADY_OWNED);

            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
                return context.getString(R.string.BILLING_ERROR_ITEM_NOT_OWNED);

            case SERVER_CONNECT_RESPONSE_OK:
                return "1200: SERVER_CONNECT_RESPONSE_OK";

            case SERVER_ERROR_SKU_INTERNET_FAIL:
                return context.getString(R.string.SERVER_ERROR_SKU_INTERNET_FAIL);

            case SERVER_ERROR_PID_LIST_EMPTY:
                return context.getString(R.string.SERVER_ERROR_PID_LIST_EMPTY);

            case SERVER_ERROR_VERIFY_PAYLOAD_INTERNET_FAIL:
                return context.getString(R.string.SERVER_ERROR_VERIFY_PAYLOAD_INTERNET_FAIL);

            case SERVER_ERROR_PAYLOAD_ILLIGAL:
                return context.getString(R.string.SERVER_ERROR_PAYLOAD_ILLIGAL);

            case SERVER_ERROR_PAYLOAD_NOT_MEATCH:
                return context.getString(R.string.SERVER_ERROR_PAYLOAD_NOT_MEATCH);

            case SERVER_ERROR_ORDER_ID_INTERNET_FAIL:
                return context.getString(R.string.SERVER_ERROR_ORDER_ID_INTERNET_FAIL);

            case SERVER_ERROR_COUPON_INTERNET_FAIL:
                return context.getString(R.string.SERVER_ERROR_COUPON_INTERNET_FAIL);

            case SERVER_ERROR_SET_PAYLOAD_INTERNET_FAIL:
                return context.getString(R.string.SERVER_ERROR_SET_PAYLOAD_INTERNET_FAIL);
            case IAB_ERROR_DEVICE_ROOTED:
                return context.getString(R.string.IAB_ERROR_DEVICE_ROOTED);

            case IAB_ERROR_PUBLIC_KEY_FAIL:
                return context.getString(R.string.IAB_ERROR_PUBLIC_KEY_FAIL);

            case IAB_ERROR_GOOGLE_SKU_DETAIL_EMPTY:
                return context.getString(R.string.IAB_ERROR_GOOGLE_SKU_DETAIL_EMPTY);

            case IAB_ERROR_USER_VALID_SUSPPEND: //1500
                // Unlike the other resource-backed branches, this one puts the numeric prefix
                // "1500:" in front of the localized text.
                message = "1500:" + context.getString(R.string.MEMBER_ACCOUNT_SUSPPEND);
                return message;

            case IABHELPER_REMOTE_EXCEPTION:
                return context.getString(R.string.IAB_REMOTE_EXCEPTION);

            case IABHELPER_BAD_RESPONSE:
                return context.getString(R.string.IAB_BAD_RESPONSE);

            case IABHELPER_VERIFICATION_FAILED:
                return context.getString(R.string.IAB_VERIFICATION_FAILED);

            case IABHELPER_SEND_INTENT_FAILED:
                return context.getString(R.string.IAB_SEND_INTENT_FAILED);

            case IABHELPER_USER_CANCELLED:
                return context.getString(R.string.IAB_USER_CANCELLED);

            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE:
                return context.getString(R.string.IAB_UNKNOWN_PURCHASE_RESPONSE);

            case IABHELPER_MISSING_TOKEN:
                return context.getString(R.string.IAB_MISSING_TOKEN);

            case IABHELPER_UNKNOWN_ERROR:
                return context.getString(R.string.IAB_UNKNOWN_ERROR);

            // Reached by any IabError constant without a case above.
            default:
                return message;
        }
    }

    /**
     * Integer 2 has no case, so TransBillingCode(2) returns
     * BILLING_RESPONSE_RESULT_API_FATTAL_ERROR through the default branch, just as 6 does.
     * Negative or out-of-range values such as 9 or -1 take the same path, so the returned value
     * never says whether the input was known.
     */
    public static IabError TransBillingCode(int code) {
        switch (code) {
            case 0:
                return IabError.BILLING_RESPONSE_RESULT_OK;
            case 1:
                return IabError.BILLING_RESPONSE_RESULT_USER_CANCELED;
            case 3:
                return IabError.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
            case 4:
                return IabError.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE;
            case 5:
                return IabError.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR;
            case 6:
                return IabError.BILLING_RESPONSE_RESULT_API_FATTAL_ERROR;
            case 7:
                return IabError.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
            case 8:
                return IabError.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;

            // Because this fallback is a failure code, a result built from an unknown integer
            // reports isFailure as true.
            default:
                return IabError.BILLING_RESPONSE_RESULT_API_FATTAL_ERROR;
        }
    }
}
