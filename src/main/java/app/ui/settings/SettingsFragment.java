/*
 * Summary screen for the hands-free settings: it shows the stored filter, pronunciation direction,
 * pause and order for the current language and courseId, and each row opens an editor screen added
 * over settingsContainer on the back stack. When the back stack is empty again, refreshFragment
 * reads the values again so changes made in an editor show here. A courseId of -1 selects
 * standalone mode, which uses another layout and close button and replaces courseId with 2. In
 * standalone mode closing posts a MenuItemSelectedEvent. Otherwise closing removes this fragment
 * and posts NavigationEvent(2).
 */
package app.ui.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import menu.MenuItemSelectedEvent;
import app.integrity.AlphaTouchListener;
import app.resources.AnimRes;
import app.resources.Layouts;
import app.resources.Strings;
import app.resources.ViewIds;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import org.greenrobot.eventbus.EventBus;
public class SettingsFragment extends Fragment {
    /**
     * Set only in onCreateView, from the -1 courseId, and read afterwards by onViewCreated and
     * closeFragment.
     */
    public boolean standalone = false;
    public int courseId;

    /**
     * Assigned in onViewCreated; refreshFragment uses them without null checks, so it must not run
     * before the view exists.
     */
    public TextView title, subTitle, detail, value;

    /**
     * The tools-tab page (LessonPagerAdapter) and fragment re-creation: the words course (2), not
     * standalone.
     */
    public SettingsFragment() {
        this(2);
    }

    public SettingsFragment(int courseId) {
        this.courseId = courseId;
    }

