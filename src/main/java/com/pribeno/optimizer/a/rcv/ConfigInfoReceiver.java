/*
 * Logs the action of each broadcast and hands the unchanged context and intent to the
 * ModuleManager singleton's dispatch, which decides what happens.
 */
package com.pribeno.optimizer.a.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pribeno.optimizer.a.mod.clean.ModuleManager;
import com.pribeno.utils.log.Logger;

public class ConfigInfoReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.log("ConfigInfoReceiver", "action:" + intent.getAction());
        ModuleManager.getInstance().dispatch(context, intent);
    }
}
