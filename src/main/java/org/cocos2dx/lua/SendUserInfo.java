/*
 * Parses the call's argument as JSON on the activity's UI thread and logs it, returning an empty
 * string immediately, before the posted work has run.
 */
package org.cocos2dx.lua;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class SendUserInfo implements IHandler {

    @Override
    public String handle(final AppInterface app,final String fun, final String arg, String key) throws Exception {
        app._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("java===", "SendUserInfo");
                JSONObject json_obj = null;
                try {
                    // Malformed JSON throws here; the stack trace is printed and the caller never
                    // learns of it.
                    json_obj = new JSONObject(arg);
                    Log.e("json_obj_SendUserInfo==",json_obj.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        return "";
    }
}
