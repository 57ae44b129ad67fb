/*
 * Walks the user through a fixed series of premium-feature pages inside one layout. Each press of
 * the next button reads pageType, builds the following page and stores that page's number. The
 * order is therefore source page (1), favorites (2), hands-free (3), all levels (4); a press on
 * page 4 closes the screen and posts DashboardEvent(5). After the first page, the Lottie animation
 * and the bullet rows are swapped with slide animations rather than rebuilding the view. Opening
 * forces portrait and posts event 6, and closing posts event 7. onDestroyView refreshes
 * PreferenceHelper and notifies an optional DismissListener.
 */
package app.endgame;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import app.integrity.AlphaTouchListener;
import events.DashboardEvent;
import app.offer.PreferenceHelper;
import com.norvotix.R;

public class PremiumFeaturesFragment extends Fragment {

    /**
     * Set in onViewCreated before the first page is built. addRow depends on it, so no rows can be
     * added before onViewCreated has run.
     */
    public LayoutInflater inflater;
    /**
     * The number of the page currently shown. It is 0 until buildSrcPremPage sets 1, and it is
     * read by the next-button callback to pick the page that follows.
     */
    public int pageType = 0;

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Created lazily by getHolder. Its callback is read in onDestroyView, and setCallback(null)
     * leaves a holder with no callback.
     */
    public static class CallbackHolder {
        public DismissListener callback;
    }

    public CallbackHolder holder;

    /**
     * Returns the same holder on every call after the first.
     */
    public CallbackHolder getHolder() {
        if (holder != null) return holder;
        holder = new CallbackHolder();
        return holder;
    }

