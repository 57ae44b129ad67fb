/*
 * Runs after a chip FlowLayout has been laid out and groups its children into rows by their
 * vertical position. When chips fall past the second row, it shows the expand text and hands the
 * overflow chips to an ExpandToggleClickListener. Its fields are package-visible so that listener
 * can reach the fragment, both layouts and the toggle text.
 */
package app.dashboard;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.nex3z.flowlayout.FlowLayout;

import androidx.core.content.ContextCompat;
import com.norvotix.R;

import java.util.ArrayList;

public class SplitRowsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{

	final SearchFilterFragment fragment;
	final FlowLayout layout, hiddenContainer;
	final TextView toggleView;
	final int rowTolerance;


	protected SplitRowsLayoutListener(SearchFilterFragment fragment, FlowLayout layout, int rowTolerance, TextView toggleView, FlowLayout hiddenContainer)
	{
		this.fragment = fragment;
		this.layout = layout;
		this.rowTolerance = rowTolerance;
		this.toggleView = toggleView;
		this.hiddenContainer = hiddenContainer;
	}

	@Override
	public void onGlobalLayout()
	{
		if (fragment.getActivity() != null && !fragment.getActivity().isFinishing())
		{
			ArrayList firstRowViews = new ArrayList(), hiddenViews = new ArrayList();
			int rowCount = 1;
			float lastRowY = 0f;

			// Chips counted past the second row are collected so they can be folded away
			for (int i = 0; i < layout.getChildCount(); i++)
			{
				View view = layout.getChildAt(i);
				// A child starts a new row when its top lies more than rowTolerance below the
				// previous row's top. For example, with a tolerance of 4 and tops 0, 2, 40 and 80,
				// the rows are 1, 1, 2 and 3, so the chip at 80 is hidden.
				if (view.getY() > lastRowY + rowTolerance)
				{
					lastRowY = view.getY();
					rowCount++;
				}

				if (rowCount > 2)
					hiddenViews.add(view);
				else
					firstRowViews.add(view);
			}

			if (!hiddenViews.isEmpty())
			{
				toggleView.setVisibility(View.VISIBLE);
				Drawable arrow = ContextCompat.getDrawable(fragment.getActivity(), R.drawable.vector_filter_expand_arrow);
				toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
				toggleView.setCompoundDrawablePadding(fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.fs_dimen_4dp));
				toggleView.setOnClickListener(new ExpandToggleClickListener(this, firstRowViews, hiddenViews));
			}

			// The listener removes itself, so the split is computed from the first layout after
			// registration.
			layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
	}

}
