/*
 * Turns Android media key presses into controller actions by looking up each key's action code in
 * a KeyCodes instance taken from the settings. The constructor loads that instance and registers a
 * settings listener that reloads it on every change, so edits take effect without rebuilding the
 * handler. handleKey acts only on the first event of a press and returns whether it consumed the
 * key.
 */
package com.syralix.vrplayer.ui.input;

import android.view.KeyEvent;

import com.syralix.vrplayer.core.MainController;
import com.syralix.vrplayer.preferences.AppSettings;

public class KeyInputHandler
{
    private MainController controller;
    private AppSettings config;
    private KeyCodes keyCodes;

    /**
     * Both arguments are required and are kept for the handler's lifetime; the settings listener
     * registered here is never removed by this class.
     */
    public KeyInputHandler(MainController controller, AppSettings config)
    {
        if (controller == null)
            throw new IllegalArgumentException("controller parameter cannot be null");

        if (config == null)
            throw new IllegalArgumentException("config parameter cannot be null");

        this.controller = controller;
        this.config = config;
        // This holds the defaults only until loadKeyCodes, two steps later, replaces them with the
        // configured mapping.
        keyCodes = new KeyCodes();

        registerConfigListener();
        loadKeyCodes();
    }

    private void registerConfigListener()
    {
        config.addChangeListener(new AppSettings.ChangeListener()
        {
            @Override
            public void onChanged()
            {
                loadKeyCodes();
            }
        });
    }

    private void loadKeyCodes()
    {
        // Called once at construction and again from the listener on every settings change; the
        // whole mapping object is swapped at once.
        keyCodes = config.getMediaKeySettings();
    }

    public void clearKeyCodes()
    {
        // handleKey reads fields of keyCodes for every handled media key, so the next settings
        // change must reload the mapping before such keys arrive.
        keyCodes = null;
    }

    public boolean handleKey(int keyCode, KeyEvent event)
    {
        boolean result = false;

        // A repeat count above zero means the key is being held, and those auto-repeat events
        // return false, so one press runs its action only once.
        if (event.getRepeatCount() == 0)
        {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                controller.handleAction(keyCodes.playPauseCode);
            }
            else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                controller.handleAction(keyCodes.playCode);
            }
            else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                controller.handleAction(keyCodes.pauseCode);
            }
            else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                controller.handleAction(keyCodes.stopCode);
            }
            else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                controller.handleAction(keyCodes.rewindCode);
            }
            else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                controller.handleAction(keyCodes.fastForwardCode);
            }
            else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                controller.handleAction(keyCodes.previousCode);
            }
            else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                controller.handleAction(keyCodes.nextCode);
            }
            else if (keyCode == KeyEvent.KEYCODE_MEDIA_RECORD) {
                controller.handleAction(keyCodes.recordCode);
            }
            else if (keyCode == KeyEvent.KEYCODE_MEDIA_CLOSE) {
                controller.handleAction(keyCodes.closeCode);
            }
            else if (keyCode == KeyEvent.KEYCODE_MEDIA_EJECT) {
                controller.handleAction(keyCodes.ejectCode);
            }
            else if (keyCode == KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK) {
                controller.handleAction(keyCodes.audioTrackCode);
            }
            else
                return result;

            // This line is reached only after a branch called handleAction. For example,
            // KEYCODE_MEDIA_STOP with the default mapping sends 10 and returns true.
            result = true;
        }

        return result;
    }
}
