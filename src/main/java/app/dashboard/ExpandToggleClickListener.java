/*
 * Lets a chip section switch between showing only its first two rows and showing every chip. It
 * does this by moving the overflow chips between the main flow layout and a separate hidden
 * container. It reads the toggle text, both layouts and the fragment from the
 * SplitRowsLayoutListener that created it, and flips a local expanded flag on each click.
 */
package app.dashboard;

import android.view.View;

import androidx.core.content.ContextCompat;
import com.norvotix.R;

import java.util.ArrayList;

public class ExpandToggleClickListener implements View.OnClickListener
{

	private final ArrayList firstRowViews, hiddenViews;
	private final SplitRowsLayoutListener owner;
	private boolean expanded;


	protected ExpandToggleClickListener(SplitRowsLayoutListener owner, ArrayList firstRowViews, ArrayList hiddenViews)
	{
		this.owner = owner;
		this.firstRowViews = firstRowViews;
		this.hiddenViews = hiddenViews;
		expanded = false;
	}

	@Override
	public void onClick(View v)
	{
		if (expanded)
		{
			expanded = false;
			owner.toggleView.setText(owner.fragment.getString(R.string.filter_expand));
			owner.toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(owner.fragment.getActivity(), R.drawable.vector_filter_expand_arrow), null);

			// Collapsing empties both layouts and adds back only the first-row views. The overflow
			// chips are left without a parent until the next expand adds them to the hidden
			// container.
			owner.hiddenContainer.removeAllViewsInLayout();
			owner.layout.removeAllViewsInLayout();

			owner.hiddenContainer.setVisibility(View.GONE);

			for (View item : (ArrayList<View>) firstRowViews)
				owner.layout.addView(item);
		}
		else
		{
			expanded = true;
			owner.toggleView.setText(owner.fragment.getString(R.string.filter_collapse));
			owner.toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(owner.fragment.getActivity(), R.drawable.vector_filter_collapse_arrow), null);

			// Expanding also sets the fragment's expanded flag, which createSectionView reads when
			// it builds the subtopic section.
			SearchFilterFragment.setExpanded(owner.fragment, true);

			owner.hiddenContainer.setVisibility(View.VISIBLE);

			for (View item : (ArrayList<View>) hiddenViews)
			{
				// Each view is detached from the main layout before it is added elsewhere, because
				// a view can only have one parent.
				owner.layout.removeView(item);
				owner.hiddenContainer.addView(item);
			}
		}
	}

}