    /**
     * Rereads all four values and installs the back key handler again. The editor screens take
     * focus while open, so this screen must request focus again when it returns.
     */
    private void refreshFragment() {
        title.setText(getModeMode());
        subTitle.setText(getLanguagePronunciationValue());
        detail.setText(getRateValue());
        value.setText(getVoiceValue());

        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        closeFragment();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Adds the editor over settingsContainer with a back stack entry. It also registers a listener
     * that refreshes this screen once the entry count returns to zero, which happens after the
     * editor is popped.
     */
    private void openFragment(Fragment fragment) {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().add(ViewIds.settingsContainer, fragment, "").addToBackStack("").commit();
            getActivity().getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    if (getActivity() != null && getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        refreshFragment();
                    }
                }
            });
            AppUtils.replaceFragment(getActivity(), this, false);
        }
    }

    private void closeFragment() {
        // In standalone mode no fragment transaction is made here; only the event is posted.
        if (standalone) {
            EventBus.getDefault().post(new MenuItemSelectedEvent(0L, 4, -1));
        } else {
            // An exception from the transaction is ignored so that NavigationEvent(2) is still
            // posted.
            try {
                if (getActivity() != null) {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(AnimRes.fragmentEnter, AnimRes.fragmentExit);
                    ft.remove(this).commit();
                }
            } catch (Exception ignored) {
            }
            EventBus.getDefault().post(new NavigationEvent(2));
        }
    }

    /**
     * A stored order of 1 gives the first option text, and any other value gives the second.
     */
    private String getVoiceValue() {
        int currentOption = AppPreferences.getHandsFreeOrder(getActivity(), AppUtils.getLanguageId(getActivity()), courseId);

        if (currentOption == 1) {
            return getString(Strings.orderOption1);
        } else
            return getString(Strings.orderOption2);
    }

    private String getRateValue() {
        float currentPause = AppPreferences.getHandsFreePause(getActivity(), AppUtils.getLanguageId(getActivity()), courseId);
        // The stored pause goes into the format through String.valueOf, so a stored 1.5f appears
        // as "1.5".
        return getString(Strings.pauseValueFormat, String.valueOf(currentPause));
    }

    /**
     * Stored 1 gives the saved destination language first (destination -> current), 2 gives the
     * reverse, 3 gives the current language title alone, and any other value gives an empty
     * string. These labels match the rows in ThreeChoiceFragment.
     */
    private String getLanguagePronunciationValue() {
        int pronunciation = AppPreferences.getHandsFreePronunciation(getActivity(), AppUtils.getLanguageId(getActivity()), courseId);
        int langId = AppUtils.getLanguageId(getActivity());
        int destinationLangId = AppUtils.getSavedLanguageId(getActivity());
        String langTitle = AppUtils.getLanguageTitle(getActivity(), langId);
        String destinationLangTitle = AppUtils.getLanguageTitle(getActivity(), destinationLangId);

        switch (pronunciation) {
            case 1:
                return destinationLangTitle + " -> " + langTitle;
            case 2:
                return langTitle + " -> " + destinationLangTitle;
            case 3:
                return langTitle;
            default:
                return "";
        }
    }

    /**
     * Values 1 to 4 each map to their own text, and any other value falls back to the first option
     * text, the same as 1.
     */
    public final String getModeMode() {
        int currentOption = AppPreferences.getHandsFreeFilter(getActivity(), AppUtils.getLanguageId(getActivity()), courseId);

        switch (currentOption) {
            case 1:
                return getString(Strings.filterOption1);
            case 2:
                return getString(Strings.filterOption2);
            case 3:
                return getString(Strings.filterOption3);
            case 4:
                return getString(Strings.filterOption4);
            default:
                return getString(Strings.filterOption1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before inflation because the layout, the close button id and the close
        // behaviour all depend on standalone. courseId becomes 2 so that preference reads use a
        // real course.
        if (courseId == -1) {
            standalone = true;
            courseId = 2;
        }

        int source = Layouts.handsFreeSettings;
        if (standalone)
            source = Layouts.handsFreeSettingsStandalone;
        return inflater.inflate(source, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also covers returning from the background, not just the back stack listener.
        refreshFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //close button
        View closeBtn = view.findViewById(standalone ? ViewIds.closeButton : ViewIds.embeddedCloseButton);
        new AlphaTouchListener(closeBtn, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                closeFragment();
                return false;
            }
        });

        // option types
        LinearLayout option = view.findViewById(ViewIds.filterOption);

        title = view.findViewById(ViewIds.filterValue);
        title.setText(getModeMode());

        subTitle = view.findViewById(ViewIds.pronunciationValue);
        subTitle.setText(getLanguagePronunciationValue());

        detail = view.findViewById(ViewIds.pauseValue);
        value = view.findViewById(ViewIds.orderValue);

        value.setText(getVoiceValue());
        detail.setText(getRateValue());

        new AlphaTouchListener(option, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                // Each editor receives the same courseId, so it reads and writes the values this
                // screen shows.
                openFragment(new ChoiceOptionsFragment(courseId));
                return false;
            }
        });

        LinearLayout titleBtn = view.findViewById(ViewIds.pronunciationOption);
        // When AppUtils.isSimilarLanguage is true the pronunciation row is hidden and gets no
        // listener, though its stored value is still shown in subTitle.
        if (AppUtils.isSimilarLanguage(getActivity()))
            titleBtn.setVisibility(View.GONE);
        else {
            new AlphaTouchListener(titleBtn, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    openFragment(new ThreeChoiceFragment(courseId));
                    return false;
                }
            });
        }

        //sound rate
        LinearLayout soundRateBtn = view.findViewById(ViewIds.pauseOption);
        new AlphaTouchListener(soundRateBtn, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                openFragment(new SpeechRateFragment(courseId));
                return false;
            }
        });

        // voice
        LinearLayout voiceBtn = view.findViewById(ViewIds.orderOption);
        new AlphaTouchListener(voiceBtn, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                openFragment(new TwoChoiceFragment(courseId));
                return false;
            }
        });

        LinearLayout rateBtn = view.findViewById(ViewIds.detailOption);
        new AlphaTouchListener(rateBtn, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                // Opened without a courseId, and none of its values appear on this summary.
                openFragment(new SettingsDetailFragment());
                return false;
            }
        });
    }
}
