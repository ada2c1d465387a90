/*
 * Runs a background Android service that keeps one MQTT connection for push topics and outgoing
 * chat messages. On the first start, onStart calls doConnect, which POSTs to the push-init URL and
 * parses the broker host, port and heartbeat interval from the reply. It then posts
 * MSG_CONNECT_SERVICE, and doConnectService connects and subscribes on a worker thread, starts the
 * heartbeat and flushes queued chat messages. Any failure posts MSG_RESTART_CONNECT, which
 * schedules a delayed quick-restart broadcast. The static fields hold the broker address, topics
 * and the isStop flag, which the static action helpers and the main-looper handler both read.
 */
package com.ff.gamesdk.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.model.PushMsgModel;
import com.ff.gamesdk.network.FFPostRequest;
import com.ff.gamesdk.network.FFRequestExecutor;
import com.ff.gamesdk.network.RequestConstant;
import com.ff.gamesdk.util.BroadcastUtil;
import com.ff.gamesdk.util.FileUtil;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class FFPushService extends Service {
    // Debugging
    private static final String TAG = "FFPushService";
    /**
     * Every message, whatever its what value, first checks isStop, and while it is set the message
     * only tears the connection down through clear(). Work posted from worker threads or from
     * bound clients through mMessenger therefore runs here on the main thread, one message at a
     * time.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isStop) {
                clear();
            } else {
                switch (msg.what) {
                    case MSG_START_CONNECT:
                        doConnect();
                        break;
                    case MSG_RESTART_CONNECT:
                        doReStart();
                        break;
                    case MSG_UPDATE_LOG:
                        if (msg.obj != null) {
                            // Only updateLog posts this id, and it always passes a String, so the
                            // cast holds for messages from inside the service.
                            LogDebugger.info(TAG, (String) msg.obj);
                        }
                        break;
                    case MSG_UPDATE_TOPIC:
                        updateTopic();
                        break;
                    case MSG_CONNECT_SERVICE:
                        doConnectService();
                        break;
                    case MSG_BIND_TOPIC:
                        if (msg.getData() != null) {
                            // The Bundle may arrive from another process through the Messenger, so
                            // the class loader must be set before getParcelable can rebuild a
                            // PushMsgModel.
                            msg.getData().setClassLoader(PushMsgModel.class.getClassLoader());
                            PushMsgModel info = msg.getData().getParcelable("data");
                            // The model's ext value is used as the topic the callback should treat
                            // as bound; onUnbind resets it to an empty string.
                            String fTopic = info.getExt();
                            if (mGSPushCallback != null) {
                                mGSPushCallback.setBindTopic(fTopic);
                            }
                        }
                        break;
                    case MSG_SEND_CHAT_MSG:
                        if (msg.getData() != null) {
                            msg.getData().setClassLoader(PushMsgModel.class.getClassLoader());
                            PushMsgModel info = msg.getData().getParcelable("data");
                            sendChatMsg(info);
                        }
                        break;
                    case MSG_PRINT_STATE:
                        showAlltopics();
                        break;
                    case MSG_CHECK_BEAT:
                        sendCheckBeat();
                        break;
                }
            }
        }
    };

    /**
     * Acts only while the service counts as running: it sets isStop so that the next onStart takes
     * the full doConnect path instead of replaying alarmMsg. Meanwhile, any message the handler
     * processes calls clear() and drops the old client.
     */
    protected static void actionQuickReStart(Context c) {
        LogDebugger.info(TAG, " Service actionQuickReStart " + isStop + " package " + c.getPackageName());
        if (!isStop) {
            isStop = true;
            actionStart(c);
        }
    }

    protected static void actionReceiverStart(Context c, int msg) {
        LogDebugger.info(TAG, " Service actionReceiverStart " + msg + " package " + c.getPackageName());
        // Stored so that onStart, when the service is already running, posts this id to the
        // handler; sendCheckBeat puts MSG_CHECK_BEAT into its alarm broadcast for this purpose.
        alarmMsg = msg;
        actionStart(c);
    }

    protected static void actionStart(Context c) {
        LogDebugger.info(TAG, " Service actionStart " + isStop + " package " + c.getPackageName());
        // Android calls onStart again on every startService call, including when the service is
        // already running.
        c.startService(new Intent(c, FFPushService.class));
    }

    protected static void actionStop(Context c) {
        LogDebugger.info(TAG, " Service actionStop " + isStop + " package " + c.getPackageName());
        c.stopService(new Intent(c, FFPushService.class));
    }

    /**
     * Wraps mHandler so that bound clients' messages go through the same dispatch and the same
     * isStop check; onBind returns its binder.
     */
    final Messenger mMessenger = new Messenger(mHandler);

    public static final int MSG_START_CONNECT = 990;
    public static final int MSG_CONNECT_SERVICE = 997;
    public static final int MSG_BIND_TOPIC = 996;
    public static final int MSG_SEND_CHAT_MSG = 995;
    public static final int MSG_RESTART_CONNECT = 991;
    public static final int MSG_STOP_CONNECT = 992;
    public static final int MSG_UPDATE_TOPIC = 993;
    public static final int MSG_UPDATE_LOG = 888;
    public static final int MSG_PRINT_STATE = 2222;
    public static final int MSG_CHECK_BEAT = 998;
    /**
     * Host and port are filled in by the parse in doConnect; while either is empty, a restart is
     * scheduled instead of a broker connection.
     */
    public static String SERVICE_URL = "";
    public static String SERVICE_PORT = "";
    /**
     * Holds the topics subscribed at the last connect, so that updateTopic can unsubscribe exactly
     * those before it subscribes again.
     */
    public static String[] allTopics;
    /**
     * In milliseconds, one hour by default; doConnect replaces it with the server's value in
     * seconds times 1000.
     */
    public static long CHECK_BEAT_TIME = 1000 * 60 * 60;
    public static String clientId = "";
    /**
     * Starts true so that the first onStart connects; later starts see false and only replay
     * alarmMsg.
     */
    public static boolean isStop = true;
    /**
     * The default 0 matches no case in the handler, so a plain restart of a running service posts
     * a message that does nothing.
     */
    public static int alarmMsg = 0;

    MqttClient mqttClient;
    FFPushCallback mGSPushCallback;
    /**
     * Guarded by its own lock because both the handler thread (sendChatMsg) and the worker thread
     * in doConnectService read and change the list.
     */
    final List<PushMsgModel> waitChatMsgs = new ArrayList<PushMsgModel>();// 连接后再发的聊天消息
    protected final void sendMessage(int id) {
        mHandler.sendMessage(mHandler.obtainMessage(id));
    }

    protected final void sendMessage(int id, Object obj) {
        mHandler.sendMessage(mHandler.obtainMessage(id, obj));
    }

    protected final void removeMessages(int id) {
        mHandler.removeMessages(id);
    }

    /**
     * When there is no live connection, the message is queued and a connection is started;
     * doConnectService sends the queue after it connects. If the publish throws, the exception is
     * caught and the message is neither sent nor queued.
     */
    final void sendChatMsg(PushMsgModel info) {
        if (info != null) {
            if (mqttClient == null || !mqttClient.isConnected()) {
                synchronized (waitChatMsgs) {
                    waitChatMsgs.add(info);
                }
                doConnect();
                return;
            }
            try {
                String id = info.getToid();
                // The target topic is built from the message's pname and toid; if it comes back
                // empty, the message is only logged.
                String fTopic = FFPushConfig.getUserTopic(info.getPname(), id);
                if (StringUtils.isNull(fTopic)) {
                    LogDebugger.info(TAG, "sendChatMsg fTopic == null");
                } else {
                    String content = FFPushConfig.getSendChatMsg(info);
                    LogDebugger.info(TAG, "sendChatMsg fTopic " + fTopic);
                    // Publishes with MqttMessage's default QoS, using the platform's default
                    // charset for the content bytes.
                    mqttClient.getTopic(fTopic).publish(new MqttMessage(content.getBytes()));
                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * Works only while connected. It POSTs "data=<contents of the topics file>&device=<device id>"
     * to the beat URL, then schedules a broadcast after CHECK_BEAT_TIME (3600000 ms by default,
     * one hour). If the connection is down, no new beat is scheduled, and the chain resumes when
     * doConnectService calls this method after reconnecting.
     */
    final void sendCheckBeat() {
        boolean isConnected = mqttClient != null && mqttClient.isConnected();
        long curt = System.currentTimeMillis() / 1000;
        updateLog("sendCheckBeat  " + isConnected + " time = " + curt);
        if (mqttClient != null && mqttClient.isConnected()) {
            String deviceId = Config.getDeviceId(getBaseContext());
            StringBuilder builder = new StringBuilder();
            builder.append("data").append("=").append(FileUtil.readFile(Config.FILE_PUSH_TOPICS.getAbsolutePath())).append("&");
            builder.append("device").append("=").append(deviceId);
            String data = builder.toString();
            updateLog("sendCheckBeat  deviceid " + deviceId);
            if (!StringUtils.isNull(data)) {
                FFPostRequest request = new FFPostRequest(RequestConstant.getPushBeatUrl(), data);
                FFRequestExecutor.doAsync(request);
            }
            updateLog("sendCheckBeat  CHECK_BEAT_TIME " + CHECK_BEAT_TIME);
            // reset check beat
            Intent intent = new Intent(FFPushConfig.PUSH_ACTION_CHECK_BEAT);
            intent.putExtra(FFPushConfig.PUSH_TARGET_PACKAGE, "" + getPackageName());
            // MSG_CHECK_BEAT rides along as the alarm message, which matches what
            // actionReceiverStart stores and onStart replays to reach this method again.
            intent.putExtra(FFPushConfig.PUSH_EXTRA_NAME_ALARM_MSG, MSG_CHECK_BEAT);
            BroadcastUtil.sendBroadcastDelayed(getBaseContext(), intent, CHECK_BEAT_TIME);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    public void clear() {
        LogDebugger.info(TAG, " Service clear " + isStop + isStop + " package" + getPackageName());
        try {
            if (mqttClient != null) {
                // A quiesce timeout of 0 disconnects without waiting for in-flight work to finish.
                mqttClient.disconnect(0);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        } finally {
            // The field is nulled even when disconnect throws, so the next doConnectService always
            // builds a fresh client.
            mqttClient = null;
        }
    }

    @Override
    public void onDestroy() {
        LogDebugger.info(TAG, " Service onDestroy " + isStop + isStop + " package" + getPackageName());
        // The flag is set before clear() so that handler messages still queued after destruction
        // only disconnect and never reconnect.
        isStop = true;
        clear();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LogDebugger.info(TAG, " Service do start " + isStop + " package" + getPackageName());
        if (isStop) {
            isStop = false;
            doConnect();
        } else {
            sendMessage(alarmMsg);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogDebugger.info(TAG, " Service onUnbind " + getPackageName());
        if (mGSPushCallback != null) {
            mGSPushCallback.setBindTopic("");
        }
        // Returning true asks the system to call onRebind, not onBind, when clients bind again.
        return true;
    }


    /**
     * The client id is cached in the static field after the first successful lookup. Without one,
     * the method only logs and schedules no retry.
     */
    public void doConnect() {
        if (StringUtils.isNull(clientId)) {
            clientId = FFPushConfig.getPushClientId(getBaseContext());
        }
        if (StringUtils.isNull(clientId)) {
            updateLog("doConnect error by (clientId ==null)");
        } else {
            Config.getDeviceId(getBaseContext());
            final String jsondata = "";
            // The init request is posted with an empty body. On failure, a restart is scheduled
            // through the handler.
            FFPostRequest request = new FFPostRequest(RequestConstant.getPushInitUrl(), jsondata) {
                @Override
                protected void onFailure(Map result) {
                    sendMessage(FFPushService.MSG_RESTART_CONNECT);
                }

                @Override
                protected void onSuccess(Map result) {
                    // Reaching the server marks the network as up, so doReStart uses its short
                    // random delay instead of one hour.
                    FFNetChangeReceiver.isConnected = true;
                    String data = (String) result.get("data");
                    if (!StringUtils.isNull(data)) {
                        int index1 = data.indexOf("\"");
                        int index2 = data.indexOf("\"", index1 + 1);
                        if (index1 < index2 && index1 >= 0) {
                            SERVICE_URL = data.substring(index1 + 1, index2);
                        }

                        index1 = data.indexOf("\"", index2 + 1);
                        index2 = data.indexOf("\"", index1 + 1);
                        if (index1 < index2 && index1 >= 0) {
                            SERVICE_PORT = data.substring(index1 + 1, index2);
                        }
                        //检查心跳时间

                        index1 = data.indexOf("\"", index2 + 1);
                        index2 = data.indexOf("\"", index1 + 1);
                        if (index1 < index2 && index1 >= 0) {
                            // 3600 is passed as the fallback when the text does not parse as a
                            // number, which keeps the one-hour interval.
                            CHECK_BEAT_TIME = 1000 * StringUtils.str2Long(data.substring(index1 + 1, index2), 3600);
                        }
                        if (StringUtils.isNull(SERVICE_URL) || StringUtils.isNull(SERVICE_PORT)) {
                            sendMessage(MSG_RESTART_CONNECT);
                        } else {
                            // Posted through the handler rather than called directly because this
                            // callback may run off the main thread.
                            sendMessage(MSG_CONNECT_SERVICE);
                        }
                    } else {
                        sendMessage(MSG_RESTART_CONNECT);
                    }
                }
            };
            FFRequestExecutor.doAsync(request);
        }
    }

    public void doConnectService() {
        LogDebugger.info(TAG, " Service doConnectService " + isStop + " package" + getPackageName());
        // 失败回调处理
        if (mGSPushCallback == null) {
            // One callback is created and reused for every client this service builds.
            mGSPushCallback = new FFPushCallback(this);
        }
        //服务id
        if (StringUtils.isNull(FFPushService.clientId)) {
            FFPushService.clientId = FFPushConfig.getPushClientId(getBaseContext());
        }
        if (StringUtils.isNull(FFPushService.clientId)) {
            updateLog("doConnectService error by (clientId ==null)");

        } else {
            // connect and subscribe block, so they run on the executor's thread; any handler work
            // from here goes through sendMessage.
            FFRequestExecutor.doAsync(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mqttClient != null && mqttClient.isConnected()) {

                        } else {
                            // A new client is built when none exists, or when both host and port
                            // are known. An existing client that has lost its connection is closed
                            // first so that only one is alive.
                            if (mqttClient == null || !(StringUtils.isNull(SERVICE_URL)) && !(StringUtils.isNull(SERVICE_PORT))) {
                                LogDebugger.info("doConnectService", "tcp://" + SERVICE_URL + ":"
                                        + SERVICE_PORT);
                                if (mqttClient != null) {
                                    try {
                                        mqttClient.close();
                                    } catch (MqttException e) {
                                        e.printStackTrace();
                                    }
                                }
                                mqttClient = new MqttClient("tcp://"
                                        + SERVICE_URL + ":"
                                        + SERVICE_PORT, clientId, new MemoryPersistence());
                                mqttClient.setCallback(mGSPushCallback);
                                MqttConnectOptions options = new MqttConnectOptions();
                                // With cleanSession false, the broker keeps this clientId's
                                // subscriptions and QoS 1 messages between connections.
                                // MemoryPersistence keeps in-flight state only for the life of the
                                // process.
                                options.setCleanSession(false);
                                mqttClient.connect(options);
                                //订阅主题
                                String[] topics = FFPushConfig.getPushTopics(getBaseContext());
                                if (topics != null && topics.length > 0) {
                                    for (int i = 0; i < topics.length; i++) {
                                        String topic = topics[i];
                                        if (!StringUtils.isNull(topic)) {
                                            updateLog("mqttClient.subscribe " + topic);
                                            // Subscribes at QoS 1, at least once, so the callback
                                            // may see a message more than once.
                                            mqttClient.subscribe(topic, 1);
                                        }
                                    }
                                } else {
                                    updateLog(" Service run error allTopics = null");
                                }
                                // Recorded even when it is null or empty, and updateTopic treats
                                // that as a reason for a full reconnect.
                                allTopics = topics;
                                sendCheckBeat();
                            }
                        }
                        if (mqttClient != null && mqttClient.isConnected()) {
                            synchronized (waitChatMsgs) {
                                // Iterates a copy because sendChatMsg may add the same message
                                // back if the connection drops mid-loop. The re-add takes the lock
                                // this thread already holds, which Java monitors allow.
                                for (PushMsgModel info : waitChatMsgs.toArray(new PushMsgModel[0])) {
                                    waitChatMsgs.remove(info);
                                    sendChatMsg(info);
                                }
                            }
                        }
                    } catch (MqttException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after success, an MqttException or the skipped branch alike, so
                        // that every path ending without a live connection schedules a retry.
                        if (mqttClient == null || !mqttClient.isConnected()) {
                            sendMessage(MSG_RESTART_CONNECT);
                        }
                    }
                }
            });
        }
    }

    /**
     * The delay is 30000 ms plus a random 0 to 59999 ms, so 30 to 90 seconds; for example, nextInt
     * returning 12000 gives 42000 ms. When the last init failed, or the network was never reported
     * up, it is a fixed hour.
     */
    public void doReStart() {
        Random r1 = new Random(System.currentTimeMillis());
        int restartTime = r1.nextInt(60000);
        restartTime += 1000 * 30;
        if (!FFNetChangeReceiver.isConnected) {
            restartTime = 1000 * 60 * 60;
        }
        updateLog("RestartTime " + restartTime);
        // The restart arrives later as a broadcast rather than a handler delay, so it can still
        // fire after this service instance has been destroyed.
        Intent intent = new Intent(FFPushConfig.PUSH_ACTION_QUICK_RESTART);
        intent.putExtra(FFPushConfig.PUSH_TARGET_PACKAGE, getBaseContext().getPackageName());
        BroadcastUtil.sendBroadcastDelayed(getBaseContext(), intent, restartTime);
    }

    public void updateLog(String message) {
        // Logging goes through the handler. While isStop is set, such a post calls clear() instead
        // of printing.
        sendMessage(MSG_UPDATE_LOG, message);
    }

    /**
     * Prints the topics currently stored and then the topics subscribed at the last connect, so
     * the two lists can be compared; the output goes to stdout, not LogDebugger.
     */
    public void showAlltopics() {
        if (getBaseContext() != null) {
            String packName = getBaseContext().getPackageName();

            if (mqttClient != null && mqttClient.isConnected() && allTopics != null && allTopics.length > 0) {
                String[] topics = FFPushConfig.getPushTopics(getBaseContext());
                if (topics != null && topics.length > 0) {
                    for (int i = 0; i < topics.length; i++) {
                        String topic = topics[i];
                        if (!StringUtils.isNull(topic)) {
                            System.out.println(packName + " show save t " + i + " " + topic);
                        }
                    }
                }
                for (int i = 0; i < allTopics.length; i++) {
                    String topic = allTopics[i];
                    if (!StringUtils.isNull(topic)) {
                        System.out.println(packName + " show online t " + i + " " + topic);
                    }
                }
            } else {
                System.out.println(packName + " showAlltopics  null or disconnected");
            }
        }
    }

    /**
     * 连接状态下，更新topic
     */
    public void updateTopic() {
        // Re-subscribing needs a live client and a previous topic list to unsubscribe from; in any
        // other case, it falls back to a full doConnect.
        if (mqttClient != null && mqttClient.isConnected() && allTopics != null && allTopics.length > 0) {
            try {
                if (allTopics != null) {
                    // All old topics are dropped before the stored list is subscribed again, so
                    // topics removed from storage stop delivering.
                    mqttClient.unsubscribe(allTopics);
                }
                String[] topics = FFPushConfig.getPushTopics(getBaseContext());
                if (topics != null && topics.length > 0) {
                    for (int i = 0; i < topics.length; i++) {
                        String topic = topics[i];
                        if (!StringUtils.isNull(topic)) {
                            updateLog("mqttClient.subscribe " + topic);
                            mqttClient.subscribe(topic, 1);
                        }
                    }
                }
                allTopics = topics;
            } catch (MqttException e) {
                e.printStackTrace();
            }
        } else {
            // Reached when there is no live connection or no previous topic list.
            doConnect();
        }
    }
}
