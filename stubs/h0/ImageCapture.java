// Stand-in for CameraX's ImageCapture use case (package h0 = androidx.camera.core), on the plain
// working camera of ProcessCameraProvider. Bound to it, takePicture writes the camera's picture, a
// plain one-colour JPEG (480x640 upright, 640x480 at rotation 90/270), to the given file and reports
// it saved; unbound, it reports ERROR_INVALID_CAMERA, as CameraX does. No camera image is recalled
// or canned beyond that plain frame. Minified member as the callers name it: Builder.n(rotation)
// setTargetRotation.
package h0;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public final class ImageCapture {
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_INVALID_CAMERA = 4;

    private final int targetRotation;
    /** The colour the bound camera sees; null while not bound. */
    private Integer frameColor;

    private ImageCapture(int targetRotation) {
        this.targetRotation = targetRotation;
    }

    public int getTargetRotation() {
        return targetRotation;
    }

    /** Bound to the camera (ProcessCameraProvider.bindToLifecycle), whose picture is frameColor. */
    public void attach(int frameColor) {
        this.frameColor = frameColor;
    }

    public void detach() {
        frameColor = null;
    }

    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        if (frameColor == null) {
            executor.execute(() -> callback.onError(
                    new ImageCaptureException(ERROR_INVALID_CAMERA, "Not bound to a valid Camera [" + this + "]", null)));
            return;
        }
        boolean sideways = targetRotation == 1 || targetRotation == 3;
        Bitmap picture = Bitmap.createBitmap(sideways ? 640 : 480, sideways ? 480 : 640, Bitmap.Config.ARGB_8888);
        picture.eraseColor(frameColor);
        try (FileOutputStream out = new FileOutputStream(options.getFile())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            executor.execute(() -> callback.onError(new ImageCaptureException(ERROR_FILE_IO, e.getMessage(), e)));
            return;
        }
        executor.execute(() -> callback.onImageSaved(new OutputFileResults()));
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileResults {
        private OutputFileResults() {
        }
    }

    /** Where a taken photo is written. */
    public static final class OutputFileOptions {
        private final File file;

        private OutputFileOptions(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class Builder {
        /**
         * Left unset, the rotation stays 0 here, while CameraX uses the default display's rotation
         * at the time the use case is built.
         */
        private int targetRotation;

        public Builder n(int rotation) {
            this.targetRotation = rotation;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(targetRotation);
        }
    }
}
