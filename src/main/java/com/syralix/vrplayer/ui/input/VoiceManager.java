/*
 * Turns speech into player actions through Android's SpeechRecognizer and speaks each outcome back
 * through TextToSpeech. The constructor first checks whether any activity handles
 * ACTION_RECOGNIZE_SPEECH. Only then does it create the recognizer, its intent and the controller
 * update listener, so without recognition support nothing ever listens. Each listening round runs
 * prepareListening and the recognizer, then ends in onResults or onError, which share the
 * resumeAfterListening flag to put playback back as it was. Command phrases come from settings and
 * are reloaded on every settings change, and release shuts down both engines.
 */
package com.syralix.vrplayer.ui.input;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.syralix.vrplayer.core.MainController;
import com.syralix.vrplayer.geometry.ShapeManager;
import com.syralix.vrplayer.preferences.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts listening for a spoken command on each controller update and runs the matching controller
 * action. It speaks the outcome back through text-to-speech. Playback is paused while listening
 * and resumed afterwards only if media was playing.
 */
public class VoiceManager
{
    private Activity activity;
    private MainController controller;
    private AppSettings config;
    /**
     * initCommands fills this with built-in defaults, and loadVoiceCommands replaces them with the
     * settings copy as the constructor's last step.
     */
    private VoiceCommands voiceCommands;

    /**
     * This is null when recognition is unavailable, which is why release checks it. startListening
     * is reached only when it is set, because the update listener is registered under the same
     * speechAvailable condition.
     */
    private SpeechRecognizer speechRecognizer;
    private Intent recognizerIntent;
    /**
     * Set once in the constructor from the package query. When it is false, both recognizer
     * creation and the update listener are skipped.
     */
    private boolean speechAvailable;
    private TextToSpeech textToSpeech;

    /**
     * Written at the start of each listening round and read by both onError and onResults.
     */
    private boolean resumeAfterListening;

    private static String TAG = "VoiceManager";

    public VoiceManager(Activity activity, MainController controller, AppSettings config)
    {
        if (activity == null)
            throw new IllegalArgumentException("activity parameter cannot be null");

        if (controller == null)
            throw new IllegalArgumentException("controller parameter cannot be null");

        if (config == null)
            throw new IllegalArgumentException("config parameter cannot be null");

        this.activity = activity;
        this.controller = controller;
        this.config = config;
        initCommands();

        // Availability must be known before initSpeechRecognizer and registerCallbacks run,
        // because both skip their work when it is false.
        checkRecognitionAvailable();
        initTextToSpeech();
        initSpeechRecognizer();

        registerCallbacks();
        loadVoiceCommands();
    }

    private void initCommands()
    {
        voiceCommands = new VoiceCommands();
    }

