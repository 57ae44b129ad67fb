/*
 * Adds two things to a text view: HTML text through HtmlCompat, and a text size that can be
 * changed and later reset. The constructor records the inflated size and paint flags, and
 * resetState writes them back; setNewTextSize is the change resetState undoes.
 */
package com.norvotix.widgets.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.HtmlCompat;

/**
 * The app's text view. Besides plain text it shows HTML-formatted strings (the colour and bold
 * markup of the string resources) and can be given a new text size, which resetState undoes.
 */
public class TextViewCustom extends AppCompatTextView {

    // Text size in pixels and paint flags as inflated, restored by resetState.
    public final float initialTextSize;
    public final int initialPaintFlags;

    public TextViewCustom(Context context) {
        this(context, null);
    }

    public TextViewCustom(Context context, AttributeSet attrs) {
        // Passes the default text view style, so the view is styled like a plain TextView when
        // inflated.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextViewCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getTextSize reports pixels, which is why resetState restores the size with the PX unit.
        initialTextSize = getTextSize();
        initialPaintFlags = getPaintFlags();
    }

    /**
     * Shows an HTML string; a null string clears the text.
     */
    public void setTextHtml(String html) {
        // Legacy mode separates block elements with blank lines.
        setText(html == null ? "" : HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    /**
     * Sets the text size in sp.
     */
    public void setNewTextSize(int sizeSp) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    /**
     * Returns the view to its inflated text size and paint flags, so a reused label shows nothing
     * of an earlier one.
     */
    public void resetState() {
        // Restoring in pixels gives back exactly the inflated size. Example: 14 sp at scaled
        // density 3 is recorded as 42 and restored as 42 px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, initialTextSize);
        // Restoring the flags also drops flags set after inflation, such as strike-through.
        setPaintFlags(initialPaintFlags);
    }
}
