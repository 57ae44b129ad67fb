// Stand-in for CameraX's PreviewView (named in layouts), on the plain working camera of
// ProcessCameraProvider: an empty frame until a Preview bound to the camera shows the camera's
// picture in it, which is one plain colour. No camera image is recalled or canned.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import h0.Preview;

public class PreviewView extends FrameLayout {
    private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {
        @Override
        public void showFrame(int color) {
            // The picture is only the view's background colour, not a surface that CameraX streams
            // frames into.
            setBackgroundColor(color);
        }
    };

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }
}
