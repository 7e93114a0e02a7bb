/*
 * Checks the remote config holder in two states. With the container the app ships, feature
 * switches and the configure parsers read its JSON, and keys it lacks give the getter's fallback.
 * After setContainerHolder(null), every getter and parser gives its default instead. The parser
 * checks read fields such as enable, interval, maxCount and attributeFilter straight from the
 * objects getCurrentConfigure returns.
 */
package com.pribeno.utils.remoteconf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pribeno.utils.remoteconf.config.AutoBoostConfigure;
import com.pribeno.utils.remoteconf.config.ChargeLockReloadConfigure;
import com.pribeno.utils.remoteconf.config.FbBlackListConfigure;
import com.pribeno.utils.remoteconf.config.FloatingWindowConfigure;
import com.pribeno.utils.remoteconf.config.ForceUpdateConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void shippedContainerSwitchesFeaturesOn() {
        assertTrue(ConfContainerHolderSingleton.isChargeLockEnabled());
        assertTrue(ConfContainerHolderSingleton.isChargeMonitorFunctionEnable());
    }

    @Test
    public void keyTheContainerLacksGivesTheFallback() {
        assertFalse(ConfContainerHolderSingleton.isHideAllEnable());
        assertFalse(ConfContainerHolderSingleton.usingAppNext());
    }

    @Test
    public void parsersReadTheShippedJson() {
        AutoBoostConfigure autoBoost = AutoBoostConfigure.getCurrentConfigure();
        assertTrue(autoBoost.enable);
        assertEquals(1800000L, autoBoost.interval);
        assertEquals(10, autoBoost.maxCount);
        assertEquals(70, autoBoost.ramShreshold);
        // AutoBoost's threshold field is read as ramShreshold, the name it is declared with.
        assertNull(autoBoost.attributeFilter); // empty list: no filter

        ChargeLockReloadConfigure reload = ChargeLockReloadConfigure.getCurrentConfigure();
        assertTrue(reload.enable);
        assertEquals(100, reload.maxCount);
        assertEquals(300000L, reload.interval);

        // The shipped black list has its flag off. So in RegionDecisionTest, the target-region
        // check only matches once a test installs its own enabled list.
        assertFalse(FbBlackListConfigure.getCurrentConfigure().enable);

        ForceUpdateConfigure forceUpdate = ForceUpdateConfigure.getCurrentConfigure();
        assertFalse(forceUpdate.enable);
        assertEquals("SC", forceUpdate.utm);
    }

    @Test
    public void unavailableContainerGivesTheGetterFallbacks() {
        // No holder at all, so each getter below has to use its fallback.
        ConfContainerHolderSingleton.setContainerHolder(null);

        assertFalse(ConfContainerHolderSingleton.isChargeLockEnabled());
        // A missing holder gives null for a slot's native config, which is why such a slot loads
        // nothing.
        assertNull(ConfContainerHolderSingleton.getNativeConfig("main_native"));
        // A number getter falls back to a fixed 300000, not to zero.
        assertEquals(300000L, ConfContainerHolderSingleton.getChargeMonitorInterval());
        FloatingWindowConfigure floating = FloatingWindowConfigure.getCurrentConfigure();
        assertFalse(floating.enable);
        // The fallback floating-window configure is off but still has a "non-organic" attribute
        // filter. The shipped AutoBoost configure has none (null).
        assertArrayEquals(new String[]{"non-organic"}, floating.attributeFilter);
        // Without the container, the AutoBoost interval keeps the shipped value of 1800000, but
        // enable turns false.
        assertEquals(1800000L, AutoBoostConfigure.getCurrentConfigure().interval);
        assertFalse(AutoBoostConfigure.getCurrentConfigure().enable);
    }
}
