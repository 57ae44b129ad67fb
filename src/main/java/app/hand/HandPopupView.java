/*
 * Draws a pointing-hand hint over a stack of concentric dots, places it over the activity's
 * content and animates the hand and the dots. Each show method stops early if the context is not
 * an Activity, the content view is missing, or a view tagged popup_menu_games is present.
 * Otherwise it builds the children with initViews, places the view with a zero-duration animate()
 * call and runs its own hand motion. The dots pulse as a cascade: pulseDot grows one dot, and a
 * DotAnimationListener shrinks it and calls pulseDot for the next lower index. That chain shares
 * handler and pendingRunnable with ScalePulseRunnable. hideOrReset and resetAll tear everything
 * down, so the next show rebuilds it.
 */
package app.hand;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvotix.utils.AppUtils;

import androidx.core.content.ContextCompat;
import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.ResourceIds;

public class HandPopupView extends RelativeLayout {

    /**
     * Hand width in pixels, taken from the drawable's intrinsic width. It sets the dot container
     * size, the dot sizes and the centering offsets.
     */
    public int handSize;
    /**
     * Roughly the diameter of dot 4, the smallest dot that has a drawn circle.
     */
    public int dotGap;
    /**
     * Size of this view: the hand plus 90% of the hand width as room for the dots. Set in init.
     */
    public int totalWidth, totalHeight;
    public int primaryColor, secondaryColor;
    public final long animationDuration = 800;
    public final int firstColor = primaryColor;
    public final int secondColor = secondaryColor;
    public final int handDrawableRes = ResourceIds.handDrawable;
    public ImageView handImage;
    public RelativeLayout dotContainer;
    /**
     * Created lazily by pulseDot and shared with DotAnimationListener for the delayed shrink of
     * dot 0.
     */
    public Handler handler;
    /**
     * Last runnable posted on handler; resetAll removes only this one.
     */
    public Runnable pendingRunnable;
    /**
     * Counts repeats of the shake translation, so the dots fade in on every second repeat.
     */
    public int repeatCount = 0;

    /**
     * Each constructor in the chain calls init, so this constructor runs init three times and the
     * two-argument one runs it twice. Each run calls hideOrReset(false), which drops and rebuilds
     * the dot container.
     */
    public HandPopupView(Context context) {
        this(context, null);
        init(context);
    }

