// Stand-in for ML Kit selfie segmentation (com.google.mlkit:segmentation-selfie, not served): segmenter
// options. The stand-in segments single images only, so the mode is only kept.
package com.google.mlkit.vision.segmentation.selfie;

public class SelfieSegmenterOptions {
    public static final int SINGLE_IMAGE_MODE = 2;

    public static class Builder {
        public Builder setDetectorMode(int mode) {
            return this;
        }

        public SelfieSegmenterOptions build() {
            return new SelfieSegmenterOptions();
        }
    }
}
