/*
 * Holds the intent actions, extras and topic prefixes shared by the push components, plus static
 * helpers around a JSON topic list stored in Config.FILE_PUSH_TOPICS. Each entry pairs a topic "t"
 * with an owning package "p", which is empty for shared topics. addPushTopic, deletePushTopic and
 * fixTopic each read the whole file, change the list in memory, and rewrite it through
 * getPushTopics2Json only when something changed. init ties the pieces together: it regenerates
 * the push client id, broadcasts the prepare action, registers the global and game topics, then
 * schedules a delayed update-topic broadcast. Other helpers check running services, build topic
 * strings and build a chat message as JSON text.
 */
package com.ff.gamesdk.push;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.model.PushMsgModel;
import com.ff.gamesdk.model.PushTopicModel;
import com.ff.gamesdk.push.callback.FFPushIdUpdateCB;
import com.ff.gamesdk.util.BroadcastUtil;
import com.ff.gamesdk.util.FileUtil;
import com.ff.gamesdk.util.IMEIUtil;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FFPushConfig {

    static final String TAG = "FFPushConfig";
    /** 启动推送服务的action */
    public static final String PUSH_ACTION_PREPARE = "com.ff.gamesdk.push.intent.action.PUSH_PREPARE";
    /** 检查推送是否断开 */
    static final String PUSH_ACTION_CHECK_BEAT = "com.ff.gamesdk.push.intent.action.CHECK_BEAT";
    /** 启动推送服务的action */
    static final String PUSH_ACTION_START = "com.ff.gamesdk.push.intent.action.PUSH_START";
    /** 快速重新连接服务器 */
    public static final String PUSH_ACTION_QUICK_RESTART = "com.ff.gamesdk.push.intent.action.PUSH_QUICK_RESTART";
    /** 绑定推送服务的action */
    public static final String PUSH_BIND_ACTION = "com.ff.gamesdk.push.bind.bindService";
    /** 显示通知的action */
    static final String PUSH_ACTION_SHOW_NOTIFICATION = "com.ff.gamesdk.push.intent.action.PUSH_SHOW_NOTIFICATION";
    /** 解绑推送 */
    static final String PUSH_ACTION_CLEAR = "com.ff.gamesdk.push.intent.action.PUSH_CLEAR";
    /** 给推送服务发送各类命令 */
    static final String PUSH_ACTION_DO_COMMAND = "com.ff.gamesdk.push.intent.action.PUSH_DO_COMMAND";
    /** 通知更新推送主题的action */
    static final String PUSH_ACTION_UPDATE_TOPIC = "com.ff.gamesdk.push.intent.action.PUSH_ACTION_UPDATE_TOPIC";
    /** 通知打印当前主题的action */
    public static final String PUSH_ACTION_PRINT_TOPIC = "com.ff.gamesdk.push.intent.action.PUSH_ACTION_PRINT_TOPIC";
    /** 推送服务的定时器发送的action */
    static final String PUSH_ACTION_ALARM = "com.ff.gamesdk.push.intent.action.PUSH_ALARM";
    /** 推送服务收到消息后广播的action */
    public static final String PUSH_RECEIVE_MSG = "com.ff.gamesdk.push.intent.action.PUSH_RECEIVE_MSG";
    /** 开机启动的配置 */
    static final String POWERN_ON_ACTION = "android.intent.action.BOOT_COMPLETED";
    static final String PUSH_EXTRA_NAME_ALARM_MSG = "PUSH_ALARM_MSG";
    public static final String PUSH_EXTRA_MESSAGE = "PUSH_EXTRA_MESSAGE";
    /** 接受消息后用户APP的packagename */
    public static final String PUSH_TARGET_PACKAGE = "PUSH_TARGET_PACKAGE";
    /** 收到消息的消息主题 */
    public static final String PUSH_MSG_TOPIC = "ff_push_msg_topic";
    /** 收到消息的主题是否为当前绑定的主题 */
    public static final String PUSH_MSG_NOTIFY_CANCEL = "ff_push_msg_notify_cancel";
    /** 收到消息消息的内容 */
    public static final String PUSH_MSG_CONTENT = "ff_push_msg_content";
    /** 已经停止 */
    public static final int PUSH_SERVICE_STOP = 0;
    /** 别人的启动着 */
    public static final int PUSH_SERVICE_START = 1;
    /** 是这个包启动的 */
    public static final int PUSH_SERVICE_MINE = 2;
    /** 默认global消息主题 */
    public static final String TOPIC_GLOBAL = "global/ffsdk";
    /** 游戏主题的头部 */
    public static final String TOPIC_GAME_START = "game/";
    /** 用户主题的头部 */
    public static final String TOPIC_USER_START = "user/";

    /**
     * 通知更新主题
     */
    public static void BroadcastPushUpdateTopic(Context mContext) {
        // Unlike the restart and prepare broadcasts, this one carries no target package extra; it
        // is sent 2000 ms later.
        Intent intent = new Intent(PUSH_ACTION_UPDATE_TOPIC);
        BroadcastUtil.sendBroadcastDelayed(mContext, intent, 2000);
    }

    /**
     * 增加一个推送主题
     */
    public static boolean addPushTopic(Context mContext, String t, String packagename) {
        // A null context or empty topic returns false without reading or writing the file.
        if (mContext == null || StringUtils.isNull(t)) {
            return false;
        }
        // A null package becomes "" so the equals checks below work, and shared topics such as the
        // global one are stored with an empty owner.
        if (StringUtils.isNull(packagename)) {
            packagename = "";
        }
        File file = Config.FILE_PUSH_TOPICS;
        String json = FileUtil.readFile(file.getAbsolutePath());
        LogDebugger.info(TAG, "addPushTopic " + json);
        ArrayList<PushTopicModel> list = JsonUtils.bindDataList(json,
                PushTopicModel.class);
        // When bindDataList gives no list, the code starts from an empty one, so the first add
        // creates the file's content.
        if (list == null) {
            list = new ArrayList<PushTopicModel>(1);
        }
        int len = 0;
        boolean needAdd = true;
        boolean needUpdate = false;
        if (list != null && list.size() > 0) {
            len = list.size();
            // An exact match of both package and topic means the entry already exists, so nothing
            // is written and the method returns true.
            for (int i = 0; i < len && (needAdd) && (!needUpdate); i++) {
                String temp = list.get(i).getT();
                String p = list.get(i).getP();
                if (packagename.equals(p) && t.equals(temp)) {
                    needAdd = false;
                    needUpdate = false;
                    break;
                } else {
                    // A package keeps one user topic that is replaced in place: stored {p:"com.a",
                    // t:"user/1001/x"} plus a new "user/1001/y" for "com.a" rewrites t to
                    // "user/1001/y" instead of adding a second entry. Shared entries with an empty
                    // package are never replaced this way.
                    if (!StringUtils.isNull(packagename) && packagename.equals(p) && t.startsWith(TOPIC_USER_START) && temp.startsWith(TOPIC_USER_START)) {
                        needAdd = false;
                        needUpdate = true;
                        list.get(i).setT(t);
                        break;
                    }
                }
            }
        }
        LogDebugger.info(TAG, "addPushTopic needAdd " + needAdd + " needUpdate " + needUpdate);
        if (needAdd) {
            PushTopicModel model = new PushTopicModel();
            model.setT(t);
            model.setP(packagename);
            // A new entry forces a write, so needUpdate is set here as well.
            needUpdate = true;
            list.add(model);
        }
        if (needUpdate) {
            String jsonstr = getPushTopics2Json(list);
            LogDebugger.info(TAG, "addPushTopic needUpdate " + jsonstr);
            // The result of the file write is returned; the method returns true when the list was
            // already up to date.
            return FileUtil.writerFile(Config.FILE_PUSH_TOPICS.getAbsolutePath(), jsonstr);
        }
        return true;
    }

    /**
     * 检查服务器是否在运行
     * 
     * @param ctx
     *            上下文对象
     */
    public static int checkServiceState(Context ctx, String className, String apppkgname) {
        // Any null argument is reported as stopped rather than throwing.
        if (ctx == null || className == null || apppkgname == null) {
            return PUSH_SERVICE_STOP;
        }
        ActivityManager myManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningServiceInfo> runningService = myManager
                .getRunningServices(Integer.MAX_VALUE);
        LogDebugger.info("isServiceRunning", "services size " + runningService.size() + " "
                + FFPushService.class.getName());
        // The first service whose class name matches decides the result. If its package equals
        // apppkgname the result is PUSH_SERVICE_MINE (2); if the class runs under another package
        // it is PUSH_SERVICE_START (1). With no match the result is PUSH_SERVICE_STOP (0).
        for (RunningServiceInfo amService : runningService) {
            if (amService.service.getClassName().equals(className)) {
                if (amService.service.getPackageName().equals(apppkgname)) {
                    return PUSH_SERVICE_MINE;
                }
                return PUSH_SERVICE_START;
            }
        }
        return PUSH_SERVICE_STOP;
    }

    /**
     * 删除一个推送主题
     */
    public static boolean deletePushTopic(Context mContext, String t, String packagename) {
        if (mContext == null || StringUtils.isNull(t)) {
            return false;
        }
        LogDebugger.info(TAG, "deletePushTopic t " + t + " p " + packagename);
        File file = Config.FILE_PUSH_TOPICS;
        String js = FileUtil.readFile(file.getAbsolutePath());
        LogDebugger.info(TAG, "deletePushTopic" + js);
        ArrayList<PushTopicModel> list = JsonUtils.bindDataList(js,
                PushTopicModel.class);
        if (list == null) {
            list = new ArrayList<PushTopicModel>(1);
        }
        int len = 0;
        boolean needDel = false;
        int position = -1;
        // Only the first entry matching both the topic and the package exactly is removed. Passing
        // "" targets a shared topic, so a topic owned by a package is not removed by its name
        // alone.
        if (list != null && list.size() > 0) {
            len = list.size();
            for (int i = 0; i < len && !needDel; i++) {
                String temp = list.get(i).getT();
                if (temp.equals(t) && list.get(i).getP().equals(packagename)) {
                    position = i;
                    needDel = true;
                    break;
                }
            }
        }
        if (position >= 0) {
            list.remove(position);
            needDel = true;
        }
        // When nothing matched, the file is left untouched and true is returned.
        if (needDel) {
            String jsonstr = getPushTopics2Json(list);
            LogDebugger.info(TAG, "deletePushTopic " + position + jsonstr);
            return FileUtil.writerFile(Config.FILE_PUSH_TOPICS.getAbsolutePath(), jsonstr);
        } else {
            return true;
        }
    }

    /**
     * Removes topics whose owning package is no longer installed. Entries with an empty package
     * and entries owned by the calling app are always kept. The first pass only marks entries and
     * the second removes them, so list indices stay valid during the scan.
     */
    public static boolean fixTopic(Context ctx) {
        if (ctx == null) {
            return false;
        }
        File file = Config.FILE_PUSH_TOPICS;
        String js = FileUtil.readFile(file.getAbsolutePath());
        ArrayList<PushTopicModel> list = JsonUtils.bindDataList(js,
                PushTopicModel.class);
        if (list != null && list.size() > 0) {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                String topic = list.get(i).getT();
                String packagename = list.get(i).getP();
                boolean needDel = false;
                // 主题所属的应用已不存在时删除该主题
                if (!StringUtils.isNull(packagename) && !ctx.getPackageName().equals(packagename)) {
                    needDel = true;
                    try {
                        // getPackageInfo throws when the package is not installed, leaving needDel
                        // true; a successful lookup clears it.
                        ctx.getPackageManager().getPackageInfo(packagename,
                                PackageManager.GET_ACTIVITIES);
                        needDel = false;
                    }
                    catch (Exception e) {
                    }
                }
                if (needDel) {
                    list.get(i).setNeedDel(true);
                }
            }
            boolean hasUpdate = false;
            // Walking from the end keeps the positions of entries not yet visited unchanged as
            // marked ones are removed.
            for (int i = len - 1; i >= 0; i--) {
                PushTopicModel model = list.get(i);
                if (model.isNeedDel()) {
                    list.remove(model);
                    hasUpdate = true;
                }
            }
            if (hasUpdate) {
                // If every entry was removed, getPushTopics2Json returns "" and the file is
                // rewritten empty.
                String jsonstr = getPushTopics2Json(list);
                LogDebugger.info(TAG, "fixTopic " + jsonstr);
                return FileUtil.writerFile(Config.FILE_PUSH_TOPICS.getAbsolutePath(), jsonstr);
            }
        }

        // True also when the file held no topics or nothing needed removing.
        return true;
    }

    /**
     * 生成主题
     */
    public static String getGameTopic(Context ctx) {
        if (ctx == null) {
            return "";
        }
        // For example, an app id of "1001" gives "game/1001".
        return TOPIC_GAME_START + Config.getAPPID(ctx);
    }

    /**
     * 获取推送的clientid
     */
    public static String getPushClientId(Context context) {
        LogDebugger.print("GSPush.getPushClientId() ");
        if (context == null) {
            // Unlike the other helpers, a null context throws here instead of returning a default.
            throw new IllegalArgumentException("Parameter is null.");
        }
        // The stored id is returned as read, with no check that it exists; the context is only
        // used for the null check.
        String pushid = FileUtil.readFile(Config.FILE_PUSH_ID.getAbsolutePath());
        LogDebugger.println(pushid);
        return pushid;
    }

    /**
     * 获取现在接受消息的主题
     */
    public static String[] getPushTopics(Context ctx) {
        if (ctx == null) {
            return null;
        }
        File file = Config.FILE_PUSH_TOPICS;
        String js = FileUtil.readFile(file.getAbsolutePath());
        LogDebugger.info(TAG, "getPushTopics " + js);
        ArrayList<PushTopicModel> list = JsonUtils.bindDataList(js,
                PushTopicModel.class);
        if (list == null) {
            list = new ArrayList<PushTopicModel>(1);
        }
        // Both a null context and an empty or unreadable list give null rather than an empty
        // array, so callers must check for null.
        String[] topics = null;
        if (list != null && list.size() > 0) {
            int len = list.size();
            topics = new String[len];
            for (int i = 0; i < len; i++) {
                topics[i] = list.get(i).getT();
            }
        }
        return topics;
    }

    /**
     * 处理json
     */
    public static String getPushTopics2Json(ArrayList<PushTopicModel> list) {
        // A null or empty list yields "" rather than "[]", which is what the write paths store
        // when the last topic goes.
        if (list == null || list.size() <= 0) {
            return "";
        }
        JSONArray array = new JSONArray();
        int len = list.size();
        for (int i = 0; i < len; i++) {
            // Each entry has its own try, so an entry that fails to serialize is skipped and the
            // rest are still written.
            try {
                JSONObject obj = new JSONObject();
                obj.put("p", list.get(i).getP());
                obj.put("t", list.get(i).getT());
                array.put(obj);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }

    /**
     * 简单的封装
     */
    public static String getSendChatMsg(PushMsgModel model) {
        if (model == null) {
            return null;
        }
        // Builds the message by string concatenation with type "4", the package in "g", an always
        // empty "u", and an "m" object holding fname, content, "n" fixed at "1", toid, fromid and
        // time. Every value goes through escape, and String.valueOf turns a null field into the
        // text "null".
        return "{\"t\":\"4\"," + "\"g\":\"" + escape(model.getPname()) + "\"," + "\"u\":\""
                + "\",\"m\":{\"t\":\"" + escape(model.getFname()) + "\"," + "\"c\":\"" + escape(model.getC())
                + "\",\"n\":\"1\"," + "\"toid\":\"" + escape(model.getToid()) + "\","
                + "\"fromid\":\"" + escape(model.getFromid()) + "\"," + "\"time\":\""
                + escape(model.getTime()) + "\"" + "}}";
    }

    /**
     * 转义后可放入json字符串内的值
     */
    private static String escape(Object value) {
        // JSONObject.quote wraps the text in double quotes and escapes it; the substring strips
        // the outer quotes. For example, he said "hi" becomes he said \"hi\".
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * 生成用户主题
     */
    public static String getUserTopic(Context context, String t) {
        if (context == null) {
            return "";
        }
        // For example, app id "1001" and t "abc" give "user/1001/abc".
        return TOPIC_USER_START + Config.getAPPID(context) + "/" + t;
    }

    public static String getUserTopic(String appID, String suffix) {
        // This overload takes the app id directly and returns "" if either part is null.
        if (appID == null || suffix == null) {
            return "";
        }
        return TOPIC_USER_START + appID + "/" + suffix;
    }

    /**
     * 建立时调用
     */
    public static void init(Context context, FFPushIdUpdateCB callBack) {
        // The order matters: the id is regenerated first, the service is asked to prepare, and
        // both topics are written to the file. The update-topic broadcast goes out last, delayed
        // 2000 ms, so it comes after the file holds the global and game topics.
        initPushId(context, true, callBack);
        startPushService(context);
        addPushTopic(context, TOPIC_GLOBAL, "");
        addPushTopic(context, getGameTopic(context), context.getPackageName());
        BroadcastPushUpdateTopic(context);
    }

    /**
     * 初始化pushid
     */
    public static String initPushId(Context context, boolean isupdate, FFPushIdUpdateCB callBack) {
        // Three paths: a null context reports an error and returns "". When isupdate is true, a
        // new id is always generated and written. Otherwise the stored id is reused and a new one
        // is made only when the file is empty. The generated id is returned even when writing it
        // failed; only the callback reports the failure through onError.
        String pushid = "";
        if (context == null) {
            if (callBack != null) {
                callBack.onError("Context == null");
            }
        } else if (isupdate) {// 重新生成
            pushid = IMEIUtil.creatPushClientId(context);
            boolean result = FileUtil.writerFile(Config.FILE_PUSH_ID.getAbsolutePath(), pushid);
            if (result) {
                if (callBack != null) {
                    callBack.onHasUpdate(pushid);
                }
            } else {
                if (callBack != null) {
                    callBack.onError("writerFile " + Config.FILE_PUSH_ID + " error!");
                }
            }
        } else {// 不更新
            pushid = FileUtil.readFile(Config.FILE_PUSH_ID.getAbsolutePath());
            if (StringUtils.isNull(pushid)) {
                pushid = IMEIUtil.creatPushClientId(context);
                boolean result = FileUtil.writerFile(Config.FILE_PUSH_ID.getAbsolutePath(),
                        pushid);
                if (result) {
                    if (callBack != null) {
                        callBack.onHasUpdate(pushid);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onError("writerFile " + Config.FILE_PUSH_ID + " error!");
                    }
                }
            } else {
                if (callBack != null) {
                    callBack.onNoUpdate(pushid);
                }
            }
        }
        return pushid;
    }

    /**
     * 是否是这个应用自己启动的消息服务
     */
    public static boolean isSamePackageName(Context mContext, String packagename) {
        // Only a non-null package equal to the caller's own gives true.
        return mContext != null && packagename != null && packagename.equals(mContext.getPackageName());
    }

    /**
     * 开启消息服务
     */
    public static void startPushService(Context context) {
        if (context != null) {
            // The prepare broadcast names the requesting package in PUSH_TARGET_PACKAGE; a null
            // context only logs and sends nothing.
            Intent intent = new Intent(PUSH_ACTION_PREPARE);
            intent.putExtra(PUSH_TARGET_PACKAGE, "" + context.getPackageName());
            BroadcastUtil.sendBroadcast(context, intent);
        } else {
            LogDebugger.info("startPushService", "error ctx == null");
        }
    }
}
