// Stand-in for ML Kit face detection (com.google.mlkit:face-detection, not served): the client factory.
package com.google.mlkit.vision.face;

public class FaceDetection {
    /**
     * The options are ignored, unlike ML Kit, which sets up the detector from them.
     */
    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector();
    }
}
