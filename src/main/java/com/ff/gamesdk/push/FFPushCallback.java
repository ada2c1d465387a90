/*
 * MQTT callback that turns client events into app broadcasts. A lost connection schedules a
 * quick-restart broadcast two seconds later, the same way the network receiver does. Each arrived
 * message is rebroadcast as a PUSH_RECEIVE_MSG intent carrying the package, topic and payload
 * text. It also carries a "1"/"0" flag telling whether the topic equals the topic last set through
 * setBindTopic. Delivery confirmations are ignored.
 */
package com.ff.gamesdk.push;

import android.content.ContextWrapper;
import android.content.Intent;

import com.ff.gamesdk.util.BroadcastUtil;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.StringUtils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class FFPushCallback implements MqttCallback {

    private final String TAG = "FFPushCallback";
    private ContextWrapper context;
    /**
     * Never null: setBindTopic stores "" for a null or empty topic, so the equals check in
     * messageArrived is always on a real string.
     */
    private String bindTopic = "";

    public FFPushCallback(ContextWrapper context) {
        this.context = context;
    }

    @Override
    public void connectionLost(Throwable cause) {
        LogDebugger.info(TAG, "connectionLost " + cause.getMessage()
                + " isStop " + FFPushService.isStop);
        Intent intent = new Intent(FFPushConfig.PUSH_ACTION_QUICK_RESTART);
        intent.putExtra(FFPushConfig.PUSH_TARGET_PACKAGE, context.getPackageName());
        BroadcastUtil.sendBroadcastDelayed(context, intent, 2000);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws MqttException {
        LogDebugger.info(TAG, " messageArrived " + " package " + context.getPackageName());
        if (topic != null && message != null) {
            Intent intent = new Intent(FFPushConfig.PUSH_RECEIVE_MSG);
            intent.putExtra(FFPushConfig.PUSH_TARGET_PACKAGE, context.getPackageName());
            intent.putExtra(FFPushConfig.PUSH_MSG_TOPIC, "" + topic);
            // Only an exact match with the bound topic gives "1"; for example, a bound
            // "user/1001/abc" and an arriving "user/1001/abc" sets "1", while "global/ffsdk" sets
            // "0", and with no bound topic every message gets "0".
            if (!StringUtils.isNull(bindTopic)) {
                if (bindTopic.equals(topic)) {
                    intent.putExtra(FFPushConfig.PUSH_MSG_NOTIFY_CANCEL, "1");
                } else {
                    intent.putExtra(FFPushConfig.PUSH_MSG_NOTIFY_CANCEL, "0");
                }
            } else {
                intent.putExtra(FFPushConfig.PUSH_MSG_NOTIFY_CANCEL, "0");
            }
            // new String(byte[]) decodes the payload with the platform default charset.
            intent.putExtra(FFPushConfig.PUSH_MSG_CONTENT, "" + new String(message.getPayload()));
            BroadcastUtil.sendBroadcast(context, intent);
            LogDebugger.info(TAG, " messageArrived topic " + topic + " msg " + new String(message.getPayload()));
        } else {
            LogDebugger.info(TAG, " messageArrived topic==null || message==null");
        }
    }

    public void setBindTopic(String topic) {
        // Null and empty input both reset the binding, so afterwards every message is flagged "0".
        if (StringUtils.isNull(topic)) {
            bindTopic = "";
        } else {
            bindTopic = topic;
        }
        LogDebugger.info(TAG, " Service setBindTopic " + bindTopic);
    }

}
