// Stand-in for WheelPicker (cn.aigestudio.wheelpicker, not served; named in layouts): a vertical
// wheel of items (their toString) with the selected one in the middle. Dragging turns the wheel;
// on release it settles on the nearest item and tells the OnItemSelectedListener, as the library
// does when a scroll ends (setSelectedItemPosition only moves the wheel). Curtain draws a band
// behind the selected row, atmospheric fades rows by distance, curved shrinks them.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint curtainPaint = new Paint();
    private List<?> data = new ArrayList<>();
    private int visibleItemCount = 7;
    private int selectedPosition;
    private float dragOffset;
    private float lastY;
    private boolean curtain;
    private boolean atmospheric;
    private boolean curved;
    private OnItemSelectedListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#888888"));
        textPaint.setTextSize(24 * context.getResources().getDisplayMetrics().scaledDensity);
        curtainPaint.setColor(Color.parseColor("#88FFFFFF"));
    }

    public List getData() {
        return data;
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList<>() : data;
        selectedPosition = Math.max(0, Math.min(selectedPosition, this.data.size() - 1));
        requestLayout();
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selectedPosition;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    public void setSelectedItemPosition(int position) {
        selectedPosition = Math.max(0, Math.min(position, data.size() - 1));
        dragOffset = 0;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = count;
        requestLayout();
    }

    public void setCurtain(boolean curtain) {
        this.curtain = curtain;
        invalidate();
    }

    public void setCurtainColor(int color) {
        curtainPaint.setColor(color);
        invalidate();
    }

    public void setAtmospheric(boolean atmospheric) {
        this.atmospheric = atmospheric;
        invalidate();
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    public void setItemTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setItemTextSize(int size) {
        textPaint.setTextSize(size);
        requestLayout();
    }

    private int itemHeight() {
        return Math.round(textPaint.getTextSize() * 1.6f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (Object item : data) {
            widest = Math.max(widest, textPaint.measureText(String.valueOf(item)));
        }
        int width = Math.round(widest) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight() * visibleItemCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = itemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getWidth() / 2f;
        if (curtain) {
            canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, curtainPaint);
        }
        int half = visibleItemCount / 2 + 1;
        int baseAlpha = textPaint.getAlpha();
        float baseSize = textPaint.getTextSize();
        for (int offset = -half; offset <= half; offset++) {
            int position = selectedPosition + offset;
            if (position < 0 || position >= data.size()) {
                continue;
            }
            float distance = offset + dragOffset / itemHeight;
            float y = centerY + distance * itemHeight;
            float fraction = Math.min(1f, Math.abs(distance) / half);
            if (atmospheric) {
                textPaint.setAlpha(Math.round(baseAlpha * (1f - 0.8f * fraction)));
            }
            if (curved) {
                // Curved only shrinks the text, by cos(fraction × 60°), down to half size at the
                // outermost rows. The library instead tilts each row with a 3D camera rotation.
                textPaint.setTextSize(baseSize * (float) Math.cos(fraction * Math.PI / 3));
            }
            canvas.drawText(String.valueOf(data.get(position)), centerX, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            textPaint.setAlpha(baseAlpha);
            textPaint.setTextSize(baseSize);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release snaps at once, with no fling or settle animation, unlike the library,
                // which keeps scrolling with the finger's velocity and then eases onto an item.
                // For example, a dragOffset of +95 with an item height of 60 rounds to 2 steps, so
                // the selection moves two items toward the start.
                int steps = Math.round(dragOffset / itemHeight());
                setSelectedItemPosition(selectedPosition - steps);
                if (listener != null) {
                    listener.onItemSelected(this, data.get(selectedPosition), selectedPosition);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
