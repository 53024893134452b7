/*
 * Wraps the app's default SharedPreferences as typed getters and setters for playback, display,
 * input-binding and geometry settings, and tells registered listeners when the settings screen
 * returns. The constructor loads the preferences and registers the object with the
 * ActivityResultDispatcher. openSettings launches SettingsActivity with the inherited request
 * code, and onActivityResult then calls every ChangeListener. Most numeric values are stored as
 * strings and parsed by getFloatPref and getIntPref, which fall back to the given default when a
 * value can't be read. A few are stored as real ints or booleans and read directly. Every accessor
 * goes through the single prefs object, which release drops.
 */
package com.syralix.vrplayer.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.syralix.vrplayer.SettingsActivity;
import com.syralix.vrplayer.geometry.LayoutConfig;
import com.syralix.vrplayer.geometry.ShapeParams;
import com.syralix.vrplayer.geometry.SphereConfig;
import com.syralix.vrplayer.geometry.SphereConfig2;
import com.syralix.vrplayer.geometry.SphereParams;
import com.syralix.vrplayer.ui.input.ActionMapping;
import com.syralix.vrplayer.ui.input.DpadBindings;
import com.syralix.vrplayer.ui.input.KeyboardBindings;
import com.syralix.vrplayer.ui.input.KeyCodes;
import com.syralix.vrplayer.ui.input.VoiceCommands;
import com.syralix.vrplayer.util.ActivityResultCallback;
import com.syralix.vrplayer.util.ActivityResultDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes its requestCode field and the onActivityResult hook from ActivityResultCallback, which is
 * how the settings screen's result gets back to this object.
 */
public class AppSettings extends ActivityResultCallback {

    /**
     * Must be an Activity for openSettings, which casts it to start SettingsActivity; any Context
     * is enough for the preference reads.
     */
    private Context context;
    /**
     * Set once in init and nulled by release, after which every getter and setter throws
     * NullPointerException.
     */
    private SharedPreferences prefs;
    /**
     * Duplicates are allowed: a listener added twice is called twice per notification and needs
     * two removeListener calls to go away.
     */
    private List<ChangeListener> listeners = new ArrayList<ChangeListener>();
    ActivityResultDispatcher resultManager;

    /**
     * Both arguments are checked before any field is set, so a rejected construction registers
     * nothing with the dispatcher.
     */
    public AppSettings(Context context, ActivityResultDispatcher activityResultManager) {

        if (context == null) {
            throw new IllegalArgumentException("context parameter cannot be null");
        }

        if (activityResultManager == null) {
            throw new IllegalArgumentException("activityResultManager parameter cannot be null");
        }

        this.context = context;
        this.resultManager = activityResultManager;
        // init runs last because it reads both context and resultManager.
        init();
    }

