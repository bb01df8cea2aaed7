/*
 * Holds the PluginActivity it is given; no other behaviour is shown.
 */
package com.meldevo.plugin;

public class PlatformHelper {
    private PluginActivity mContext;

    public PlatformHelper(PluginActivity pContext) {
        mContext = pContext;
    }
}
