/*
 * Toggles one item's favourite state from the favourite icon of a collapsed card. Membership in
 * the adapter's selectedIds decides the direction, and the in-memory set, the icon image and
 * FavoriteRepository are updated together. The result is always false.
 */
package app.adapter;

import android.view.View;

import app.integrity.AlphaTouchListener;

import app.resources.ResourceIds;

public class FavoriteToggleListener implements AlphaTouchListener.TouchFilter
{
    public final CardClickListener itemClickListener;

    public FavoriteToggleListener(CardClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public boolean accept(View view)
    {
        SearchAdapter adapter = itemClickListener.adapter;
        // Only favIcon changes image here; checkIcon keeps its previous image until the card is
        // bound again.
        if (adapter.selectedIds.contains(itemClickListener.item.getId()))
        {
            adapter.selectedIds.remove(itemClickListener.item.getId());
            itemClickListener.holder.favIcon.setImageResource(ResourceIds.favoriteOff);
            adapter.favoritesStore.removeFavorite(2, itemClickListener.item.getId());
        }
        else
        {
            adapter.selectedIds.add(itemClickListener.item.getId());
            itemClickListener.holder.favIcon.setImageResource(ResourceIds.favoriteOn);
            adapter.favoritesStore.addFavorite(2, itemClickListener.item.getId());
        }
        return false;
    }
}
