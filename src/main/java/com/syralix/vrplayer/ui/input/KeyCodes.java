package com.syralix.vrplayer.ui.input;

/**
 * Holds the action code that is sent to the controller for each handled media key. The fields are
 * public and are replaced from the settings.
 */
public class KeyCodes
{
    public int calibrateCode;
    public int playCode;
    public int pauseCode;
    public int rewindCode;
    public int fastForwardCode;
    public int previousCode;
    public int nextCode;
    public int planeCode;
    public int sphereCode;
    public int domeCode;
    public int fullDomeCode;
    public int cubeCode;

    // Default controller action for each handled media key
    public KeyCodes()
    {
        calibrateCode = 9;
        playCode = 9;
        pauseCode = 9;
        rewindCode = 10;
        fastForwardCode = 11;
        previousCode = 12;
        nextCode = 13;
        planeCode = 14;
        sphereCode = 6;
        domeCode = 0;
        fullDomeCode = 3;
        cubeCode = 0;
    }
}
