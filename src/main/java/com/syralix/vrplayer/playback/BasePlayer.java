/*
 * Abstract playback base that keeps a list of PlayerListener callbacks and a Surface. Subclasses
 * do the playing and report events through the protected notify methods. Those methods call each
 * listener in the order it was added, on the thread the subclass calls them from.
 */
package com.syralix.vrplayer.playback;

import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePlayer {

    public interface PlayerListener {
        void onStarted();
        void onProgress(int position);
        void onStopped();
        void onError(Exception ex);
        void onMessage(String message);
        void onVideoSizeChanged(int width, int height);
    }

    /**
     * Duplicates are kept, so a listener added twice gets every event twice.
     */
    private List<PlayerListener> listeners = new ArrayList<>();

    protected Surface surface;

    public abstract void play();
    public abstract void pause();
    public abstract void stop();
    public abstract void seekTo(int position);
    public abstract void setSurface(Surface surface);
    public abstract void setDataSource(String dataSource);

    public abstract boolean isPrepared();
    public abstract boolean isPlaying();

    /** The elapsed time in milliseconds. */
    public abstract int getCurrentPosition();
    /** The length in milliseconds. */
    public abstract int getDuration();

    /**
     * Frees only what this base holds, the listener list and the Surface, and does not call
     * stop(). Afterwards the object has no listeners until addListener is called again.
     */
    public void release() {
        listeners.clear();

        if(surface != null) {
            surface.release();
        }

        surface = null;
    }

    public void addListener(BasePlayer.PlayerListener listener) {
        listeners.add(listener);
    }

    /**
     * PlayerController calls this before re-adding its own listener list.
     */
    public void clearListeners() {
        listeners.clear();
    }

    protected void notifyStarted() {
        for (PlayerListener listener : listeners) {
            listener.onStarted();
        }
    }

    protected void notifyProgress(int position) {
        for (PlayerListener listener : listeners) {
            listener.onProgress(position);
        }
    }

    protected void notifyStopped() {
        for (PlayerListener listener : listeners) {
            listener.onStopped();
        }
    }

    protected void notifyError(Exception ex) {
        for (PlayerListener listener : listeners) {
            listener.onError(ex);
        }
    }

    protected void notifyMessage(String message) {
        for (PlayerListener listener : listeners) {
            listener.onMessage(message);
        }
    }

    protected void notifyVideoSizeChanged(int videoWidth, int videoHeight) {
        for (PlayerListener listener : listeners) {
            listener.onVideoSizeChanged(videoWidth, videoHeight);
        }
    }
}
