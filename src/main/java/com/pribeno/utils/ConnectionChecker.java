/*
 * Checks the country and the media source against the FbBlackListConfigure lists; with the config
 * off, nothing matches.
 */
package com.pribeno.utils;

import com.pribeno.utils.remoteconf.config.FbBlackListConfigure;

/**
 * The target-region decision: whether the device's country or the install's media source is on
 * the remote "fb black list". The ad code then skips Facebook placements.
 */
public class ConnectionChecker {

    public static boolean isMatch(String countryCode, String mediaSource) {
        FbBlackListConfigure configure = FbBlackListConfigure.getCurrentConfigure();
        if (!configure.enable) {
            return false;
        }
        // Either list alone is enough for a match.
        return contains(configure.countryCodeFilter, countryCode)
                || contains(configure.mediaSourceFilter, mediaSource);
    }

    private static boolean contains(String[] list, String value) {
        // A null list, or a null or empty value, never matches. Comparison ignores case, and null
        // entries in the list never match.
        if (list == null || value == null || value.isEmpty()) {
            return false;
        }
        for (String item : list) {
            if (value.equalsIgnoreCase(item)) {
                return true;
            }
        }
        return false;
    }
}
