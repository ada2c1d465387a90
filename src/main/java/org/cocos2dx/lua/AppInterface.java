/*
 * Routes calls from Lua to Java handlers, looked up by function name in a static table that is
 * filled once when the class loads. The constructor records the activity and makes this instance
 * the one passed to every handler. Until an instance has been constructed, handlers receive null
 * as their app.
 */
package org.cocos2dx.lua;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Lua调用Java的入口:按函数名找到处理者
 */
public class AppInterface {
    private static final Map<String, IHandler> handlers = new HashMap<String, IHandler>();

    static {
        handlers.put("SendUserInfo", new SendUserInfo());
    }

    private static AppInterface sInstance;

    public Activity _activity;

    public AppInterface(Activity activity) {
        _activity = activity;
        sInstance = this;
    }

    /**
     * Lua调用(luaj.callStaticMethod):fun为函数名,返回处理结果,没有处理者或出错时返回""
     */
    public static String callJava(String fun, String arg, String key) {
        IHandler handler = handlers.get(fun);
        if (handler == null) {
            return "";
        }
        try {
            // An exception or a null result from a handler both come back to Lua as "".
            String result = handler.handle(sInstance, fun, arg, key);
            return result == null ? "" : result;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
