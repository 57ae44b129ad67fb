package app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.rules.ExceptionItem;

import java.util.ArrayList;

/**
 * The exception words of a rule (ExceptionsLearnFragment): one row per word with its
 * transcription. A tap reports the row to the OnItemClickListener; the row whose sound plays is
 * highlighted (setHighlightedPosition, -1 for none).
 */
public class ExceptionsAdapter extends RecyclerView.Adapter<ExceptionsAdapter.ViewHolder> {

    public static final int COLOR_HIGHLIGHT = 0xFFFFF59D;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public final Context context;
    public final ArrayList items;
    public OnItemClickListener listener;
    public int highlightedPosition = -1;

    public ExceptionsAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items != null ? items : new ArrayList();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setHighlightedPosition(int position) {
        int old = highlightedPosition;
        highlightedPosition = position;
        if (old >= 0 && old < getItemCount()) notifyItemChanged(old);
        if (position >= 0 && position < getItemCount()) notifyItemChanged(position);
    }

    public int getHighlightedPosition() {
        return highlightedPosition;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView word = new TextView(context);
        word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        word.setTextColor(0xFF212121);
        TextView phonetic = new TextView(context);
        phonetic.setTextColor(0xFF757575);
        row.addView(word);
        row.addView(phonetic);
        return new ViewHolder(row, word, phonetic);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ExceptionItem item = (ExceptionItem) items.get(position);
        holder.word.setText(item.getWord());
        String phonetic = item.getPhonetic();
        holder.phonetic.setText(phonetic != null && !phonetic.isEmpty() ? "/" + phonetic + "/" : "");
        holder.itemView.setBackgroundColor(position == highlightedPosition ? COLOR_HIGHLIGHT : 0);
        holder.itemView.setTag("exception_" + position);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) listener.onItemClick(v, pos);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView word;
        public final TextView phonetic;

        public ViewHolder(View itemView, TextView word, TextView phonetic) {
            super(itemView);
            this.word = word;
            this.phonetic = phonetic;
        }
    }
}