    public HandPopupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context);
    }

    public HandPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Centers the view on (globalTargetX, globalTargetY) at once, shrinks and shifts the hand
     * image, then moves the whole view to (targetX, targetY) over 1500 ms when the shrink ends.
     * For example, with handSize 100 and globalTargetX 500, x becomes 450.
     */
    public void showAt(int showMainPopUpCase, boolean delay, float globalTargetX, float targetX, float globalTargetY, float targetY) {
        if (getContext() instanceof Activity) {

            final View parentView = ((Activity) getContext()).findViewById(android.R.id.content);
            if (parentView == null)
                return;

            if (parentView.findViewWithTag("popup_menu_games") != null)
                return;

            int edgeValue = 0;

            // Only case codes 209 and 304 shift the view down by the popupEdgeOffset dimension.
            // The second move reuses the same offset.
            if (showMainPopUpCase == 209 || showMainPopUpCase == 304) {

                Resources res = getResources();
                edgeValue = res.getDimensionPixelSize(DimenRes.popupEdgeOffset);

            }

            initViews(getContext());
            animate().x(globalTargetX - handSize / 2.f).y(globalTargetY - handSize / 2.f + edgeValue).setDuration(0).start();



            if (delay) {

                Animation fadeInAnim = new AlphaAnimation(0, 1);
                fadeInAnim.setDuration(300);
                fadeInAnim.setFillAfter(true);
                startAnimation(fadeInAnim);

            } else setVisibility(VISIBLE);


            // The 400 ms start offset makes the dots appear while the hand is still shrinking.
            if (dotContainer != null) {
                Animation fadeInAnim = new AlphaAnimation(0, 1);
                fadeInAnim.setDuration(300);
                fadeInAnim.setStartOffset(400);
                fadeInAnim.setFillAfter(true);
                dotContainer.startAnimation(fadeInAnim);
            }

            if (handImage != null) {

                // The shrink pivots on the hand's top-left corner, and the translate moves the
                // hand up and left by half its size, toward the dot container in the top-left.
                Animation secondAnim = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                secondAnim.setFillAfter(true);
                secondAnim.setDuration(500);

                // Copied to a final local because edgeValue is reassigned and the anonymous
                // listener can only capture a final value.
                final int finalEdgeValue = edgeValue;
                secondAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animate().x(targetX - handSize / 2.f).y(targetY - handSize / 2.f + finalEdgeValue).setDuration(1500).start();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


                double toX = -Math.round(handSize / 2.f);
                double toY = -Math.round(handSize / 2.f);
                Animation thirdAnim = new TranslateAnimation(0, (float) toX, 0, (float) toY);
                thirdAnim.setDuration(500);

                // Passing true makes both parts share one interpolator. Fill-after keeps the hand
                // shrunk and shifted after the set ends.
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(secondAnim);
                set.addAnimation(thirdAnim);
                set.setFillAfter(true);
                handImage.startAnimation(set);
            }
        }
    }

    /**
     * Fades the dots in over 400 ms, then back out once (repeat count 1 with reverse). Fill-after
     * holds the final alpha of 0. Then it restarts the pulse cascade from dot 4.
     */
    public final void fadeInDots() {
        if (dotContainer != null) {
            dotContainer.setVisibility(VISIBLE);
            Animation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(400);
            fadeIn.setRepeatCount(1);
            fadeIn.setRepeatMode(Animation.REVERSE);
            fadeIn.setFillAfter(true);
            dotContainer.startAnimation(fadeIn);
            pulseDot(dotContainer, 4);
        }
    }

    // Scales up dot i; the listener scales it back and continues with the next dot
    public final void pulseDot(final RelativeLayout dotContainer, final int i) {
        // Handler() binds to the calling thread's looper, so the first call must come from a
        // thread that has one, normally the UI thread.
        if (handler == null) {
            handler = new Handler();
        }

        // With the six dots createDots adds, range is 5, so only i from 0 to 4 act. A container
        // with fewer than two children does nothing.
        float range = dotContainer.getChildCount() - 1;
        if (range <= 0)
            return;

        if (i < range) {
            float scaleDot = 4;
            // Peak scale grows with the index: i = 4 gives 1.15, 3 gives 1.125, 2 gives 1.1, 1
            // gives 1.075 and 0 gives 1.05. DotAnimationListener and ScalePulseRunnable rebuild
            // these same values from baseScale 1.15 and scaleStep 0.025.
            float scale = 1.15f - (scaleDot - i) * 0.025f;
            // For dot 4, the child at index 5, which has no bitmap, also grows to 1.15 and back,
            // taking 300 ms each way.
            if (i == 4) {
                Animation anim = new ScaleAnimation(1f, scale, 1f, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setRepeatCount(1);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setDuration(300);
                anim.setInterpolator(new AccelerateInterpolator());
                ImageView dot = (ImageView) dotContainer.getChildAt(5);
                if (dot != null) {
                    dot.startAnimation(anim);
                }
            }

            final Animation anim2 = new ScaleAnimation(1f, scale, 1f, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim2.setFillAfter(true);
            // Dot 4 grows later and slower (150 ms offset, 150 ms duration) than dots 0 to 3 (100
            // ms).
            if (i == 4) {
                anim2.setStartOffset(150);
            }
            anim2.setDuration(i == 4 ? 150 : 100);
            anim2.setInterpolator(new LinearInterpolator());
            ImageView dot = (ImageView) dotContainer.getChildAt(i);
            if (dot != null) {
                dot.startAnimation(anim2);
            }

            // Arguments: stage i, the peak scale, a 300 ms hold, base 1.15, step 0.025 and 100 ms
            // steps. Base and step must agree with the scale formula above, or a shrink would
            // start from a size the dot never reached.
            DotAnimationListener listener = new DotAnimationListener(this, i, scale, 300, dotContainer, 1.15f, 0.025f, 100);
            // Setting the listener after startAnimation still catches the end, because a view
            // animation only begins on a later drawing pass.
            anim2.setAnimationListener(listener);

        }
    }

    /**
     * Dots come first, so the hand, added afterward, draws over the dot container.
     */
    public final void initViews(Context context) {
        createDots(context);
        createHandImage();
    }


    public final void init(Context context) {
        setTag("hand_parent_view");
        primaryColor = ContextCompat.getColor(context, ColorRes.dotPrimary);
        secondaryColor = ContextCompat.getColor(context, ColorRes.dotSecondary);


        // Fixed left-to-right, so ALIGN_PARENT_END in createHandImage always means the right edge
        // in every locale.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);

        hideOrReset(false);

        // If the drawable cannot be loaded, all sizes stay 0 and no dots are created.
        Drawable handDrawable = ContextCompat.getDrawable(context, handDrawableRes);
        if (handDrawable != null) {
            int handWidth = handDrawable.getIntrinsicWidth();
            int handHeight = handDrawable.getIntrinsicHeight();

            setVisibility(INVISIBLE);


            // All sizes derive from the hand drawable. A 100 by 120 px hand gives dotGap 30,
            // handSize 100, padding 90 and a 190 by 210 view.
            dotGap = Math.round(handWidth * 0.3f);
            handSize = Math.round(handWidth);
            int dotsPadding = (int) (handSize * 0.9f);
            totalWidth = handWidth + dotsPadding;
            totalHeight = handHeight + dotsPadding;

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = totalWidth;
            params.height = totalHeight;
            setLayoutParams(params);


            createDots(context);
        }
    }

    /**
     * Creates the container once, as a handSize square at the top-left, and fills it with six
     * stacked, centered dots only if it is empty. In both cases it restarts the pulse from dot 4.
     */
    public final void createDots(Context context) {
        if (dotContainer == null) {
            dotContainer = new RelativeLayout(context);
            LayoutParams containerParams = new LayoutParams(handSize, handSize);
            dotContainer.setLayoutParams(containerParams);

            dotContainer.setVisibility(INVISIBLE);
            addView(dotContainer);
        }

        if (dotContainer != null) {
            if (dotContainer.getChildCount() <= 0) {
                // Any exception, such as createBitmap rejecting a zero or negative size, ends the
                // loop early and skips the first pulse.
                try {
                    for (int k = 0; k < 6; k++) {

                        // Each dot shrinks by (handSize - dotGap) / 5 using integer division. For
                        // example, handSize 100 and dotGap 30 give a step of 14, and sizes 86, 72,
                        // 58, 44, 30 and 16 for k = 0 to 5.
                        int size = handSize - ((handSize - dotGap) / 5) * (k + 1);

                        int r = size / 2;
                        int c = size / 2;


                        ImageView dot = new ImageView(context);


                        // Only the first five dots get a filled circle bitmap, with dot 4 in the
                        // secondary color. The sixth stays an empty ImageView that pulseDot still
                        // scales.
                        if (k < 5) {

                            Bitmap bmpMask = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                            Canvas cMask = new Canvas(bmpMask);
                            Paint cMaskPaint = new Paint();
                            cMaskPaint.setAntiAlias(true);
                            cMaskPaint.setColor((k == 4) ? secondaryColor : primaryColor);
                            cMask.drawCircle(c, c, r, cMaskPaint);

                            dot.setImageBitmap(bmpMask);
                        }
                        LayoutParams dotParams = new LayoutParams(size, size);
                        dotParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        dotParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        // Adding at index k keeps child order equal to k, which pulseDot,
                        // DotAnimationListener and ScalePulseRunnable rely on when they address
                        // dots by index. Later, smaller dots draw over larger ones.
                        dotContainer.addView(dot, k, dotParams);
                    }


                    pulseDot(dotContainer, 4);

                } catch (Exception ignored) {
                }
            } else pulseDot(dotContainer, 4);
        }
    }

    /**
     * Adds the hand once, pinned to the bottom-end corner. With the fixed left-to-right direction,
     * that puts it below and to the right of the top-left dot container.
     */
    public final void createHandImage() {
        if (handImage == null) {
            handImage = new ImageView(getContext());
            handImage.setImageResource(handDrawableRes);
            addView(handImage, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            LayoutParams params = (LayoutParams) handImage.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            handImage.setLayoutParams(params);
        }
    }

    public void showFromEdge(boolean isShowSlide, int screenWidth, int screenHeight) {

        if (getContext() instanceof Activity) {

            final View parentView = ((Activity) getContext()).findViewById(android.R.id.content);
            if (parentView == null)
                return;

            if (parentView.findViewWithTag("popup_menu_games") != null)
                return;

            // Places the view at 28% of screen height, then slides it horizontally over 2000 ms.
            // When AppUtils.isCurrentLevelPaid is true, it starts at totalWidth / 2 and ends at
            // screenWidth. Otherwise it goes from screenWidth - totalWidth to -totalWidth, for
            // example from 890 to -190 on a 1080 px screen with totalWidth 190.
            int startX = AppUtils.isCurrentLevelPaid(getContext()) ? totalWidth / 2 : screenWidth - totalWidth;
            int endX = AppUtils.isCurrentLevelPaid(getContext()) ? screenWidth : -totalWidth;
            int targetY = (int) (screenHeight * 0.28f);

            initViews(getContext());
            animate().x(startX).y(targetY).setDuration(0).start();

            if (isShowSlide) {

                Animation fadeInAnim = new AlphaAnimation(0, 1);
                fadeInAnim.setDuration(300);
                fadeInAnim.setFillAfter(true);
                startAnimation(fadeInAnim);

            } else setVisibility(VISIBLE);

            animate().x(endX).y(targetY).setDuration(2000).start();

            if (dotContainer != null) {
                dotContainer.setVisibility(VISIBLE);
                Animation fadeInAnim = new AlphaAnimation(0, 1);
                fadeInAnim.setDuration(450);
                fadeInAnim.setStartOffset(500);
                fadeInAnim.setFillAfter(true);
                dotContainer.startAnimation(fadeInAnim);
            }

            // Same hand shrink and shift as in showAt, but with no follow-up move of the view.
            if (handImage != null) {
                Animation secondAnim = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                secondAnim.setFillAfter(true);
                secondAnim.setDuration(500);

                double toX = -Math.round(handSize / 2.f);
                double toY = -Math.round(handSize / 2.f);
                Animation thirdAnim = new TranslateAnimation(0, (float) toX, 0, (float) toY);
                thirdAnim.setDuration(500);

                AnimationSet set = new AnimationSet(true);
                set.addAnimation(secondAnim);
                set.addAnimation(thirdAnim);
                set.setFillAfter(true);
                handImage.startAnimation(set);
            }

        }

    }

    /**
     * Removes the pending shrink of dot 0 and cancels and unhooks the animations on this view, the
     * hand and the container. It then drops both children, so the next initViews creates them
     * anew.
     */
    public final void resetAll() {
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);

        }


        if (getAnimation() != null) {
            Animation anim = getAnimation();
            anim.cancel();
            anim.setAnimationListener(null);
            if (anim instanceof AnimationSet) {
                for (Animation child : ((AnimationSet) anim).getAnimations()) {
                    child.cancel();
                    child.setAnimationListener(null);
                }
            }
        }

        if (handImage != null && handImage.getAnimation() != null) {
            Animation anim = handImage.getAnimation();
            anim.cancel();
            anim.setAnimationListener(null);
            if (anim instanceof AnimationSet) {
                for (Animation child : ((AnimationSet) anim).getAnimations()) {
                    child.cancel();
                    child.setAnimationListener(null);
                }
            }
        }

        if (dotContainer != null && dotContainer.getAnimation() != null) {
            Animation anim = dotContainer.getAnimation();
            anim.cancel();
            anim.setAnimationListener(null);
            if (anim instanceof AnimationSet) {
                for (Animation child : ((AnimationSet) anim).getAnimations()) {
                    child.cancel();
                    child.setAnimationListener(null);
                }
            }
        }


        // Nulling the references before removeAllViews makes createDots and createHandImage build
        // fresh views instead of reusing detached ones.
        dotContainer = null;
        handImage = null;
        removeAllViews();
    }

    /**
     * When show is true and a hand is present, the hand fades out over 500 ms and resetAll runs at
     * the end of the fade. In every other case resetAll runs at once.
     */
    public void hideOrReset(boolean show) {
        if (show) {
            if (handImage != null) {
                Animation fadeOut = new AlphaAnimation(1f, 0f);
                fadeOut.setDuration(500);
                fadeOut.setFillAfter(true);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        resetAll();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                handImage.startAnimation(fadeOut);
            } else resetAll();
        } else resetAll();
    }


    public final void playShakeAnimation(final boolean keepPlaying) {
        if (handImage != null) {
            // Both parts run 800 ms and repeat five times in reverse, so six passes take 4800 ms.
            // The hand shrinks to 75% about its top-left while moving up and left by 55% of
            // handSize, then returns.
            Animation anim = new ScaleAnimation(1f, 0.75f, 1f, 0.75f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(5);
            anim.setDuration(800);

            float toX = -Math.round(handSize * 0.55f);
            float toY = -Math.round(handSize * 0.55f);

            Animation anim2 = new TranslateAnimation(0, toX, 0, toY);
            anim2.setRepeatMode(Animation.REVERSE);
            anim2.setRepeatCount(5);
            anim2.setDuration(800);
            anim2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Starting at 1 means the first repeat reaches 2. Repeats 1, 3 and 5 therefore
                    // fade the dots in and reset the count to 0, while repeats 2 and 4 only bring
                    // it back to 1.
                    repeatCount = 1;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // With keepPlaying the shake restarts indefinitely; otherwise the hand fades
                    // out and the view resets.
                    if (keepPlaying)
                        playShakeAnimation(true);
                    else hideOrReset(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    repeatCount++;
                    if (repeatCount >= 2) {
                        repeatCount = 0;
                        fadeInDots();
                    }
                }
            });

            AnimationSet set = new AnimationSet(true);
            set.addAnimation(anim);
            set.addAnimation(anim2);
            set.setInterpolator(new AccelerateInterpolator());
            handImage.startAnimation(set);
        }

    }

    public void showRotated(boolean isShowSlide, float xPosition, float rawY, int height, boolean repeat) {
        if (getContext() instanceof Activity) {

            final View parentView = ((Activity) getContext()).findViewById(android.R.id.content);
            if (parentView == null)
                return;

            if (parentView.findViewWithTag("popup_menu_games") != null)
                return;

            initViews(getContext());
            float yPosition = rawY - Math.round(handSize / 2.f);
            float startX = xPosition - Math.round(handSize / 2.f);
            // Space left below the touch point. If the view's height does not fit there, the view
            // turns -90 degrees and moves up. For example, with height 1900, rawY 1800,
            // totalHeight 210, totalWidth 190 and handSize 100, it rotates and y becomes 1800 -
            // 190 + 50 = 1660 instead of 1750.
            final float distance = height - rawY;
            if (distance <= totalHeight) {
                setRotation(-90);
                yPosition = rawY - Math.round(totalWidth) + handSize / 2.f;
            }

            animate().x(startX).y(yPosition).setDuration(0).start();

            if (isShowSlide) {
                Animation fadeInAnim = new AlphaAnimation(0, 1);
                fadeInAnim.setDuration(500);
                fadeInAnim.setFillAfter(true);
                startAnimation(fadeInAnim);
            } else setVisibility(VISIBLE);

            new StringBuilder().append(height).append(" ").append(xPosition).append(" ").append(rawY).append(" ").append(yPosition)
                    .append(" ").append(repeat).append(" ").append(isShowSlide).append(" ").append(handImage == null ? false : true);
            // repeat decides whether the shake loops or ends with the fade-out and reset.
            playShakeAnimation(repeat);
        }
    }

}