    private void init() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Hands this object to the dispatcher so that onActivityResult below can be called with
        // the settings screen's result.
        resultManager.registerHandler(this);
    }

    /**
     * Iterates the live list, so a listener that calls addChangeListener or removeListener from
     * onChanged causes a ConcurrentModificationException.
     */
    private void notifyListeners() {
        for (ChangeListener listener : listeners)
            listener.onChanged();
    }

    /**
     * Reads a float kept as a string, as list and text preferences store their values. The default
     * goes in as its string form, so a missing key parses back to def. A value that doesn't parse,
     * or a key stored under another type (getString then throws ClassCastException), leaves result
     * at def. For example, cylinderAngle saved as "180" gives 180.0, and saved as "abc" gives 360.
     * Only a null value yields 0 instead of def.
     */
    private float getFloatPref(SharedPreferences prefs, String key, float def) {

        float result = def;

        try {
            String value = prefs.getString(key, Float.toString(result));
            result = (value == null) ? 0 : Float.valueOf(value);
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Same scheme for ints: "16" gives 16. But "1.5", "" or a number beyond int range makes
     * Integer.valueOf throw NumberFormatException, which leaves def in place.
     */
    private int getIntPref(SharedPreferences prefs, String key, int def) {

        int result = def;

        try {
            String value = prefs.getString(key, Integer.toString(result));
            result = (value == null) ? 0 : Integer.valueOf(value);
        } catch (Exception ignored) {
        }

        return result;
    }

    public LayoutConfig getCubeSettings() {

        LayoutConfig c = new LayoutConfig();
        c.layout = prefs.getString("cubeCubemapFormat", "3x2");
        return c;
    }

    public SphereParams getCylinderSettings() {

        SphereParams s = new SphereParams();
        // The stored keys differ from the field names: cylinderScale fills radius and
        // cylinderSlices fills sectors. The keys are what is saved on the device, so renaming one
        // makes existing installs fall back to the default.
        s.radius = getFloatPref(prefs, "cylinderScale", (1));
        s.angle = getFloatPref(prefs, "cylinderAngle", (360));
        s.sectors = getIntPref(prefs, "cylinderSlices", (32));
        s.stacks = getIntPref(prefs, "cylinderStacks", (16));

        return s;
    }

    public int getFileBrowserPref() {
        return getIntPref(prefs, "fileBrowserPref", 1);
    }

    public int getOrientationProviderPref() {
        return getIntPref(prefs, "orientationProviderPref", 0);
    }

    public String getVirtualMenuPref() {
        return prefs.getString("virtualMenuPref", "elastic_menu");
    }

    public String getBluetoothPref() {
        // "0", no device, when the key is unset, as the device list's "None" entry.
        return prefs.getString("bluetoothPref", "0");
    }

    /**
     * Precondition: context is an Activity, otherwise the cast throws ClassCastException. The
     * inherited request code ties the result of SettingsActivity back to this object.
     */
    public void openSettings() {

        Intent intent = new Intent(this.context, SettingsActivity.class);
        ((Activity) this.context).startActivityForResult(intent, this.requestCode);
    }

    /**
     * Leaves the object unusable: every accessor dereferences prefs, so any call after this throws
     * NullPointerException.
     */
    public void release() {
        listeners.clear();
        prefs = null;
    }

    public int getProjection() {

        return getIntPref(prefs, "projectionPref",
                0);
    }

    /**
     * Stored as a string so getProjection can parse it with getIntPref: setProjection(2) saves "2"
     * and getProjection returns 2. apply updates memory at once and writes to disk in the
     * background. No listener is told; listeners fire only from onActivityResult.
     */
    public void setProjection(int value) {

        prefs.edit().putString("projectionPref", String.valueOf(value)).apply();
    }

    /**
     * Notifies on any result, including a cancelled one, because resultCode and intent are not
     * examined; listeners therefore re-read whatever they need.
     */
    @Override
    public void onActivityResult(int resultCode, Intent intent) {
        notifyListeners();
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void setLastDir(String val) {
        prefs.edit().putString("lastDirPref", val).apply();
    }

    public void setVrMode(boolean val) {
        prefs.edit().putBoolean("vrModePref", val).apply();
    }

    public int getFormat() {

        return getIntPref(prefs, "formatPref", 0);
    }

    /**
     * Same string storage as setProjection, so getFormat parses back the same number.
     */
    public void setFormat(int value) {

        prefs.edit().putString("formatPref", String.valueOf(value)).apply();
    }

    /**
     * Removes only the first occurrence; removing a listener that was never added does nothing.
     */
    public void removeListener(ChangeListener listener) {

        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    public void setLastOpenUrl(String val) {
        prefs.edit().putString("lastOpenUrl", val).apply();
    }

    public String getLastDir() {
        // The default is computed on each call from the external storage root and is not written
        // back.
        return prefs.getString("lastDirPref", Environment.getExternalStorageDirectory().toString());
    }

    public boolean isVrMode() {
        return prefs.getBoolean("vrModePref", true);
    }

    public String getLastOpenUrl() {
        return prefs.getString("lastOpenUrl", "");
    }

    public boolean isDistortion() {
        return prefs.getBoolean("distortionPref", true);
    }

    public boolean isOrientation() {
        return prefs.getBoolean("orientationPref", true);
    }

    public boolean isAmbilight() {
        return prefs.getBoolean("ambilightPref", false);
    }

    public boolean isMarker() {
        return prefs.getBoolean("markerPref", false);
    }

    /**
     * fovPref, bgColorPref, skipTimePref and subtitlesPositionPref are read with getInt, so they
     * must be stored as ints. Unlike the getIntPref keys, a string stored under one of them makes
     * getInt throw ClassCastException, which nothing here catches.
     */
    public int getFov() {

        return prefs.getInt("fovPref", 80);
    }

    public int getBgColor() {

        return prefs.getInt("bgColorPref", 0xFF222222);
    }

    public boolean isLoop() {
        return prefs.getBoolean("loopPref", true);
    }

    public int getSkipTime() {

        return prefs.getInt("skipTimePref", 10);
    }

    public boolean isSubtitles() {
        return prefs.getBoolean("subtitlesPref", true);
    }

    public int getSubtitlesSize() {

        // subtitlesSizePref, unlike subtitlesPositionPref, is kept as a string and parsed, falling
        // back to 14.
        return getIntPref(prefs, "subtitlesSizePref",
                14);

    }

    public int getSubtitlesPosition() {

        return prefs.getInt("subtitlesPositionPref", 75);
    }

    /**
     * shakeGesturePref sets sensorMode, the trigger sensor's action.
     */
    public ActionMapping getGestureSettings() {

        ActionMapping am = new ActionMapping();

        // Each field is read on its own, so one unreadable entry falls back to its own default
        // without affecting the others; the same holds for every binding method below.
        am.doubleTapAction = getIntPref(prefs, "doubleTapPref", 4);
        am.longPressAction = getIntPref(prefs, "longPressPref", 3);
        am.headsetAction = getIntPref(prefs, "headSetHookPref", 3);
        am.volumeUpAction = getIntPref(prefs, "volumeUpPref", 0);
        am.volumeDownAction = getIntPref(prefs, "volumeDownPref", 0);
        am.sensorMode = getIntPref(prefs, "shakeGesturePref", 0);
        am.magnetTriggerAction = getIntPref(prefs, "magnetTriggerPref", 0);

        return am;
    }

    public KeyCodes getMediaKeySettings() {

        KeyCodes mk = new KeyCodes();

        // Play/pause, play and pause share the default 9, so out of the box all three media keys
        // produce the same value.
        mk.playPauseCode = getIntPref(prefs, "mediaPlayPausePref", 9);
        mk.playCode = getIntPref(prefs, "mediaPlayPref", 9);
        mk.pauseCode = getIntPref(prefs, "mediaPausePref", 9);
        mk.stopCode = getIntPref(prefs, "mediaStopPref", 10);
        mk.rewindCode = getIntPref(prefs, "mediaRewindPref", 11);
        mk.fastForwardCode = getIntPref(prefs, "mediaFastforwardPref", 12);
        mk.previousCode = getIntPref(prefs, "mediaPreviousPref", 13);
        mk.nextCode = getIntPref(prefs, "mediaNextPref", 14);
        mk.recordCode = getIntPref(prefs, "mediaRecordPref", 6);
        mk.closeCode = getIntPref(prefs, "mediaClosePref", 0);
        mk.ejectCode = getIntPref(prefs, "mediaEjectPref", 3);
        mk.audioTrackCode = getIntPref(prefs, "mediaAudioTrackPref", 0);

        return mk;
    }

    public DpadBindings getGamepadSettings() {

        DpadBindings dpad = new DpadBindings();

        dpad.dpadUp = getIntPref(prefs, "gamepadDpadUpPref", 13);
        dpad.dpadDown = getIntPref(prefs, "gamepadDpadDownPref", 14);
        dpad.dpadLeft = getIntPref(prefs, "gamepadDpadLeftPref", 11);
        dpad.dpadRight = getIntPref(prefs, "gamepadDpadRightPref", 12);

        dpad.buttonX = getIntPref(prefs, "gamepadButtonXPref", 9);
        dpad.buttonA = getIntPref(prefs, "gamepadButtonAPref", 4);
        dpad.buttonY = getIntPref(prefs, "gamepadButtonYPref", 5);
        dpad.buttonB = getIntPref(prefs, "gamepadButtonBPref", 6);

        // Start and select share the default 3.
        dpad.buttonStart = getIntPref(prefs, "gamepadButtonStartPref", 3);
        dpad.buttonSelect = getIntPref(prefs, "gamepadButtonSelectPref", 3);

        // L1 and R1 feed the bumpers, L2 and R2 the triggers.
        dpad.leftBumper = getIntPref(prefs, "gamepadButtonL1Pref", 18);
        dpad.rightBumper = getIntPref(prefs, "gamepadButtonR1Pref", 17);

        dpad.leftTrigger = getIntPref(prefs, "gamepadButtonL2Pref", 27);
        dpad.rightTrigger = getIntPref(prefs, "gamepadButtonR2Pref", 26);

        dpad.leftThumb = getIntPref(prefs, "gamepadButtonThumbLPref", 0);
        dpad.rightThumb = getIntPref(prefs, "gamepadButtonThumbRPref", 0);

        return dpad;
    }

    public VoiceCommands getVoiceSettings() {

        VoiceCommands vc = new VoiceCommands();

        // Phrases are returned as stored with no parsing, so an empty saved string comes back
        // empty rather than as the default.
        vc.calibrateCommand = prefs.getString("voiceCalibratePref", "calibrate");
        vc.playCommand = prefs.getString("voicePlayPref", "play");
        vc.pauseCommand = prefs.getString("voicePausePref", "pause");
        vc.rewindCommand = prefs.getString("voiceRewindPref", "rewind");
        vc.fastForwardCommand = prefs.getString("voiceFastforwardPref", "fast forward");
        vc.previousCommand = prefs.getString("voicePreviousPref", "previous");
        vc.nextCommand = prefs.getString("voiceNextPref", "next");
        vc.planeCommand = prefs.getString("voicePlanePref", "plane");
        vc.sphereCommand = prefs.getString("voiceSpherePref", "sphere");
        vc.domeCommand = prefs.getString("voiceDomePref", "dome");
        vc.fullDomeCommand = prefs.getString("voiceFullDomePref", "full dome");
        vc.cubeCommand = prefs.getString("voiceCubePref", "cube");
        vc.cylinderCommand = prefs.getString("voiceCylinderPref", "cylinder");
        vc.monoCommand = prefs.getString("voiceMonoPref", "mono");
        vc.sideBySideCommand = prefs.getString("voiceSbsPref", "side by side");
        vc.overUnderCommand = prefs.getString("voiceOverUnderPref", "over under");
        vc.passThroughCommand = prefs.getString("voicePassThroughPref", "pass through");
        vc.helpCommand = prefs.getString("voiceHelpPref", "help");

        return vc;
    }

    public KeyboardBindings getKeyboardSettings() {

        KeyboardBindings kb = new KeyboardBindings();

        // Most keys default to 0; only F, M, P, S, F1, F2, F3 and Space have nonzero defaults.
        kb.keyA = getIntPref(prefs, "keyboardAPref", 0);
        kb.keyB = getIntPref(prefs, "keyboardBPref", 0);
        kb.keyC = getIntPref(prefs, "keyboardCPref", 0);
        kb.keyD = getIntPref(prefs, "keyboardDPref", 0);
        kb.keyE = getIntPref(prefs, "keyboardEPref", 0);
        kb.keyF = getIntPref(prefs, "keyboardFPref", 26);
        kb.keyG = getIntPref(prefs, "keyboardGPref", 0);
        kb.keyH = getIntPref(prefs, "keyboardHPref", 0);
        kb.keyI = getIntPref(prefs, "keyboardIPref", 0);
        kb.keyJ = getIntPref(prefs, "keyboardJPref", 0);
        kb.keyK = getIntPref(prefs, "keyboardKPref", 0);
        kb.keyL = getIntPref(prefs, "keyboardLPref", 0);
        kb.keyM = getIntPref(prefs, "keyboardMPref", 3);
        kb.keyN = getIntPref(prefs, "keyboardNPref", 0);
        kb.keyO = getIntPref(prefs, "keyboardOPref", 0);
        kb.keyP = getIntPref(prefs, "keyboardPPref", 17);
        kb.keyQ = getIntPref(prefs, "keyboardQPref", 0);
        kb.keyR = getIntPref(prefs, "keyboardRPref", 0);
        kb.keyS = getIntPref(prefs, "keyboardSPref", 10);
        kb.keyT = getIntPref(prefs, "keyboardTPref", 0);
        kb.keyU = getIntPref(prefs, "keyboardUPref", 0);
        kb.keyV = getIntPref(prefs, "keyboardVPref", 0);
        kb.keyW = getIntPref(prefs, "keyboardWPref", 0);
        kb.keyX = getIntPref(prefs, "keyboardXPref", 0);
        kb.keyY = getIntPref(prefs, "keyboardYPref", 0);
        kb.keyZ = getIntPref(prefs, "keyboardZPref", 0);

        kb.key1 = getIntPref(prefs, "keyboard1Pref", 0);
        kb.key2 = getIntPref(prefs, "keyboard2Pref", 0);
        kb.key3 = getIntPref(prefs, "keyboard3Pref", 0);
        kb.key4 = getIntPref(prefs, "keyboard4Pref", 0);
        kb.key5 = getIntPref(prefs, "keyboard5Pref", 0);
        kb.key6 = getIntPref(prefs, "keyboard6Pref", 0);
        kb.key7 = getIntPref(prefs, "keyboard7Pref", 0);
        kb.key8 = getIntPref(prefs, "keyboard8Pref", 0);
        kb.key9 = getIntPref(prefs, "keyboard9Pref", 0);
        kb.key0 = getIntPref(prefs, "keyboard0Pref", 0);

        kb.keyF1 = getIntPref(prefs, "keyboardF1Pref", 4);
        kb.keyF2 = getIntPref(prefs, "keyboardF2Pref", 5);
        kb.keyF3 = getIntPref(prefs, "keyboardF3Pref", 6);
        kb.keyF4 = getIntPref(prefs, "keyboardF4Pref", 0);
        kb.keyF5 = getIntPref(prefs, "keyboardF5Pref", 0);
        kb.keyF6 = getIntPref(prefs, "keyboardF6Pref", 0);
        kb.keyF7 = getIntPref(prefs, "keyboardF7Pref", 0);
        kb.keyF8 = getIntPref(prefs, "keyboardF8Pref", 0);
        kb.keyF9 = getIntPref(prefs, "keyboardF9Pref", 0);
        kb.keyF10 = getIntPref(prefs, "keyboardF10Pref", 0);
        kb.keyF11 = getIntPref(prefs, "keyboardF11Pref", 0);
        kb.keyF12 = getIntPref(prefs, "keyboardF12Pref", 0);

        kb.keyEscape = getIntPref(prefs, "keyboardEscapePref", 0);
        kb.keyEnter = getIntPref(prefs, "keyboardEnterPref", 0);

        kb.keyShiftLeft = getIntPref(prefs, "keyboardShiftLeftPref", 0);
        kb.keyShiftRight = getIntPref(prefs, "keyboardShiftRightPref", 0);

        kb.keyAltLeft = getIntPref(prefs, "keyboardAltLeftPref", 0);
        kb.keyAltRight = getIntPref(prefs, "keyboardAltRightPref", 0);

        kb.keyCtrlLeft = getIntPref(prefs, "keyboardCtrlLeftPref", 0);
        kb.keyCtrlRight = getIntPref(prefs, "keyboardCtrlRightPref", 0);

        kb.keyTab = getIntPref(prefs, "keyboardTabPref", 0);
        kb.keySpace = getIntPref(prefs, "keyboardSpacePref", 9);

        kb.keyPageUp = getIntPref(prefs, "keyboardPageUpPref", 0);
        kb.keyPageDown = getIntPref(prefs, "keyboardPageDownPref", 0);

        kb.keyInsert = getIntPref(prefs, "keyboardInsertPref", 0);
        kb.keyDel = getIntPref(prefs, "keyboardDelPref", 0);

        return kb;
    }

    public boolean isPlaneAutoRatio() {
        return prefs.getBoolean("planeAutoRatio", true);
    }

    public float getPlaneRatio() {
        // Kept as a string like the geometry values; unset or unparsable gives 1.33.
        return getFloatPref(prefs, "planeRatio", 1.33f);
    }

    public ShapeParams getSphereSettings() {

        ShapeParams s = new ShapeParams();

        s.scaleX = getFloatPref(prefs, "sphereWidth", 1.0f);
        s.scaleY = getFloatPref(prefs, "sphereHeight", 1.0f);
        s.scaleZ = getFloatPref(prefs, "sphereDepth", 1.0f);
        s.slices = getIntPref(prefs, "sphereSlices", 32);
        s.stacks = getIntPref(prefs, "sphereStacks", 32);

        return s;
    }

    public SphereConfig getDomeSettings() {

        SphereConfig s = new SphereConfig();

        // The dome's coverage keys feed horizontalArc and verticalArc, and its slices and stacks
        // keys feed the segment counts.
        s.horizontalArc = getFloatPref(prefs, "domeHorizontalCoverage", 0.5f);
        s.verticalArc = getFloatPref(prefs, "domeVerticalCoverage", 0.6f);
        s.horizontalSegments = getIntPref(prefs, "domeSlices", 32);
        s.verticalSegments = getIntPref(prefs, "domeStacks", 32);

        return s;
    }

    public SphereConfig2 getFullDomeSettings() {

        SphereConfig2 s = new SphereConfig2();
        // fullDomeTilt feeds verticalAngle and fullDomeHeading feeds textureOffset; as with the
        // other shapes, the keys, not the field names, are what is persisted.
        s.horizontalAngle = getFloatPref(prefs, "fullDomeCoverage", 180.0f);
        s.verticalAngle = getFloatPref(prefs, "fullDomeTilt", 90.0f);
        s.textureOffset = getFloatPref(prefs, "fullDomeHeading", 0.0f);
        s.horizontalSegments = getIntPref(prefs, "fullDomeSlices", 32);
        s.verticalSegments = getIntPref(prefs, "fullDomeStacks", 32);

        return s;
    }

    /**
     * Carries no arguments: receivers learn only that the settings screen returned and must
     * re-read the values they use.
     */
    public interface ChangeListener {
        void onChanged();
    }
}
