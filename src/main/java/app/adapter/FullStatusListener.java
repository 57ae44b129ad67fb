package app.adapter;

import android.view.View;

import app.integrity.AlphaTouchListener;

/**
 * Plays the full-rate sound for the card, passing the item type where a level is expected.
 */
public class FullStatusListener implements AlphaTouchListener.TouchFilter
{
    public final ItemClickListener itemClickListener;

    public FullStatusListener(ItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public boolean accept(View view)
    {
        SearchAdapter.playFullStatus(itemClickListener.adapter, itemClickListener.item.getType());
        return false;
    }
}
