/*
 * Shows an HTML info page for the choose-levels screen inside a WebView. onCreateView copies the
 * Context's current Configuration, and onDestroyView writes that copy back into the resources.
 * onViewCreated starts a theme-matched loading animation and wires the close button. It then
 * builds a storage path from the saved language id. On success the returned Uri is loaded into the
 * WebView and the animation is stopped and hidden. On failure the same steps run for a fallback
 * path with fixed id 16. The close button and the hardware BACK key both go through handleBack to
 * goBack.
 */
package app.screens;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.integrity.AlphaTouchListener;
import app.resources.Layouts;
import app.resources.ViewIds;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.utils.AppUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class ChooseLevelsFragment extends Fragment {

    /**
     * Snapshot taken in onCreateView. It stays null if no Context was attached then, and
     * onDestroyView skips the restore in that case.
     */
    public Configuration savedConfiguration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Context ctx = getContext();
        if (ctx != null) {
            // Store original configuration at the start
            savedConfiguration = new Configuration(ctx.getResources().getConfiguration());
        }
        View view = inflater.inflate(Layouts.fragment_choose_levels, container, false);
        // Switches to right-to-left only when AppUtils reports the current level as paid;
        // otherwise the inflated layout keeps its own direction.
        if (AppUtils.isCurrentLevelPaid(getActivity())) {
            view.setLayoutDirection (View.LAYOUT_DIRECTION_RTL);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Context ctx = getContext();
        // Without a Context nothing below is set up: no animation, no back handling and no page
        // load.
        if (ctx == null) return;

        // runtime animation because of dark theme
        LottieAnimationView flagView = view.findViewById(ViewIds.loading_animation);
        flagView.setVisibility(View.VISIBLE);
        // The animation asset is picked at runtime from the dark-theme check, so each theme gets
        // its own file.
        flagView.setAnimation(AppUtils.isDarkTheme(ctx) ? "loading_data_general_dark.json" : "loading_data_general.json");
        flagView.playAnimation();


        // set OnClick for back arrow
        final RelativeLayout clBackBtn = view.findViewById(ViewIds.close_button);
        new AlphaTouchListener(clBackBtn, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                // The back action runs inside the filter callback, before false is returned to
                // AlphaTouchListener.
                handleBack(ChooseLevelsFragment.this);
                return false;
            }
        });
        final FirebaseStorage mStorage = FirebaseStorage.getInstance("gs://storage-bucket.example");
        final StorageReference mStorageRef = mStorage.m();

        int langId = AppUtils.getSavedLanguageId(ctx);
        // The saved language id selects the folder, for example id 5 gives
        // "info/5/app/choose_levels.html".
        String path = "info/" + Integer.valueOf(langId) + "/app/choose_levels.html";

        final StorageReference fileRef = mStorageRef.a(path);
        final WebView wb = (WebView) view.findViewById(ViewIds.info_web_view);
        wb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }
        });
        fileRef.h().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri downloadUrl) {
                // The page is loaded from the Uri's string form, and the loading animation is
                // stopped and hidden only after the load has been started.
                wb.loadUrl(downloadUrl.toString());
                flagView.cancelAnimation();
                flagView.setVisibility(View.INVISIBLE);
                flagView.animate().alpha(0).setDuration(350).start();
            }
        });

        fileRef.h().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Uses fixed id 16 in place of the saved language. The rest of the path matches
                // the primary one, so only the folder changes.
                String path = "info/16/app/choose_levels.html";

                final StorageReference fallbackRef = mStorageRef.a(path);
                fallbackRef.h().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUrl) {
                        // Same display steps as the primary success handler, so both paths leave
                        // the screen in the same state.
                        wb.loadUrl(downloadUrl.toString());
                        flagView.cancelAnimation();
                        flagView.setVisibility(View.INVISIBLE);
                        flagView.animate().alpha(0).setDuration(350).start();
                    }
                });
                fallbackRef.h();
            }
        });

    }

    @Override
    public void onDestroyView() {
        // Restore original configuration before destroying view
        Context ctx = getContext();
        if (ctx != null && savedConfiguration != null) {
            // Puts the snapshot back into the Context's resources before the view is torn down, so
            // the screen that follows sees the configuration as it was before this fragment.
            ctx.getResources().updateConfiguration(savedConfiguration, null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getView() != null) {
            // The root view has to be focusable in touch mode and hold focus, or its key listener
            // never receives the BACK key.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Reacts only on ACTION_UP, so one press triggers goBack once. Returning true
                    // consumes BACK, and every other key is passed on.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        handleBack(ChooseLevelsFragment.this);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    static void handleBack(ChooseLevelsFragment instance) {
        instance.goBack();
    }

    private void goBack() {
        // Hands this fragment and its host activity to AppUtils.replaceFragmentWithTransition.
        // getActivity() may be null if the fragment is already detached.
        AppUtils.replaceFragmentWithTransition(getActivity(), this);
    }
}
