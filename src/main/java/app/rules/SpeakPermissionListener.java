/*
 * Receives InfoFragment's callbacks for one page. Opening the rules posts a sound event and asks
 * the activity to show rules for the page's learn object. Toggling saves the setting, tells other
 * pages through SpeechEvent type 3, and fades the rule row out over 200 ms.
 */
package app.rules;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.norvotix.activities.baseGames.AbstractActivity;
import com.norvotix.utils.AppPreferences;

import app.sound.SoundEvent;

import app.events.SpeechEvent;

import org.greenrobot.eventbus.EventBus;

import app.info.InfoFragment;

public class SpeakPermissionListener implements InfoFragment.Listener
{
    final SpeakClickListener clickListener;

    public SpeakPermissionListener(SpeakClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public void onOpenRules()
    {
        EventBus.getDefault().post(new SoundEvent(1, true));
        ((AbstractActivity) clickListener.context).showRules(1, clickListener.fragment.getLearnObject());
    }

    @Override
    public void onInfoToggled(boolean isClicked)
    {
        // The setting is saved first, so pages bound later read the new value.
        AppPreferences.setShowRuleExp(clickListener.fragment.getContext(), isClicked);
        EventBus.getDefault().post(new SpeechEvent(3, clickListener.fragment.getPosition(), isClicked));
        Animation anim = new AlphaAnimation(1, 0.0f);
        anim.setDuration(200);//You can manage the time of the blink with this parameter
        anim.setAnimationListener(new ToggleAnimationListener(this, isClicked));
        clickListener.toggleRow.startAnimation(anim);
    }
}
