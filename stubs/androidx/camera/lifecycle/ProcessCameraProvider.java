// Stand-in for CameraX's ProcessCameraProvider, as a plain working camera (no device is rebuilt):
// getInstance's future is done with the provider, and bindToLifecycle binds the given use cases
// until the owner's lifecycle is destroyed or unbindAll is called. A bound Preview shows the
// camera's picture, one plain colour (FRAME_COLOR), in its PreviewView; a bound ImageCapture takes
// pictures of that plain colour. No camera image is recalled or canned beyond that plain frame.
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Color;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import h0.CameraSelector;
import h0.ImageCapture;
import h0.Preview;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class ProcessCameraProvider {
    /** What the plain camera sees: one colour. */
    public static final int FRAME_COLOR = Color.rgb(77, 182, 172);

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<Object> bound = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        // The future is already done here, whereas CameraX's future may complete later, once the
        // camera is set up.
        return new DoneFuture(INSTANCE);
    }

    /** useCases are the h0 Preview / ImageCapture / ImageAnalysis the caller built. */
    public void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, Object... useCases) {
        // The selector is ignored and nothing is returned, unlike CameraX, whose bindToLifecycle
        // returns a Camera and throws when no camera matches the selector.
        final List<Object> ownUseCases = new ArrayList<>();
        for (Object useCase : useCases) {
            // Use cases start at once, whatever the owner's state, whereas CameraX runs them only
            // while the lifecycle is at least started.
            if (useCase instanceof Preview) {
                ((Preview) useCase).attach(FRAME_COLOR);
            } else if (useCase instanceof ImageCapture) {
                ((ImageCapture) useCase).attach(FRAME_COLOR);
            }
            ownUseCases.add(useCase);
        }
        bound.addAll(ownUseCases);
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    unbind(ownUseCases);
                }
            }
        });
    }

    public void unbindAll() {
        unbind(new ArrayList<>(bound));
    }

    private void unbind(List<Object> useCases) {
        for (Object useCase : useCases) {
            if (useCase instanceof ImageCapture) {
                ((ImageCapture) useCase).detach();
            }
        }
        bound.removeAll(useCases);
    }

    /** A future that is already done with the provider. */
    private static final class DoneFuture implements ListenableFuture<ProcessCameraProvider> {
        private final ProcessCameraProvider provider;

        DoneFuture(ProcessCameraProvider provider) {
            this.provider = provider;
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
        public ProcessCameraProvider get() {
            return provider;
        }

        @Override
        public ProcessCameraProvider get(long timeout, TimeUnit unit) {
            return provider;
        }
    }
}
