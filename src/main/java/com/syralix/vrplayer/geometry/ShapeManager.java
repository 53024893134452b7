/*
 * Turns saved settings and projection callbacks into one current mesh and hands its buffers to
 * callers. loadConfig reads the settings into fields, and every change, whether from config,
 * presetManager, the public setters or the cycling methods, rewrites a field and calls
 * rebuildShape, which replaces the mesh with a newly built one. Registered Listener objects hear
 * about setter, cycling and config-reload changes; projection callbacks rebuild without telling
 * them. saveConfig writes two of the fields back.
 */
package com.syralix.vrplayer.geometry;

import com.syralix.vrplayer.core.metadata.MetadataLoader;
import com.syralix.vrplayer.preferences.AppSettings;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Owns the current mesh and replaces it whenever the shape type, stereo mode, scale or a per-shape
 * parameter changes. The MeshBuffers getters forward to that mesh.
 */
public class ShapeManager implements MeshBuffers {

    /**
     * onRebuilt follows loadConfig and setScale, onShapeChanged the shape setter and cycling
     * methods, onStereoModeChanged the stereo ones; each is called after the new mesh is in place.
     */
    public static interface Listener {
        void onRebuilt();

        void onShapeChanged(int newType);

        void onStereoModeChanged(int newMode);
    }


    public static final int    SHAPE_TYPE_PLANE  = 0;
    public static final int    SHAPE_TYPE_SPHERE = 1;
    public static final int    SHAPE_TYPE_DOME   = 2;
    public static final int    SHAPE_TYPE_FULLDOME   = 3;
    public static final int    SHAPE_TYPE_CUBE   = 4;
    public static final int    SHAPE_TYPE_CYLINDER   = 5;

    /**
     * previousShape and nextShape wrap with SHAPE_TYPES.length, which works because the constants
     * equal their positions 0 to 5.
     */
    public static final int[] SHAPE_TYPES = { SHAPE_TYPE_PLANE, SHAPE_TYPE_SPHERE, SHAPE_TYPE_DOME, SHAPE_TYPE_FULLDOME, SHAPE_TYPE_CUBE, SHAPE_TYPE_CYLINDER };


    /**
     * Passed to the mesh as its mode. BaseMesh.setMode builds mono for any value other than side
     * by side and over/under.
     */
    public static final int STEREO_MODE_MONO       = 0;
    public static final int STEREO_MODE_SIDE_BY_SIDE   = 1;
    public static final int STEREO_MODE_OVER_UNDER   = 2;

    /**
     * Same wrap rule as SHAPE_TYPES, over 0 to 2.
     */
    public static final int[] STEREO_MODES = { STEREO_MODE_MONO, STEREO_MODE_SIDE_BY_SIDE, STEREO_MODE_OVER_UNDER };

    private List<ShapeManager.Listener> listeners;
    private AppSettings config;
    private int shapeType;
    private int stereoMode;
    private boolean mirrored;
    private float scale;
    private ShapeParams sphereParams;
    private SphereConfig domeParams;
    private SphereConfig2 fullDomeParams;
    private LayoutConfig cubeParams;
    private SphereParams cylinderParams;
    /**
     * Replaced, never modified, on each rebuild, so buffers fetched before a change belong to the
     * old mesh.
     */
    private BaseMesh shape;

    private MetadataLoader presetManager;

    public ShapeManager(AppSettings config, MetadataLoader presetManager) {
        this.listeners = new ArrayList<Listener>();
        if (config == null) {
            throw new IllegalArgumentException("config parameter cannot be null");
        }
        if (presetManager == null) {
            throw new IllegalArgumentException("presetManager parameter cannot be null");
        }
        this.config = config;
        this.presetManager = presetManager;
        // loadConfig must run before rebuildShape because rebuildShape reads the fields it fills;
        // loadConfig already builds once through notifyRebuilt, so the next call builds again from
        // the same fields.
        registerListeners();
        loadConfig();
        rebuildShape();
    }

    private void registerListeners() {
        config.addChangeListener((new AppSettings.ChangeListener() {
            @Override
            public void onChanged() {
                // Reloads every field from config and rebuilds, dropping values set by projection
                // callbacks or by setScale, since saveConfig writes neither.
                ShapeManager.this.loadConfig();
            }
        }));

        // Each callback stores one value and rebuilds at once; none notifies Listener objects or
        // writes config.
        presetManager.addProjectionListener(new MetadataLoader.ProjectionListener() {
            @Override
            public void onRatio(float ratio) {
                scale = ratio;
                ShapeManager.this.rebuildShape();
            }

            @Override
            public void onProjectionType(int type) {
                shapeType = type;
                ShapeManager.this.rebuildShape();
            }


            @Override
            public void onCubeParams(LayoutConfig cubeParams) {
                ShapeManager.this.cubeParams = cubeParams;
                ShapeManager.this.rebuildShape();
            }

            @Override
            public void onCylinderParams(SphereParams cylinderParams) {
                ShapeManager.this.cylinderParams = cylinderParams;
                ShapeManager.this.rebuildShape();
            }

            @Override
            public void onDomeParams(SphereConfig domeParams) {
                ShapeManager.this.domeParams = domeParams;
                ShapeManager.this.rebuildShape();
            }

            @Override
            public void onFullDomeParams(SphereConfig2 fullDomeParams) {
                ShapeManager.this.fullDomeParams = fullDomeParams;
                ShapeManager.this.rebuildShape();
            }

            @Override
            public void onSphereParams(ShapeParams sphereParams) {
                ShapeManager.this.sphereParams = sphereParams;
                ShapeManager.this.rebuildShape();
            }

            @Override
            public void onStereoMode(int mode) {
                stereoMode = mode;
                ShapeManager.this.rebuildShape();
            }
        });
    }

