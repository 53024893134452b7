package com.syralix.vrplayer.subtitle;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.syralix.vrplayer.core.MainController;
import com.syralix.vrplayer.playback.MediaFileInfo;
import com.syralix.vrplayer.preferences.AppSettings;
import com.syralix.vrplayer.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages subtitles. This class should have no actual GUI, only handle the subtitle data.
 */
public class SubtitleManager {
    private MainController controller;
    private AppSettings config;

    private ArrayList<SubtitleCue> cues = new ArrayList();
    private int currentIndex;
    private Runnable ticker;
    private Handler handler;

    private List<SubtitleListener> subtitleListeners = new ArrayList<>();
    private boolean enabled;

    public interface SubtitleListener {
        public void onHide();
        public void onText(String text);
    }

    public SubtitleManager(MainController controller, AppSettings config) {
        if(controller == null)
            throw new IllegalArgumentException("controller parameter cannot be null");
        if(config == null)
            throw new IllegalArgumentException("config parameter cannot be null");
        this.controller = controller;
        this.config = config;
        setupTicker();
        registerCallbacks();
        syncWithConfig();
    }

    /**
     * Returns the index of the last cue whose start is not after currentTime, or 0 when none can be
     * chosen. With starts 0, 1000 and 2000, time 1500 gives 1, time 500 gives 0 and time 2500 gives
     * 2. An empty list returns 0.
     */
    private int findCueIndex(long currentTime) {
        int result = 0;
        for (int i = 0; i < cues.size(); i++) {
            // Needs to be after previous item starts.
            if (currentTime < cues.get(i).getTimeMs()) {
                if ( i > 0 ) {
                    result = i - 1;
                }
                return result;
            }
            result = i;
        }
        return result;
    }

    private void setupTicker() {
        Log.i("SubtitlesManager", "Init");

        handler = new Handler();
        ticker = new Runnable() {
            @Override
            public void run() {
                // nothing left to show once past the last cue
                if (!enabled || cues.size() == 0 || currentIndex >= cues.size()) {
                    return;
                }

                long currentTime = (long) controller.getCurrentPosition();

                long cueFrom;
                if (currentIndex > 0)
                    cueFrom = cues.get(currentIndex - 1).getTimeMs();
                else
                    cueFrom = 0;
                long cueStart = cues.get(currentIndex).getTimeMs();
                long cueEnd;
                if (currentIndex + 1 < cues.size())
                    cueEnd = cues.get(currentIndex + 1).getTimeMs();
                else
                    cueEnd = (long) controller.getDuration();


                // Inside the current cue's window the cue is shown and the index advanced. Because
                // currentTime >= cueStart, nextTime is 0 or less and the Handler runs the next
                // tick without delay.
                if ( currentTime >= cueStart && currentTime <= cueEnd) {
                    long nextTime = cues.get(currentIndex).getTimeMs() - currentTime;
                    //render text.
                    dispatchText(cues.get(currentIndex).getText());
                    currentIndex++;
                    handler.postDelayed(this, nextTime);
                } else {
                    
                    // Between the previous cue and this one: wait until this cue starts. Removing
                    // callbacks first keeps at most one tick queued.
                    if (currentTime < cueStart && currentTime >= cueFrom){
                        handler.removeCallbacks(this);
                        long nextTime = cues.get(currentIndex).getTimeMs() - currentTime;
                        handler.postDelayed(this, nextTime);
                    } else {
                        // We're past the next cue or before the previous one
                        // - seek to the right one.
                        currentIndex = findCueIndex(currentTime);
                        // findCueIndex may return an index whose start is already past, which
                        // again gives a delay of 0 or less.
                        long nextTime = cues.get(currentIndex).getTimeMs() - currentTime;
                        handler.postDelayed(this, nextTime);
                    }
                }

            }

        };
    }

    private void dispatchText(String text) {
        for (SubtitleListener listener : subtitleListeners) {
            listener.onText(text);
        }
    }

    private void registerCallbacks() {
        config.addChangeListener(new AppSettings.ChangeListener() {
            @Override
            public void onChanged() {
                syncWithConfig();
            }
        });
        controller.addPlaylistListener(new MainController.PlaylistListener() {
            @Override
            public void onError() {  }

            @Override
            public void onItemChanged(MediaFileInfo info) {
                if (info != null && !info.isImage()) {
                    if (loadSubtitles(info.getPath())) {
                        startTicker();
                    } else {
                        stopTicker();
                    }
                } else {
                    stopTicker();
                }
            }

            @Override
            public void onPlayStateChanged(boolean isPlaying) {
                if (isPlaying) {
                    startTicker();
                } else {
                    stopTicker();
                }
            }

            @Override
            public void onPositionChanged() {
                // After a seek the ticker is restarted so its next run falls through to the resync
                // branch if needed. This happens only while media is playing.
                if (controller.isMediaPlaying()) {
                    startTicker();
                }
            }
        });
    }

    private void syncWithConfig() {
        enabled = config.isSubtitles();
        if (enabled)
            startTicker();
        else
            stopTicker();
    }


    /**
     * Pending ticks are removed before posting, so only one tick is ever queued. The empty string
     * clears any text shown from an earlier cue, and the index restarts at the first cue, so the
     * tick shows the cue for the current time again (after a seek or a resume, also once every cue
     * was shown). After release handler is null, so start and stop do nothing.
     */
    private void startTicker() {
        if (handler != null) {
            handler.removeCallbacks(ticker);
            currentIndex = 0;
            handler.postDelayed(ticker, 0);
            dispatchText("");
        }
    }

    private void stopTicker() {
        if (handler != null) {
            handler.removeCallbacks(ticker);
            notifyHidden();
        }
    }


    private void notifyHidden() {
        for (SubtitleListener listener : subtitleListeners) {
            listener.onHide();
        }
    }

    /**
     * After this, cues is null and the ticker cannot run; loadSubtitles assigns a fresh list.
     */
    public void release() {
        subtitleListeners.clear();
        if (handler != null) {
            handler.removeCallbacks(ticker);
        }
        handler = null;
        ticker = null;
        cues = null;
    }

    public void addListener(SubtitleListener subtitleListener) {
        subtitleListeners.add(subtitleListener);
    }

    public boolean loadSubtitles(String mediaPath) {

        boolean subtitlesFound = false;
        // first try .smi file
        cues = new ArrayList();
        currentIndex = 0;

        if (mediaPath != null) {

            // smi
            File subtitleFile = MediaUtils.findSiblingFile(Uri.parse(mediaPath), ".smi");
            // A .smi file takes precedence over .srt. A file that is found counts as success even
            // if it yields no cues.
            if (subtitleFile != null) {

                cues = SamiParser.parseFile(subtitleFile.getPath());

                subtitlesFound = true;
            } else {
                // then srt
                subtitleFile = MediaUtils.findSiblingFile(Uri.parse(mediaPath), ".srt");
                if (subtitleFile != null) {

                    cues = SrtParser.parseFile(subtitleFile.getPath());

                    subtitlesFound = true;
                }
            }
        }

        return subtitlesFound;
    }


}
