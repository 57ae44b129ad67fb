/*
 * Onboarding slideshow that moves a ViewPager2 of slides forward every 3000 ms and keeps a page
 * indicator in step with it. onViewCreated builds the adapter, the indicator and the
 * self-reposting autoScrollTask. onResume sets the texts, starts the cycle and records the last
 * visited onboarding screen; onPause stops the cycle. A touch on the wrapper or a drag on the
 * pager stops auto-scroll until the next resume. The loop is always posted through the one handler
 * field, so stopAutoScroll can cancel a pending run.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import app.resources.ViewIds;
import app.resources.Layouts;
import app.resources.Strings;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.rd.PageIndicatorView;

import adapters.SlideAdapter;
import base.BaseFragment;
import base.OnboardingStep;
import app.resources.ResourceIds;

public class SlideshowFragment extends BaseFragment {
    public TextView title, subtitle;
    public ViewPager2 pager;
    /**
     * Created in onViewCreated; startAutoScroll and stopAutoScroll skip posting while it is null.
     */
    public Handler handler;
    public Runnable autoScrollTask;
    public final int scrollDelayMs = 3000;
    /**
     * Checked by autoScrollTask on each run; stopAutoScroll clears it so a run already under way
     * does not post again.
     */
    public boolean autoScrolling;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.fragment_slideshow, container, false);
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        LinearLayout slidesWrapper = view.findViewById(ViewIds.slides_wrapper);
        title = view.findViewById(ViewIds.slides_title);
        subtitle = view.findViewById(ViewIds.slides_subtitle);
        // onPagerTouch returns false, so the touch is left unconsumed.
        slidesWrapper.setOnTouchListener((v2, event) -> onPagerTouch(v2, event));

        pager = view.findViewById(ViewIds.slides_pager);
        SlideAdapter adapter = new SlideAdapter(getActivity());
        pager.setAdapter(adapter);

        PageIndicatorView pageIndicatorView = view.findViewById(ViewIds.slides_indicator);
        // The count is read from the adapter once and does not follow later changes.
        pageIndicatorView.setCount(adapter.getItemCount());

        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override public void onPageSelected(int position) {
                pageIndicatorView.setSelection(position);
            }

            @Override public void onPageScrollStateChanged(int state) {
                // user has started dragging the pager => stop auto scroll
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    stopAutoScroll();
                }
            }
        });

        // Captured once, so the task compares against the count at the time it was built.
        final int itemCount = adapter.getItemCount();

        handler = new Handler();
        autoScrollTask = new Runnable() {
            @Override public void run() {
                if (isAutoScrolling(SlideshowFragment.this)) {
                    // Moves forward with animation until the last page, then jumps to 0 without
                    // animation; with 4 slides the pages go 0, 1, 2, 3, 0.
                    if (getPager(SlideshowFragment.this).getCurrentItem() < itemCount - 1) {
                        getPager(SlideshowFragment.this).setCurrentItem(getPager(SlideshowFragment.this).getCurrentItem() + 1, true);
                    } else {
                        getPager(SlideshowFragment.this).setCurrentItem(0, false);
                    }

                    // Posts itself again, which forms the loop; stopAutoScroll removes the pending
                    // post.
                    getHandler(SlideshowFragment.this).postDelayed(this, scrollDelayMs);
                }
            }
        };
    }

    @Override public void buildStep() {
        // Progress is 105 when the setting value is 1, else 297.
        int progress = (AppUtils.getSettingValue(getActivity()) == 1) ? 105 : 297;

        navigator.show(new OnboardingStep("onb_info_review", ResourceIds.onboarding_icon, progress, null, getString(Strings.step_button_text)));
    }

    @Override public void onResume() {
        super.onResume();

        // The literal "500K+" is formatted into slides_title.
        title.setText(getString(Strings.slides_title, "500K+"));
        subtitle.setText(getString(Strings.slides_subtitle));

        // Each resume posts a fresh run; onPause removes the pending ones, so loops do not pile
        // up.
        startAutoScroll();

        // Records 3 when the setting value is 1, else 9.
        AppPreferences.setLastVisitedOnboarding(getActivity(), (AppUtils.getSettingValue(getActivity()) == 1) ? 3 : 9);
    }

    @Override public void onPause() {
        super.onPause();

        stopAutoScroll();

        // A one-off post, 100 ms after pausing, moves the pager one page forward without animation
        // and wraps to 0 on the last page. It uses a new Handler rather than the field, so
        // stopAutoScroll does not cancel it.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                // The activity, pager and adapter are checked because the fragment may have been
                // detached during the delay.
                if (getActivity() != null && getPager(SlideshowFragment.this) != null && getPager(SlideshowFragment.this).getAdapter() != null) {
                    if (getPager(SlideshowFragment.this).getCurrentItem() < getPager(SlideshowFragment.this).getAdapter().getItemCount() - 1) {
                        getPager(SlideshowFragment.this).setCurrentItem(getPager(SlideshowFragment.this).getCurrentItem() + 1, false);
                    } else {
                        getPager(SlideshowFragment.this).setCurrentItem(0, false);
                    }
                }
            }
        }, 100);
    }

    private boolean onPagerTouch(View v, MotionEvent event) {
        // user has started interacting => stop auto scroll
        stopAutoScroll();

        return false;
    }

    private boolean isAutoScrolling(SlideshowFragment fragment) {
        return fragment.autoScrolling;
    }

    private ViewPager2 getPager(SlideshowFragment fragment) {
        return fragment.pager;
    }

    private Handler getHandler(SlideshowFragment fragment) {
        return fragment.handler;
    }

    /**
     * The flag is set before posting, so the first run sees it as true.
     */
    private void startAutoScroll() {
        autoScrolling = true;
        if (handler != null && autoScrollTask != null) {
            handler.postDelayed(autoScrollTask, scrollDelayMs);
        }
    }

    /**
     * Clearing the flag also stops a run that is already executing from posting itself again.
     */
    private void stopAutoScroll() {
        autoScrolling = false;
        if (handler != null && autoScrollTask != null) {
            handler.removeCallbacks(autoScrollTask);
        }
    }
}
