/*
 * Coordinates media playback, playlist navigation, projection choice and on-screen state flags,
 * and fans each change out to five lists of listeners. Settings, sidecar metadata and player
 * events come in through listeners bound in the constructor. The constructor's final
 * syncFromConfig reaches no outside listener, since none can be registered yet. Items open through
 * openItem, which sets the item's projection and stereo mode and then lets openSource dispatch to
 * a playlist file, a resolved YouTube stream, an image or a video. The playlist and its index are
 * shared by the open, navigation and lookup methods.
 */
package com.syralix.vrplayer.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.VR.player.pro.free.R;
import com.syralix.vrplayer.geometry.LayoutConfig;
import com.syralix.vrplayer.geometry.ShapeManager;
import com.syralix.vrplayer.geometry.ShapeParams;
import com.syralix.vrplayer.geometry.SphereConfig;
import com.syralix.vrplayer.geometry.SphereConfig2;
import com.syralix.vrplayer.geometry.SphereParams;
import com.syralix.vrplayer.core.metadata.MetadataLoader;
import com.syralix.vrplayer.playback.BasePlayer;
import com.syralix.vrplayer.playback.ImageManager;
import com.syralix.vrplayer.playback.MediaFileInfo;
import com.syralix.vrplayer.playback.PlayerController;
import com.syralix.vrplayer.preferences.AppSettings;
import com.syralix.vrplayer.util.MediaUtils;
import com.syralix.vrplayer.util.YoutubeStreamTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class MainController {

    private Activity activity;
    private AppSettings config;

    private ShapeManager projectionManager;
    private PlayerController playerManager;
    private ImageManager imageManager;
    private MetadataLoader presetManager;

    private boolean vrMode;
    /**
     * Starts true in initState; toggleControls flips it and reports the new value.
     */
    private boolean controlsVisible;
    private boolean passthrough;
    private boolean menuVisible;

    private ArrayList<MediaFileInfo> playlist;
    /**
     * Index into playlist of the current item; replacing the list in openSingleItem, setPlaylist
     * or loadPlaylistFile resets it to 0.
     */
    private int playlistIndex;
    /**
     * Percent of the media length moved by one seek step, re-read from the settings on every sync;
     * seekBackward and seekForward turn it into a position offset.
     */
    private int seekStepPercent;
    /**
     * Loading dialog shown by openSource and dismissed by whichever path ends the load: playlist
     * parsing, URL resolution, image load, player start or player error.
     */
    private ProgressDialog progressDialog;

    /**
     * Listeners are called in registration order. Only notifyError iterates a copy, so with the
     * other notifiers a listener that changes its own list during the call makes the for-each
     * throw ConcurrentModificationException.
     */
    private List<PlayerListener> playerListeners = new ArrayList<PlayerListener>();
    private List<PlaylistListener> playlistListeners = new ArrayList<PlaylistListener>();
    private List<ViewportListener> viewportListeners = new ArrayList<ViewportListener>();
    private List<UpdateListener> updateListeners = new ArrayList<UpdateListener>();
    private List<MessageListener> messageListeners = new ArrayList<MessageListener>();
    
    // Set when setPassthrough paused the player, so playback resumes once it is cleared
    private boolean resumePending;

    /**
     * Projection X carries the shape manager's shape type and projection Y its stereo mode.
     */
    public interface PlayerListener {
        void onPassthroughChanged(boolean value);

        void onControlsVisibilityChanged(boolean value);

        void onVrModeChanged(boolean value);

        void onProjectionXChanged(int value);

        void onProjectionYChanged(int value);

        void onMenuChanged(boolean value);

        void onMediaReady();

        void onMediaPathChanged(String path);
    }

    /**
     * onError also fires from openImage, openVideo and reset before new output appears, so it
     * marks any clearing of the current output, not only player failures.
     */
    public interface PlaylistListener {
        void onPlayStateChanged(boolean value);

        void onItemChanged(MediaFileInfo currentItem);

        void onPositionChanged();

        void onError();
    }

    public interface ViewportListener {
        void onViewportReset();

        void onViewportPan(float x, float y);

        void onViewportZoom(float scale);
    }

    public interface UpdateListener {
        void onUpdate();
    }

    public interface MessageListener {
        void onMessage(String value);
    }

    /**
     * Rejects any null collaborator. initState runs before the listeners are bound, so the
     * playlist exists by the time any callback can read it.
     */
    public MainController(Activity activity, AppSettings config, MetadataLoader presetManager, ShapeManager projectionManager,
            PlayerController playerManager, ImageManager imageManager) {
        if (activity == null)
            throw new IllegalArgumentException("activity parameter cannot be null");

        if (config == null)
            throw new IllegalArgumentException("config parameter cannot be null");

        if (projectionManager == null)
            throw new IllegalArgumentException("projectionManager parameter cannot be null");

        if (playerManager == null)
            throw new IllegalArgumentException("playerManager parameter cannot be null");

        if (imageManager == null)
            throw new IllegalArgumentException("imageManager parameter cannot be null");

        if (presetManager == null)
            throw new IllegalArgumentException("presetManager parameter cannot be null");

        this.activity = activity;
        this.config = config;
        this.projectionManager = projectionManager;
        this.playerManager = playerManager;
        this.imageManager = imageManager;
        this.presetManager = presetManager;

        initState();
        bindPlayerEvents();
        bindListeners();
        syncFromConfig();
    }

    /**
     * The metadata callbacks ignore their payloads and report the shape manager's current values
     * instead: a stereo mode event maps to projection Y, all other events to projection X.
     */
    private void bindListeners() {
        // Every settings change re-runs syncFromConfig, so onVrModeChanged fires again even when
        // VR mode did not change.
        config.addChangeListener(new AppSettings.ChangeListener() {

            @Override
            public void onChanged() {
                syncFromConfig();
            }
        });

        presetManager.addProjectionListener(new MetadataLoader.ProjectionListener() {
            
            @Override
            public void onStereoMode(int value) {
                notifyProjectionOptionChanged();
            }
            
            @Override
            public void onSphereParams(ShapeParams params) {
                notifyProjectionChanged();
            }
            
            @Override
            public void onRatio(float value) {
                notifyProjectionChanged();
            }
            
            @Override
            public void onProjectionType(int value) {
                notifyProjectionChanged();
            }
            
            @Override
            public void onFullDomeParams(SphereConfig2 params) {
                notifyProjectionChanged();
            }
            
            @Override
            public void onDomeParams(SphereConfig params) {
                notifyProjectionChanged();
            }
            
            @Override
            public void onCylinderParams(SphereParams params) {
                notifyProjectionChanged();
            }
            
            @Override
            public void onCubeParams(LayoutConfig params) {
                notifyProjectionChanged();
            }
        });
    }

    private void bindPlayerEvents() {
        playerManager.addListener(new BasePlayer.PlayerListener() {

            @Override
            public void onStopped() {
                // At end of media the playlist advances first. nextItem does nothing for a single
                // item, and at the last of several items with loop off it reopens that same item.
                // Then, with loop on, playback starts again; otherwise it rewinds to 0 and pauses.
                nextItem();
                
                if(config.isLoop())
                    startPlayback();
                else
                    restartPlayback();
                    
            }

            @Override
            public void onStarted() {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // Plays as soon as the player reports it has started, and tells playlist listeners
                // the new play state.
                startPlayback();
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                // With auto ratio on, the plane's scale follows the frame: 1920x1080 gives
                // 1.777..., and a zero width or height falls back to 1.33.
                if (config.isPlaneAutoRatio()) {
                    float ratio = (width == 0 || height == 0) ? 1.33f : ((float) width / (float) height);
                    projectionManager.setScale(ratio);
                }
            }

            @Override
            public void onMessage(String text) {
            }

            @Override
            public void onError(Exception ex) {
                // On a player error: log it, close the loading dialog, send the localized
                // read-error text to message listeners, then fire onError so the output is
                // cleared.
                Log.e("MainController", ex.getMessage(), ex);

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                String message = activity.getResources().getString(R.string.toastMediaErrorRead);
                showMessage(message);

                notifyError();
            }
        });
    }

    private void initState() {
        controlsVisible = true;
        playlist = new ArrayList<MediaFileInfo>();
        playlistIndex = 0;
    }

    private void syncFromConfig() {
        // The settings' skip time is stored as the seek percent.
        seekStepPercent = config.getSkipTime();
        setVrMode(config.isVrMode()); // Always triggers a VR mode change
    }

    private void notifyProjectionChanged() {
        for (PlayerListener listener : playerListeners)
            listener.onProjectionXChanged(projectionManager.getShapeType());
    }

    private void notifyProjectionOptionChanged() {
        for (PlayerListener listener : playerListeners)
            listener.onProjectionYChanged(projectionManager.getStereoMode());
    }

    private void notifyError() {
        // A copy, since a listener may remove itself here (BluetoothManager does).
        for (PlaylistListener listener : new ArrayList<PlaylistListener>(playlistListeners))
            listener.onError();
    }

    private void notifyPlaybackState() {
        // The play state is read from the player at notify time, not from a stored flag.
        for (PlaylistListener listener : playlistListeners)
            listener.onPlayStateChanged(playerManager.getPlayer().isPlaying());
    }

    private void notifyPositionChanged() {
        for (PlaylistListener listener : playlistListeners)
            listener.onPositionChanged();
    }

    private void notifyUpdate() {
        for (UpdateListener listener : updateListeners)
            listener.onUpdate();
    }

    private void notifyCurrentItem(MediaFileInfo fileInfo) {
        for (PlaylistListener listener : playlistListeners)
            listener.onItemChanged(fileInfo);
    }

    /**
     * Shows the loading dialog, then takes the first matching kind in this order: playlist file,
     * YouTube URL, image, HTTP URL or video file. A source that matches none opens nothing, and
     * the dialog stays up.
     */
    private void openSource(String source) {
        progressDialog = ProgressDialog.show(activity, activity.getResources().getString(R.string.please_wait),
                activity.getResources().getString(R.string.loading_media), true);

        if (MediaUtils.isPlaylistFile(source)) {
            loadPlaylistFile(source);
        } else if (MediaUtils.isYouTubeUrl(source)) {
            String url = resolveUrl(source);
            openVideo(url);
        } else if (MediaUtils.isImageFile(source)) {
            openImage(source);
        } else if (MediaUtils.isHttpUrl(source) || MediaUtils.isVideoFile(source)) {
            openVideo(source);
        }
    }

    /**
     * Dismisses the dialog, runs the stream lookup task and blocks the calling thread in get()
     * until it ends. If the call is interrupted or the task fails, the input url is returned
     * unchanged.
     */
    private String resolveUrl(String url) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        AsyncTask<String, Void, String> task = new YoutubeStreamTask(activity).execute(url);
        String streamUrl = null;
        
        try {
            streamUrl = task.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // The caller's thread keeps its interrupt status.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // Falls back to the original url when no stream url was resolved
        return (streamUrl != null ? streamUrl : url);
    }

    /**
     * Reads one entry per line. Lines that are empty or start with # are skipped; the rest are
     * trimmed and, unless they are HTTP URLs, prefixed with the playlist file's directory, so
     * "a.mp4" in /sdcard/vr/list.m3u becomes /sdcard/vr/a.mp4. The empty and # checks run before
     * trim.
     */
    private void loadPlaylistFile(String file) {

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        try {
            ArrayList<MediaFileInfo> list = new ArrayList<MediaFileInfo>();
            File inputFile = new File(file);
            BufferedReader br = new BufferedReader(new FileReader(inputFile));
            String line = null;
            String baseDir = inputFile.getParentFile().getAbsolutePath();

            while ((line = br.readLine()) != null) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    line = line.trim();
                    if (!MediaUtils.isHttpUrl(line))
                        line = baseDir + File.separator + line;

                    list.add(new MediaFileInfo(line));
                }
            }
            br.close();

            // A file with no entries keeps the old playlist and only sends the empty-playlist text
            // to message listeners.
            if (list.isEmpty()) {
                String message = activity.getResources().getString(R.string.toastEmptyPlaylist);
                showMessage(message);
                return;
            }

            // The new list replaces the old one, and index 0 opens through the checked path, so an
            // unplayable or missing first entry shows a toast.
            playlist = list;
            if (playlist.size() > 0) {
                playlistIndex = 0;
                setPlaylistIndex(playlistIndex);
            }
        } catch (Exception ex) {
            // Any read error, including the NullPointerException from a path with no parent
            // directory, is only logged.
            Log.e("MainController", ex.getMessage(), ex);
        }
    }

    /**
     * Stopping the player and firing onError clears the scene. The sidecar metadata loads before
     * the bitmap, and the last item event makes listeners show the image output.
     */
    private void openImage(String source) {
        stopPlayer();
        notifyError();

        presetManager.loadSidecar(source);
        imageManager.loadFromFile(source);

        // Tells of the source just opened: an item opened from the URL dialog is not in the
        // playlist.
        notifyCurrentItem(new MediaFileInfo(source));

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void notifyPassthroughChanged(boolean value) {
        for (PlayerListener listener : playerListeners)
            listener.onPassthroughChanged(value);

    }

    private void notifyControlsVisibilityChanged(boolean value) {
        for (PlayerListener listener : playerListeners)
            listener.onControlsVisibilityChanged(value);

    }

    private void notifyMenuChanged(boolean value) {
        for (PlayerListener listener : playerListeners)
            listener.onMenuChanged(value);

    }

    /**
     * Same order as openImage, but the source goes to the player. The loading dialog stays until
     * the player reports started or an error.
     */
    private void openVideo(String source) {
        stopPlayer();
        notifyError();

        presetManager.loadSidecar(source);
        playerManager.getPlayer().setDataSource(source);

        notifyCurrentItem(new MediaFileInfo(source));
    }

    public void notifyVrModeChanged(boolean value) {
        for (PlayerListener listener : playerListeners)
            listener.onVrModeChanged(value);
    }

    public void toggleControls() {
        setControlsVisible(!controlsVisible);
    }

    /**
     * Writes the in-memory VR mode back to the settings.
     */
    public void saveVrMode() {
        config.setVrMode(vrMode);
    }

    /**
     * Steps the shape manager to its next shape and reports it as projection X.
     */
    public void turnRight() {
        projectionManager.nextShape();
        notifyProjectionChanged();
    }

    public void turnLeft() {
        projectionManager.previousShape();
        notifyProjectionChanged();
    }

    public int getProjectionX() {
        return projectionManager.getShapeType();
    }

    public int getProjectionY() {
        return projectionManager.getStereoMode();
    }


    /**
     * Drops every listener and nulls the playlist and the dialog reference; the dialog is not
     * dismissed. Afterwards openSingleItem, setPlaylist and setPlaylistIndex need a playlist they
     * no longer have.
     */
    public void clearListeners() {
        playerListeners.clear();
        playlistListeners.clear();
        viewportListeners.clear();
        updateListeners.clear();
        messageListeners.clear();

        playlist = null;
        progressDialog = null;
    }

    public void notifyStart() {
        for (PlayerListener listener : playerListeners)
            listener.onMediaReady();
    }

    public void notifyViewportReset() {
        for (ViewportListener listener : viewportListeners)
            listener.onViewportReset();
    }

    public ArrayList<MediaFileInfo> getPlaylist() {
        return playlist;
    }

    /**
     * Validates first, with toasts shown directly rather than through message listeners. It then
     * replaces the playlist with this one item and opens it unchecked, since it was already
     * checked.
     */
    public void openSingleItem(MediaFileInfo item) {
        if (!item.isPlayableMedia()) {
            Toast.makeText(activity.getApplicationContext(), "File format is not recognized", Toast.LENGTH_LONG).show();
        } else if (!item.isMediaAvailable()) {
            Toast.makeText(activity.getApplicationContext(), "Media could not be found", Toast.LENGTH_LONG).show();
        } else {
            playlist.clear();
            playlistIndex = 0;
            playlist.add(item);
            openItem(playlist.get(0), false);
        }
    }

    /**
     * Keeps only items that are playable and available, shows one toast however many are dropped,
     * and opens the first kept item unchecked; if none is kept, nothing opens. The argument must
     * not be the list returned by getPlaylist, because that list is cleared before the loop reads
     * it.
     */
    public void setPlaylist(ArrayList<MediaFileInfo> playlist) {

        this.playlist.clear();
        playlistIndex = 0;

        boolean invalidDataDetected = false;

        for (MediaFileInfo item : playlist) {

            if ((item.isPlayableMedia() && item.isMediaAvailable()))
                this.playlist.add(item);
            else
                invalidDataDetected = true;

        }
        
        if(invalidDataDetected)
            Toast.makeText(activity.getApplicationContext(), "One or more media format was not recognized or file could not be found",
                    Toast.LENGTH_LONG).show();

        if (this.playlist.size() > 0)
            openItem(this.playlist.get(0), false);

    }

    public void notifyMediaPath(String path) {
        for (PlayerListener listener : playerListeners)
            listener.onMediaPathChanged(path);

    }

    public void addViewportListener(ViewportListener viewportListener) {
        viewportListeners.add(viewportListener);
    }

    /**
     * With a true value while media is playing, the player is paused and marked for resume. A
     * later false value restarts playback only if this method did the pause. Passthrough
     * listeners always get the value.
     */
    public void setPassthrough(boolean value) {
        passthrough = value;

        if (passthrough && isMediaPlaying()) {
            resumePending = true;
            pausePlayback();
        } else if(!passthrough && resumePending) {
            resumePending = false;
            startPlayback();
        }

        notifyPassthroughChanged(passthrough);
    }

    public void addPlaylistListener(PlaylistListener playlistListener) {
        playlistListeners.add(playlistListener);
    }

    public void removePlaylistListener(PlaylistListener playlistListener) {
        // Removes the first matching entry; a listener that is not registered is ignored.
        if (playlistListeners.contains(playlistListener))
            playlistListeners.remove(playlistListener);
    }

    /**
     * A null item is ignored. With checked true, a format or availability failure shows a toast
     * and returns before the projection is touched. Otherwise the item's projection and stereo
     * mode are applied before the source opens.
     */
    public void openItem(MediaFileInfo item, boolean checked) {

        if (item != null) {
            if (checked) {
                if (!item.isPlayableMedia()) {
                    Toast.makeText(activity.getApplicationContext(), "File format is not recognized", Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                if (!item.isMediaAvailable()) {
                    Toast.makeText(activity.getApplicationContext(), "Media could not be found", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            setProjectionX(item.getProjection());
            setProjectionY(item.getStereoMode());
            openSource(item.getPath());
        }
    }

    public void addPlayerListener(PlayerListener playerListener) {
        playerListeners.add(playerListener);
    }

    public void addUpdateListener(UpdateListener updateListener) {
        updateListeners.add(updateListener);
    }

    public void addMessageListener(MessageListener messageListener) {
        messageListeners.add(messageListener);
    }

    public void notifyViewportZoom(float scale) {
        for (ViewportListener listener : viewportListeners)
            listener.onViewportZoom(scale);
    }

    public void notifyViewportPan(float x, float y) {
        for (ViewportListener listener : viewportListeners)
            listener.onViewportPan(x, y);
    }

    /**
     * Only indexes below the size are taken, and the item opens through the checked path; the
     * index must not be negative, because get would throw.
     */
    public void setPlaylistIndex(int index) {

        if (index < playlist.size()) {
            playlistIndex = index;
            openItemChecked(getCurrentItem());
        }

    }

    public int getPlaylistIndex() {
        return playlistIndex;
    }

    public void showMessage(String message) {
        for (MessageListener listener : messageListeners)
            listener.onMessage(message);
    }

    public void setVrMode(boolean value) {
        vrMode = value;
        notifyVrModeChanged(vrMode);
    }

    public void openItemChecked(MediaFileInfo item){
        openItem(item, true);
    }
    
    /**
     * The argument goes straight to seekTo, so it is an absolute position, not a step.
     */
    public void seekToPosition(int offset) {
        playerManager.getPlayer().seekTo(offset);
        notifyPositionChanged();
    }

    public MediaFileInfo getCurrentItem() {
        // Returns null when the playlist is null or the index is past its end, as with an empty
        // list.
        return playlist != null && playlistIndex < playlist.size() ? playlist.get(playlistIndex) : null;
    }

    public void setMenuVisible(boolean value) {
        menuVisible = value;
        notifyMenuChanged(menuVisible);
    }

    /**
     * Maps numeric action ids to commands; unlisted ids, such as 7 or 15, do nothing. Ids 19 to 25
     * pick a shape and 28 to 30 a stereo mode, each reported to listeners.
     */
    public void handleAction(int id) {

        switch (id) {
        case 3:
            toggleMenu();
            break;

        case 4:
            notifyViewportReset();
            break;

        case 5:
            togglePassthrough();
            break;

        case 6:
            refresh();
            break;

        case 9:
            togglePlayPause();
            break;

        case 10:
            stopPlayer();
            break;

        case 11:
            seekBackward();
            break;

        case 12:
            seekForward();
            break;

        case 13:
            previousItem();
            break;

        case 14:
            nextItem();
            break;

        case 17:
            turnRight();
            break;

        case 18:
            turnLeft();
            break;

        case 19:
            setProjectionX(ShapeManager.SHAPE_TYPE_PLANE);
            break;

        case 20:
            setProjectionX(ShapeManager.SHAPE_TYPE_SPHERE);
            break;

        case 21:
            setProjectionX(ShapeManager.SHAPE_TYPE_DOME);
            break;

        case 22:
            setProjectionX(ShapeManager.SHAPE_TYPE_FULLDOME);
            break;

        case 23:
            setProjectionX(ShapeManager.SHAPE_TYPE_CUBE);
            break;

        case 24:
            setProjectionX(ShapeManager.SHAPE_TYPE_CYLINDER);
            break;

        case 25:
            setProjectionX(ShapeManager.SHAPE_TYPE_PLANE);
            break;

        case 26:
            // Stepping goes through the shape manager directly, so the new value is reported here
            // by hand.
            projectionManager.nextStereoMode();
            notifyProjectionOptionChanged();
            break;

        case 27:
            projectionManager.previousStereoMode();
            notifyProjectionOptionChanged();
            break;

        case 28:
            setProjectionY(ShapeManager.STEREO_MODE_MONO);
            break;

        case 29:
            setProjectionY(ShapeManager.STEREO_MODE_SIDE_BY_SIDE);
            break;

        case 30:
            setProjectionY(ShapeManager.STEREO_MODE_OVER_UNDER);
            break;
        }
    }

    public boolean hasMultipleItems() {
        // True only for two or more items; a null playlist counts as false.
        return playlist != null ? playlist.size() > 1 : false;
    }

    /**
     * Controls visibility is reported through onControlsVisibilityChanged.
     */
    public void setControlsVisible(boolean controlsVisible) {
        this.controlsVisible = controlsVisible;
        notifyControlsVisibilityChanged(this.controlsVisible);
    }

    public void setProjectionX(int value) {
        projectionManager.setShapeType(value);
        notifyProjectionChanged();
    }

    public boolean isPassthrough() {
        return passthrough;
    }

    public void setProjectionY(int value) {
        projectionManager.setStereoMode(value);
        notifyProjectionOptionChanged();
    }

    public void togglePassthrough() {
        setPassthrough(!passthrough);
    }

    public boolean isVrMode() {
        return vrMode;
    }

    public void toggleVrMode() {
        setVrMode(!vrMode);
    }

    public void refresh() {
        notifyUpdate();
    }

    /**
     * Stops the player, clears the output, loads the default bitmap, then reports the current
     * item, which may be null, so listeners redraw.
     */
    public void reset() {
        stopPlayer();
        notifyError();

        imageManager.loadDefaultBitmap();
        notifyCurrentItem(getCurrentItem());
    }

    public void startPlayback() {
        playerManager.getPlayer().play();
        notifyPlaybackState();
    }

    public void pausePlayback() {
        // Pauses only while playing, but always reports the play state.
        if (playerManager.getPlayer().isPlaying())
            playerManager.getPlayer().pause();

        notifyPlaybackState();
    }

    /**
     * Rewinds to 0 and leaves the player paused.
     */
    public void restartPlayback() {
        playerManager.getPlayer().seekTo(0);
        pausePlayback();
    }

    public void togglePlayPause() {
        if (playerManager.getPlayer().isPlaying())
            playerManager.getPlayer().pause();
        else
            playerManager.getPlayer().play();

        notifyPlaybackState();
    }

    public void stopPlayer() {
        // Cleared so a later setPassthrough(false) cannot restart a stopped player.
        resumePending = false;
        playerManager.getPlayer().stop();

        notifyPlaybackState();
        notifyCurrentItem(getCurrentItem());
    }

    /**
     * The step is seekStepPercent of the length. With 10 and a length of 120000 the step is
     * 12000, and the result is clamped at 0.
     */
    public void seekBackward() {
        float percent = seekStepPercent / 100f;
        int step = (int) (playerManager.getPlayer().getDuration() * percent);
        int position = playerManager.getPlayer().getCurrentPosition() - step;
        position = position >= 0 ? position : 0;

        playerManager.getPlayer().seekTo(position);
        notifyPositionChanged();
    }

    /**
     * For example, with 10 percent of 120000 the step is 12000, so position 115000 becomes 127000
     * and is clamped to 120000.
     */
    public void seekForward() {
        float percent = seekStepPercent / 100f;
        int step = (int) (playerManager.getPlayer().getDuration() * percent);
        int position = step + playerManager.getPlayer().getCurrentPosition();
        // Clamped to the length, so seeking near the end lands exactly at the end.
        position = position <= playerManager.getPlayer().getDuration() ? position : playerManager.getPlayer().getDuration();

        playerManager.getPlayer().seekTo(position);
        notifyPositionChanged();
    }

    /**
     * Only acts with two or more items. At index 0 it wraps to the last item if loop is on;
     * otherwise it stays at 0 and reopens that item.
     */
    public void previousItem() {
        if (playlist != null && playlist.size() > 1) {
            if (playlistIndex > 0) {
                playlistIndex--;
            } else if (config.isLoop()) {
                playlistIndex = playlist.size() - 1;
            }

            setPlaylistIndex(playlistIndex);
        }
    }

    /**
     * With three items at index 2 and loop on, the index wraps to 0; with loop off, index 2 is
     * reopened.
     */
    public void nextItem() {
        if (playlist != null && playlist.size() > 1) {
            if (playlistIndex < playlist.size() - 1) {
                playlistIndex++;
            } else if (config.isLoop()) {
                playlistIndex = 0;
            }

            setPlaylistIndex(playlistIndex);
        }
    }

    public double getCurrentPosition() {
        return playerManager.getPlayer().getCurrentPosition();
    }

    public double getDuration() {
        return playerManager.getPlayer().getDuration();
    }

    /**
     * Any exception while reading the player's state is swallowed and reported as not playing.
     */
    public boolean isMediaPlaying() {
        boolean result = false;

        try {
            result = playerManager.getPlayer().isPlaying();
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * As with isMediaPlaying, any exception reports the player as not prepared.
     */
    public boolean isPlayerReady() {
        boolean result = false;

        try {
            result = playerManager.getPlayer().isPrepared();
        } catch (Exception ex) {
        }

        return result;
    }
    
    public boolean isMenuVisible() {
        return menuVisible;
    }

    public void toggleMenu() {
        setMenuVisible(!menuVisible);
    }

    public boolean isControlsVisible() {
        return controlsVisible;
    }

}
