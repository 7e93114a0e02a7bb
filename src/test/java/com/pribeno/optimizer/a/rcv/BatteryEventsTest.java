package com.pribeno.optimizer.a.rcv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.a.ui.act.CLActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * An event posted by the battery receiver reaches the charge lock screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryEventsTest {

    @Test
    public void batteryInfoFromTheReceiverUpdatesTheChargeLockScreen() {
        ActivityController<CLActivity> controller = Robolectric.buildActivity(CLActivity.class).setup();
        CLActivity activity = controller.get();

        new BatteryInfoReceiver().onReceive(activity, new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 37).putExtra("scale", 50).putExtra("plugged", 1));

        TextView level = activity.findViewById(R.id.charge_level);
        assertEquals(activity.getString(R.string.charge_lock_level, 74), level.getText().toString());
        controller.destroy();
    }
}
