/*
 * Finishes the blink started by SpeakPermissionListener. When the 200 ms fade-out of the rule row
 * ends, it switches the page views while the row is transparent. isClicked true selects
 * explanation mode, showing the learned text and hiding the hint, speak layout and toggle row;
 * false reverses all four. The row then fades back in over another 200 ms, 400 ms in all. This
 * mapping must match bindItemView and case 3 of onMessageEvent.
 */
package app.rules;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class ToggleAnimationListener implements Animation.AnimationListener
{
    private final SpeakPermissionListener permissionListener;
    private final boolean isClicked;


    public ToggleAnimationListener(SpeakPermissionListener permissionListener, boolean isClicked)
    {
        this.permissionListener = permissionListener;
        this.isClicked = isClicked;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        if (isClicked)
        {
            permissionListener.clickListener.learnedText.setVisibility(View.VISIBLE);
            permissionListener.clickListener.hintText.setVisibility(View.INVISIBLE);
            permissionListener.clickListener.speakLayout.setVisibility(View.INVISIBLE);
            permissionListener.clickListener.toggleLayout.setVisibility(View.INVISIBLE);
        } else
        {
            permissionListener.clickListener.learnedText.setVisibility(View.INVISIBLE);
            permissionListener.clickListener.hintText.setVisibility(View.VISIBLE);
            permissionListener.clickListener.speakLayout.setVisibility(View.VISIBLE);
            permissionListener.clickListener.toggleLayout.setVisibility(View.VISIBLE);
        }

        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(200);//You can manage the time of the blink with this parameter

        permissionListener.clickListener.toggleRow.startAnimation(anim);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
}
