/*
 * Shows one pronunciation practice page for a rule. It fills the rule texts, stress marks and
 * accent marks from a serialized learn object, then lets the user play the word, listen to it or
 * speak it. Recognized speech arrives through the SpeechHelper callbacks, is checked against the
 * expected word and added to the top of the spoken-words list, and a match is reported to the host
 * RulesActivity. Pages talk to each other through EventBus SpeechEvents matched by position.
 * Auto-play on first view is shared between setMenuVisibility and a delayed check in
 * onViewCreated, through the menuVisible and wordPronounced flags.
 */
package app.rules;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.adapters.WordsAdapter;
import animation.AnimationBuilder;
import animation.AnimationCurve;
import animation.AnimationOptions;
import app.dialogs.ActionDialog;
import app.dialogs.MessageDialog;
import app.events.SpeechEvent;
import app.integrity.AlphaTouchListener;
import app.integrity.AudioStateEvent;
import app.integrity.LocaleTable;
import app.integrity.SpeechHelper;
import app.model.RuleInfo;
import app.model.RuleSpec;
import app.model.RulesLearnObject;
import app.model.StressInfo;
import app.model.WordItem;
import app.model.WordsList;
import app.parser.RuleParser;
import app.paywall.PaywallLauncher;
import tracing.PerformanceTracer;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import com.norvotix.activities.baseGames.AbstractActivity;
import com.norvotix.activities.baseGames.RulesActivity;
import com.norvotix.fragments.appGames.alphabet_games.utils.BeginRule;
import com.norvotix.fragments.appGames.alphabet_games.utils.EndRule;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.speechMicView;
import com.norvotix.widgets.textview.TextViewCustom;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements SpeechHelper.Listener so the helper created in onViewCreated reports back to this
 * page. It reports when it is ready, errors, the end of speech and the recognized text, and each
 * callback updates the mic views.
 */
public class LearnWordsRulesFragment extends Fragment implements SpeechHelper.Listener
{
    /**
     * Holds the spoken attempts as WordItem entries, newest at index 0. It survives recreation by
     * being wrapped in a WordsList in onSaveInstanceState and unwrapped in onViewCreated. If it is
     * still null when the adapter is bound, it is created empty.
     */
    private ArrayList wordsList;
    private WordsAdapter wordsAdapter;
    /**
     * Index of this page taken from the learn object. EventBus events and record sessions are
     * matched against it, while the Position argument (posInList) is used only for view tags,
     * stress and accent marks and the paywall.
     */
    private int position;
    /**
     * Trimmed, then compared ignoring case with the recognized text in onWordSpoken.
     */
    private String expectedWord = "";
    /**
     * The repeat button passes this value to startRecordSession in place of position.
     */
    private int learnedCount = 0;
    /**
     * phonetic and example start empty because bindItemView calls contains and isEmpty on them
     * directly.
     */
    private String mainText, secondaryText, hint, phonetic = "", example = "";
    private View rootView;
    private ViewGroup listContainer;
    private LinearLayout wordsLayout;
    /**
     * True while the spoken-words list is shown. It is saved with the instance state, set by a
     * recognized word, and cleared by the info-row tap or when listening starts.
     */
    private boolean listSpeakState;//pentru a afisa cuvintele deja vorbite
    /**
     * Stops a second language alert from opening while one is shown; the dialog's cancel callback
     * resets it.
     */
    private boolean alertShowing;
    private RuleInfo ruleInfo;
    private StressInfo wordInfo;
    /**
     * Set in onDestroyView so that later speech callbacks leave the mic views of a page without a
     * view alone.
     */
    private boolean viewDestroyed;
    /**
     * Prevents the automatic record session from starting twice while the page stays visible. It
     * is cleared when the page is hidden and saved across recreation.
     */
    private boolean wordPronounced;
    /**
     * Last value passed to setMenuVisibility, read by the delayed check in onViewCreated.
     */
    private boolean menuVisible;
    private RulesLearnObject learnObject;
    private RulesActivity rulesActivity;
    private SpeechHelper speechHelper;

