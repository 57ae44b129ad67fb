/*
 * Shows a course picture that is stored as a zip of image frames, either as a still bitmap or as a
 * looping AnimationDrawable. Every bind variant goes through showPicture, which stops and forgets
 * the previous animation and any queued start, reads the frames with loadFrames and picks what to
 * display. startAnimationAfter then posts the start on a main-thread handler. The fields
 * animationDrawable, pendingStart and lastCourseId carry state between these calls. The
 * full-screen overlay lives in the activity's content view, and the view removes it, along with
 * any queued start, when it is detached.
 */
package com.norvotix.widgets.linearLayout.imageView;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.norvotix.utils.AppUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picture of a word or phrase in the games. A picture is the image zip of the course
 * (files/ImagesDirectory/&lt;content folder&gt;&lt;imageId&gt;.zip, as AuthActivity checks for
 * them): one image is shown as it is, several are the frames of an animation (FRAME_DURATION
 * each, in name order). An image id of -1 or 0 shows nothing.
 *
 * When enabled, a tap opens the picture full screen over the activity; a tap on it, or
 * closeFullScreen()/collapse() (the games call these on Back), closes it again.
 *
 * setImageState marks an answer: state 3 (right) draws a green frame, state 4 (wrong) a red frame
 * over the dimmed picture, any other state the picture alone.
 */
public class ImageViewer extends AppCompatImageView {

    /**
     * Milliseconds per frame, as AnimationDrawable.addFrame takes them.
     */
    public static final int FRAME_DURATION = 100;
    public static final int STATE_CORRECT = 3;
    public static final int STATE_WRONG = 4;

    /**
     * Every bind variant sets it, so whether a tap opens full screen follows the last bind call.
     */
    public boolean enabled = true;
    public AnimationDrawable animationDrawable;
    /**
     * Course of the last showPicture call. setImageState takes no course, so it reuses this one.
     */
    public int lastCourseId;
    public int stateGroup;
    public int state;
    /**
     * Multiplier from 0 to 1 on the frame's alpha; the fade in setImageState drives it.
     */
    public float stateAlpha = 1f;
    /**
     * Non-null exactly while an overlay has been opened and not yet closed; isFullScreen relies on
     * this.
     */
    public FrameLayout fullScreenView;
    /**
     * Bound to the main looper, so a delayed start always runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The single queued start, kept so that a new picture or a detach can remove it before it
     * runs.
     */
    public Runnable pendingStart;
    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageViewer(Context context) {
        this(context, null);
    }

