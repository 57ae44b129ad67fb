/*
 * Tap filter that plays the item's sound at full volume through the adapter's shared player.
 */
package app.adapter;

import android.view.View;

import app.integrity.AlphaTouchListener;

public class PlayAudioListener implements AlphaTouchListener.TouchFilter {

    public final ItemClickListener item;

    public PlayAudioListener(ItemClickListener item) {
        this.item = item;
    }

    @Override
    public boolean accept(View view) {
        item.adapter.playSound(item.item.getResourceId());
        return false;
    }
}
