package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common AppCompat base of the app's activities (AuthActivity and its game and dashboard
 * subclasses, NPSActivity); adapters and fragments cast their context to it for the support
 * fragment manager and window.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
