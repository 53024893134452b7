/*
 * Reads a JSON metadata document for a media item and turns it into callbacks on three listener
 * lists; the document comes from a sibling .json file, a local path or an HTTP URL. parseMetadata
 * walks the JSON once, top to bottom: the Media projection first, then its stereo mode, then its
 * command modules, and last the top-level Device field of view. Each recognised value is pushed at
 * once to every registered listener of the matching kind, in registration order, so listeners have
 * to be added before a load starts. No parsed value is kept in a field, so a listener that misses
 * a call cannot read the value later.
 */
package com.syralix.vrplayer.core.metadata;

import android.net.Uri;
import android.os.AsyncTask;

import com.syralix.vrplayer.geometry.LayoutConfig;
import com.syralix.vrplayer.geometry.ShapeParams;
import com.syralix.vrplayer.geometry.SphereConfig;
import com.syralix.vrplayer.geometry.SphereConfig2;
import com.syralix.vrplayer.geometry.SphereParams;
import com.syralix.vrplayer.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetadataLoader {

    /**
     * Receives the projection results. For a recognised type, onProjectionType comes first,
     * followed by at most one parameter call that matches it. onStereoMode can come with or
     * without a projection.
     */
    public interface ProjectionListener {
        void onProjectionType(int type);
        void onSphereParams(ShapeParams params);
        void onDomeParams(SphereConfig params);
        void onFullDomeParams(SphereConfig2 params);
        void onCubeParams(LayoutConfig params);
        void onRatio(float ratio);
        void onCylinderParams(SphereParams params);
        void onStereoMode(int type);
    }

    /**
     * Receives the integer read from Device.FieldOfView.
     */
    public interface FovListener {
        void onFieldOfView(int fieldOfView);
    }

    /**
     * data is the raw "Data" string. The separator and suffix arguments say how to split it, and
     * timeFirst whether each command starts with its time (true) or ends with it.
     */
    public interface CommandListener {
        /**
         * When the module leaves a key out, parseMetadata passes "" as data, ";" as command
         * separator, "," as time separator, "" as suffix and true for timeFirst.
         */
        void onCommand(String data, String commandSeparator, String timeSeparator, String suffix, boolean timeFirst);
    }

    /**
     * Each list keeps duplicates, so a listener added twice is called twice per event.
     * clearListeners is the only way to remove one.
     */
    private List<ProjectionListener> listeners = new ArrayList<>();
    private List<FovListener> fovListeners = new ArrayList<>();
    private List<CommandListener> commandListeners = new ArrayList<>();

    /**
     * Each notify helper loops over its list in order on the calling thread. A listener that
     * throws a runtime exception stops the loop, and since parseMetadata catches only
     * JSONException, the exception reaches the caller of the load method.
     */
    private void notifyRatio(float ratio) {
        for (ProjectionListener listener : listeners) {
            listener.onRatio(ratio);
        }
    }

    private void notifyProjectionType(int type) {
        for (ProjectionListener listener : listeners) {
            listener.onProjectionType(type);
        }
    }

    private void notifyCubeParams(LayoutConfig params) {
        for (ProjectionListener listener : listeners) {
            listener.onCubeParams(params);
        }
    }

    private void notifyCylinderParams(SphereParams params) {
        for (ProjectionListener listener : listeners) {
            listener.onCylinderParams(params);
        }
    }

    private void notifyDomeParams(SphereConfig params) {
        for (ProjectionListener listener : listeners) {
            listener.onDomeParams(params);
        }
    }

    private void notifyFullDomeParams(SphereConfig2 params) {
        for (ProjectionListener listener : listeners) {
            listener.onFullDomeParams(params);
        }
    }

    private void notifySphereParams(ShapeParams params) {
        for (ProjectionListener listener : listeners) {
            listener.onSphereParams(params);
        }
    }

    private void notifyCommand(String data, String commandSepChar, String timeSepChar, String suffixChar, boolean timeFirst) {
        for (CommandListener listener : commandListeners) {
            listener.onCommand(data, commandSepChar, timeSepChar, suffixChar, timeFirst);
        }
    }

    private void notifyStereoMode(int type) {
        for (ProjectionListener listener : listeners) {
            listener.onStereoMode(type);
        }
    }

    private void notifyFieldOfView(int fieldOfView) {
        for(FovListener listener : fovListeners) {
            listener.onFieldOfView(fieldOfView);
        }
    }

    /**
     * Empties all three lists at once; there is no removal of a single listener.
     */
    public void clearListeners() {
        this.listeners.clear();
        this.fovListeners.clear();
        this.commandListeners.clear();
    }

    public void addProjectionListener(ProjectionListener listener) {
        this.listeners.add(listener);
    }

    public void addCommandListener(CommandListener listener) {
        this.commandListeners.add(listener);
    }

    public void addFovListener(FovListener listener) {
        this.fovListeners.add(listener);
    }

    /**
     * Looks for a .json file next to the media that uri names, using MediaUtils.findSiblingFile,
     * and parses it if one is found and it reads as non-null text. A null uri or no sibling file
     * means no callbacks at all.
     */
    public void loadSidecar(String uri) {
        if(uri != null) {
            File file = MediaUtils.findSiblingFile(Uri.parse(uri), ".json");

            if(file != null) {
                String metaDataAsString = MediaUtils.readFileAsString(file);
                if (metaDataAsString != null && metaDataAsString != "") {
                    parseMetadata(metaDataAsString);
                }
            }
        }
    }

    /**
     * Loads metadata from the uri itself rather than from a sibling. A uri for which
     * MediaUtils.isHttpUrl is false is read as a local file through its path, and any other uri is
     * downloaded. In both cases the work finishes before this method returns.
     */
    public void loadFromUri(String uri) {
        if(uri != null) {
            String metaDataAsString = null;

            if(!MediaUtils.isHttpUrl(uri)) {
                File file = new File(Uri.parse(uri).getPath());

                if(file == null) {
                    return;
                }

                metaDataAsString = MediaUtils.readFileAsString(file);
                if(metaDataAsString == null) return;
                if(metaDataAsString == "") return;
            }
            else {
                // The download runs on the AsyncTask background thread, but get() below blocks
                // until it finishes, so this method still waits for the text. Called on the main
                // thread, that wait holds up the UI.
                AsyncTask task = new DownloadTask().execute(new String[]{uri});

                try {
                    // A failed download still comes back from DownloadTask as a string, not as an
                    // exception; ExecutionException covers exceptions thrown inside
                    // doInBackground. On either caught exception metaDataAsString stays null and
                    // nothing is parsed.
                    metaDataAsString = (String) task.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // The caller's thread keeps its interrupt status.
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }

            if(metaDataAsString != null && metaDataAsString != "") {
                parseMetadata(metaDataAsString);
            }
        }
    }

    /**
     * Parses the JSON text and fires callbacks as it goes. Every JSON error, including text that
     * is not JSON at all, lands in the single catch at the end, so callbacks already sent stay
     * sent and everything after the failing point is skipped. For example, a Sphere entry whose
     * Slices is "many" fires onProjectionType(1) but no onSphereParams, stereo, command or
     * field-of-view call.
     */
    public void parseMetadata(String metaDataAsString) {
        if(metaDataAsString != null) {
            try {
                JSONObject jobj = new JSONObject(metaDataAsString);

                if(jobj.has("Media")) {
                    JSONObject mediaObj = jobj.getJSONObject("Media");
                    if(mediaObj.has("Projection")) {
                        JSONObject projectionObj = mediaObj.getJSONObject("Projection");
                        if(projectionObj.has("Type")) {
                            // -1 is the value for an unknown Type string. No case of the next
                            // switch matches it, so an unrecognised projection sends nothing, not
                            // even a type.
                            int projectionType = -1;

                            // The match is exact and case-sensitive on the full name:
                            // "VrPlayer.Projections.Sphere.SphereProjection" gives 1, while
                            // "SphereProjection" alone gives -1.
                            switch (projectionObj.getString("Type")) {
                                case "VrPlayer.Projections.Plane.PlaneProjection":
                                    projectionType = 0;
                                    break;
                                case "VrPlayer.Projections.Sphere.SphereProjection":
                                    projectionType = 1;
                                    break;
                                case "VrPlayer.Projections.Dome.DomeProjection":
                                    projectionType = 2;
                                    break;
                                case "VrPlayer.Projections.FullDome.FullDomeProjection":
                                    projectionType = 3;
                                    break;
                                case "VrPlayer.Projections.Cube.CubeProjection":
                                    projectionType = 4;
                                    break;
                                case "VrPlayer.Projections.Cylinder.CylinderProjection":
                                    projectionType = 5;
                                    break;
                            }

                            switch (projectionType) {
                                case 0: { // Plane
                                    // In every case the type is sent before its parameters, and it
                                    // is sent even when Params is missing, so listeners get a type
                                    // with no parameter call in that case.
                                    notifyProjectionType(0);

                                    if(projectionObj.has("Params")) {
                                        JSONObject paramObj = projectionObj.getJSONObject("Params");
                                        // Plane has no parameter object. Only Ratio is read,
                                        // narrowed from double to float and sent through onRatio;
                                        // without Ratio no further call follows.
                                        if(paramObj.has("Ratio")) {
                                            notifyRatio((float) paramObj.getDouble("Ratio"));
                                        }
                                    }

                                    break;
                                }
                                case 1: { // Sphere
                                    notifyProjectionType(1);

                                    if(projectionObj.has("Params")) {
                                        JSONObject paramObj = projectionObj.getJSONObject("Params");
                                        // A fresh ShapeParams is made for each call, and any key
                                        // left out keeps whatever value ShapeParams starts with.
                                        // So {"Width":2} sends scaleX as 2.0f and leaves the other
                                        // four fields untouched.
                                        ShapeParams params = new ShapeParams();

                                        if(paramObj.has("Width")) {
                                            params.scaleX = (float) paramObj.getDouble("Width");
                                        }
                                        if(paramObj.has("Height")) {
                                            params.scaleY = (float) paramObj.getDouble("Height");
                                        }
                                        if(paramObj.has("Depth")) {
                                            params.scaleZ = (float) paramObj.getDouble("Depth");
                                        }

                                        if(paramObj.has("Slices")) {
                                            params.slices = paramObj.getInt("Slices");
                                        }
                                        if(paramObj.has("Stacks")) {
                                            params.stacks = paramObj.getInt("Stacks");
                                        }

                                        notifySphereParams(params);
                                    }

                                    break;
                                }
                                case 2: { // Dome Projection
                                    notifyProjectionType(2);

                                    if(projectionObj.has("Params")) {
                                        JSONObject paramObj = projectionObj.getJSONObject("Params");
                                        // Worked case: Params
                                        // {"HorizontalCoverage":180,"Slices":32} gives
                                        // horizontalArc 180.0f and horizontalSegments 32, while
                                        // verticalArc and verticalSegments keep SphereConfig's
                                        // starting values.
                                        SphereConfig config = new SphereConfig();

                                        if(paramObj.has("HorizontalCoverage")) {
                                            config.horizontalArc = (float) paramObj.getDouble("HorizontalCoverage");
                                        }
                                        if(paramObj.has("VerticalCoverage")) {
                                            config.verticalArc = (float) paramObj.getDouble("VerticalCoverage");
                                        }
                                        if(paramObj.has("Slices")) {
                                            config.horizontalSegments = paramObj.getInt("Slices");
                                        }
                                        if(paramObj.has("Stacks")) {
                                            config.verticalSegments = paramObj.getInt("Stacks");
                                        }

                                        notifyDomeParams(config);
                                    }

                                    break;
                                }
                                case 3: { // Full Dome Projection
                                    notifyProjectionType(3);

                                    if(projectionObj.has("Params")) {
                                        JSONObject paramObj = projectionObj.getJSONObject("Params");
                                        // Coverage, Tilt and Heading go into horizontalAngle,
                                        // verticalAngle and textureOffset. The JSON keys and field
                                        // names differ, so a search on one will not find the
                                        // other.
                                        SphereConfig2 config = new SphereConfig2();

                                        if(paramObj.has("Coverage")) {
                                            config.horizontalAngle = (float) paramObj.getDouble("Coverage");
                                        }
                                        if(paramObj.has("Tilt")) {
                                            config.verticalAngle = (float) paramObj.getDouble("Tilt");
                                        }
                                        if(paramObj.has("Heading")) {
                                            config.textureOffset = (float) paramObj.getDouble("Heading");
                                        }

                                        // Quality Params
                                        if(paramObj.has("Slices")) {
                                            config.horizontalSegments = paramObj.getInt("Slices");
                                        }
                                        if(paramObj.has("Stacks")) {
                                            config.verticalSegments = paramObj.getInt("Stacks");
                                        }

                                        notifyFullDomeParams(config);
                                    }

                                    break;
                                }
                                case 4: { // Cube Projection
                                    notifyProjectionType(4);

                                    if(projectionObj.has("Params")) {
                                        JSONObject paramObj = projectionObj.getJSONObject("Params");
                                        // CubemapFormat is passed through as raw text with no
                                        // check of its value; the listener receives it as given.
                                        LayoutConfig config = new LayoutConfig();

                                        if(paramObj.has("CubemapFormat")) {
                                            config.layout = paramObj.getString("CubemapFormat");
                                        }

                                        notifyCubeParams(config);
                                    }

                                    break;
                                }
                                case 5: { // Cylinder Projection
                                    notifyProjectionType(5);

                                    if(projectionObj.has("Params")) {
                                        JSONObject paramObj = projectionObj.getJSONObject("Params");
                                        // The cylinder reuses SphereParams: Scale is stored in
                                        // radius and Slices in sectors, so the JSON names and
                                        // field names differ here too.
                                        SphereParams params = new SphereParams();

                                        if(paramObj.has("Scale")) {
                                            params.radius = (float) paramObj.getDouble("Scale");
                                        }
                                        if(paramObj.has("Angle")) {
                                            params.angle = (float) paramObj.getDouble("Angle");
                                        }
                                        if(paramObj.has("Slices")) {
                                            params.sectors = paramObj.getInt("Slices");
                                        }
                                        if(paramObj.has("Stacks")) {
                                            params.stacks = paramObj.getInt("Stacks");
                                        }

                                        notifyCylinderParams(params);
                                    }

                                    break;
                                }
                            }
                        }
                    }

                    // Read whether or not a Projection was present or recognised, and after the
                    // projection calls, so stereo mode comes after any projection type and
                    // parameters.
                    if(mediaObj.has("StereoMode")) {
                        {
                            int stereoMode = -1;

                            // Only the exact strings Mono, SideBySide and OverUnder map to 0, 1
                            // and 2. Any other value leaves -1, and the switch below sends
                            // nothing.
                            switch (mediaObj.getString("StereoMode")) {
                                case "Mono": {
                                    stereoMode = 0;
                                    break;
                                }
                                case "SideBySide": {
                                    stereoMode = 1;
                                    break;
                                }
                                case "OverUnder": {
                                    stereoMode = 2;
                                    break;
                                }
                            }

                            // Every case forwards the same number it matched, so this switch only
                            // holds back -1.
                            switch (stereoMode) {
                                case 0: {
                                    notifyStereoMode(0);
                                    break;
                                }
                                case 1: {
                                    notifyStereoMode(1);
                                    break;
                                }
                                case 2: {
                                    notifyStereoMode(2);
                                    break;
                                }
                            }
                        }
                    }

                    // Modules are handled in array order, and each Commands entry with Params
                    // becomes its own onCommand call, so two such entries give two calls. Entries
                    // with another Type, with no Type, or without Params are passed over.
                    if(mediaObj.has("Modules")) {
                        JSONArray mediaModules = mediaObj.getJSONArray("Modules");
                        for(int midx = 0; midx < mediaModules.length(); midx++) {
                            // Each entry is expected to be a JSON object; any other entry throws
                            // JSONException.
                            JSONObject moduleObj = mediaModules.getJSONObject(midx);
                            if(moduleObj.has("Type")) {
                                switch (moduleObj.getString("Type")) {
                                    case "VrPlayer.Modules.Commands": {
                                        if(moduleObj.has("Params")) {
                                            JSONObject paramObj = moduleObj.getJSONObject("Params");
                                            String data = "";
                                            String commandSepChar = ";";
                                            String timeSepChar = ",";
                                            String suffixChar = "";
                                            boolean timeFirst = true;

                                            if(paramObj.has("Data")) {
                                                data = paramObj.getString("Data");
                                            }
                                            if(paramObj.has("CommandSeparatorChar")) {
                                                commandSepChar = paramObj.getString("CommandSeparatorChar");
                                            }
                                            if(paramObj.has("TimeSeparatorChar")) {
                                                timeSepChar = paramObj.getString("TimeSeparatorChar");
                                            }
                                            if(paramObj.has("SuffixChar")) {
                                                suffixChar = paramObj.getString("SuffixChar");
                                            }
                                            if(paramObj.has("TimeFirst")) {
                                                // TimeFirst must hold a boolean. If getBoolean
                                                // cannot read one, the JSONException ends the parse
                                                // before this module's onCommand is sent.
                                                timeFirst = paramObj.getBoolean("TimeFirst");
                                            }

                                            notifyCommand(data, commandSepChar, timeSepChar, suffixChar, timeFirst);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Device sits beside Media at the top level and is read last, even when Media is
                // absent, so the field of view is the final callback of a complete parse.
                if(jobj.has("Device")) {
                    JSONObject deviceObj = jobj.getJSONObject("Device");
                    if(deviceObj.has("FieldOfView")) {
                        notifyFieldOfView(deviceObj.getInt("FieldOfView"));
                    }
                }

            } catch (JSONException e) {
                // JSON errors end here and are only logged; the caller gets no signal that the
                // parse stopped early.
                e.printStackTrace();
            }
        }
    }
}