    /**
     * When the page turns visible, starts one automatic record session for this position, but only
     * once the learn object has been read. If it has not been read yet, the 300 ms runnable in
     * onViewCreated starts the session instead. Hiding the page clears wordPronounced, so the next
     * showing starts again.
     */
    @Override
    public void setMenuVisibility(boolean visible)
    {
        super.setMenuVisibility(visible);

        if (getActivity() != null)
        {
            if (visible)
            {
                if (!wordPronounced && learnObject != null)
                {
                    wordPronounced = true;

                    // This can run before onViewCreated has set rulesActivity, so the activity is
                    // looked up here.
                    if (rulesActivity == null)
                        rulesActivity = (RulesActivity) getActivity();

                    rulesActivity.startRecordSession(position, false, 1000);
                }
            } else
                wordPronounced = false;
        }

        menuVisible = visible;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // These keys must match the reads in onViewCreated.
        outState.putBoolean("listSpeakState", listSpeakState);
        outState.putSerializable("list_words_speak", new WordsList(wordsList));
        outState.putBoolean("wordPron", wordPronounced);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(LayoutRes.fragmentRulesLearnWords, container, false);
    }

    /**
     * Creates the speech helper for the app's language before binding, because a mic tap wired in
     * bindItemView calls it. Everything else needs the arguments, so without them the view stays
     * unbound.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        Trace trace = PerformanceTracer.startTrace("RulesLearnWords");
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        viewDestroyed = false;
        speechHelper = new SpeechHelper();
        speechHelper.setMode(1);
        LocaleTable lt = new LocaleTable();
        String lang = lt.getLocale(AppUtils.getLanguageId(getContext())).getTag();
        speechHelper.setLanguage(lang);
        speechHelper.setListener(this);

        if (getArguments() != null)
        {
            rulesActivity = (RulesActivity) getActivity();
            int posInList = getArguments().getInt("Position");

            // Restored values replace the defaults before bindItemView reads them, so a recreated
            // page shows its earlier spoken list.
            if (savedInstanceState != null)
            {
                listSpeakState = savedInstanceState.getBoolean("listSpeakState");
                WordsList words = (WordsList) savedInstanceState.getSerializable("list_words_speak");
                if (words != null)
                    wordsList = words.getWords();
                wordPronounced = savedInstanceState.getBoolean("wordPron");
            }


            learnObject = (RulesLearnObject) getArguments().getSerializable("RulesLearnObject");
            if (learnObject != null)
            {
                learnedCount = learnObject.getLearnedCount();
                position = learnObject.getPosition();
                secondaryText = learnObject.getSecondaryText();
                expectedWord = learnObject.getExpectedWord();
                example = learnObject.getExample();
                hint = learnObject.getHint();
                phonetic = learnObject.getPhonetic();
                ruleInfo = learnObject.getRuleInfo();
                mainText = learnObject.getMainText();
                wordInfo = learnObject.getWordInfo();
            }
            // Runs 300 ms later on this thread's looper to catch a page that became visible before
            // learnObject was set. It starts the session only if the page is still visible, not
            // yet started and newly created, so a restored page does not replay.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (menuVisible)
                    {
                        if (!wordPronounced)
                        {
                            if (savedInstanceState == null)
                            {
                                wordPronounced = true;
                                rulesActivity.startRecordSession(position, false, 1000);
                            }
                        }
                    }

                }
            }, 300);

            // Binding runs after the learn object fields are copied, because it reads all of them.
            bindItemView(getActivity(), view, posInList);
        }
        trace.stop();
    }

    /**
     * Finds the layout's views, wires their touch handlers and fills texts and marks from the
     * fields set in onViewCreated. Every lookup except the mic view is used without a null check,
     * so the layout must contain all of them.
     */
    private void bindItemView(final Context context, final View view, final int posInList)
    {
        final RelativeLayout endRuleLayout = (RelativeLayout) view.findViewById(IdRes.ruleLayout);
        final RelativeLayout speakLayout = (RelativeLayout) view.findViewById(IdRes.speakLayout);
        final TextViewCustom learnedText = (TextViewCustom) view.findViewById(IdRes.learnedText);
        final TextViewCustom hintText = (TextViewCustom) view.findViewById(IdRes.hintText);
        final TextViewCustom phoneticText = (TextViewCustom) view.findViewById(IdRes.phoneticText);
        final LinearLayout infoLayout = (LinearLayout) view.findViewById(IdRes.infoLayout);
        final LinearLayout speakInfo = (LinearLayout) view.findViewById(IdRes.speakInfo);
        final TextViewCustom secondaryTextView = (TextViewCustom) view.findViewById(IdRes.secondaryText);
        final TextView mainTextView = (TextViewCustom) view.findViewById(IdRes.mainText);
        final TextViewCustom exampleText = (TextViewCustom) view.findViewById(IdRes.exampleText);
        final LinearLayout showSpeakLayout = (LinearLayout) view.findViewById(IdRes.showSpeakLayout);
        showSpeakLayout.setVisibility(View.VISIBLE);

        // Each tag joins posInList with a fixed offset per view kind; for example, page 2 gives
        // 202, 102 and 302 here.
        learnedText.setTag(posInList + 200);
        hintText.setTag(posInList + 100);
        secondaryTextView.setTag(posInList + 300);

        // Tapping the info area opens InfoFragment through SpeakClickListener, which receives the
        // views to switch when the explanation setting changes.
        new AlphaTouchListener(speakInfo, true).setTouchFilter(new SpeakClickListener(this, context, speakLayout, learnedText, hintText, showSpeakLayout, endRuleLayout));
        // Switches this page to practice mode, then opens the paywall for the rule parsed from the
        // media info of the learn object's position.
        new AlphaTouchListener(showSpeakLayout, true).setTouchFilter(new AlphaTouchListener.TouchFilter()
        {
            @Override
            public boolean accept(View v)
            {
                speakLayout.setVisibility(View.VISIBLE);
                learnedText.setVisibility(View.INVISIBLE);
                hintText.setVisibility(View.VISIBLE);
                String[] splitItem = AppUtils.getMediaInfoPair(context, getLearnObject().getPosition());
                RuleParser ruleParser = new RuleParser();
                RuleSpec ruleSpec = ruleParser.parse(splitItem[1], splitItem[0]);

                new PaywallLauncher((AbstractActivity) context, ruleSpec, 4, posInList, true, false, 0, -1, 1);
                return false;
            }
        });

        final ImageView repeatButton = (ImageView) view.findViewById(IdRes.repeatButton);
        final ImageView micBtn = (ImageView) view.findViewById(IdRes.micButton);
        final ImageView playWord = (ImageView) view.findViewById(IdRes.playWordButton);
        final ImageView listenButton = (ImageView) view.findViewById(IdRes.listenButton);

        wordsLayout = (LinearLayout) view.findViewById(IdRes.wordsLayout);
        listContainer = (ViewGroup) view.findViewById(IdRes.listContainer);
        final BeginRule beginRule = (BeginRule) view.findViewById(IdRes.beginRule);
        final EndRule endRule = (EndRule) view.findViewById(IdRes.endRule);
        ListView wordsListView = (ListView) view.findViewById(IdRes.wordsList);
        beginRule.setVisibility(View.INVISIBLE);
        endRule.setVisibility(View.INVISIBLE);
        beginRule.setTag(posInList + 400);
        endRule.setTag(posInList + 500);

        // Restores the saved list visibility, so an earlier spoken list reappears after
        // recreation.
        if (listSpeakState)
            listContainer.setVisibility(View.VISIBLE);
        else
            listContainer.setVisibility(View.INVISIBLE);

        /*---------Se afiseaza sau nu textul defaul in functie de saved setting---------------*/
        if (AppPreferences.isShowRuleExp(getContext()))
        {
            // Explanation mode. This mapping, and the practice-mode one below, must stay the same
            // as case 3 of onMessageEvent and ToggleAnimationListener.
            speakLayout.setVisibility(View.INVISIBLE);
            learnedText.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.INVISIBLE);
            showSpeakLayout.setVisibility(View.INVISIBLE);
        } else
        {
            speakLayout.setVisibility(View.VISIBLE);
            learnedText.setVisibility(View.INVISIBLE);
            hintText.setVisibility(View.VISIBLE);
            showSpeakLayout.setVisibility(View.VISIBLE);
        }

