/*
 * Lists saved FavoriteData entries, each with a title and a summary line built from two repository
 * counts, and reports row taps to an optional listener. The constructor makes a FavoriteRepository
 * for the context's language; bindItem uses it for the per-row counts. addEntry saves through a
 * separate repository instance, then rebuilds items and notifies RecyclerView. The mode given at
 * construction goes to every save and load. The click listener lives in a holder created on first
 * use and read at tap time.
 */
package app.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.integrity.AlphaTouchListener;
import model.FavoriteData;
import app.favorites.FavoriteRepository;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIds4;

import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

public class SummaryListAdapter extends RecyclerView.Adapter {

    public final int mode;
    public final ArrayList items;
    public final LayoutInflater inflater;
    public final FavoriteRepository repository;
    /**
     * Kept so buildSummary can read string resources and addEntry can build its own repository.
     */
    public final Context context;
    public ClickListenerHolder clickHolder;

    public SummaryListAdapter(Context context, int mode, java.util.List list) {
        this.context = context;
        this.mode = mode;
        // An ArrayList argument is used as it is, so the caller and the adapter share edits; any
        // other List is copied.
        this.items = list instanceof ArrayList ? (ArrayList) list : new ArrayList(list);
        this.repository = new FavoriteRepository(context, AppUtils.getLanguageId(context));
        this.inflater = LayoutInflater.from(context);
    }

    public static class ClickListenerHolder {
        public OnItemClickListener listener;
    }

    public interface OnItemClickListener {
        void onItemClick(FavoriteData item, int position);
    }

    public void setListener(OnItemClickListener listener) {
        ensureClickHolder().listener = listener;
    }

    public void addEntry(String title, String key) {
        FavoriteRepository repository = new FavoriteRepository(context, AppUtils.getLanguageId(context));

        // On an empty list, the entry returned by save is appended without a reload, and only
        // position 0 is announced.
        if (items.isEmpty()) {
            items.add(repository.save(title, mode, key));
            notifyItemInserted(0);
            return;
        }

        // Reload the full list; the last row is reported as newly inserted
        repository.save(title, mode, key);
        items.clear();
        // Replaces every prior row with whatever load returns for this title and mode.
        items.addAll(repository.load(title, mode));
        // For example, with 3 reloaded items, rows 0 and 1 get notifyItemChanged and row 2 gets
        // notifyItemInserted.
        for (int i = 0; i < items.size(); i++) {
            if (i < items.size() - 1) {
                notifyItemChanged(i);
            } else {
                notifyItemInserted(i);
            }
        }
    }

    /**
     * Uses the singular format when a count is exactly 1 and the other format otherwise. Total 1
     * and remaining 0 give only the u4 text. Total 5 and remaining 2 give the t4 text, a comma,
     * then the q5 text. Total 0 gives just the remaining text, even when remaining is 0.
     */
    public final String buildSummary(int total, int remaining) {

        Resources res = context.getResources();

        String cardsPart = total == 1
                ? res.getString(ResourceIds4.u4, String.valueOf(total))
                : res.getString(ResourceIds4.t4, String.valueOf(total));

        String remainingPart = remaining == 1
                ? res.getString(ResourceIds4.r5, String.valueOf(remaining))
                : res.getString(ResourceIds4.q5, String.valueOf(remaining));

        if (total > 0) {
            return cardsPart + (remaining > 0 ? ", " + remainingPart : "");
        } else {
            return remainingPart;
        }
    }

    /**
     * Creates the holder on first call, so clickHolder stays null until setListener runs; the tap
     * filter checks for that.
     */
    public final ClickListenerHolder ensureClickHolder() {
        if (clickHolder != null) {
            return clickHolder;
        }
        clickHolder = new ClickListenerHolder();
        return clickHolder;
    }

    public static class SummaryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView detailView;

        public SummaryViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(ResourceIds2.resZ4);
            this.detailView = view.findViewById(ResourceIds2.resAm);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View types come from each FavoriteData, but onCreateViewHolder inflates the same layout
        // for every type.
        FavoriteData data = (FavoriteData) items.get(position);
        return data.getViewType();
    }

    @Override
    public SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(ResourceIds3.o1, parent, false);
        return new SummaryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SummaryViewHolder) holder, position);
    }

    public void bindItem(SummaryViewHolder holder, int position) {
        FavoriteData item = (FavoriteData) items.get(position);

        // Both figures are queried from the repository on every bind, keyed by the item's key and
        // level. remaining is the size of the returned list.
        int total = repository.count(item.getKey(), item.getLevel());
        int remaining = repository.list(item.getKey(), item.getLevel()).size();

        holder.titleView.setText(item.getTitle());
        holder.detailView.setText(buildSummary(total, remaining));

        AlphaTouchListener listener = new AlphaTouchListener(holder.itemView, true);
        listener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                // The listener is read when the row is tapped, so one set after binding still
                // applies. The position passed is the holder's current one, not the bind-time
                // position.
                if (clickHolder != null && clickHolder.listener != null) {
                    clickHolder.listener.onItemClick(item, holder.getBindingAdapterPosition());
                }
                return false;
            }
        });
    }
}
