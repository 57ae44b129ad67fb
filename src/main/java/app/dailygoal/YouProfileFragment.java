/*
 * Builds the profile tab. On view creation it can insert a guest banner, then fills one container
 * with either a child ProfileFragment (when signed in) or an inflated login prompt, binds four
 * progress counters and help rows, and builds a RecyclerView over a list of ListItem entries.
 * Sticky ActionEvent messages from EventBus drive the sign-in flow by adding, updating or removing
 * tagged auth fragments in the host activity's fragment manager. The host is held only through a
 * WeakReference that onViewCreated sets and releaseResources clears, and most methods read it
 * without a null check. The profileAdded flag stops the profile fragment from being added twice
 * until the login prompt or an orientation change resets it.
 */
package app.dailygoal;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dashboard3.DashboardAdapter;
import animation.AnimationBuilder;
import animation.AnimationCurve;
import animation.AnimationOptions;
import com.norvotix.R;
import app.auth2.NameEditFragment;
import app.auth2.NicknameFragment;
import app.auth2.ProfileFragment;
import app.auth2.RegisterFragment;
import app.auth2.SignInFragment;
import app.auth2.SignInOptionsFragment;
import app.auth2.TermsFragment;
import com.norvotix.activities.AuthActivity;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.ShareHelper;
import com.norvotix.widgets.textview.TextViewCustom;
import com.google.firebase.perf.metrics.Trace;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import events.DashboardEvent;
import crash.CrashReporter;
import events.ActionEvent;
import items.ListItem;
import model.ProgressSummary;
import app.dashboard4.CourseStats;
import app.dashboard4.HintStore;
import tracing.PerformanceTracer;
import app.integrity.AlphaTouchListener;
import app.integrity.ConfigLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class YouProfileFragment extends Fragment {
    /**
     * The host activity, cast where it is used to FragmentActivity, AuthActivity or MainActivity.
     * It is set in onViewCreated and is cleared and set to null by releaseResources. Methods that
     * call get() on it directly need onViewCreated to have run first.
     */
    public WeakReference activityRef;
    public View rootView;
    /**
     * Comes from the activity's LAYOUT_INFLATER_SERVICE, not from the inflater passed to
     * onCreateView. showLoginPrompt inflates nothing while it is null, and onDestroyView sets it
     * back to null.
     */
    public LayoutInflater layoutInflater;
    public NestedScrollView scrollView;
    public RecyclerView recyclerView;
    public DashboardAdapter adapter;

    /**
     * Set to true just before a ProfileFragment add is attempted. showLoginPrompt, event type 8
     * and an orientation change set it back to false so that showProfileFragment may add again.
     */
    public boolean profileAdded = false;
    /**
     * A raw list handed directly to DashboardAdapter, so populateItems changes the list the
     * adapter already holds. onDestroyView sets it to null and populateItems recreates it on
     * demand.
     */
    public ArrayList items = new ArrayList<ListItem>();
    /**
     * Picks how the login prompt's delayed scroll behaves: when true it smooth-scrolls to the
     * container top after 1 ms, otherwise it scrolls to the top of the page after 101 ms. It is
     * reset to false after each such scroll.
     */
    public boolean scrollRequested = false;
    /**
     * Starts at -1 and is replaced in onViewCreated. onConfigurationChanged rebuilds the screen
     * only when the new orientation differs from this value, then stores the new one.
     */
    public int orientation = -1;
    /**
     * When true, onViewCreated inserts the guest banner at index 0 and populateItems adds no item.
     * Tapping the invite row sets it back to false.
     */
    public boolean guestMode = false;

    /**
     * The whole setup is wrapped in a performance trace that is stopped at the end even when
     * getActivity() is null and every view step is skipped.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        //Tracer Start
        Trace performanceTracer = PerformanceTracer.startTrace("YouProfileFragment");

        super.onViewCreated(view, savedInstanceState);
        orientation = AppUtils.getScreenOrientation(getActivity());
        // When the current level is reported as paid, the scroll view is laid out right to left.
        // This check runs before the activity null check.
        if (AppUtils.isCurrentLevelPaid(getContext())) {
            view.findViewById(R.id.YouProfileFragment_NestedScrollView).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        if (getActivity() != null) {
            // The root layout animates in over 360 ms using the IN curve.
            new AnimationBuilder.AnimationTargetBuilder(view.findViewById(R.id.YouProfileFragment_ConstraintLayout))
                    .setOptions(new AnimationOptions().setDuration(360L).setCurve(AnimationCurve.IN))
                    .build()
                    .start();
            activityRef = new WeakReference(getActivity());
            rootView = view;
            layoutInflater = (LayoutInflater) ((FragmentActivity) activityRef.get()).getSystemService(FragmentActivity.LAYOUT_INFLATER_SERVICE);
            scrollView = (NestedScrollView) view.findViewById(R.id.YouProfileFragment_NestedScrollView);
            recyclerView = (RecyclerView) view.findViewById(R.id.YouProfileFragment_RecyclerView);

            // The banner is inflated without a parent, so it gets explicit match-width and
            // wrap-height params. It goes in at index 0 so that it sits above the rest of the
            // content, and the invite tap handler later removes it by that index.
            if (guestMode) {
                LinearLayout content = (LinearLayout) view.findViewById(R.id.YouProfileFragment_ContentRoot_LinearLayout);
                View guestView = layoutInflater.inflate(R.layout.item_guest_profile, null);
                guestView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                content.addView(guestView, 0);
                // Runs after the banner is added, so the id lookups inside it can find the
                // banner's views.
                setupGuestBanner();
            }

            // Order matters: first the profile or login container, then the counters, then the
            // list data. populateItems must fill items before setupRecyclerView gives that list to
            // a new adapter.
            showProfileWhenReady(view);
            bindStatsViews(view);
            populateItems();
            setupRecyclerView(view);

            // Logs whether the view was created from saved state.
            CrashReporter.getInstance().log("mvoreovrre","1. YouProfileFragment: " + (savedInstanceState != null));
        }

        //Tracer End
        performanceTracer.stop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered guard is needed because EventBus throws if the same subscriber
        // registers twice. Registering also redelivers the latest sticky ActionEvent.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering stops delivery while the fragment is stopped. The sticky event is replayed
        // at the next onStart.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles profile and authentication events by their type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(ActionEvent myEvent) {
        // A null event is ignored.
        if (myEvent == null) return;

        // Only the numeric type is switched on, and unknown types do nothing. Because the
        // subscription is sticky, the last posted event runs its branch again each time the
        // fragment re-registers.
        switch (myEvent.getType()) {
            case 5:
                showSignInScreen();
                break;
            case 16:
                // Rebuilds the counters, the list contents and a new adapter.
                bindStatsViews(rootView);
                populateItems();
                setupRecyclerView(rootView);
                break;
            case 7:
                // Schedules removal of the register-tagged fragment in 500 ms, then adds or
                // refreshes sign-in at once with the event value. As a result, sign-in is on
                // screen before the register screen goes away.
                showRegisterFragmentDelayed();
                showSignInFragment(myEvent.getValue(), false);
                break;
            case 14:
                // Opens the forgot-password screen preset with the event value.
                showForgotPasswordFragment(myEvent.getValue());
                break;

            case 3:
                // Closes forgot-password first, then passes the value to any sign-in fragment that
                // is showing.
                removeForgotPasswordFragment();
                updateSignInFragment(myEvent.getValue());
                break;
            case 8:
                // Clears the flag before the prompt is shown, removes every auth screen, and shows
                // the login prompt in the profile container.
                profileAdded = false;
                removeAuthFragments();
                showLoginPrompt(rootView);
                break;
            case 104:
                // Asks the child profile fragment, if one is present, to refresh.
                refreshProfileFragment();
                break;
            case 12:
                // Opens the change-email screen.
                openChangeEmailFragment();
                break;
            case 15:
                // Passes the value to the register and change-email screens.
                updateRegisterFragment(myEvent.getValue());
                break;
            case 6:
                // Refreshes only the counters and help rows.
                bindStatsViews(rootView);
                break;
            case 66:
                // Scrolls to the profile container after 1000 ms.
                scrollToProfile(1000);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_you_profile, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters here as well so that no event reaches a fragment whose views are about to be
        // set to null.
        EventBus.getDefault().unregister(this);
        if (adapter != null) {
            adapter.release();
        }

        // View, list and inflater references are dropped after the adapter is released.
        adapter = null;
        rootView = null;
        scrollView = null;
        recyclerView = null;
        items = null;
        layoutInflater = null;
        // Must run last: it still needs activityRef, which it then clears and sets to null.
        releaseResources();
    }

    /**
     * Does nothing unless the view, the RecyclerView, a live activity and the list are all
     * present. Each call builds a new layout manager and a new adapter over the same items list.
     */
    private void setupRecyclerView(@Nullable View rootView) {
        if (rootView != null && recyclerView != null) {
            if (activityRef != null && activityRef.get() != null && items != null) {
                recyclerView.setLayoutManager(new LinearLayoutManager((Context) activityRef.get()));
                // suppressLayout(true) makes the RecyclerView ignore scroll calls and defer layout
                // requests, so the outer NestedScrollView does the scrolling.
                recyclerView.suppressLayout(true);
                adapter = new DashboardAdapter((Context) activityRef.get(), items);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    //Get data for stats views
    public final ProgressSummary createLayoutSizes() {
        // Positions map in order: the first two CourseStats counts, then the first three HintStore
        // counts, become the five ProgressSummary constructor arguments. Arrays shorter than that
        // throw ArrayIndexOutOfBoundsException, and a null activityRef throws before either store
        // is read.
        int[] lessonsPair = new CourseStats().getCounts((Context) activityRef.get());
        int[] hintsTriple = new HintStore().getHintCounts((Context) activityRef.get());

        return new ProgressSummary(
                lessonsPair[0],
                lessonsPair[1],
                hintsTriple[0],
                hintsTriple[1],
                hintsTriple[2]
        );
    }

    /**
     * Returns early on a null root. The four counter views and the lessonHelp, gamesHelp and
     * joinEvents rows are used without null checks, so the layout must contain them. Only
     * questionBackup and feedback are optional.
     */
    public final void bindStatsViews(View rootView) {
        if (rootView == null) return;

        TextViewCustom tvLessons = rootView.findViewById(R.id.item_progress_stats_lessons_value_textview);
        TextViewCustom tvWords = rootView.findViewById(R.id.item_progress_stats_words_value_textview);
        TextViewCustom tvPhrases = rootView.findViewById(R.id.item_progress_stats_phrases_value_textview);
        TextViewCustom tvGames = rootView.findViewById(R.id.item_progress_stats_games_value_textview);
        LinearLayout lessonHelp = rootView.findViewById(R.id.YouProfileFragment_LessonsHelp_LinearLayout);
        LinearLayout gamesHelp = rootView.findViewById(R.id.YouProfileFragment_GamesHelp_LinearLayout);
        LinearLayout joinEvents = rootView.findViewById(R.id.YouProfileFragment_JoinEvents_LinearLayout);
        LinearLayout questionBackup = rootView.findViewById(R.id.YouProfileFragment_QuestionBackup_LinearLayout);
        LinearLayout feedback = rootView.findViewById(R.id.YouProfileFragment_Feedback_LinearLayout);

        // The summary is read again on every call, so counters show current store values.
        ProgressSummary progress = createLayoutSizes();

        // String.valueOf turns each count into text, so a zero count shows as "0".
        tvLessons.setText(String.valueOf(progress.getCompletedLessons()));
        tvWords.setText(String.valueOf(progress.getWords()));
        tvPhrases.setText(String.valueOf(progress.getPhrases()));
        tvGames.setText(String.valueOf(progress.getGames()));

        // A single ShareHelper serves every tap handler, while each handler reads activityRef
        // again at tap time, not at bind time.
        ShareHelper shareHelper = new ShareHelper((Context) activityRef.get());

        if (questionBackup != null) {
            // A tap opens a fixed help article by its numeric id through ShareHelper.
            new AlphaTouchListener(questionBackup, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    shareHelper.openArticle((Context) activityRef.get(), 360023898913L);
                    return false;
                }
            });
        }

        if (feedback != null) {
            // Same pattern as above, with a different article id.
            new AlphaTouchListener(feedback, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    shareHelper.openArticle((Context) activityRef.get(), 360023721514L);
                    return false;
                }
            });
        }

        // The lessons and games help rows open the same article id.
        new AlphaTouchListener(lessonHelp, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                shareHelper.openArticle((Context) activityRef.get(), 360023721474L);
                return false;
            }
        });

        new AlphaTouchListener(gamesHelp, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                shareHelper.openArticle((Context) activityRef.get(), 360023721474L);
                return false;
            }
        });

        new AlphaTouchListener(joinEvents, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                // Leaves the join-events action to whichever subscriber handles DashboardEvent(3,
                // 2).
                EventBus.getDefault().post(new DashboardEvent(3, 2));
                return false;
            }
        });
    }

    //Get data for recycler items
    public final void populateItems() {
        // Recreates the list if onDestroyView set it to null. An adapter built earlier keeps the
        // old list.
        if (items == null) {
            items = new ArrayList<ListItem>();
        }

        // Needs the host to be an AuthActivity and activityRef to be set.
        boolean isLoggedIn = ((AuthActivity) activityRef.get()).isSignedIn();

        // Clearing first means repeated calls do not stack items.
        items.clear();

        // Outside guest mode, one item of type 8 is added whether or not the user is signed in. In
        // guest mode the list ends up empty.
        if (!guestMode && !isLoggedIn) {
            items.add(new ListItem(8));
        }

        if (!guestMode && isLoggedIn) {
            items.add(new ListItem(8));
        }
    }

    /**
     * Passes the value to the Sign in Fragment and refreshes it
     *
     * @param myEvent value carried by the event
     */
    public final void updateSignInFragment(String myEvent) {
        // Acts only while AppUtils.isActivityReady returns false. A missing sign-in fragment is
        // skipped without error, and the message is set before refreshState so the refresh can use
        // it.
        if (activityRef.get() != null) {
            if (!AppUtils.isActivityReady((Context) activityRef.get())) {
                SignInFragment signInFragment = (SignInFragment) ((FragmentActivity) activityRef.get()).
                        getSupportFragmentManager().findFragmentByTag("performance_sign_in_fragment_tag");
                if (signInFragment != null) {
                    signInFragment.setMessage(myEvent);
                    signInFragment.refreshState();
                }
            }
        }
    }

    /**
     * Passes the value to the Register and Change email Fragments
     *
     * @param myEvent value carried by the event
     */
    public final void updateRegisterFragment(String myEvent) {
        if (activityRef.get() != null) {
            // Each of the two screens is looked up by its tag and updated only if present, so
            // either one, both or neither may receive the value.
            RegisterFragment register = (RegisterFragment) ((FragmentActivity) activityRef.get())
                    .getSupportFragmentManager()
                    .findFragmentByTag("performance_register_fragment_tag");
            if (register != null) {
                register.setEmail(myEvent);
            }
            NicknameFragment changeEmail = (NicknameFragment) ((FragmentActivity) activityRef.get())
                    .getSupportFragmentManager()
                    .findFragmentByTag("performance_change_email_fragment_tag");
            if (changeEmail != null) {
                changeEmail.setNameText(myEvent);
            }
        }
    }

    /**
     * Open the change email Fragment
     */
    public final void openChangeEmailFragment() {
        // The change-email screen is added over the activity's auth container under its own tag,
        // so updateRegisterFragment and removeAuthFragments can find it.
        if (activityRef.get() != null) {
            FragmentTransaction tr = ((FragmentActivity) activityRef.get()).getSupportFragmentManager().beginTransaction();
            tr.setCustomAnimations(R.anim.no_animation, R.anim.animation_left_to_right_etc);
            Fragment newFragment = new NicknameFragment();
            tr.add(R.id.AuthActivity_FragmentContainer, newFragment, "performance_change_email_fragment_tag").commit();
            // Hides the bottom navigation 200 ms later, after checking again that the activity
            // still exists. The cast requires the host to be a MainActivity.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activityRef != null && activityRef.get() != null) {
                        ((MainActivity) activityRef.get()).hideBottomNavigation();
                    }
                }
            }, 200);
        }
    }

    /**
     * Show profile fragment if user sign-in already, otherwise show Sign in prompt to user
     */
    public final void showProfileWhenReady(View rootView) {
        // When signed in, leftover auth screens are removed before the profile is shown. Otherwise
        // the login prompt is posted 100 ms later on a Handler tied to the calling thread's
        // looper.
        if (activityRef.get() != null) {
            if (((AuthActivity) activityRef.get()).isSignedIn()) {
                removeAuthFragments();
                showProfileFragment(rootView);
            } else {
                new Handler().postDelayed(() -> showLoginPromptNow(rootView), 100);
            }
        }
    }

    /**
     * Forwards directly to showLoginPrompt; it is used as the target of the delayed post.
     */
    public final void showLoginPromptNow(View rootView) {
        showLoginPrompt(rootView);
    }

    /**
     * Show profile Fragment
     */
    public final void showProfileFragment(View rootView) {
        // recyclerView is used without a check, so it must already be set, as onViewCreated does
        // before calling here.
        if (activityRef.get() != null && rootView != null) {
            FrameLayout container = rootView.findViewById(R.id.YouProfileFragment_ProfileFragmentContainer);
            if (container != null) {
                // Clears whatever the container held, such as a login prompt, before the profile
                // takes its place.
                container.removeAllViews();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                // The container weight comes from an integer resource, so it can vary with
                // resource qualifiers.
                params.weight = getResources().getInteger(R.integer.layoutIdd);
                container.setLayoutParams(params);
                LinearLayout.LayoutParams paramsRecycler = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                // Setting the unchanged params back on the view triggers a new layout pass for the
                // list.
                recyclerView.setLayoutParams(paramsRecycler);
                if (!profileAdded) {
                    // Any stale instance under the same tag in the activity and child managers is
                    // removed first. The flag is set before the commit, so a failed commit is not retried.
                    removeFragment("performance_profile_fragment_tag");
                    // Stale copies are looked up in both the activity's manager and the child
                    // manager.
                    Fragment oldProfile = getChildFragmentManager().findFragmentByTag("performance_profile_fragment_tag");
                    if (oldProfile != null) {
                        getChildFragmentManager().beginTransaction().remove(oldProfile).commitAllowingStateLoss();
                    }
                    profileAdded = true;
                    try {
                        // commitAllowingStateLoss lets the add go through even after state was
                        // saved, but such an add is not kept across a restore.
                        getChildFragmentManager().beginTransaction().add(R.id.YouProfileFragment_ProfileFragmentContainer, new ProfileFragment(),
                                "performance_profile_fragment_tag").commitAllowingStateLoss();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
    }

    public final void setupGuestBanner() {
        // Runs only in guest mode with a view and a live activity, so calling it otherwise does
        // nothing.
        if (guestMode && rootView != null && activityRef.get() != null) {
            View guestView = rootView.findViewById(R.id.YouProfileFragment_Guest);
            if (guestView != null) {
                // The config value fills both placeholders of the guest title string.
                String price = new ConfigLoader().getConfigValue((Context) activityRef.get());
                ((TextView) guestView.findViewById(R.id.item_guest_profile_textTitle)).setText(getResources().getString(R.string.guest_text11, price, price));
                LinearLayout buy = (LinearLayout) guestView.findViewById(R.id.item_guest_profile_LinearLayout_buy);
                // Tapping buy posts DashboardEvent(19) for another subscriber to handle.
                new AlphaTouchListener(buy, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                    @Override
                    public boolean accept(View view) {
                        EventBus.getDefault().post(new DashboardEvent(19));
                        return false;
                    }
                });
            }

            // Invite a Friend top - remove
            View invite = rootView.findViewById(R.id.YouProfileFragment_InviteAndEarnLinearLayoutInclude);
            // The invite row is used without a null check, so the layout must contain it.
            invite.setVisibility(View.VISIBLE);
            new AlphaTouchListener(invite, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    // Turns off the stored invite flag and leaves guest mode, so the list rebuilt
                    // below gets its type 8 item.
                    AppPreferences.setInviteAndEarnTop((Context) activityRef.get(), false);
                    guestMode = false;
                    LinearLayout rootContainer = rootView.findViewById(R.id.YouProfileFragment_ContentRoot_LinearLayout);
                    // Depends on the guest banner still being at index 0, where onViewCreated put
                    // it.
                    rootContainer.removeViewAt(0);

                    // Populate Data Again
                    populateItems();
                    setupRecyclerView(rootView);
                    return false;
                }
            });
        }
    }

    public final void showLoginPrompt(View rootView) {
        FrameLayout container;
        // Reset before anything else so that a later sign-in can add the profile fragment again.
        profileAdded = false;
        if (rootView != null) {
            // Any exception is swallowed. A failure after removeAllViews leaves the container
            // empty.
            try {
                container = rootView.findViewById(R.id.YouProfileFragment_ProfileFragmentContainer);
                if (container != null && layoutInflater != null) {
                    container.removeAllViews();
                    View signInView;
                    // Inflated without a parent, so layout params are set explicitly below.
                    signInView = layoutInflater.inflate(R.layout.item_you_profile_login, null);
                    final FrameLayout profileContainer = container;
                    signInView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    TextView register = signInView.findViewById(R.id.item_you_profile_login_AppCompatTextViewRegisterButton);
                    new AlphaTouchListener(register, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                        @Override
                        public boolean accept(View view) {
                            if (activityRef.get() != null) {
                                FragmentTransaction tr = ((FragmentActivity) activityRef.get()).getSupportFragmentManager().beginTransaction();
                                // On a paid level, the enter and exit animators run top-to-bottom
                                // and center-to-bottom. Otherwise they run bottom-to-top and
                                // center-to-top.
                                tr.setCustomAnimations(AppUtils.isCurrentLevelPaid(getContext()) ? R.animator.animation_top_to_bottom_etc
                                        : R.animator.animation_bottom_to_top_etc, AppUtils.isCurrentLevelPaid(getContext()) ?
                                        R.animator.animation_center_to_bottom_etc : R.animator.animation_center_to_top_etc);
                                // The terms screen is added under the register tag, so
                                // removeFragment with that tag, as used by event type 7 and
                                // removeAuthFragments, also removes it.
                                Fragment newFragment = new TermsFragment();
                                tr.add(R.id.AuthActivity_FragmentContainer, newFragment, "performance_register_fragment_tag").commit();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (activityRef != null && activityRef.get() != null) {
                                            ((MainActivity) activityRef.get()).hideBottomNavigation();
                                        }
                                    }
                                }, 200);
                            }

                            return false;
                        }
                    });
                    TextView loginWith = signInView.findViewById(R.id.item_you_profile_login_AppCompatTextViewLoginButton);
                    new AlphaTouchListener(loginWith, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                        @Override
                        public boolean accept(View view) {
                            // login procedure
                            showSignInScreen();
                            return false;
                        }
                    });
                    // The prompt is added to the container captured above.
                    profileContainer.addView(signInView);
                    // scroll after the view is added.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checks again after the delay because onDestroyView may have set
                            // scrollView to null in the meantime.
                            if (scrollView != null) {
                                if (scrollRequested) {
                                    scrollView.smoothScrollTo(0, profileContainer.getTop());
                                } else {
                                    scrollView.fullScroll(View.FOCUS_UP);
                                }
                                // Reset so the next prompt scrolls to the top unless it is
                                // requested again.
                                scrollRequested = false;
                            }
                        }
                    }, scrollRequested ? 1 : 101);
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Refreshes the profile fragment if it is shown
     */
    public final void refreshProfileFragment() {
        if (activityRef.get() != null) {
            // The profile lives in the child fragment manager, so it is looked up there, not in
            // the activity's manager.
            Fragment fragment = getChildFragmentManager().findFragmentByTag("performance_profile_fragment_tag");
            if (fragment != null) {
                ((ProfileFragment) fragment).refreshProfile();
            }
        }
    }

    public final void releaseResources() {
        // Removes four tagged fragments from the activity's manager and then drops the reference.
        // If the activity has already been collected, nothing is removed and activityRef stays
        // non-null but empty.
        if (activityRef.get() != null) {
            removeFragment("performance_password_forgot_fragment_tag");
            removeFragment("performance_register_fragment_tag");
            removeFragment("performance_sign_in_fragment_tag");
            removeFragment("performance_profile_fragment_tag");
            activityRef.clear();
            activityRef = null;
        }
    }

    /**
     * Remove Forgot password fragment
     */
    public final void removeForgotPasswordFragment() {
        if (activityRef.get() != null) {
            Fragment fragment = ((FragmentActivity) activityRef.get()).getSupportFragmentManager()
                    .findFragmentByTag("performance_password_forgot_fragment_tag");
            if (fragment != null) {
                ((FragmentActivity) activityRef.get()).getSupportFragmentManager().beginTransaction()
                        .remove(fragment).commit();
            }
        }
    }

    /**
     * Remove a fragment
     *
     * @param tag tag of the fragment to remove
     */
    public final void removeFragment(String tag) {
        // An unknown tag or a collected activity is a no-op. Removal runs with no animations and
        // is allowed after state was saved.
        if (activityRef.get() != null) {
            Fragment fragment = ((FragmentActivity) activityRef.get())
                    .getSupportFragmentManager()
                    .findFragmentByTag(tag);
            if (fragment != null) {
                ((FragmentActivity) activityRef.get())
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(0, 0)
                        .remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Remove the Register Fragment after a short delay
     */
    public final void showRegisterFragmentDelayed() {
        // Despite its name, this only removes the register-tagged fragment after 500 ms. It checks
        // activityRef for null because releaseResources may have set it to null during the wait.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityRef != null) {
                    removeFragment("performance_register_fragment_tag");
                }
            }
        }, 500);
    }

    /**
     * Remove Auth Fragments.
     */
    public final void removeAuthFragments() {
        // Covers change-email, forgot-password, register and sign-in, but not the profile
        // fragment.
        removeFragment("performance_change_email_fragment_tag");
        removeFragment("performance_password_forgot_fragment_tag");
        removeFragment("performance_register_fragment_tag");
        removeFragment("performance_sign_in_fragment_tag");
    }

    /**
     * Scroll down to the profile fragment
     *
     * @param delay time delay for scrolling
     */
    public final void scrollToProfile(int delay) {
        // Does nothing without a scroll view. The delayed task checks the scroll view and root
        // again because either may be set to null before it runs. For example, event type 66
        // scrolls to the container top after 1000 ms.
        if (scrollView != null) {
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scrollView != null) {
                        if (rootView != null) {
                            FrameLayout container = rootView.findViewById(R.id.YouProfileFragment_ProfileFragmentContainer);
                            if (container != null) {
                                scrollView.smoothScrollTo(0, container.getTop());
                            }
                        }
                    }
                }
            }, delay);
        }
    }

    /**
     * Show Sign in screen after the Sign in button click
     *
     * @param myEvent value carried by the event
     */
    public void showSignInFragment(String myEvent, boolean callFromLoginPage) {
        if (activityRef.get() != null) {
            // Like updateSignInFragment, this acts only while AppUtils.isActivityReady returns
            // false.
            if (!AppUtils.isActivityReady((Context) activityRef.get())) {
                SignInFragment signInFragment = (SignInFragment) ((FragmentActivity) activityRef.get())
                        .getSupportFragmentManager()
                        .findFragmentByTag("performance_sign_in_fragment_tag");
                // A new sign-in fragment is created only when none exists under the tag. An
                // existing one is just refreshed, so repeated type 7 events do not stack screens.
                if (signInFragment == null) {
                    FragmentTransaction tr = ((FragmentActivity) activityRef.get()).getSupportFragmentManager().beginTransaction();
                    tr.setCustomAnimations(R.anim.no_animation, R.anim.animation_left_to_right_etc);
                    Fragment authFragment = SignInFragment.newInstance(myEvent, callFromLoginPage);
                    tr.add(R.id.AuthActivity_FragmentContainer, authFragment, "performance_sign_in_fragment_tag").commit();
                } else {
                    signInFragment.refreshState();
                }
            }
        }
    }

    /**
     * Show the forgot password screen.
     *
     * @param myEvent value carried by the event
     */
    public void showForgotPasswordFragment(String myEvent) {
        if (activityRef.get() != null) {
            // The forgot-password screen is a NameEditFragment preset with the event value and
            // tagged so that removeForgotPasswordFragment can find it.
            FragmentTransaction tr = ((FragmentActivity) activityRef.get()).getSupportFragmentManager().beginTransaction();
            tr.setCustomAnimations(R.anim.no_animation, R.anim.animation_left_to_right_etc);
            NameEditFragment nameFragment = new NameEditFragment();
            nameFragment.setPresetName(myEvent);
            tr.add(R.id.AuthActivity_FragmentContainer, nameFragment, "performance_password_forgot_fragment_tag").commitAllowingStateLoss();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activityRef != null && activityRef.get() != null) {
                        ((MainActivity) activityRef.get()).hideBottomNavigation();
                    }
                }
            }, 200);
        }
    }

    /**
     * Show Sign in screen
     */
    public void showSignInScreen() {
        // Returns early on a null reference, a collected activity or a finishing activity, so taps
        // during teardown add nothing.
        if (activityRef == null || activityRef.get() == null || ((FragmentActivity) activityRef.get()).isFinishing()) {
            return;
        }
        FragmentTransaction tr = ((FragmentActivity) activityRef.get()).getSupportFragmentManager().beginTransaction();
        tr.setCustomAnimations(R.anim.no_animation, R.anim.animation_left_to_right_etc);
        // The options screen goes under the sign-in tag, so removeAuthFragments and
        // releaseResources remove it through that tag.
        Fragment newFragment = new SignInOptionsFragment();
        tr.add(R.id.AuthActivity_FragmentContainer, newFragment, "performance_sign_in_fragment_tag").commitAllowingStateLoss();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityRef != null && activityRef.get() != null) {
                    // Only this path checks the host type before casting to MainActivity.
                    if (activityRef.get() instanceof MainActivity){
                        ((MainActivity) activityRef.get()).hideBottomNavigation();
                    }
                }
            }
        }, 200);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skips all rebuilding when the layoutIdf resource equals 1 and the device reports a hinge
        // angle sensor. This line reads activityRef, so it must still be set.
        boolean preventAction = (getResources().getInteger(R.integer.layoutIdf) == 1 &&
                AppUtils.hasHingeAngleSensor((Context) activityRef.get()));
        if (preventAction) {
            return;
        }
        // Rebuilds only when the orientation has changed, and the list items are not repopulated.
        // For example, a stored 1 and a new 2 rebuild and store 2, while a later change with
        // orientation still 2 is ignored.
        if (orientation != newConfig.orientation) {
            // Cleared so that showProfileWhenReady can add a fresh profile fragment into the
            // rebuilt container.
            profileAdded = false;
            setupGuestBanner();
            showProfileWhenReady(rootView);
            bindStatsViews(rootView);
            setupRecyclerView(rootView);
            orientation = newConfig.orientation;
        }
    }
}