        // The hint view receives the stressed word from wordInfo, while the hint field goes to
        // mainTextView.
        drawStressMarks(context, view, hintText, wordInfo, posInList);
        learnedText.setText(AppUtils.fromHtml(mainText));
        mainTextView.setText(hint);
        // Slashes are added here, so phonetic is stored without them; an empty phonetic shows as
        // //.
        phoneticText.setText("/" + phonetic + "/");

        if (!example.isEmpty())
            exampleText.setText(example);
        else
            exampleText.setVisibility(View.GONE);

        // Covers a first creation, or a saved state without a list, so the adapter never receives
        // null.
        if (wordsList == null)
            wordsList = new ArrayList();

        wordsAdapter = new WordsAdapter(context, wordsList);
        wordsListView.setAdapter(wordsAdapter);

        if (secondaryText != null && !secondaryText.isEmpty())
            secondaryTextView.setText(AppUtils.fromHtml(secondaryText.trim()));

        // Rule brackets are placed after the first layout pass. The listener removes itself first
        // so later layouts add nothing, and it skips the work when the activity is gone or
        // finishing.
        endRule.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                endRule.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (getContext() != null && getActivity() != null && !getActivity().isFinishing())
                    positionRules(secondaryTextView, beginRule, endRule);
            }
        });

        // drawAccentMarker reads ruleInfo without a null check, so this guard is its precondition.
        if (ruleInfo != null && ruleInfo.getStart() != -1)
            drawAccentMarker(context, view, secondaryTextView, posInList);

        // A phonetic containing ∅ gets no repeat button; instead, the phonetic view gets its own
        // tag.
        if (phonetic.contains("∅"))
        {
            repeatButton.setVisibility(View.GONE);
            phoneticText.setTag(posInList + 600);
        } else
        {
            new AlphaTouchListener(repeatButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter()
            {
                @Override
                public boolean accept(View v)
                {
                    // Each play-type tap first posts AudioStateEvent(1), then asks the activity
                    // for a session. The repeat button passes learnedCount, where the play and
                    // listen buttons pass position.
                    EventBus.getDefault().post(new AudioStateEvent(1));
                    rulesActivity.startRecordSession(learnedCount, false, 0);
                    return false;
                }
            });
        }

        // The mic is offered only for supported locales. Otherwise it stays invisible but keeps
        // its layout space.
        LocaleTable lt = new LocaleTable();
        if (lt.getLocale(AppUtils.getLanguageId(context)).getSupported())
        {
            speechMicView micView = (speechMicView) rootView.findViewById(IdRes.micView);
            if (micView != null)
                micView.setColors(ContextCompat.getColor(context, ColorRes.micPrimary), ContextCompat.getColor(context, ColorRes.micSecondary), 500);

            new AlphaTouchListener(micBtn, true).setTouchFilter(new AlphaTouchListener.TouchFilter()
            {
                @Override
                public boolean accept(View v)
                {
                    // Without RECORD_AUDIO the request code includes the position, for example
                    // 1003 for position 3. This tap then starts no recognition; only a later tap
                    // after the grant does.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions((AbstractActivity) context, new String[]{Manifest.permission.RECORD_AUDIO}, getPosition() + 1000);
                    else
                        checkVoiceSearch(context);
                    return false;
                }
            });
        } else
            micBtn.setVisibility(View.INVISIBLE);

        new AlphaTouchListener(playWord, true).setTouchFilter(new AlphaTouchListener.TouchFilter()
        {
            @Override
            public boolean accept(View v)
            {
                EventBus.getDefault().post(new AudioStateEvent(1));
                rulesActivity.startRecordSession(getPosition(), false, 0);
                return false;
            }
        });

        // Listen differs from play only by passing true as the second argument.
        new AlphaTouchListener(listenButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter()
        {
            @Override
            public boolean accept(View v)
            {
                EventBus.getDefault().post(new AudioStateEvent(1));
                rulesActivity.startRecordSession(getPosition(), true, 0);
                return false;
            }
        });


        // Tapping the info row hides the spoken-words list and animates wordsLayout out. It does
        // nothing when the list is already hidden.
        new AlphaTouchListener(infoLayout, true).setTouchFilter(new AlphaTouchListener.TouchFilter()
        {
            @Override
            public boolean accept(View v)
            {
                if (listContainer != null)
                    if (listSpeakState)
                    {
                        listSpeakState = false;
                        listContainer.setVisibility(View.INVISIBLE);
                        new AnimationBuilder.AnimationTargetBuilder(listContainer).setOptions(new AnimationOptions().setDuration(300).setCurve(AnimationCurve.OUT).setTarget(wordsLayout)).build().start();
                    }
                return false;
            }
        });
    }

    /**
     * Parses the rule for this position again and sizes only one bracket: a begin rule wins over
     * an end rule, and neither shows if the spec is neither. Over the rule's character range,
     * width is the measured advance plus the bounds' left offset, height is ascent plus descent,
     * and baseline is the gap between top and ascent. For example, top -30, ascent -25 and descent
     * 7 give baseline 5 and height 32.
     */
    private void positionRules(final TextViewCustom textViewCustom, final BeginRule beginRule, final EndRule endRule)
    {
        String[] splitItem = AppUtils.getMediaInfoPair(getContext(), position);
        RuleParser ruleParser = new RuleParser();
        RuleSpec ruleSpec = ruleParser.parse(splitItem[1], splitItem[0]);

        String curText = ruleSpec.getText();
        Rect textBounds = new Rect();
        Paint paint = textViewCustom.getPaint();

        if (ruleSpec.isBeginRule())
        {
            beginRule.setVisibility(View.VISIBLE);

            Paint.FontMetrics metrics = paint.getFontMetrics();
            int baseline = (int) Math.abs(metrics.top) - (int) Math.abs(metrics.ascent);

            // getRange supplies a start index and an exclusive end index into the rule text, which
            // is the form Paint.getTextBounds and measureText take.
            paint.getTextBounds(curText, ruleSpec.getRange()[0], ruleSpec.getRange()[1], textBounds);
            float widthF = paint.measureText(curText, ruleSpec.getRange()[0], ruleSpec.getRange()[1]);
            int width = (int) widthF + textBounds.left;
            int height = (int) Math.abs(metrics.ascent) + (int) Math.abs(metrics.descent);

            beginRule.setRuleBounds(baseline, width, height);
        } else if (ruleSpec.isEndRule())
        {
            endRule.setVisibility(View.VISIBLE);

            Paint.FontMetrics metrics = paint.getFontMetrics();
            int baseline = (int) Math.abs(metrics.top) - (int) Math.abs(metrics.ascent);

            paint.getTextBounds(curText, ruleSpec.getRange()[0], ruleSpec.getRange()[1], textBounds);
            float widthF = paint.measureText(curText, ruleSpec.getRange()[0], ruleSpec.getRange()[1]);
            int width = (int) widthF + textBounds.left;
            int height = (int) Math.abs(metrics.ascent) + (int) Math.abs(metrics.descent);
            endRule.setRuleBounds(baseline, width, height);
        }
    }

    /**
     * Package access for SpeakPermissionListener and the paywall tap; it is null if no learn
     * object was passed.
     */
    RulesLearnObject getLearnObject()
    {
        return learnObject;
    }

    /**
     * Package access used by SpeakPermissionListener and by the mic, play and listen handlers.
     */
    int getPosition()
    {
        return position;
    }

    /**
     * State 0 means listening: the mic shows its active icon, and the repeat, play and listen
     * buttons are dimmed to 0.6 and made unclickable. Any other state restores the idle icon, full
     * opacity and clicks. Views that are missing are skipped.
     */
    private void updateMicButtons(int state)
    {
        ImageView startMicBtn = (ImageView) rootView.findViewById(IdRes.micButton);
        ImageView repeatBtn = (ImageView) rootView.findViewById(IdRes.repeatButton);
        ImageView playWordBtn = (ImageView) rootView.findViewById(IdRes.playWordButton);
        ImageView listenWordBtn = (ImageView) rootView.findViewById(IdRes.listenButton);

        if (startMicBtn != null)
        {
            if (state == 0)//on
                startMicBtn.setImageResource(DrawableRes.micActive);
            else
                startMicBtn.setImageResource(DrawableRes.micIdle);
        }

        if (repeatBtn != null)
        {
            if (state == 0)//on
            {
                repeatBtn.setAlpha(0.6f);
                repeatBtn.setClickable(false);
            } else
            {
                repeatBtn.setAlpha(1f);
                repeatBtn.setClickable(true);
            }
        }

        if (playWordBtn != null)
        {
            if (state == 0)//on
            {
                playWordBtn.setAlpha(0.6f);
                playWordBtn.setClickable(false);
            } else
            {
                playWordBtn.setAlpha(1f);
                playWordBtn.setClickable(true);
            }
        }

        if (listenWordBtn != null)
        {
            if (state == 0)//on
            {
                listenWordBtn.setAlpha(0.6f);
                listenWordBtn.setClickable(false);
            } else
            {
                listenWordBtn.setAlpha(1f);
                listenWordBtn.setClickable(true);
            }
        }
    }

    /**
     * Returns the mic to idle and re-enables the buttons. The early return stops callbacks that
     * arrive after onDestroyView, or without a context, from touching views. The buttons are
     * restored only if the mic view exists.
     */
    private void refreshMic(Context context)
    {
        if (context == null || viewDestroyed || rootView == null)
            return;

        final speechMicView micView = (speechMicView) rootView.findViewById(IdRes.micView);
        if (micView != null)
        {
            micView.showIdle();
            updateMicButtons(1);
        }
    }

    /**
     * Starts recognition only when a user language is set and the recognizer is available.
     * Language id 0 shows the language alert instead. An unavailable recognizer shows a dialog
     * offering the store listing.
     */
    private void checkVoiceSearch(final Context context)
    {
        int currUserLanguageId = AppUtils.getUserLanguage(context);

        if (currUserLanguageId != 0)
        {
            if (speechHelper.isAvailable(context))
                speechHelper.startListening(context);
            else
            {
                // offers to install the Google app from the store
                ActionDialog actionDialog = new ActionDialog(context);
                actionDialog.setListener(new ActionDialog.Listener()
                {
                    @Override
                    public boolean onPositive()
                    {
                        // The market scheme is tried first. If no app handles it, the web store
                        // page is tried, and a failure there is ignored.
                        try
                        {
                            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.google.android.googlequicksearchbox")));
                        } catch (ActivityNotFoundException e)
                        {
                            try
                            {
                                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")));
                            } catch (Exception ignored)
                            {
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onNegative()
                    {
                        return false;
                    }
                });
                actionDialog.show(getResources().getString(StringRes.googleSearchTitle), getResources().getString(StringRes.googleSearchMessage), getResources().getString(StringRes.googleSearchPositive), getResources().getString(StringRes.googleSearchNegative), true);
            }
        } else
        {
            // alertShowing stays true until the dialog's cancel callback runs, so repeated mic
            // taps or record events open no second alert.
            if (!alertShowing)
            {
                alertShowing = true;
                final MessageDialog md = new MessageDialog();
                md.setCancelListener(new MessageDialog.CancelListener()
                {
                    @Override
                    public void onCancel2()
                    {
                        alertShowing = false;
                    }
                });
                md.showDialog(context, getResources().getString(StringRes.languageAlertTitle), getResources().getString(StringRes.languageAlertMessage));
            }
        }
    }

    /**
     * Called when the recognizer is ready. It shows the listening state and lets a tap on the mic
     * view go back to idle. It also locks the other audio buttons and hides the spoken-words list.
     */
    private void enableMic()
    {
        if (getContext() == null || viewDestroyed || rootView == null)
            return;

        final speechMicView micView = (speechMicView) rootView.findViewById(IdRes.micView);

        if (micView != null)
        {
            micView.showListening();
            micView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    refreshMic(getContext());
                }
            });

            updateMicButtons(0);

            if (listContainer != null)
            {
                listSpeakState = false;
                listContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Puts the word on one line in textViewCustom. For a stress type other than -1, it adds a
     * square mark image over the stressed characters inside the speak layout; type 1 uses the
     * primary picture, type 2 the secondary, and other types leave the image empty. A missing word
     * clears the text.
     */
    public void drawStressMarks(Context context, View mainView, TextViewCustom textViewCustom, StressInfo wordInfo, int posInList)
    {
        if (wordInfo != null && wordInfo.getText() != null)
        {
            String text = wordInfo.getText();
            int typeStress = wordInfo.getType();
            int startStress = wordInfo.getStart();
            int endStress = wordInfo.getEnd();

            textViewCustom.setMaxLines(1);
            textViewCustom.setText(text);
            if (typeStress != -1)
            {
                int leftPadding = 0;
                Rect bounds3 = new Rect();
                Paint paint3 = textViewCustom.getPaint();

                // Stress indices skip a leading hyphen, so both move right by one. For "-ing" with
                // start 0 and end 1, the span becomes 1..2, the letter i.
                if (text.charAt(0) == '-')
                {
                    startStress++;
                    endStress++;
                }

                // leftPadding is the right edge of the text before the stress; it stays 0 when the
                // stress starts at index 0.
                if (startStress > 0)
                {
                    paint3.getTextBounds(text, 0, startStress, bounds3);
                    leftPadding = bounds3.left + bounds3.width();
                }

                Rect bounds5 = new Rect();
                Paint paint5 = textViewCustom.getPaint();
                paint5.getTextBounds(text, startStress, endStress, bounds5);

                // The mark's side is the average width of the stressed characters, and the mark is
                // centred over the span. For example, a 30 px span of two characters gives a 15 px
                // mark placed at leftPadding + left + 15 - 7.5.
                float currCharSize = bounds5.width() / ((float) endStress - startStress);
                float startMarginLeft = leftPadding + bounds5.left + ((bounds5.width() / 2f) - (currCharSize / 2));
                RelativeLayout parentMarks = (RelativeLayout) mainView.findViewById(IdRes.speakLayout);
                RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) parentMarks.getLayoutParams();
                Paint.FontMetrics metrics = paint5.getFontMetrics();
                // Sets a negative bottom margin equal to the gap between font top and ascent; for
                // example, top -30 and ascent -25 give -5.
                relParams.setMargins(0, 0, 0, -((int) Math.abs(metrics.top) - (int) Math.abs(metrics.ascent)));
                parentMarks.setLayoutParams(relParams);
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                if (typeStress == 1)
                    imageView.setImageResource(DrawableRes.stressMarkPrimary);
                else if (typeStress == 2)
                    imageView.setImageResource(DrawableRes.stressMarkSecondary);

                imageView.setTag(posInList + 700);
                // Each call adds another image to the speak layout, sized currCharSize on both
                // sides.
                parentMarks.addView(imageView, (int) currCharSize, (int) currCharSize);
                RelativeLayout.LayoutParams paramds = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                paramds.setMargins(Math.round(startMarginLeft), 0, 0, 0);
                imageView.setLayoutParams(paramds);
            }
        } else
            textViewCustom.setText("");
    }

    /**
     * Draws the accent mark for ruleInfo over the secondary text in the accent layout. Unlike
     * drawStressMarks, the image keeps its own size and is centred by the drawable's width. For
     * example, a 30 px span and a 12 px drawable give an offset of 9 px after leftPadding and
     * bounds.left.
     */
    private void drawAccentMarker(Context context, View mainView, TextViewCustom textViewCustom, int posInList)
    {
        String text = ruleInfo.getText();
        String accent = ruleInfo.getAccent();
        int startStress = ruleInfo.getStart();
        int endStress = ruleInfo.getStart() + ruleInfo.getLength();
        int leftPadding = 0;
        Rect bounds3 = new Rect();
        Paint paint3 = textViewCustom.getPaint();

        if (startStress > 0)
        {
            paint3.getTextBounds(text, 0, startStress, bounds3);
            leftPadding = bounds3.left + bounds3.width();
        }

        Rect bounds5 = new Rect();
        Paint paint5 = textViewCustom.getPaint();
        paint5.getTextBounds(text, startStress, endStress, bounds5);
        // Int division, so 31 px over 2 characters gives 15. This value is used only when the
        // drawable cannot be loaded.
        float currCharSize = bounds5.width() / (endStress - startStress);

        Drawable d = ContextCompat.getDrawable(context, DrawableRes.stressMarkPrimary);
        float dWidth = 0;
        if (d != null)
            dWidth = d.getIntrinsicWidth();
        else
            dWidth = currCharSize;

        float startMarginLeft = leftPadding + bounds5.left + ((((float) bounds5.width()) - dWidth) / 2f);
        RelativeLayout parentMarks = (RelativeLayout) mainView.findViewById(IdRes.accentLayout);
        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) parentMarks.getLayoutParams();
        Paint.FontMetrics metrics = paint5.getFontMetrics();
        relParams.setMargins(0, 0, 0, -((int) Math.abs(metrics.top) - (int) Math.abs(metrics.ascent)));
        parentMarks.setLayoutParams(relParams);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Accent s takes the primary mark and u the secondary, ignoring case; any other value
        // leaves the image empty.
        if (accent.equalsIgnoreCase("s"))
            imageView.setImageResource(DrawableRes.stressMarkPrimary);
        else if (accent.equalsIgnoreCase("u"))
            imageView.setImageResource(DrawableRes.stressMarkSecondary);

        imageView.setTag(posInList + 800);
        parentMarks.addView(imageView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams paramds = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        paramds.setMargins(Math.round(startMarginLeft), 0, 0, 0);
        imageView.setLayoutParams(paramds);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The isRegistered check avoids registering twice, which EventBus rejects by throwing.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // While stopped, the page receives no SpeechEvents.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView()
    {
        // The flag is set before the view is torn down, so refreshMic and enableMic return early
        // from later callbacks.
        viewDestroyed = true;
        super.onDestroyView();
    }

    /**
     * Delivered on the main thread. Type 3 comes from SpeakPermissionListener with the toggling
     * page's position and is applied only by other pages, because the toggling page switches its
     * own views after its blink animation. Types 2 and 1 act only on the page whose position
     * matches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SpeechEvent event)
    {
        int id = event.getType();
        switch (id)
        {
            case 3://togle speak/not speak pronunciation
                if (event.getPosition() != position)
                {
                    if (rootView != null)
                    {
                        RelativeLayout sgj = (RelativeLayout) rootView.findViewById(IdRes.speakLayout);
                        TextViewCustom r9 = (TextViewCustom) rootView.findViewById(IdRes.learnedText);
                        TextViewCustom qi = (TextViewCustom) rootView.findViewById(IdRes.hintText);
                        LinearLayout l1 = (LinearLayout) rootView.findViewById(IdRes.showSpeakLayout);

                        if (sgj != null && r9 != null && qi != null && l1 != null)
                        {
                            // Enabled means explanation mode, with the same view mapping as in
                            // bindItemView.
                            if (event.isEnabled())
                            {
                                sgj.setVisibility(View.INVISIBLE);
                                r9.setVisibility(View.VISIBLE);
                                qi.setVisibility(View.INVISIBLE);
                                l1.setVisibility(View.INVISIBLE);
                            } else
                            {
                                sgj.setVisibility(View.VISIBLE);
                                r9.setVisibility(View.INVISIBLE);
                                qi.setVisibility(View.VISIBLE);
                                l1.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                break;
            case 2:
                if (event.getPosition() == position)
                    refreshMic(getContext());
                break;
            case 1://record word
                if (event.getPosition() == position)
                    checkVoiceSearch(getContext());
                break;
        }
    }


    /**
     * SpeechHelper calls this once it can listen, which switches the mic to its listening state.
     */
    @Override
    public void onRecognizerReady()
    {
        enableMic();
    }

    /**
     * Errors and end of speech both return the mic to idle; the error code is not used.
     */
    @Override
    public void onSpeechError(int errorCode)
    {
        refreshMic(getContext());
    }

    @Override
    public void onSpeechEnd()
    {
        refreshMic(getContext());
    }

    /**
     * Records each recognized attempt and scores it. It counts as correct only if the trimmed
     * expected word equals the recognized text ignoring case, so an expected "Cat " matches "cat",
     * but an expected "cat" does not match " cat". A correct word adds one bee and refreshes the
     * counters through the activity. The mic is reset even for null text, but nothing happens
     * without a context.
     */
    @Override
    public void onWordSpoken(String recognizedText)
    {
        if (getContext() != null)
        {
            if (recognizedText != null)
            {
                listSpeakState = true;

                if (wordsList == null)
                    wordsList = new ArrayList();

                int result = 0;
                if (expectedWord.trim().equalsIgnoreCase(recognizedText))
                    result = 1;
                // The newest entry is inserted first; older entries keep their order.
                wordsList.add(0, new WordItem(recognizedText, result));
                // The list is shown and animated in for every result, even when it is already
                // visible.
                listContainer.setVisibility(View.VISIBLE);
                new AnimationBuilder.AnimationTargetBuilder(listContainer).setOptions(new AnimationOptions().setDuration(300).setCurve(AnimationCurve.IN).setTarget(wordsLayout)).build().start();
                wordsAdapter.notifyDataSetChanged();

                if (result == 1)
                {
                    rulesActivity.addBeesIfAllowed(1);
                    rulesActivity.refreshCounters(1, 101, true);
                }
            }
            refreshMic(getContext());
        }
    }

}
