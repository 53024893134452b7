/*
 * Reads the Intent that started the activity and turns it into playback and metadata requests. The
 * constructor dispatches at once on the intent's action. SEND opens one shared item and
 * SEND_MULTIPLE builds a playlist. VIEW opens a media URI and optionally loads metadata from a
 * second URI, and any other action forwards the title and preset extras. resolveMedia is the
 * shared step that turns a URI into a path and accepts only video, image or audio files.
 */
package com.syralix.vrplayer.preferences;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.ipaulpro.afilechooser.utils.FileUtils;
import com.syralix.vrplayer.core.MainController;
import com.syralix.vrplayer.core.metadata.MetadataLoader;
import com.syralix.vrplayer.playback.MediaFileInfo;
import com.syralix.vrplayer.util.MediaUtils;

import java.net.URLDecoder;
import java.util.ArrayList;

public class IntentHandler {
    private Activity activity;
    private MainController controller;
    private MetadataLoader metadataLoader;

    /**
     * Handles the intent during construction, so controller and metadataLoader must already be
     * usable when this is built.
     */
    public IntentHandler(Activity activity, MainController controller, MetadataLoader metadataLoader) {
        this.activity = activity;
        this.controller = controller;
        this.metadataLoader = metadataLoader;
        handleIntent();
    }

    /**
     * Network URLs are URL-decoded as strings, and other URIs go through FileUtils.getPath to a
     * local path. Any exception there is printed and leaves the path null. The method then returns
     * null, as it also does for paths that are not video, image or audio, and callers skip null.
     */
    private MediaFileInfo resolveMedia(Uri uri) {

        String mediaPath = null;

        try {

            if (MediaUtils.isNetworkUrl(uri.toString()))
                mediaPath = URLDecoder.decode(uri.toString(), "UTF-8"); /* network */
            else
                mediaPath = FileUtils.getPath(activity, uri);

        } catch (Exception e) {
            e.printStackTrace();
        }

        MediaFileInfo media = null;

        if ((mediaPath != null) &&
                (MediaUtils.isVideoFile(mediaPath) ||
                        MediaUtils.isImageFile(mediaPath) ||
                        MediaUtils.isAudioFile(mediaPath))) {

            media = new MediaFileInfo(mediaPath);
        }

        return media;
    }

    private void handleIntent() {

        Intent intent = activity.getIntent();
        // A null action matches none of the constants and ends up in handleDefault.
        String action = intent.getAction();

        if (Intent.ACTION_SEND.equals(action))
            handleSend(intent);
        else if (Intent.ACTION_SEND_MULTIPLE.equals(action))
            handleSendMultiple(intent);
        else if (Intent.ACTION_VIEW.equals(action))
            handleView(intent);
        else
            handleDefault(intent);
    }

    private void handleSend(Intent intent) {

        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        if (uri != null) {

            MediaFileInfo media = resolveMedia(uri);

            if (media != null)
                controller.openSingleItem(media);
        }
    }

    private void handleSendMultiple(Intent intent) {

        ArrayList<Parcelable> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

        if (list != null) {

            ArrayList<MediaFileInfo> mediaList =
                    new ArrayList<>();

            for (Parcelable p : list) {

                // Each entry is cast to Uri, and entries resolveMedia rejects are dropped.
                MediaFileInfo media = resolveMedia((Uri) p);

                if (media != null)
                    mediaList.add(media);
            }

            // Called even when the list is empty because no entry was supported.
            controller.setPlaylist(mediaList);
        }
    }

    private void handleDefault(Intent intent) {

        // Both extras are checked separately, so an intent may carry either, both or neither.
        if (intent.hasExtra("title"))
            controller.notifyMediaPath(intent.getStringExtra("title"));

        if (intent.hasExtra("preset"))
            metadataLoader.parseMetadata(intent.getStringExtra("preset"));
    }

    private void handleView(Intent intent) {
        // The data holds a media URI, optionally followed by a metadata URI, separated by '+'
        String value = intent.getDataString().replaceAll("\\s", "+").replaceAll("%20http", "+http")
                .replace("vrplayer:", "");
        String[] parts = value.split("\\+");

        if (parts != null) {

            if (parts.length > 0) {
                // Media and metadata sit in separate try blocks, so a failure opening the first
                // part doesn't stop loading the second.
                try {
                    Uri uri = Uri.parse(parts[0].trim());

                    MediaFileInfo media = resolveMedia(uri);

                    if (media != null)
                        controller.openSingleItem(media);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (parts.length > 1) {
                try {
                    String meta = parts[1].trim();

                    // Only network metadata URLs are decoded; local ones are passed on unchanged.
                    if (MediaUtils.isNetworkUrl(meta))
                        meta = URLDecoder.decode(meta, "UTF-8"); /* network */

                    metadataLoader.loadFromUri(meta);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
