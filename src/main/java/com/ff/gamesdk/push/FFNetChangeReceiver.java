/*
 * Listens for connectivity broadcasts and checks every network that ConnectivityManager reports.
 * It records in the static isConnected flag whether any of them is in the CONNECTED state. When
 * one is, it schedules a quick-restart broadcast for this package two seconds later so the push
 * service can reconnect; otherwise it only clears the flag.
 */
package com.ff.gamesdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ff.gamesdk.util.BroadcastUtil;
import com.ff.gamesdk.util.LogDebugger;

public class FFNetChangeReceiver extends BroadcastReceiver {

    /**
     * Static so other classes can read the last state this receiver saw; it stays false until the
     * first broadcast arrives.
     */
    public static boolean isConnected = false;

    public FFNetChangeReceiver() {

    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean netConnected = false;
        if (connectivity != null) {
            NetworkInfo[] networkInfo = connectivity.getAllNetworkInfo();
            if (networkInfo != null) {
                // The loop condition stops the scan at the first connected network, so one live
                // network is enough.
                for (int i = 0; i < networkInfo.length && !netConnected; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        netConnected = true;
                    }
                }
            }
        }
        LogDebugger.info("GSNetChangeReceiver",
                "onReceive " + netConnected + " isStop " + FFPushService.isStop);
        if (netConnected) {
            isConnected = true;
            Intent restartIntent = new Intent(FFPushConfig.PUSH_ACTION_QUICK_RESTART);
            restartIntent.putExtra(FFPushConfig.PUSH_TARGET_PACKAGE, context.getPackageName());
            // The 2000 ms delay gives the new connection time to settle before the push service is
            // asked to reconnect.
            BroadcastUtil.sendBroadcastDelayed(context, restartIntent, 2000);
        } else {
            isConnected = false;
        }
    }
}
