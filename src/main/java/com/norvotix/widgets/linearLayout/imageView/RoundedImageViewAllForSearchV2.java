/*
 * Shows a search-result thumbnail clipped to a rounded rectangle. setImage takes the first frame
 * of the picture from the course set by setAppID, reading it with ImageViewer.loadFrames. onDraw
 * clips the canvas before the normal drawing, so any drawable set on the view is rounded.
 */
package com.norvotix.widgets.linearLayout.imageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.List;

/**
 * Thumbnail of a search result, drawn with rounded corners (a quarter of its shorter side).
 * setAppID names the course (2 words, 3 phrases) whose pictures setImage shows; setImage(0)
 * clears the picture. Other images can still be set with setImageResource.
 */
public class RoundedImageViewAllForSearchV2 extends AppCompatImageView {

    public int appId;
    public int imageId;
    public final Path clip = new Path();
    public final RectF bounds = new RectF();

    public RoundedImageViewAllForSearchV2(Context context) {
        super(context);
    }

    public RoundedImageViewAllForSearchV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageViewAllForSearchV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only stored; the course takes effect at the next setImage call, so it must be set before
     * that call.
     */
    public void setAppID(int appId) {
        this.appId = appId;
    }

    public int getAppID() {
        return appId;
    }

    /**
     * Shows the first frame of the course picture imageId; 0 shows none.
     */
    public void setImage(int imageId) {
        this.imageId = imageId;
        // Negative ids are cleared here too, without touching the disk.
        if (imageId <= 0) {
            setImageDrawable(null);
            return;
        }
        // Every frame is decoded but only the first is shown; a missing or unreadable zip clears
        // the image.
        List<Bitmap> frames = ImageViewer.loadFrames(getContext(), appId, imageId);
        if (frames.isEmpty()) setImageDrawable(null);
        else setImageBitmap(frames.get(0));
    }

    public int getImage() {
        return imageId;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 200 x 120 view gets a 30 px corner radius.
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // The canvas is saved before clipping and restored to that count afterwards, so the clip
        // does not leak into the drawing of later views.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
