/*
 * Holds the PluginActivity it is given; no other behaviour is shown.
 */
package com.meldevo.plugin;

public class IatDelegate {
    private PluginActivity mContext;

    public IatDelegate(PluginActivity pContext) {
        mContext = pContext;
    }
}
