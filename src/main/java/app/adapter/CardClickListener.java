/*
 * Reacts to a tap on a search card by opening it or closing it in place. If the card is not the
 * adapter's expanded one, it records the item id as adapter.expandedId and reports the position to
 * the adapter's SelectionCallback. Tapping the expanded card again clears expandedId and switches
 * its holder to the collapsed layout directly. In that case it also redraws the favourite icons,
 * the status icon and the text lines, and attaches a FavoriteToggleListener and a
 * FullStatusListener. Those two listeners reach the adapter, item and holder through this object's
 * public fields.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.View;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import app.integrity.AlphaTouchListener;

import app.resources.ResourceIds;

import search.SearchItem;

public class CardClickListener implements AlphaTouchListener.TouchFilter
{
    public final SearchAdapter adapter;
    public final SearchItem item;
    /**
     * Adapter position captured when the card was bound, not looked up again at tap time.
     */
    public final int position;
    public final SearchAdapter.ItemViewHolder holder;
    public final boolean isEnabled;

    public CardClickListener(SearchAdapter adapter, SearchItem item, int position, SearchAdapter.ItemViewHolder holder, boolean isEnabled)
    {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
        this.holder = holder;
        this.isEnabled = isEnabled;
    }

    @Override
    public boolean accept(View view)
    {
        // expandedId holds the one item id drawn expanded, or -1 for none, so a different id means
        // this tap opens the card.
        if (adapter.expandedId != item.getId())
        {
            adapter.expandedId = item.getId();
            // Only the id is stored here; the callback is optional, and a null listener just skips
            // the notification.
            if (adapter.listener != null)
                adapter.listener.onItemSelected(position);
        }
        else
        {
            // Resetting to -1 makes the next bind of any card take the collapsed branch of
            // onBindViewHolder.
            adapter.expandedId = -1;
            // The collapsed layout expands while the three expanded layouts collapse, mirroring
            // the expanded branch of onBindViewHolder in reverse.
            holder.expandableA.expand();
            holder.expandableB.collapse();
            holder.expandableWeight.collapse();
            holder.expandableC.collapse();

            // Both icons read the same selectedIds membership, so they start out showing the same
            // state.
            if (AppPreferences.isFavoritesSynced(adapter.context))
            {
                holder.favIcon.setVisibility(View.VISIBLE);
                holder.checkIcon.setVisibility(View.VISIBLE);
                if (adapter.selectedIds.contains(item.getId()))
                {
                    holder.favIcon.setImageResource(ResourceIds.favoriteOn);
                    holder.checkIcon.setImageResource(ResourceIds.favoriteOn);
                }
                else
                {
                    holder.favIcon.setImageResource(ResourceIds.favoriteOff);
                    holder.checkIcon.setImageResource(ResourceIds.favoriteOff);
                }
                // Only favIcon gets a toggle here; the collapsed bind in SearchAdapter wires
                // favIcon the same way.
                new AlphaTouchListener(holder.favIcon, true).setTouchFilter(new FavoriteToggleListener(this));
            }
            else
            {
                holder.title.setVisibility(View.INVISIBLE);
                holder.favIcon.setVisibility(View.INVISIBLE);
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }

            // When hideExtras is set the icon is removed from layout; otherwise a locked item
            // shows it at 0.6 alpha with no touch filter added here.
            if (adapter.hideExtras)
                holder.icon.setVisibility(View.GONE);
            else
            {
                holder.icon.setImageResource(ResourceIds.fullStatusIcon);
                if (isEnabled)
                {
                    holder.icon.setAlpha(1F);
                    new AlphaTouchListener(holder.icon, true).setTouchFilter(new FullStatusListener(this));
                }
                else
                    holder.icon.setAlpha(0.6F);
            }

            if (adapter.isSameLanguage)
            {
                holder.line1.setVisibility(View.INVISIBLE);
                holder.line3.setText(adapter.highlightSearchMatch(adapter.query, adapter.colorTransparent, adapter.colorPrimary,
                        item.getWord(), item.getTranslation(), item.getNote()));
            }
            else
            {
                holder.line1.setText(item.getDisplayText(adapter.context, adapter.query, adapter.colorTransparent, adapter.colorPrimary));
                // For example, pronunciation "p" with word "w" shows highlighted "p" followed by "
                // (w) "; a null or empty pronunciation falls back to word, translation and note.
                if (adapter.showTransliteration && item.getPronunciation() != null && !item.getPronunciation().isEmpty())
                    holder.line3.setText(TextUtils.concat(
                            AppUtils.highlightText(adapter.query, adapter.colorTransparent, adapter.colorPrimary, item.getPronunciation(), item.getTransliteration()),
                            adapter.highlightMatch(" (" + item.getWord() + ") ", adapter.query, adapter.colorSecondary, adapter.colorPrimary)));
                else
                    holder.line3.setText(adapter.highlightSearchMatch(adapter.query, adapter.colorTransparent, adapter.colorPrimary,
                            item.getWord(), item.getTranslation(), item.getNote()));
            }
        }
        // The result is always false; how AlphaTouchListener uses it is defined there.
        return false;
    }
}
