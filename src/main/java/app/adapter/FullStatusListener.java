/*
 * Plays the full-status sound for the card's item by passing its resource id to
 * SearchAdapter.playFullStatus, which reaches the adapter's private player; the result is always
 * false.
 */
package app.adapter;

import android.view.View;

import app.integrity.AlphaTouchListener;

public class FullStatusListener implements AlphaTouchListener.TouchFilter
{
    public final CardClickListener itemClickListener;

    public FullStatusListener(CardClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public boolean accept(View view)
    {
        SearchAdapter.playFullStatus(itemClickListener.adapter, itemClickListener.item.getResourceId());
        return false;
    }
}