    private void loadConfig() {
        shapeType = config.getProjection();
        stereoMode = config.getFormat();
        mirrored = config.isAmbilight();
        scale = config.getPlaneRatio();
        sphereParams = config.getSphereSettings();
        domeParams = config.getDomeSettings();
        fullDomeParams = config.getFullDomeSettings();
        cubeParams = config.getCubeSettings();
        cylinderParams = config.getCylinderSettings();
        notifyRebuilt();
    }

    private void rebuildShape() {
        // Each mesh gets stereoMode plus only the parameters it uses; scale goes only to
        // FrameMesh, and SphereMesh4 and CubeMesh are built without mirrored.
        switch (shapeType) {
            case SHAPE_TYPE_PLANE:
                shape = new FrameMesh(stereoMode, scale, mirrored);
                break;
            case SHAPE_TYPE_SPHERE:
                shape = new SphereMesh4(stereoMode, sphereParams);
                break;
            case SHAPE_TYPE_DOME:
                shape = new SphereMesh2(stereoMode, domeParams, mirrored);
                break;
            case SHAPE_TYPE_FULLDOME:
                shape = new SphereMesh3(stereoMode, fullDomeParams, mirrored);
                break;
            case SHAPE_TYPE_CUBE:
                shape = new CubeMesh(stereoMode, cubeParams);
                break;
            case SHAPE_TYPE_CYLINDER:
                shape = new SphereMesh(stereoMode, cylinderParams, mirrored);
                break;
            default:

                // Unknown types, e.g. 7, build a plane while shapeType keeps 7.
                shape = new FrameMesh(stereoMode, scale, mirrored);
                break;
        }
    }

    private void notifyShapeChanged() {
        // Rebuilds before notifying so listeners reading the getters get the new mesh; the other
        // two notify methods follow the same order.
        rebuildShape();
        for (Listener listener : listeners) {
            listener.onShapeChanged(shapeType);
        }
    }

    private void notifyStereoModeChanged() {
        rebuildShape();
        for (Listener listener : listeners) {
            listener.onStereoModeChanged(stereoMode);
        }
    }

    private void notifyRebuilt() {
        rebuildShape();
        for (Listener listener : listeners) {
            listener.onRebuilt();
        }
    }

    public int getShapeType() {
        return shapeType;
    }
    public void setScale(float ratio) {
        // Rebuilds and notifies even when ratio equals the current scale.
        scale = ratio;
        notifyRebuilt();
    }
    public void setShapeType(int type) {
        // -1 and the current type are ignored; any other value is stored as is, so setShapeType(9)
        // builds a plane, getShapeType returns 9, and nextShape then wraps 10 to 0.
        if (type == shapeType || type == -1) {
            return;
        }

        shapeType = type;
        notifyShapeChanged();
    }

    public int getStereoMode() {
        return stereoMode;
    }

    public void setStereoMode(int mode) {
        // As with shape types, other unknown values are stored, and BaseMesh.setMode builds them
        // as mono.
        if (mode == stereoMode || mode == -1) {
            return;
        }

        stereoMode = mode;
        notifyStereoModeChanged();
    }

    public void previousShape() {
        // Wraps 0 to 5, that is SHAPE_TYPES.length - 1.
        shapeType += -1;
        if (shapeType < 0) {
            shapeType = SHAPE_TYPES.length - 1;
        }
        notifyShapeChanged();
    }

    @Override
    public int getVertexCount() {
        return shape.getVertexCount();
    }

    @Override
    public FloatBuffer getVertices() {
        return shape.getVertices();
    }

    @Override
    public ShortBuffer getIndices() {
        return shape.getIndices();
    }

    @Override
    public FloatBuffer getTexCoords() {
        return shape.getTexCoords();
    }

    public void nextShape() {
        shapeType++;
        // Wraps 5 to 0.
        if (shapeType >= SHAPE_TYPES.length) {
            shapeType = 0;
        }
        notifyShapeChanged();
    }

    public void previousStereoMode() {
        // Wraps 0 to 2; nextStereoMode wraps 2 to 0.
        stereoMode += -1;
        if (stereoMode < 0) {
            stereoMode = STEREO_MODES.length - 1;
        }
        notifyStereoModeChanged();
    }

    public void nextStereoMode() {
        stereoMode++;
        if (stereoMode >= STEREO_MODES.length) {
            stereoMode = 0;
        }
        notifyStereoModeChanged();
    }

    public void saveConfig() {
        // Only the shape type and stereo mode are written. Scale, mirroring and the shape
        // parameters are not persisted.
        config.setProjection(shapeType);
        config.setFormat(stereoMode);
    }

    public void release() {
        // Afterwards the MeshBuffers getters throw NullPointerException until something rebuilds
        // shape; the callbacks registered with config and presetManager stay registered and still
        // call rebuildShape.
        listeners.clear();

        sphereParams = null;
        domeParams = null;
        fullDomeParams = null;
        cubeParams = null;
        cylinderParams = null;

        shape = null;
    }
}
