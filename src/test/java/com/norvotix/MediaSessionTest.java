/*
 * Checks that a game session's media browser connects to MediaPlayerService and that the activity
 * then holds a media controller tied to the service's session. The service instance is built by
 * Robolectric, and its binder is registered for binds to its component, so the activity's bind
 * reaches that same instance.
 */
package com.norvotix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.MediaPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The hands-free review (review type 111) connects to MediaPlayerService through androidx.media. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaSessionTest {

    /**
     * No screen of the app starts a review of type 111, so the session's own bindMediaService is called on
     * a played session. The host binds the service as a device does: Robolectric hands over its binder.
     */
    @Test
    public void handsFreeReviewConnectsToTheMediaService() {
        Application app = RuntimeEnvironment.getApplication();
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        // The binder comes from onBind with the browser service action, the action
        // MediaBrowserServiceCompat clients bind with.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        wpActivity a = GamesTest.startSession(app, 2);
        a.bindMediaService();
        // The connection completes through posted callbacks, so the looper runs before isConnected
        // is read.
        GamesTest.idle();
        assertTrue(a.mediaBrowser.isConnected());
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(a);
        assertNotNull(controller);
        // Equal tokens show the controller was built from this service's session.
        assertEquals(service.session.getSessionToken(), controller.getSessionToken());
    }
}