    private void checkRecognitionAvailable()
    {
        PackageManager packageManager = activity.getPackageManager();
        // Lists the activities that can resolve a speech recognition intent, with flag 0 adding no
        // filtering. A size of 0 makes speechAvailable false.
        List<ResolveInfo> info = packageManager.queryIntentActivities(new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        speechAvailable = info.size() != 0;
    }

    private void initTextToSpeech()
    {
        // No init listener is passed, so nothing here waits for or checks engine initialization
        // before speak is called.
        textToSpeech = new TextToSpeech(activity, null);
    }

    private void initSpeechRecognizer()
    {
        if (speechAvailable)
        {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);

            recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // Requests general free-form dictation; the top result is later matched against the
            // command phrases by whole-string comparison.
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Identifies this app's package to the recognition service.
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());

            VoiceRecognitionListener listener = new VoiceRecognitionListener();
            // Every result and error of a listening round arrives in this inner listener, which is
            // where playback gets restored.
            speechRecognizer.setRecognitionListener(listener);
        }
    }

    private void registerCallbacks()
    {
        config.addChangeListener(new AppSettings.ChangeListener()
        {
            @Override
            public void onChanged()
            {
                loadVoiceCommands();
            }
        });

        if (speechAvailable)
        {
            // Every controller update starts a new listening round, so the controller decides when
            // voice input is taken.
            controller.addUpdateListener(new MainController.UpdateListener()
            {
                @Override
                public void onUpdate()
                {
                    startListening();
                }
            });
        }
    }

    private void loadVoiceCommands()
    {
        voiceCommands = config.getVoiceSettings();
    }

    private void startListening()
    {
        // Playback is paused before startListening, so the media stays paused for the whole time
        // the recognizer listens.
        prepareListening();
        speechRecognizer.startListening(recognizerIntent);
    }

    private void prepareListening()
    {
        // True only if media was playing at the moment listening began. It controls the later
        // resume.
        resumeAfterListening = controller.isMediaPlaying();
        controller.pausePlayback();
    }

    /**
     * Restarts only playback that prepareListening paused. If the media was already paused when
     * listening began, it stays paused.
     */
    private void resumeIfListening()
    {
        if (resumeAfterListening)
            controller.startPlayback();
    }

    public void release()
    {
        // The recognizer is null when speech was unavailable, hence the check. Nothing in this
        // class recreates either engine afterwards.
        textToSpeech.shutdown();

        if (speechRecognizer != null)
            speechRecognizer.destroy();
    }

    /**
     * Only onError and onResults act. The other callbacks stay empty because this class uses no
     * progress, audio level or partial results.
     */
    protected class VoiceRecognitionListener implements RecognitionListener
    {
        @Override
        public void onReadyForSpeech(Bundle bundle)
        {
        }

        @Override
        public void onBeginningOfSpeech()
        {
        }

        @Override
        public void onRmsChanged(float rmsdB)
        {
        }

        @Override
        public void onBufferReceived(byte[] buffer)
        {
        }

        @Override
        public void onEndOfSpeech()
        {
        }

        @Override
        public void onError(int error)
        {
            String message = "";
            // Maps each SpeechRecognizer error code to text for the console; an unlisted code such
            // as 42 gives "Error #42 is unknown".
            switch (error)
            {
                case SpeechRecognizer.ERROR_AUDIO: message = "Audio recording error."; break;
                case SpeechRecognizer.ERROR_CLIENT: message = "Other client side errors."; break;
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS: message = "Insufficient permissions"; break;
                case SpeechRecognizer.ERROR_NETWORK: message = "Other network related errors."; break;
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT: message = "Network operation timed out."; break;
                case SpeechRecognizer.ERROR_NO_MATCH: message = "No recognition result matched."; break;
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY: message = "RecognitionService busy."; break;
                case SpeechRecognizer.ERROR_SERVER: message = "Server sends error status."; break;
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT: message = "No speech input"; break;
                default: message = "Error #"+error+" is unknown"; break;
            }
            System.out.println("speech:onError:"+message);

            Log.d(TAG, "error = " + error);

            // A failed round runs no command and speaks nothing, and playback is restored to what
            // it was before listening.
            resumeIfListening();
        }

        @Override
        public void onPartialResults(Bundle bundle)
        {
        }

        @Override
        public void onEvent(int eventType, Bundle params)
        {
        }

        @Override
        public void onResults(Bundle results)
        {
            // Playback resumes after every result except pause, which has to leave the media
            // paused, and pass through, which pauses or resumes it as the passthrough button does.
            boolean resume = true;

            String command;
            // Recognition results come ordered best candidate first, so only the entry at index 0
            // is matched.
            ArrayList<String> commands = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

            // An empty list skips all matching, but the message is still spoken and playback still
            // resumes.
            if (commands.size() == 0)
                command = "No command was recognized.";
            else
            {
                // In every branch this text is also what gets spoken, either as recognized or
                // extended by the help or invalid-command text.
                command = commands.get(0);

                // Each phrase is compared whole, ignoring case. For example, "Full Dome" matches
                // the default fullDomeCommand, but "full dome please" falls through to the invalid
                // branch.
                if (command.compareToIgnoreCase(voiceCommands.calibrateCommand) == 0)
                {
                    controller.notifyViewportReset();
                }
                else if (command.compareToIgnoreCase(voiceCommands.playCommand) == 0)
                {
                    controller.startPlayback();
                }
                else if (command.compareToIgnoreCase(voiceCommands.pauseCommand) == 0)
                {
                    controller.pausePlayback();
                    resume = false;
                }
                else if (command.compareToIgnoreCase(voiceCommands.rewindCommand) == 0)
                {
                    controller.seekBackward();
                }
                else if (command.compareToIgnoreCase(voiceCommands.fastForwardCommand) == 0)
                {
                    controller.seekForward();
                }
                else if (command.compareToIgnoreCase(voiceCommands.previousCommand) == 0)
                {
                    controller.previousItem();
                }
                else if (command.compareToIgnoreCase(voiceCommands.nextCommand) == 0)
                {
                    controller.nextItem();
                }
                else if (command.compareToIgnoreCase(voiceCommands.planeCommand) == 0)
                {
                    // setProjectionX takes a ShapeManager shape type, and setProjectionY, used
                    // further down, takes a ShapeManager stereo mode.
                    controller.setProjectionX(ShapeManager.SHAPE_TYPE_PLANE);
                }
                else if (command.compareToIgnoreCase(voiceCommands.sphereCommand) == 0)
                {
                    controller.setProjectionX(ShapeManager.SHAPE_TYPE_SPHERE);
                }
                else if (command.compareToIgnoreCase(voiceCommands.domeCommand) == 0)
                {
                    controller.setProjectionX(ShapeManager.SHAPE_TYPE_DOME);
                }
                else if (command.compareToIgnoreCase(voiceCommands.fullDomeCommand) == 0)
                {
                    controller.setProjectionX(ShapeManager.SHAPE_TYPE_FULLDOME);
                }
                else if (command.compareToIgnoreCase(voiceCommands.cubeCommand) == 0)
                {
                    controller.setProjectionX(ShapeManager.SHAPE_TYPE_CUBE);
                }
                else if (command.compareToIgnoreCase(voiceCommands.cylinderCommand) == 0)
                {
                    controller.setProjectionX(ShapeManager.SHAPE_TYPE_CYLINDER);
                }
                else if (command.compareToIgnoreCase(voiceCommands.monoCommand) == 0)
                {
                    controller.setProjectionY(ShapeManager.STEREO_MODE_MONO);
                }
                else if (command.compareToIgnoreCase(voiceCommands.sideBySideCommand) == 0)
                {
                    controller.setProjectionY(ShapeManager.STEREO_MODE_SIDE_BY_SIDE);
                }
                else if (command.compareToIgnoreCase(voiceCommands.overUnderCommand) == 0)
                {
                    controller.setProjectionY(ShapeManager.STEREO_MODE_OVER_UNDER);
                }
                else if (command.compareToIgnoreCase(voiceCommands.passThroughCommand) == 0)
                {
                    // Undo the listening pause first, so passthrough finds the media playing.
                    resumeIfListening();
                    controller.togglePassthrough();
                    // Cleared so the final step does not call resumeIfListening a second time
                    // after passthrough has taken over playback.
                    resume = false;
                }
                else if (command.compareToIgnoreCase(voiceCommands.helpCommand) == 0)
                {
                    // With the defaults, a spoken "Help" becomes "Help.Valids commands are:
                    // calibrate, play, pause, …, pass through." and is read aloud.
                    command += ".";
                    command += "Valids commands are: ";
                    command += voiceCommands.calibrateCommand+", ";
                    command += voiceCommands.playCommand+", ";
                    command += voiceCommands.pauseCommand+", ";
                    command += voiceCommands.rewindCommand+", ";
                    command += voiceCommands.fastForwardCommand+", ";
                    command += voiceCommands.previousCommand+", ";
                    command += voiceCommands.nextCommand+", ";
                    command += voiceCommands.planeCommand+", ";
                    command += voiceCommands.sphereCommand+", ";
                    command += voiceCommands.domeCommand+", ";
                    command += voiceCommands.fullDomeCommand+", ";
                    command += voiceCommands.cubeCommand+", ";
                    command += voiceCommands.cylinderCommand+", ";
                    command += voiceCommands.monoCommand+", ";
                    command += voiceCommands.sideBySideCommand+", ";
                    command += voiceCommands.overUnderCommand+", ";
                    command += voiceCommands.passThroughCommand+".";
                }
                else
                {
                    // For example, "jump" becomes "jump is not a valid command.", which is spoken
                    // back while playback resumes as usual.
                    command += " is not a valid command.";
                }
            }

            // Speak result command
            textToSpeech.speak(command, TextToSpeech.QUEUE_FLUSH, null);

            // speak only queues the reply and returns, and QUEUE_FLUSH drops any earlier reply
            // still queued, so playback can resume while the reply is still being spoken.
            if (resume)
                resumeIfListening();
        }
    }
}
