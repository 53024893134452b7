/*
 * Holds the integer action code for each media key. KeyInputHandler passes these codes to
 * MainController.handleAction, and AppSettings.getMediaKeySettings supplies the instance it
 * actually uses.
 */
package com.syralix.vrplayer.ui.input;

public class KeyCodes
{
    public int playPauseCode;
    public int playCode;
    public int pauseCode;
    public int stopCode;
    public int rewindCode;
    public int fastForwardCode;
    public int previousCode;
    public int nextCode;
    public int recordCode;
    public int closeCode;
    public int ejectCode;
    public int audioTrackCode;

    // Default controller action for each handled media key
    public KeyCodes()
    {
        // The play/pause, play and pause keys share one code, and close and audio track share
        // another, so by default each of those groups triggers the same action.
        playPauseCode = 9;
        playCode = 9;
        pauseCode = 9;
        stopCode = 10;
        rewindCode = 11;
        fastForwardCode = 12;
        previousCode = 13;
        nextCode = 14;
        recordCode = 6;
        closeCode = 0;
        ejectCode = 3;
        audioTrackCode = 0;
    }
}
