package app.alphabet;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.DimenRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import java.util.ArrayList;

/**
 * Adapter for square letter tiles.
 * <p>
 * Shows each letter in lowercase or uppercase and reports presses to a listener.
 */

public class LetterAdapter extends RecyclerView.Adapter<LetterAdapter.LetterViewHolder> {

    /**
     * Shared by every holder; the layout is inflated without attaching to the parent so the holder
     * can size it before it is added.
     */
    private final LayoutInflater mInflater;
    private final ArrayList<Character> mLetters;
    private final int tileSize;
    private final int padding;
    private boolean uppercase;

    // Touch callback used to notify the listener when a tile is pressed or released.
    // `type` mirrors MotionEvent action values:
    // - 0 = MotionEvent.ACTION_DOWN
    // - 1 = MotionEvent.ACTION_UP
    public interface OnPressListener {
        void onPressChanged(View v, int type, int position);
    }

    /**
     * Loaded once per adapter and applied to every tile in the holder constructor, so tiles do not
     * each read the font asset.
     */
    private final Typeface typeface;

    private OnPressListener listener;

    // Creates the adapter for the given letters; tileSize is the tile edge in pixels.
    public LetterAdapter(Context context, ArrayList<Character> data, int tileSize, boolean uppercase) {
        this.mInflater = LayoutInflater.from(context);
        this.mLetters = data;
        this.tileSize = tileSize;
        this.uppercase = uppercase;
        // Half of this padding is taken off the inner button's size, so the button sits inside the
        // square tile.
        this.padding = context.getResources().getDimensionPixelSize(DimenRes.tile_padding);
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoMono-Regular.ttf");
    }

    @NonNull
    @Override
    // Inflates a square tile view sized to tileSize
    public LetterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(ResourceIds3.item_letter, parent, false);
        // The tile's layout params are overwritten with tileSize. For tileSize 120 and padding 20,
        // the outer tile is 120x120 and the button is 110x110.
        view.getLayoutParams().width = tileSize;
        view.getLayoutParams().height = tileSize;
        LinearLayout btn = view.findViewById(ResourceIds2.letter_button);
        btn.getLayoutParams().width = tileSize - padding / 2;
        btn.getLayoutParams().height = tileSize - padding / 2;
        return new LetterViewHolder(view);
    }

    public void setListener(OnPressListener l) {
        listener = l;
    }

    // Total number of letters
    @Override
    public int getItemCount() {
        return this.mLetters.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so the RecyclerView never hands a holder built for
        // one position to another position.
        return position;
    }

    @Override
    public void onBindViewHolder(LetterViewHolder holder, int position) {
        bindLetter(holder, position);
    }

    /**
     * The position passed in chooses the letter. Only the case flag is applied to it; uppercase
     * turns 'a' into "A", and otherwise the stored character is shown as it is.
     */
    public void bindLetter(LetterViewHolder holder, int position) {

        // The built string is never used. It does read the letter at position, so that lookup has
        // to stay in range of mLetters.
        new StringBuilder().append(mLetters.get(position).toString()).append(" ").append(uppercase).append(" ").append(tileSize);

        holder.letterView.setText(uppercase ? String.valueOf(mLetters.get(position)).toUpperCase() : String.valueOf(mLetters.get(position)));

    }

    /**
     * Inner class, so it can reach the adapter's typeface and listener; the listener is read at
     * touch time, so calling setListener later still reaches holders that already exist.
     */
    public class LetterViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, View.OnClickListener {

        final TextView letterView;

        // Initialize TextView and attach touch handling to a letter tile
        public LetterViewHolder(View itemView) {
            super(itemView);
            letterView = itemView.findViewById(ResourceIds2.letter_text);
            LinearLayout buttonView = itemView.findViewById(ResourceIds2.letter_button);
            buttonView.setOnTouchListener(this);
            buttonView.setOnClickListener(this);
            letterView.setTypeface(typeface);
        }

        @Override
        public void onClick(View v) {

        }

        /**
         * ACTION_DOWN reports type 0 and dims the tile. ACTION_UP restores the alpha and reports
         * type 1. ACTION_CANCEL only restores the alpha and reports nothing.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction();

            new StringBuilder().append("adater: ").append(action).append(" ").append(getBindingAdapterPosition());

            // Notify the listener on press
            if (action == MotionEvent.ACTION_DOWN && listener != null) {
                listener.onPressChanged(v, 0, getBindingAdapterPosition());
            }
            // Change alpha value for visual feedback
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                // Stays dimmed while the finger moves; any other action brings it back to full
                // opacity.
                v.setAlpha((float) 0.666);
            } else {
                v.setAlpha((float) 1.0);
                // Notify the listener when the user releases the tile.
                if (action == MotionEvent.ACTION_UP && listener != null) {
                    listener.onPressChanged(v, 1, getBindingAdapterPosition());
                }
            }


            // Returning false leaves the event unconsumed, so the click listener on the same view
            // still receives the tap.
            return false;
        }
    }

}
