// Stand-in for CameraX's ImageCaptureException (package h0 = androidx.camera.core): why a photo was
// not taken, with CameraX's error code (the plain camera of ProcessCameraProvider fails only when a
// capture is not bound or its file can't be written).
package h0;

public class ImageCaptureException extends Exception {
    private final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }

    public int getImageCaptureError() {
        return imageCaptureError;
    }
}
