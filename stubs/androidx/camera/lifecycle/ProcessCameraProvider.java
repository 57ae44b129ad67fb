// Stand-in for CameraX's ProcessCameraProvider. This machine has no camera: getInstance's future
// fails (ExecutionException, as CameraX's initialization does when it finds no usable camera), and
// bindToLifecycle, if reached, throws IllegalArgumentException("No available camera can be found").
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import h0.CameraSelector;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class ProcessCameraProvider {

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new FailedFuture(new IllegalStateException("CameraX: this device has no camera"));
    }

    /** useCases are the h0 Preview / ImageCapture / ImageAnalysis the caller built. */
    public Object bindToLifecycle(LifecycleOwner owner, CameraSelector selector, Object... useCases) {
        throw new IllegalArgumentException("No available camera can be found");
    }

    public void unbindAll() {
    }

    /** A future that is already done with a failure. */
    private static final class FailedFuture implements ListenableFuture<ProcessCameraProvider> {
        private final Throwable cause;

        FailedFuture(Throwable cause) {
            this.cause = cause;
        }

        @Override
        public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public ProcessCameraProvider get() throws ExecutionException {
            throw new ExecutionException(cause);
        }

        @Override
        public ProcessCameraProvider get(long timeout, TimeUnit unit) throws ExecutionException {
            return get();
        }
    }
}