    public ImageViewer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        framePaint.setStyle(Paint.Style.STROKE);
        // Converts 4 dp to pixels; at density 2 the stroke is 8 px wide.
        framePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        setOnClickListener(v -> {
            if (this.enabled) openFullScreen();
        });
    }

    /**
     * Shows the picture; an animated one starts after delayMs.
     */
    public void loadImage(boolean enabled, int courseId, int levelId, int imageId, long delayMs) {
        this.enabled = enabled;
        // Passing false lets a multi-frame picture become an animation. For a single frame
        // animationDrawable stays null, and the start that follows does nothing.
        showPicture(courseId, imageId, false);
        startAnimationAfter(delayMs);
    }

    public void bindImageDelayed(boolean enabled, int courseId, int levelId, int imageId, long delayMs) {
        loadImage(enabled, courseId, levelId, imageId, delayMs);
    }

    public void showImage(boolean enabled, int courseId, int levelId, int imageId, long delayMs) {
        loadImage(enabled, courseId, levelId, imageId, delayMs);
    }

    public void bind(boolean enabled, int courseId, int levelId, int imageId) {
        loadImage(enabled, courseId, levelId, imageId, 0);
    }

    /**
     * Shows the picture. With waitForStart an animated picture stays on its first frame until
     * getAnimationDrawable().start(); otherwise it starts at once.
     */
    public void bindImage(boolean enabled, int courseId, int levelId, int imageId, boolean waitForStart) {
        this.enabled = enabled;
        showPicture(courseId, imageId, false);
        if (!waitForStart) startAnimationAfter(0);
    }

    /**
     * Shows only the first frame of the picture.
     */
    public void bindStaticImage(boolean enabled, int courseId, int levelId, int imageId) {
        this.enabled = enabled;
        showPicture(courseId, imageId, true);
    }

    /**
     * Marks the picture with an answer state. An imageId other than -1 also shows that picture
     * (its first frame) of the last course shown. With animate the mark fades in.
     */
    public void setImageState(int stateGroup, int state, int imageId, boolean animate) {
        this.stateGroup = stateGroup;
        this.state = state;
        // firstFrameOnly is true, so showing the marked picture also stops any animation and
        // cancels its queued start.
        if (imageId != -1) showPicture(lastCourseId, imageId, true);
        // A wrong answer dims the picture to 128 of 255. Every other state restores 255, so a
        // reused view is not left dim.
        setImageAlpha(state == STATE_WRONG ? 128 : 255);
        if (animate) {
            ValueAnimator fade = ValueAnimator.ofFloat(0f, 1f);
            fade.setDuration(250);
            fade.addUpdateListener(animation -> {
                stateAlpha = (float) animation.getAnimatedValue();
                invalidate();
            });
            // Starts at 0 before the animator runs, so the frame is not drawn at full strength
            // before the first update.
            stateAlpha = 0f;
            fade.start();
        } else {
            stateAlpha = 1f;
            invalidate();
        }
    }

    public int getImageState() {
        return state;
    }

    public AnimationDrawable getAnimationDrawable() {
        return animationDrawable;
    }

    /**
     * The picture is square: without a fixed height it takes its width as height (capped by the
     * room given), so a picture that is still missing keeps its place and can be tapped.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mode = View.MeasureSpec.getMode(heightMeasureSpec);
        // Only makes the view taller, and only when its height is not fixed. Example: width 300
        // with an AT_MOST height of 250 and a missing picture measured 0 high gives min(300, 250)
        // = 250.
        if (mode != View.MeasureSpec.EXACTLY && getMeasuredHeight() < getMeasuredWidth()) {
            int size = getMeasuredWidth();
            if (mode == View.MeasureSpec.AT_MOST) size = Math.min(size, View.MeasureSpec.getSize(heightMeasureSpec));
            setMeasuredDimension(getMeasuredWidth(), size);
        }
    }

    /**
     * Size of the (square) picture on screen.
     */
    public int getImageSize() {
        // Width only; it is 0 until the view has been laid out.
        return getWidth();
    }

    public final void showPicture(int courseId, int imageId, boolean firstFrameOnly) {
        lastCourseId = courseId;
        // The queued start is cancelled first, so a start scheduled for the old animation can
        // never fire after the picture has changed.
        cancelPendingStart();
        if (animationDrawable != null) animationDrawable.stop();
        animationDrawable = null;

        // Ids of 0 or below skip the disk entirely and fall into the empty case, which clears the
        // image.
        List<Bitmap> frames = imageId > 0 ? loadFrames(getContext(), courseId, imageId) : new ArrayList<>();
        if (frames.isEmpty()) {
            setImageDrawable(null);
        } else if (frames.size() == 1 || firstFrameOnly) {
            // A single frame, or firstFrameOnly, shows the first frame in name order; the other
            // bitmaps are not used.
            setImageBitmap(frames.get(0));
        } else {
            AnimationDrawable animation = new AnimationDrawable();
            for (Bitmap frame : frames) animation.addFrame(new BitmapDrawable(getResources(), frame), FRAME_DURATION);
            // Not one-shot, so the animation loops until it is stopped.
            animation.setOneShot(false);
            animationDrawable = animation;
            setImageDrawable(animation);
        }
    }

    public final void startAnimationAfter(long delayMs) {
        if (animationDrawable == null) return;
        // Captured in a local, so the runnable starts the animation it was scheduled for even if
        // the field changes later.
        final AnimationDrawable animation = animationDrawable;
        pendingStart = () -> {
            // The runnable clears its own reference first, so cancelPendingStart finds nothing to
            // remove once it has run.
            pendingStart = null;
            animation.start();
        };
        // A negative delay is treated as 0.
        handler.postDelayed(pendingStart, Math.max(0, delayMs));
    }

    public final void cancelPendingStart() {
        if (pendingStart != null) {
            handler.removeCallbacks(pendingStart);
            pendingStart = null;
        }
    }

    /**
     * Frames of the picture imageId of a course, in name order; empty when the zip is missing or
     * can't be read.
     */
    public static List<Bitmap> loadFrames(Context context, int courseId, int imageId) {
        List<Bitmap> frames = new ArrayList<>();
        // No separator is added between the content folder and the id; the zip name is the id
        // followed by ".zip".
        File zip = new File(context.getFilesDir().getAbsolutePath() + "/ImagesDirectory/" + AppUtils.getContentFolder(courseId) + imageId + ".zip");
        if (!zip.exists()) return frames;
        try (ZipFile zipFile = new ZipFile(zip)) {
            List<FileHeader> headers = new ArrayList<>(zipFile.getFileHeaders());
            // Plain String order, so "10.png" sorts before "2.png"; frame names need equal length
            // to play in the intended order.
            Collections.sort(headers, (a, b) -> a.getFileName().compareTo(b.getFileName()));
            for (FileHeader header : headers) {
                if (header.isDirectory()) continue;
                try (InputStream in = zipFile.getInputStream(header)) {
                    Bitmap frame = BitmapFactory.decodeStream(in);
                    // Entries that BitmapFactory cannot decode are skipped rather than failing the
                    // whole load.
                    if (frame != null) frames.add(frame);
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            // Any failure, including running out of memory partway through, yields an empty list,
            // so the caller shows nothing rather than part of an animation.
            frames.clear();
        }
        return frames;
    }

    public boolean isFullScreen() {
        return fullScreenView != null;
    }

    public boolean isExpanded() {
        return isFullScreen();
    }

    public void openFullScreen() {
        // Does nothing when the overlay is already open or nothing is shown.
        if (fullScreenView != null || getDrawable() == null) return;
        Activity activity = findActivity(getContext());
        if (activity == null) return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) return;

        // For an animation, only the frame currently on screen is taken, so the full-screen
        // picture is still.
        Drawable picture = getDrawable() instanceof AnimationDrawable ? getDrawable().getCurrent() : getDrawable();
        ImageView image = new ImageView(getContext());
        image.setScaleType(ScaleType.FIT_CENTER);
        // Uses a new drawable from the constant state when there is one; otherwise the same
        // drawable object is set on the second view.
        image.setImageDrawable(picture.getConstantState() != null ? picture.getConstantState().newDrawable(getResources()) : picture);

        fullScreenView = new FrameLayout(getContext());
        fullScreenView.setBackgroundColor(0xE6000000);
        // Clickable, so taps land on the overlay and not on the views beneath it.
        fullScreenView.setClickable(true);
        fullScreenView.setOnClickListener(v -> closeFullScreen());
        fullScreenView.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts transparent and fades in over 200 ms once it has been added.
        fullScreenView.setAlpha(0f);
        content.addView(fullScreenView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullScreenView.animate().alpha(1f).setDuration(200).start();
    }

    public void closeFullScreen() {
        if (fullScreenView == null) return;
        View view = fullScreenView;
        // The field is cleared before the view is removed, so isFullScreen is false at once and a
        // repeated close returns early; closing has no fade.
        fullScreenView = null;
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    public void collapse() {
        closeFullScreen();
    }

    public static Activity findActivity(Context context) {
        // Unwraps context wrappers until an Activity is found. It returns null when the chain ends
        // at a context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, a queued start could still fire and the overlay would stay on the activity
        // after the view is gone.
        cancelPendingStart();
        closeFullScreen();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == STATE_CORRECT || state == STATE_WRONG) {
            // One Paint serves both states, so the colour is set on every draw. The alpha is
            // applied afterwards because setColor also replaces the alpha.
            framePaint.setColor(state == STATE_CORRECT ? 0xFF4CAF50 : 0xFFF44336);
            // Example: a stateAlpha of 0.5 gives round(127.5) = 128.
            framePaint.setAlpha(Math.round(255 * stateAlpha));
            // A stroke is centred on its path, so insetting by half its width keeps it inside the
            // view; an 8 px stroke is inset 4 px.
            float inset = framePaint.getStrokeWidth() / 2f;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, framePaint);
        }
    }
}
