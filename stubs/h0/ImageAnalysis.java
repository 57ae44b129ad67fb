// Stand-in for CameraX's ImageAnalysis use case (package h0 = androidx.camera.core), bound with the
// others to the plain working camera of ProcessCameraProvider; the code sets no analyzer, so it
// only keeps its settings. Minified member as the callers name it: Builder.f(strategy)
// setBackpressureStrategy.
package h0;

public final class ImageAnalysis {
    private final int backpressureStrategy;

    private ImageAnalysis(int backpressureStrategy) {
        this.backpressureStrategy = backpressureStrategy;
    }

    public int getBackpressureStrategy() {
        return backpressureStrategy;
    }

    public static final class Builder {
        private int backpressureStrategy;

        public Builder f(int strategy) {
            this.backpressureStrategy = strategy;
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(backpressureStrategy);
        }
    }
}
