// Stand-in for EventBus's obfuscated entry point as SettingsFragment calls it: c.a() is the default
// bus and c(event) posts. It hands on to the served org.greenrobot:eventbus.
package org.greenrobot.eventbus;

public class c {
    private static final c DEFAULT = new c();

    public static c a() {
        return DEFAULT;
    }

    public void c(Object event) {
        EventBus.getDefault().post(event);
    }
}
