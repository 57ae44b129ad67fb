/*
 * Shows a list of WordItem entries as plain text rows, one per entry, each coloured by whether the
 * entry was marked correct. getView reuses a recycled TextView when the list offers one and fills
 * it from getItem. Rows change only when the caller edits the shared list and asks the adapter to
 * redraw.
 */
package app.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.WordItem;

/**
 * The words the learner said on a rules page (LearnWordsRulesFragment's list), one row each: the
 * recognised text, green when it matched the expected word, red when not. The adapter keeps the
 * caller's list, so adds show after notifyDataSetChanged.
 */
public class WordsAdapter extends BaseAdapter {

    public static final int COLOR_RIGHT = 0xFF43A047;
    public static final int COLOR_WRONG = 0xFFE53935;

    public final Context context;
    /**
     * Raw list of WordItem entries; getItem casts each one, so anything else put in it fails when
     * its row is drawn.
     */
    public final ArrayList words;

    public WordsAdapter(Context context, ArrayList words) {
        this.context = context;
        this.words = words != null ? words : new ArrayList();
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public WordItem getItem(int position) {
        return (WordItem) words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Padding and text size are set once, when the row is first built; a recycled row keeps
        // the values it already has.
        if (convertView == null) {
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
            row.setPadding(pad, pad, pad, pad);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        WordItem item = getItem(position);
        row.setText(item.getWord());
        row.setTextColor(item.isCorrect() ? COLOR_RIGHT : COLOR_WRONG);
        row.setTag("spoken_word_" + position);
        return row;
    }
}
