/*
 * Builds the list of supported locales once, in ascending code order as SparseArray keeps its
 * keys, and keeps a current position into that list that is also the saved native language. The
 * constructor starts at the saved code, or the first row when that code is not listed, and saves
 * that row at once when no native language existed. Choices come from select, called by a tap or
 * by the scroll listener attached in onAttachedToRecyclerView. select saves the code only when the
 * position actually changes, then rebinds the two rows affected. Rows are TextViews built in code,
 * with the current one larger and bold.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

import app.integrity.LocaleTable;

/**
 * The native-language picker of NativeLanguageFragment: one row per supported locale of
 * LocaleTable, each named in its own language. The chosen row is the current position; choosing
 * (a tap, or the row left in the middle when the user's scroll comes to rest) saves it as the
 * native language. The fragment hears through ScrollListener when a user scroll starts (it rebuilds
 * its step) and when the list is at rest (it centres the current row).
 */
public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.LanguageHolder> {

    public interface ScrollListener {
        void onScrollStarted();

        void onScrollStopped();
    }

    public final Context context;
    public final ScrollListener scrollListener;
    /**
     * codes hold the LocaleTable keys, and names hold the matching display names at the same
     * index.
     */
    public final ArrayList<Integer> codes = new ArrayList<>();
    public final ArrayList<String> names = new ArrayList<>();
    /**
     * A valid index whenever codes is non-empty, and 0 when it is empty.
     */
    public int currentPosition;
    /** True between a drag and the scroll coming to rest; the centring scroll is not a choice. */
    public boolean userScrolling;

    /**
     * @param nativeUnset no native language saved yet: the preselected one (the device language)
     *                    is saved, so the step can go on without a choice
     */
    public HorizontalAdapter(Context context, ScrollListener scrollListener, boolean nativeUnset) {
        this.context = context;
        this.scrollListener = scrollListener;

        SparseArray<LocaleTable.LocaleEntry> locales = AppUtils.getLocaleTable().localeMap;
        for (int i = 0; i < locales.size(); i++) {
            LocaleTable.LocaleEntry entry = locales.valueAt(i);
            if (entry.getSupported()) {
                Locale locale = Locale.forLanguageTag(entry.getTag());
                // Each locale is named in its own language, so French shows "français". The first
                // letter is upper-cased, giving "Français", and an empty name falls back to the
                // tag.
                String name = locale.getDisplayName(locale);
                codes.add(locales.keyAt(i));
                names.add(name.isEmpty() ? entry.getTag() : Character.toUpperCase(name.charAt(0)) + name.substring(1));
            }
        }

        int nativeCode = AppPreferences.getNativeLanguageCode(context, false);
        // indexOf gives -1 when the saved code is not supported, and max turns that into 0, the
        // first row.
        currentPosition = Math.max(0, codes.indexOf(nativeCode));
        if (nativeUnset && !codes.isEmpty()) {
            // The saved code is written with setNativeLanguageCode here, while select uses
            // setNativeLanguageCodeSynced.
            AppPreferences.setNativeLanguageCode(context, codes.get(currentPosition));
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getCurrentCode() {
        // Returns -1 when there are no rows, since currentPosition 0 would then index nothing.
        return codes.isEmpty() ? -1 : codes.get(currentPosition);
    }

    /** Makes the row at position the native language and saves it (uploaded with the profile). */
    public void select(int position) {
        // Positions outside the list are ignored, so a bad middle index from the scroll listener
        // changes nothing.
        if (position < 0 || position >= codes.size()) {
            return;
        }
        int previous = currentPosition;
        currentPosition = position;
        // Choosing the current row again saves and rebinds nothing; otherwise only the old and the
        // new rows are rebound.
        if (previous != position) {
            AppPreferences.setNativeLanguageCodeSynced(context, codes.get(position));
            notifyItemChanged(previous);
            notifyItemChanged(position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                // Only a drag sets userScrolling. A programmatic scroll such as the centring one
                // settles to idle without dragging, so it never leads to select.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                    if (scrollListener != null) scrollListener.onScrollStarted();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE && userScrolling) {
                    userScrolling = false;
                    if (view.getLayoutManager() instanceof LinearLayoutManager) {
                        LinearLayoutManager lm = (LinearLayoutManager) view.getLayoutManager();
                        int first = lm.findFirstVisibleItemPosition();
                        int last = lm.findLastVisibleItemPosition();
                        if (first != RecyclerView.NO_POSITION && last != RecyclerView.NO_POSITION) {
                            // The middle of the visible range is chosen: rows 3 to 7 give
                            // select(5), and with an even count such as 3 to 6 integer division
                            // picks 4.
                            select((first + last) / 2);
                        }
                    }
                    // This is called after select, so the listener already sees the new current
                    // position.
                    if (scrollListener != null) scrollListener.onScrollStopped();
                }
            }
        });
    }

    @NonNull
    @Override
    public LanguageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER);
        // 12 dp converted to pixels, so 24 px at density 2.0.
        int padding = (int) (12 * parent.getContext().getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        return new LanguageHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageHolder holder, int position) {
        boolean current = position == currentPosition;
        holder.name.setText(names.get(position));
        // The current row is drawn at 24 sp and the others at 18 sp, bold and faded to match.
        holder.name.setTextSize(current ? 24 : 18);
        holder.name.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        holder.name.setAlpha(current ? 1f : 0.5f);
        holder.name.setOnClickListener(v -> {
            // The position is read at click time; a click during a layout change (NO_POSITION) is
            // ignored.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                select(pos);
                if (scrollListener != null) {
                    // The language changed: the step is rebuilt in it, and the row centred.
                    scrollListener.onScrollStarted();
                    scrollListener.onScrollStopped();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return codes.size();
    }

    public static class LanguageHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public LanguageHolder(TextView name) {
            super(name);
            this.name = name;
        }
    }
}
