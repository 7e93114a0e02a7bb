// Stand-in for Facebook Audience Network's AdError under its shrunk name (com.facebook.ads.c):
// a() is the error code (1001 = no fill), b() the message.
package com.facebook.ads;

public class c {

    static final int NO_FILL = 1001;

    private final int code;
    private final String message;

    c(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
