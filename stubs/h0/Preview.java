// Stand-in for CameraX's Preview use case (package h0 = androidx.camera.core): keeps the surface
// provider (a PreviewView's) it would draw the camera picture on.
package h0;

public final class Preview {
    /** Where the camera picture goes (PreviewView.getSurfaceProvider()). */
    public interface SurfaceProvider {
    }

    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
