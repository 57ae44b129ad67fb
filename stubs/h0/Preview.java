// Stand-in for CameraX's Preview use case (package h0 = androidx.camera.core), on the plain working
// camera of ProcessCameraProvider: keeps the surface provider (a PreviewView's) and, once bound to
// the camera, shows the camera's picture there, which is one plain colour.
package h0;

public final class Preview {
    /** Where the camera picture goes (PreviewView.getSurfaceProvider()). */
    public interface SurfaceProvider {
        /** The camera's picture: one plain colour. */
        void showFrame(int color);
    }

    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    /**
     * This provider takes a plain colour through showFrame, while CameraX's SurfaceProvider is
     * handed a SurfaceRequest in onSurfaceRequested.
     */
    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    /** Bound to the camera (ProcessCameraProvider.bindToLifecycle), whose picture is frameColor. */
    public void attach(int frameColor) {
        if (surfaceProvider != null) {
            surfaceProvider.showFrame(frameColor);
        }
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
