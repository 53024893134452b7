package com.syralix.vrplayer.renderer;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.google.c.a.c;
import com.google.c.a.i;
import com.google.c.a.o;
import com.google.c.a.u;
import com.syralix.vrplayer.core.MainController;
import com.syralix.vrplayer.preferences.AppSettings;
import com.syralix.vrplayer.render.FrameSource;
import com.syralix.vrplayer.util.GlUtils;

import javax.microedition.khronos.egl.EGLConfig;

import org.b.a.a.f;

/**
 * Renders (and manages) the appropriate viewports. The task of drawing a
 * viewport is delegated to the registered {@link FrameSource}s.
 */
public class StereoRenderer extends BaseRenderer implements c.b {

    // external head tracker, used instead of the head transform when set
    private f headTracker;
    private i lockedEye;
    private float[] upCorrection = new float[16];


    public StereoRenderer(MainController controller, AppSettings config) {
        super(controller, config);
        Matrix.setIdentityM(inversePoseMatrix,0);
        Matrix.setIdentityM(translationMatrix,0);

        // Fixed 90-degree rotation about the z axis. It is applied only to poses from headTracker,
        // not to the head transform, and is built once because it never changes.
        Matrix.setIdentityM(upCorrection, 0);
        Matrix.rotateM(upCorrection, 0, 90, 0, 0, 1);
    }


    @Override
    public void a() {  }

    @Override
    public void a(int width, int height) {
        setAspectRatio((float)width/height);
    }

    @Override
    public void a(i eye) {

        // With frames locked, the eye whose a() returns 1 is stored, and any other eye is then
        // drawn with that stored value so both views share the same parameters. Until such an eye
        // has arrived, each eye uses its own.
        if(frameLocked) {
            if(eye.a() == 1) {
                lockedEye = eye;
            } else {
                if(lockedEye != null) {
                    // match the parameters to corresponding
                    // view of the other eye
                    eye = lockedEye;
                }
            }
        }


        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        for(FrameSource renderable: renderables) {

            if(renderable.isReady()) {

                Matrix.multiplyMM(modelViewMatrix,0,renderable.getTransform(),0,renderable.getMatrix(),0);

                // Renderables that are not enabled get the shared view projection only when
                // usesDefaultView is set or they are transparent. Otherwise only their own
                // transforms and the projection apply, so head pose and pan do not move them.
                if(!renderable.isEnabled()) {

                    if(usesDefaultView || renderable.isTransparent()) {
                        // apply the view projection
                        Matrix.multiplyMM(modelViewMatrix,0,viewProjection,0,modelViewMatrix,0);
                    }

                }

                // Flipped renderables use the fixed 80-degree projection instead of the configured
                // fov.
                if (renderable.isFlipped()) {
                    Matrix.multiplyMM(mvpMatrix, 0, projectionWide, 0, modelViewMatrix, 0);
                } else {
                    Matrix.multiplyMM(mvpMatrix, 0, projectionNormal, 0, modelViewMatrix, 0);
                }

                renderable.draw(mvpMatrix, eye.a());
            }
        }

    }


    @Override
    public void a(o headTransform) {
        Matrix.setLookAtM(viewMatrix, 0, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);

        if(headTracker != null) {

            // Cloned so the in-place multiply below writes into this renderer's own array rather
            // than the returned one.
            poseMatrix = headTracker.c().a().clone();


            Matrix.multiplyMM(poseMatrix,0, upCorrection, 0,
                    poseMatrix,0);

        } else {
            headTransform.a(poseMatrix, 0); // Retrieve the head view
        }




        float[] yawRotation = new float[16];
        Matrix.setIdentityM(yawRotation,0);

        // Pending pan is consumed once. It is folded into rotationMatrix and both offsets are
        // cleared, so the same delta is not applied again next frame.
        Matrix.rotateM(yawRotation, 0, yawOffset, 0.0f, 1.0f, 0.0f);

        yawOffset = 0;
        pitchOffset = 0;

        Matrix.multiplyMM(rotationMatrix,0,yawRotation,0,rotationMatrix, 0);


        // Order matters: view = inversePose * rotation * lookAt, then viewProjection = zoom * pose *
        // view. inversePoseMatrix cancels the pose captured at the last viewport reset.
        Matrix.multiplyMM(viewMatrix,0,rotationMatrix,0,viewMatrix,0);
        Matrix.multiplyMM(viewMatrix,0,inversePoseMatrix,0,viewMatrix,0);

        Matrix.multiplyMM(viewProjection,0,poseMatrix, 0,viewMatrix,0);
        // The zoom moves the eye along its own axis.
        Matrix.multiplyMM(viewProjection,0,translationMatrix, 0,viewProjection,0);

        // Takes effect on the next glClear in the per-eye draw.
        GLES20.glClearColor(clearRed, clearGreen, clearBlue,1);
        GlUtils.checkGlError("onReadyToDraw");
    }

    @Override
    public void a(u viewport) {}

    @Override
    public void a(EGLConfig eglConfig) {
        notifyReady();
    }

    public void setHeadTracker(f headTracker) {
        this.headTracker = headTracker;
    }
}
