/*
 * Sends custom analytics events through Crashlytics Answers, each with one key/value attribute;
 * one overload also attaches a user label resolved from UserInfo.
 */
package com.evreza.debug;

import android.content.Context;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evreza.utility.UserInfo;

public class FabricLog {

    public static void answerEvent(String eventName, String key, String value){

        // A null value drops the whole event, not just the attribute.
        if(value != null){
            Answers.getInstance().logCustom(new CustomEvent(eventName)
                    .putCustomAttribute(key, value));
        }
    }

    public static void answerEvent(Context context, String eventName, String key, String value){

        if(value != null){
            Answers.getInstance().logCustom(new CustomEvent(eventName)
                    .putCustomAttribute("user: ",getUser(context))
                    .putCustomAttribute(key, value));
        }

    }

    public static String getUser(Context context){

        // fall back to the public user pair when no user is stored
        if( UserInfo.GetUser(context) == null )
        {
            // Result is the stored user, else the first element of the public user pair, else the
            // literal text "null".
            return (UserInfo.GetPublicUP(context) == null)? "null":UserInfo.GetPublicUP(context).first;
        }

        return UserInfo.GetUser(context);
    }
}
