/*
 * Touch handler for a learn page's info area. It swaps InfoFragment into the info container with
 * enter and exit animations. It then hands the fragment a SpeakPermissionListener that reacts to
 * its toggle and open-rules actions.
 */
package app.rules;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.norvotix.activities.baseGames.AbstractActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.widgets.textview.TextViewCustom;

import app.resources.AnimRes;
import app.resources.IdRes;

import app.integrity.AlphaTouchListener;

import app.info.InfoFragment;

/**
 * The fields are package-private because SpeakPermissionListener and ToggleAnimationListener read
 * them directly; toggleRow is the rule layout that blinks.
 */
public class SpeakClickListener implements AlphaTouchListener.TouchFilter
{
    final Context context;
    final RelativeLayout speakLayout, toggleRow;
    final TextViewCustom learnedText, hintText;
    final LinearLayout toggleLayout;
    final LearnWordsRulesFragment fragment;

    public SpeakClickListener(LearnWordsRulesFragment fragment, Context context, RelativeLayout speakLayout, TextViewCustom learnedText, TextViewCustom hintText, LinearLayout showSpeakLayout, RelativeLayout endRuleLayout)
    {
        this.fragment = fragment;
        this.context = context;
        this.speakLayout = speakLayout;
        this.learnedText = learnedText;
        this.hintText = hintText;
        this.toggleLayout = showSpeakLayout;
        this.toggleRow = endRuleLayout;
    }

    @Override
    public boolean accept(View v)
    {
        final FragmentTransaction ft = ((AbstractActivity) context).getSupportFragmentManager().beginTransaction();
        final InfoFragment createFragment = new InfoFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt("AppID", 1);
        // infoIsClicked passes the saved explanation setting, so the fragment opens in the current
        // state.
        arguments.putBoolean("infoIsClicked", AppPreferences.isShowRuleExp(fragment.getContext()));

        createFragment.setArguments(arguments);
        ft.setCustomAnimations(AnimRes.fragmentEnter, AnimRes.fragmentExit);
        ft.replace(IdRes.infoContainer, createFragment).commit();
        // commit only schedules the transaction, so the listener is set before the fragment runs.
        createFragment.setListener(new SpeakPermissionListener(this));
        return false;
    }
}
