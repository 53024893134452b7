/*
 * Wraps one BasePlayer at a time and lets the player implementation be swapped while keeping the
 * caller's listeners. It also remembers across pause() and resume() whether playback should
 * restart.
 */
package com.syralix.vrplayer.playback;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PlayerController {

    private BasePlayer player;
    private List<BasePlayer.PlayerListener> listeners = new ArrayList<>();
    /**
     * Set by pause() only when the player was playing, and cleared by resume() after restarting.
     * So a second resume(), or a resume() after pausing an idle player, does nothing.
     */
    private boolean wasPlayingBeforePause;
    private Context context;

    public PlayerController(Context context) {
        if(context == null) {
            throw new IllegalArgumentException("context parameter cannot be null");
        }

        this.context = context;
        // A controller starts with the type 0 player, so getPlayer() is non-null right after
        // construction.
        setPlayerType(0);
    }

    public void pause() {
        if(player != null) {
            if(player.isPlaying()) {
                wasPlayingBeforePause = true;
                player.pause();
            }
            else {
                wasPlayingBeforePause = false;
            }
        }
    }

    /**
     * 0 selects MediaPlayerProvider and 1 selects ExoPlayerProvider. The player it replaces is
     * released. Listeners held here are attached to the new player.
     */
    public void setPlayerType(int type) {
        if(player != null) {
            player.release();
        }

        switch (type) {
            case 0: {
                player = new MediaPlayerProvider(this.context);
                break;
            }
            case 1: {
                player = new ExoPlayerProvider(this.context);
                break;
            }
        }

        rebindListeners();
    }

    public void addListener(BasePlayer.PlayerListener listener) {
        listeners.add(listener);
        // Rebinding the whole list keeps the player's listeners an exact copy of this list, even
        // across setPlayerType.
        rebindListeners();
    }

    public void resume() {
        if(player != null) {
            if(wasPlayingBeforePause) {
                player.play();
                wasPlayingBeforePause = false;
            }
        }
    }

    public void release() {
        if(player != null) {
            player.release();
        }

        listeners.clear();
        player = null;
    }

    public BasePlayer getPlayer() {
        return player;
    }

    protected void rebindListeners() {
        // Clearing first drops whatever the player held, so listeners added straight to the player
        // through getPlayer() are lost on the next rebind.
        player.clearListeners();

        for (BasePlayer.PlayerListener listener : listeners) {
            player.addListener(listener);
        }
    }

}
