/*
 * Runs an onboarding info step: a pager of info pages that advances on its own, a matching page
 * indicator, and a next button. Auto-scroll is a Runnable that posts itself again on a Handler for
 * as long as the autoScrolling flag stays true. onResume starts it. onPause, a touch on the info
 * block, a drag of the pager, and either way of leaving the step stop it. Both the step action and
 * the next button stop scrolling before they navigate, so no queued tick fires after the fragment
 * is left.
 */
package onboarding;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.norvotix.R;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.rd.PageIndicatorView;

import app.integrity.AlphaTouchListener;

import adapters.InfoPagerAdapter;

import base.BaseFragment;
import base.OnboardingStep;

public class InfoIntroFragment extends BaseFragment {

    /**
     * Delay in milliseconds between automatic page advances; it is used both for the first tick
     * and for each repost.
     */
    public final int scrollIntervalMs = 3000;
    public Handler scrollHandler;
    public Runnable scrollRunnable;

    /**
     * Checked by the runnable on each tick; once it is false, the runnable stops reposting itself.
     */
    public boolean autoScrolling;

    @Override
    public void setupStep() {
        // The step is built with the id "onb_info_intro", the learning description and the
        // next-button label; the two -1 arguments are passed through unchanged.
        OnboardingStep onboardingStep = new OnboardingStep("onb_info_intro", -1, -1, getString(R.string.onb_learning_descr), getString(R.string.button_next));
        onboardingStep.setActionListener(new ActionListener() {
            @Override
            public void onAction(View view) {
                // ✅ Stop autoscroll BEFORE leaving fragment
                stopAutoScroll();

                if (navigationListener != null)
                    navigationListener.next();
            }
        });
        navigationListener.showStep(onboardingStep);
    }

    private void stopAutoScroll() {
        // Clearing the flag stops a tick that is already running, and removeCallbacks drops the
        // one still queued, so scrolling halts at once.
        autoScrolling = false;
        if (scrollHandler != null && scrollRunnable != null)
            scrollHandler.removeCallbacks(scrollRunnable);
    }

    public final boolean onTouchPauseScroll(View view, MotionEvent event) {
        stopAutoScroll();
        // Returns false so the touch is not consumed and the info block still handles it.
        return false;
    }
    public final void startAutoScroll() {
        autoScrolling = true;
        // Each call queues one more tick chain, so it relies on stopAutoScroll having run before,
        // as onPause does. Before onViewCreated the handler is null and only the flag is set.
        if (scrollHandler != null && scrollRunnable != null)
            scrollHandler.postDelayed(scrollRunnable, scrollIntervalMs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fel_onboarding_info_intro, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAutoScroll(); //start when fragment visible
        FragmentActivity activity = getActivity();
        AppUtils.getSettingValue(getActivity());
        // Records 0 as the last visited onboarding position each time this step resumes.
        AppPreferences.setLastVisitedOnboarding(activity, 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // ✅ Pause autoscroll when user touches info box
        LinearLayout infoBlock = view.findViewById(R.id.fel_info_block);
        infoBlock.setOnTouchListener((v, event) -> onTouchPauseScroll(v, event));

        ViewPager2 viewPager = view.findViewById(R.id.infooffers_pager);
        // Keeps the pager out of the parent's saved view state, so it is not restored from that
        // state when recreated.
        viewPager.setSaveFromParentEnabled(false);
        InfoPagerAdapter adapter = new InfoPagerAdapter(getActivity());
        viewPager.setAdapter(adapter);

        // page indicator
        PageIndicatorView pageIndicatorView = view.findViewById(R.id.fel_page_indicator);
        // The indicator count and the runnable's pageCount both come from the adapter's item count
        // at bind time.
        pageIndicatorView.setCount(adapter.getItemCount());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                pageIndicatorView.setSelection(position);
            }

            @Override public void onPageScrollStateChanged(int state) {
                // user has started dragging the pager => stop auto scroll
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    stopAutoScroll();
                }
            }
        });

        scrollHandler = new Handler();
        scrollRunnable = new Runnable() {
            // Captured once, so later changes to the adapter's size are not seen. With 3 pages the
            // ticks go 0→1→2, then jump to 0 without animation.
            public final int pageCount = adapter.getItemCount();
            @Override
            public void run() {
                if (autoScrolling) {
                    // ✅ Loop: if last page -> go first else next
                    if (viewPager.getCurrentItem() < pageCount - 1) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    } else {
                        viewPager.setCurrentItem(0, false); // jump back to first
                    }
                    // Reposts itself after 3000 ms, which keeps the loop going until the flag is
                    // cleared.
                    scrollHandler.postDelayed(this, scrollIntervalMs);
                } else {
                    scrollHandler.removeCallbacks(this); // fully stop
                }
            }
        };

        TextView next = view.findViewById(R.id.fel_enter_mailhelper);
        new AlphaTouchListener(next, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                // ✅ Stop autoscroll BEFORE leaving fragment
                stopAutoScroll();

                // Navigates to 17 when getSettingValue returns 1, and to 19 for any other value.
                navigationListener.navigate(AppUtils.getSettingValue(getActivity()) == 1 ? 17 : 19);
                return false;
            }
        });
    }
}
