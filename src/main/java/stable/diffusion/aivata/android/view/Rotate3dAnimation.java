/*
 * Turns the animated view about its centre on one axis, Y unless axis is changed, from fromDegrees
 * to toDegrees, with an optional shift along the camera's Z axis. Each frame builds the transform
 * with a Camera and reports the current angle to an optional listener.
 */
package stable.diffusion.aivata.android.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import app.userauth.Logger;

/**
 * An animation that rotates the view around an axis (Y by default) between two specified angles,
 * with a translation on the Z axis (depth).
 */
public class Rotate3dAnimation extends Animation {
    public final float fromDegrees;
    public final float toDegrees;
    /**
     * Depth shift reached over the run; at 0 only the rotation applies.
     */
    public float depthZ = 0;
    public Camera camera;

    public float pivotX;
    public float pivotY;
    public final boolean reverse;

    /**
     * Values other than AXIS_X or AXIS_Y, null included, rotate about Z.
     */
    public Byte axis = AXIS_Y;
    public static final Byte AXIS_X = (byte) 0;
    public static final Byte AXIS_Y = (byte) 1;
    public static final Byte AXIS_Z = (byte) 2;

    public RotateDegreesListener degreesListener;

    public Rotate3dAnimation(float fromAngle, float toAngle, boolean reverse) {
        this.fromDegrees = fromAngle;
        this.toDegrees = toAngle;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The camera and pivot are set only here, so applyTransformation depends on initialize
        // running first. The pivot is the centre of the animated view.
        this.camera = new Camera();
        this.pivotX = width / 2f;
        this.pivotY = height / 2f;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // calculate rotate angle
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);

        // Example: 0 to 8 degrees at interpolatedTime 0.25 gives 2 degrees. The angle is logged on
        // every frame.
        Logger.log("applyTransformation: " + degrees);
        final Camera camera = this.camera;
        final Matrix matrix = t.getMatrix();
        final float centerX = pivotX;
        final float centerY = pivotY;

        // save and restore keep rotations from piling up on the camera across frames.
        camera.save();
        // With reverse the depth shift grows from 0 to depthZ over the run; otherwise it shrinks
        // from depthZ to 0.
        if (reverse) {
            camera.translate(0, 0, depthZ * interpolatedTime);
        } else {
            camera.translate(0, 0, depthZ * (1f - interpolatedTime));
        }

        if (AXIS_X.equals(axis)) {
            camera.rotateX(degrees);
        } else if (AXIS_Y.equals(axis)) {
            camera.rotateY(degrees);
        } else {
            camera.rotateZ(degrees);
        }

        camera.getMatrix(matrix);
        camera.restore();
        // Moving the pivot to the origin before the camera transform and back afterwards makes the
        // turn happen about the centre rather than the top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);

        // The listener gets the angle after the frame's matrix is set, so callers can move other
        // views in step.
        if (degreesListener != null) {
            degreesListener.onDegreesChanged(degrees);
        }
    }

    public void setOnRotateDegreesChangeListener(RotateDegreesListener listener) {
        this.degreesListener = listener;
    }

    public interface RotateDegreesListener {
        void onDegreesChanged(float degrees);
    }
}
