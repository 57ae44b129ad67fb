/*
 * Handles a tap on a search result row. It either marks the row's item as the expanded one, or
 * collapses the row back to the compact layout and rebinds the compact views by hand. It carries
 * the adapter, item, bound position, view holder and unlock flag captured at bind time. It passes
 * itself to CheckToggleListener and PlayAudioListener so that both can reach the same item and
 * views. The adapter keeps expansion state as an item id rather than a row position, and -1 means
 * no row is expanded.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.View;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import app.integrity.AlphaTouchListener;
import com.norvotix.R;

import search.SearchItem;

public class ItemClickListener implements AlphaTouchListener.TouchFilter {

    public final SearchResultsAdapter.SearchItemViewHolder holder;
    public final SearchItem item;
    public final SearchResultsAdapter adapter;
    public final int position;
    public final boolean unlocked;

    public ItemClickListener(SearchResultsAdapter adapter, SearchItem item, int position, SearchResultsAdapter.SearchItemViewHolder holder, boolean unlocked) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
        this.holder = holder;
        this.unlocked = unlocked;
    }
    @Override
    public boolean accept(View view) {
        // A tap on any item other than the expanded one moves expansion to this item's id and
        // reports the row position. onBindViewHolder draws the expanded layout for whichever row's
        // id matches.
        if (adapter.getExpandedPosition() != item.getId()) {
            adapter.setExpandedPosition(item.getId());
            if (adapter.getListener() != null) adapter.getListener().onItemExpanded(position);
        } else {
            // collapse the expanded item back to its compact layout
            adapter.setExpandedPosition(-1);
            // These are the same panel states that the adapter's compact binding sets: details and
            // notes closed, examples and extra open, here with animation.
            holder.getDetailsExpandable().collapse();
            holder.getExamplesExpandable().expand();
            holder.getNotesExpandable().collapse();
            holder.getExtraExpandable().expand();

            // With favorites synced, both stars show the current selection and the right one gets
            // a toggle. Otherwise the word text and both stars are hidden but keep their space.
            if (AppPreferences.isFavoritesSynced(adapter.getAdapterContext())) {
                holder.getStarIconRight().setVisibility(View.VISIBLE);
                holder.getStarIconLeft().setVisibility(View.VISIBLE);
                if (adapter.getSelectedIdsSet().contains(item.getId())) {
                    holder.getStarIconRight().setImageResource(R.drawable.ic_star_selected);
                    holder.getStarIconLeft().setImageResource(R.drawable.ic_star_selected);
                } else {
                    holder.getStarIconRight().setImageResource(R.drawable.ic_star_unselected);
                    holder.getStarIconLeft().setImageResource(R.drawable.ic_star_unselected);
                }
                new AlphaTouchListener(holder.getStarIconRight(), true).setTouchFilter(new CheckToggleListener(this));
            } else {
                holder.getWordText().setVisibility(View.INVISIBLE);
                holder.getStarIconRight().setVisibility(View.INVISIBLE);
                holder.getStarIconLeft().setVisibility(View.INVISIBLE);
            }
            // In dark mode the check icon is removed from the layout. Otherwise unlocked items get
            // full opacity and a sound listener, and locked ones stay at 0.6 with no new listener.
            if (adapter.isDarkModeEnabled()) {
                holder.getCheckIcon().setVisibility(View.GONE);
            } else {
                holder.getCheckIcon().setImageResource(R.drawable.user_anim_check);
                if (unlocked) {
                    holder.getCheckIcon().setAlpha(1f);
                    new AlphaTouchListener(holder.getCheckIcon(), true).setTouchFilter(new PlayAudioListener(this));
                } else {
                    holder.getCheckIcon().setAlpha(0.6f);
                }
            }
            // When the current level equals the saved language, the translation line is hidden and
            // the pronounce line shows the highlighted word, translation and note.
            if (adapter.isCurrentLevelDefaultOf()) {
                holder.getTranslationText().setVisibility(View.INVISIBLE);
                holder.getPronounceText().setText(adapter.highlightSearchMatch(adapter.getSearchQuery(), adapter.getTransparentColor(), adapter.getTextColorPrimary(), item.getWord(), item.getTranslation(), item.getNote()));
            } else {
                holder.getTranslationText().setText(item.getPresentationLabel(adapter.getAdapterContext(), adapter.getSearchQuery(), adapter.getTransparentColor(), adapter.getTextColorPrimary()));
                // With extra labels on and a non-empty transliteration, the pronounce line shows
                // the highlighted transliteration followed by " (word) ".
                if (adapter.isShowExtraLabels() && item.getTransliteration() != null && !item.getTransliteration().isEmpty()) {
                    holder.getPronounceText().setText(TextUtils.concat(AppUtils.highlightText(adapter.getSearchQuery(), adapter.getTransparentColor(), adapter.getTextColorPrimary(), item.getTransliteration(), item.getTransliterationSource()),
                            adapter.highlightMatch(" (" + item.getWord() +") ", adapter.getSearchQuery(), adapter.getTextColorSecondary(), adapter.getTextColorPrimary())));
                } else {
                    holder.getPronounceText().setText(adapter.highlightSearchMatch(adapter.getSearchQuery(), adapter.getTransparentColor(), adapter.getTextColorPrimary(), item.getWord(), item.getTranslation(), item.getNote()));
                }
            }
        }
        return false;
    }
}
