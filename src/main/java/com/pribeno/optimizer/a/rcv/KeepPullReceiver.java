/*
 * On any broadcast, logs the action and calls StayService.start with the given context; nothing
 * else in the intent is read.
 */
package com.pribeno.optimizer.a.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pribeno.optimizer.a.svc.StayService;
import com.pribeno.utils.log.Logger;

public class KeepPullReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("KeepPullReceiver", "action:" + intent.getAction());
        StayService.start(context);
    }
}
