/*
 * Shows an about screen with the app's version, plus two rows that open web pages in a browser.
 * onCreateView inflates the layout, and onViewCreated fills the version text from the installed
 * package's version name and wires the two rows. onResume makes the root view take key events so
 * that a back-key release calls handleAction(7). An analytics event is sent every time the view is
 * created, even when no context is attached.
 */
package app.referral;

import static app.resources.LayoutIds.layoutAbout;
import static app.resources.StringIds.stringVersion;
import static app.resources.ViewIds.privacyLayout;
import static app.resources.ViewIds.termsLayout;
import static app.resources.ViewIds.versionText;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvotix.widgets.textview.TextViewCustom;

import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;

public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself, and attaching it here would give the view a parent twice.
        return inflater.inflate(layoutAbout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is set again on every resume, replacing the previous one. getView() is null
        // if no view was created.
        if (getView() != null) {
            // The root must be focusable and hold focus, or its key listener never receives the
            // back key.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key release is matched, so one press calls handleAction once. Every
                    // other key or action returns false and keeps its default handling.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            handleAction(7);

                            return true;
                        }
                    }

                    return false;
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a context none of the views are filled, and only the analytics call below runs.
        if (getContext() != null) {
            showActionLabel(7);

            TextViewCustom version = view.findViewById(versionText);

            if (version != null) {
                // This fallback, formatted with "1.0", is what gets shown if the package lookup
                // throws NameNotFoundException.
                String versionString = getResources().getString(stringVersion, "1.0");
                try {
                    PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                    versionString = getResources().getString(stringVersion, pInfo.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                version.setText(versionString);
            }

            LinearLayout privacyV = view.findViewById(privacyLayout);

            if (privacyV != null) {
                AlphaTouchListener alphaListener = new AlphaTouchListener(privacyV, true);
                // The filter opens the page with an ACTION_VIEW intent. Any exception, such as
                // having no app that can handle it, is swallowed, so the tap then does nothing
                // visible.
                alphaListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                    @Override
                    public boolean accept(View v) {
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/privacy"));
                            startActivity(browserIntent);
                        } catch (Exception ignored) {}

                        return false;
                    }
                });
            }

            LinearLayout termsV = view.findViewById(termsLayout);

            if (termsV != null) {
                // This mirrors the privacy row, with its own page address.
                AlphaTouchListener alphaListener = new AlphaTouchListener(termsV, true);
                alphaListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                    @Override
                    public boolean accept(View v) {
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/terms"));
                            startActivity(browserIntent);
                        } catch (Exception ignored) {}

                        return false;
                    }
                });
            }
        }

        new AnalyticsTracker().track(getActivity(), "more_about");
    }
}
