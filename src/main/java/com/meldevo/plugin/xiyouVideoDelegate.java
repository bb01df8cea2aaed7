package com.meldevo.plugin;

import android.view.ViewGroup;
import android.widget.VideoView;

public class xiyouVideoDelegate {
    private PluginActivity mContext;
    private VideoView m_videoView;
    // Position of a video that onPause stopped, or -1 when none is waiting to play on.
    private int m_pausedPosition = -1;

    public xiyouVideoDelegate(PluginActivity pContext) {
        mContext = pContext;
        m_videoView = new VideoView(pContext);
        // WRAP_CONTENT keeps the idle view from covering the game.
        pContext.addContentView(m_videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void onPause() {
        if (m_videoView.isPlaying()) {
            m_videoView.pause();
            m_pausedPosition = m_videoView.getCurrentPosition();
        }
    }

    public void onResume() {
        if (m_pausedPosition >= 0) {
            m_videoView.seekTo(m_pausedPosition);
            m_videoView.start();
            m_pausedPosition = -1;
        }
    }
}
