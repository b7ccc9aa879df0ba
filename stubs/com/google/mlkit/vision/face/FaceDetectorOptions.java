// Stand-in for ML Kit face detection (com.google.mlkit:face-detection, not served): detector options.
// The stand-in detector has one mode, so the options are only kept.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static final int PERFORMANCE_MODE_FAST = 1;
    public static final int CLASSIFICATION_MODE_NONE = 1;
    public static final int CONTOUR_MODE_NONE = 1;

    public static class Builder {
        public Builder setPerformanceMode(int mode) {
            return this;
        }

        public Builder setClassificationMode(int mode) {
            return this;
        }

        public Builder setContourMode(int mode) {
            return this;
        }

        /**
         * The setters drop their values, so every built object is the same and nothing is kept.
         */
        public FaceDetectorOptions build() {
            return new FaceDetectorOptions();
        }
    }
}