    public void setCallback(@Nullable DismissListener l) {
        CallbackHolder h = getHolder();
        h.callback = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_premium_features, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        if (getContext() == null)
            return;

        AppUtils.applyOrientation(((FragmentActivity) getContext()), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Posted once per view creation, before any page is built.
        EventBus.getDefault().post(new DashboardEvent(6));

        View next = v.findViewById(R.id.tv_txt_next_button);
        AlphaTouchListener buyTouch = new AlphaTouchListener(next, true);
        buyTouch.setReleaseCallback(view -> {
            // Example: while favorites (pageType 2) is shown, a press builds the hands-free page
            // and stores 3. Only a press while pageType is 4 leaves the screen.
            switch (pageType) {
                case 1:
                    buildFavesPage(v);
                    break;
                case 2:
                    buildHandsfreePage(v);
                    break;
                case 3:
                    buildAllLevelsPage(v);
                    break;
                case 4:
                    closeFragment();
                    EventBus.getDefault().post(new DashboardEvent(5));
                    break;
            }
        });

        // Must be assigned before buildSrcPremPage below, because that method calls addRow, which
        // uses this inflater.
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout lay_cont = v.findViewById(R.id.dw_sf_lay_cont);
        lay_cont.removeAllViewsInLayout();
        buildSrcPremPage(v);
    }

    /**
     * The first page is built without animation: the title and Lottie file are set directly, the
     * rows are cleared, and one row is added for each line of text.
     */
    public final void buildSrcPremPage(View v) {
        pageType = 1;
        TextViewCustom tv_title = v.findViewById(R.id.dw_sf_tv_title);
        tv_title.setText(getResources().getString(R.string.prem_txt_title_src_prem));
        LottieAnimationView lav = v.findViewById(R.id.dw_sf_lottie_anim);
        lav.setAnimation("src_prem_3x2.json");

        LinearLayout dw_sf_lay_cont = v.findViewById(R.id.dw_sf_lay_cont);
        dw_sf_lay_cont.removeAllViewsInLayout();

        ArrayList<String> l = new ArrayList<>();
        int courseId = AppUtils.getLanguageId(getActivity());
        int nativeId = AppUtils.getSavedLanguageId(getActivity());
        String language = AppUtils.getLanguageTitle(getActivity(), courseId);
        // When the course language differs from the saved language, the first line names both
        // languages; otherwise it names only the course language.
        if (courseId != nativeId) {
            String nativeLanguage = AppUtils.getLanguageTitle(getActivity(), nativeId);
            l.add(getResources().getString(R.string.prem_txt_list_src_1s, language, nativeLanguage));
        } else {
            l.add(getResources().getString(R.string.prem_txt_list_src_1, language));
        }
        // The two placeholders are filled with the available "words" and "phrases" resource
        // counts.
        l.add(getResources().getString(R.string.prem_txt_list_src_2, String.valueOf(AppPreferences.getAvailableResource(getContext(), "words")), String.valueOf(AppPreferences.getAvailableResource(getContext(), "phrases"))));
        l.add(getResources().getString(R.string.prem_txt_list_src_3));
        l.add(getResources().getString(R.string.prem_txt_list_src_4));
        l.add(getResources().getString(R.string.prem_txt_list_src_5));
        l.add(getResources().getString(R.string.prem_txt_list_src_6));
        l.add(getResources().getString(R.string.prem_txt_list_src_7));
        for (String s : l) {
            View vi = addRow(v);
            TextViewCustom cp = vi.findViewById(R.id.r_sfp_tv_txt);
            cp.setText(s);
        }
    }

    public final void buildFavesPage(View v) {
        pageType = 2;
        TextViewCustom tv_title = v.findViewById(R.id.dw_sf_tv_title);
        tv_title.setText(getResources().getString(R.string.prem_txt_title_faves_prem));
        ArrayList<String> l = new ArrayList<>();
        l.add(getResources().getString(R.string.dw_txt_favorites_prem_point1));
        l.add(getResources().getString(R.string.dw_txt_favorites_prem_point2));
        l.add(getResources().getString(R.string.dw_txt_favorites_prem_point3));
        l.add(getResources().getString(R.string.dw_txt_favorites_prem_point4));
        animateItems(v, l, "faves_premium_3x2.json");
    }

    public final void buildHandsfreePage(View v) {
        pageType = 3;
        TextViewCustom tv_title = v.findViewById(R.id.dw_sf_tv_title);
        tv_title.setText(getResources().getString(R.string.prem_txt_title_handsfree));
        ArrayList<String> l = new ArrayList<>();
        l.add(getResources().getString(R.string.dw_txt_handsfree_point1));
        l.add(getResources().getString(R.string.dw_txt_handsfree_point2));
        l.add(getResources().getString(R.string.dw_txt_handsfree_point3));
        animateItems(v, l, "handsfree_prem_3x2.json");
    }

    public final void buildAllLevelsPage(View v) {
        pageType = 4;
        TextViewCustom tv_title = v.findViewById(R.id.dw_sf_tv_title);
        tv_title.setText(getResources().getString(R.string.prem_txt_title_unlock_levels));
        ArrayList<String> l = new ArrayList<>();
        l.add(getResources().getString(R.string.prem_txt_list_unlock_level_1));
        l.add(getResources().getString(R.string.prem_txt_list_unlock_level_2));
        l.add(getResources().getString(R.string.prem_txt_list_unlock_level_3));
        l.add(getResources().getString(R.string.prem_txt_list_unlock_level_4));
        animateItems(v, l, "all_levels_3x2.json");
        // On the last page the next button is relabelled. Its next press takes case 4, which
        // closes the screen.
        TextViewCustom dw_sf_tv_next = v.findViewById(R.id.tv_txt_next_button);
        dw_sf_tv_next.setText(getResources().getString(R.string.dw_txt_see_courses));
    }

    /**
     * The Lottie view slides 1000 px left over 250 ms. After 250 ms it switches to the new file,
     * jumps right and transparent, then slides back and fades in over 250 ms. Each existing row
     * slides out and fades with a 50 ms stagger per index; for example, with 7 rows the last
     * starts after 300 ms.
     */
    public final void animateItems(View v, ArrayList<String> l, String fileName) {

        LottieAnimationView lav = v.findViewById(R.id.dw_sf_lottie_anim);
        lav.animate().translationX(-1000f).setDuration(250).start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lav.setAnimation(fileName);
                // The zero-duration call places the view 1000 px to the right and transparent, so
                // the next call slides it in from there.
                lav.animate().translationX(1000f).alpha(0f).setDuration(0).start();
                lav.animate().translationX(0f).alpha(1f).setDuration(250).start();
            }
        }, 250);

        LinearLayout dw_sf_lay_cont = v.findViewById(R.id.dw_sf_lay_cont);
        for (int i = 0; i < dw_sf_lay_cont.getChildCount(); i++) {
            View vi = dw_sf_lay_cont.getChildAt(i);
            vi.animate().translationX(-1000f).alpha(0f).setDuration(250).setStartDelay(i * 50).start();
            // Reaching the last child schedules the rebuild, so only one replacement is posted
            // however many rows exist.
            if (i == dw_sf_lay_cont.getChildCount() - 1) {
                // once the last old row has slid out, replace all rows with the new items
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dw_sf_lay_cont.removeAllViewsInLayout();
                        // The new rows also stagger by 50 ms each: row 0 starts at once and row 3
                        // after 150 ms.
                        for (int pos = 0; pos < l.size(); pos++) {
                            View vit = addRow(v);
                            TextViewCustom cp = vit.findViewById(R.id.r_sfp_tv_txt);
                            cp.setText(l.get(pos));
                            vit.animate().translationX(1000f).alpha(0f).setDuration(0).start();
                            vit.animate().translationX(0f).alpha(1f).setDuration(250).setStartDelay(pos * 50).start();
                        }
                    }
                }, 250);
            }
        }
    }

    /**
     * The row is inflated without a parent, then added with full width and wrapped height. This
     * needs the inflater field set in onViewCreated.
     */
    public final View addRow(View v) {
        LinearLayout dw_sf_lay_cont = v.findViewById(R.id.dw_sf_lay_cont);
        View vi = inflater.inflate(R.layout.r_subscription_page, null, false);
        dw_sf_lay_cont.addView(vi, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return vi;
    }

    @Override
    public void onResume() { // OnKeyListener for back detect
        super.onResume();
        if (getView() == null)
            return;

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                closeFragment();
                return true;
            }
            return false;
        });
    }

    /**
     * Used by both the back key and the next press on page 4. It does nothing when detached.
     * Otherwise it locks orientation, removes this fragment, then posts event 7.
     */
    private void closeFragment() {
        if (getContext() == null)
            return;

        AppUtils.lockOrientation(((FragmentActivity) getContext()));
        AppUtils.replaceFragmentWithTransition(((FragmentActivity) getContext()), this);
        EventBus.getDefault().post(new DashboardEvent(7));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // PreferenceHelper is refreshed only while a context is still available.
        if (getContext() != null) {
            PreferenceHelper ph = new PreferenceHelper();
            ph.update(getContext());
        }

        // Runs whenever the view is destroyed, not only after closeFragment, and only when a
        // callback was set.
        if (holder != null && holder.callback != null) {
            holder.callback.onDismiss();
        }
    }
}
