/*
 * Holds the phrase for each voice command. VoiceManager compares the first recognition result
 * against these fields, ignoring case, and recites them when asked for help.
 * AppSettings.getVoiceSettings supplies the instance actually used, and the constructor fills in
 * English defaults.
 */
package com.syralix.vrplayer.ui.input;

public class VoiceCommands
{
    public String calibrateCommand;
    public String playCommand;
    public String pauseCommand;
    public String rewindCommand;
    public String fastForwardCommand;
    public String previousCommand;
    public String nextCommand;
    public String planeCommand;
    public String sphereCommand;
    public String domeCommand;
    public String fullDomeCommand;
    public String cubeCommand;
    public String cylinderCommand;
    public String monoCommand;
    public String sideBySideCommand;
    public String overUnderCommand;
    public String passThroughCommand;
    public String helpCommand;

    public VoiceCommands()
    {
        calibrateCommand = "calibrate";
        playCommand = "play";
        pauseCommand = "pause";
        rewindCommand = "rewind";
        // A multi-word phrase must match the recognized text exactly, spaces included, with only
        // letter case ignored; "Fast Forward" matches, "fast-forward" does not.
        fastForwardCommand = "fast forward";
        previousCommand = "previous";
        nextCommand = "next";
        planeCommand = "plane";
        sphereCommand = "sphere";
        domeCommand = "dome";
        fullDomeCommand = "full dome";
        cubeCommand = "cube";
        cylinderCommand = "cylinder";
        monoCommand = "mono";
        sideBySideCommand = "side by side";
        overUnderCommand = "over under";
        passThroughCommand = "pass through";
        helpCommand = "help";
    }
}
