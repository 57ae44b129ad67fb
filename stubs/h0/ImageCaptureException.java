// Stand-in for CameraX's ImageCaptureException (package h0 = androidx.camera.core): why a photo was
// not taken, with CameraX's error code.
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
