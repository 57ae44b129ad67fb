/*
 * Builds a challenge card in a dialog, fills it with badge rows, renders the card to a bitmap,
 * offers it to a share chooser and then closes itself. onViewCreated sets the level icon, hides
 * the card and registers a one-shot global layout listener on the badge container. That listener
 * calls populateRows once the container has a measured height and posts DelayedCapture one second
 * later. DelayedCapture calls shareImage, which chains captureView, saveBitmapToUri and the
 * ACTION_SEND chooser, stopping quietly when either step returns null, and then dismisses the
 * fragment.
 */
package app.challenge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.dialogs.MessageDialog;
import app.integrity.AlphaTouchListener;
import app.model.ChallengeItem;
import app.model.ItemGroup;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIds4;
import app.resources.StringResourceIds;

import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ShareChallengeFragment extends DialogFragment {

	/**
	 * Padding and margin applied on all four sides of each badge's text view, computed once per
	 * fragment instance.
	 */
	public int spacing = AppUtils.dpToPixels(3.0F);
	/**
	 * Set in onViewCreated; addBadge inflates with it, so rows can only be built after the view
	 * exists.
	 */
	public LayoutInflater inflater;
	public View rootView;

	public static abstract class ChallengeState {
	}

	public void show(FragmentManager manager) {
		show(manager, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, StringResourceIds.dialogStyle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(ResourceIds3.shareChallengeLayout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getContext() == null) {
			return;
		}

		rootView = view;
		this.inflater = LayoutInflater.from(getContext());

		View closeView = view.findViewById(ResourceIds2.primaryButton);
		View shareView = view.findViewById(ResourceIds2.shareCardView);
		LinearLayout badgeContainer = rootView.findViewById(ResourceIds2.badgeContainer);
		ImageView levelImage = view.findViewById(ResourceIds2.levelImage);
		ChallengeRepository repository = new ChallengeRepository();
		int playerLevel = repository.getUserLevel(getContext());
		levelImage.setImageResource(getLevelIcon(playerLevel));
		// INVISIBLE rather than GONE keeps the card in layout, so it still gets the width and
		// height that captureView uses.
		shareView.setVisibility(View.INVISIBLE);

		badgeContainer.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(badgeContainer, shareView));

		new AlphaTouchListener(closeView, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
			@Override
			public boolean accept(View view) {
                try {
                    dismiss();
                } catch (Exception e) {
                }

				return false;
			}
		});
	}

	// Fills the badge rows once the container is measured, then captures and shares the card.
	private final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private final View view;
		private final LinearLayout layout;

		private LayoutListener(LinearLayout layout, View view) {
			this.layout = layout;
			this.view = view;
		}

		@Override
		public void onGlobalLayout() {
			if (getActivity() != null) {
				// Removed on the first call so rows are built and sharing starts only once,
				// although global layout fires on every later layout pass.
				layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				populateRows();

				// The capture is posted even when populateRows returned early, so a card is still
				// shared in that case.
				new Handler().postDelayed(new DelayedCapture(), 1000);
			}
		}

		private final class DelayedCapture implements Runnable {
			@Override
			public void run() {
				// The chooser is started first; dismiss follows, and any exception it throws is
				// discarded.
				shareImage(view);

                try {
                    dismiss();
                } catch (Exception e) {

                }
			}
		}
	}

	/**
	 * Maps levels in pairs: 1–2 low, 3–4 medium, 5–6 high; any other value, such as 0 or 7, gets
	 * the default icon.
	 */
	public final int getLevelIcon(int level) {
		switch (level) {
			case 1:
			case 2:
				return ResourceIds.levelIconLow;
			case 3:
			case 4:
				return ResourceIds.levelIconMedium;
			case 5:
			case 6:
				return ResourceIds.levelIconHigh;
		}
		return ResourceIds.levelIconDefault;
	}

	public final void populateRows() {
		if (getContext() == null || rootView == null) {
			return;
		}

		ChallengeRepository repository = new ChallengeRepository();
		int challengeId = repository.getChallengeId(getContext());
		String titleKey = new ChallengeRepository().getChallengeTitle(getContext(), challengeId);

		// Without a title key no groups can be looked up, so an error dialog is shown and no rows
		// are added.
		if (titleKey == null) {
			new MessageDialog().showDialog(getContext(), getResources().getString(ResourceIds4.errorTitle), getResources().getString(ResourceIds4.errorMessageFormat, "Unexpected Error"));
			return;
		}
		
		// The lowercased title is parsed into a key that, with the challenge id, selects the
		// groups; one row is built per group.
		ArrayList<ItemGroup> groups = repository.getChallengeGroups(getContext(), challengeId, repository.parseChallengeKey(titleKey.toLowerCase()));

		LinearLayout container = rootView.findViewById(ResourceIds2.badgeContainer);
		// Clears earlier children so a repeated call does not add duplicate rows.
		container.removeAllViewsInLayout();
		// Measured size is only valid after layout, which is why this runs from the global layout
		// listener. Badges are squares one sixth of the height, e.g. 600 px gives 100 px; integer
		// division drops the remainder.
		int containerHeight = container.getMeasuredHeight();
		int badgeSize = containerHeight / 6;
		new StringBuilder()
				.append(container.getMeasuredWidth())
				.append(" ")
				.append(containerHeight)
				.append(" ")
				.append(badgeSize);

		for (int i = 0; i < groups.size(); i++) {
			LinearLayout row = new LinearLayout(getContext());
			// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so each row spans the
			// container and fits its badges; centre gravity keeps short rows centred.
			container.addView(row, -1, -2);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER);

			for (int itemIndex = 0; itemIndex < groups.get(i).getItems().size(); itemIndex++) {
				addBadge(row, badgeSize, groups.get(i).getItems().get(itemIndex));
			}
		}
	}

	public final void addBadge(LinearLayout parent, int badgeSize, ChallengeItem item) {
		if (getContext() == null || parent == null) {
			return;
		}

		// Inflated without a parent, so its size comes from the badgeSize square passed to
		// addView.
		View badge = inflater.inflate(ResourceIds3.badgeItemLayout, null);
		parent.addView(badge, badgeSize, badgeSize);
		String badgeText = item.getName() + " " + item.getLevel();
		TextViewCustom badgeView = badge.findViewById(ResourceIds2.badgeText);
		Drawable badgeDrawable = ContextCompat.getDrawable(getContext(), getBadgeBackground(item.getLevel()));
		badgeView.setBackground(badgeDrawable);
		badgeView.setPadding(spacing, spacing, spacing, spacing);

		// The cast requires the badge text view to sit inside a ConstraintLayout in
		// badgeItemLayout, or a ClassCastException is thrown.
		ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) badgeView.getLayoutParams();
		params.setMargins(spacing, spacing, spacing, spacing);
		badgeView.setLayoutParams(params);
	}

	/**
	 * Levels 1, 2 and 3 each have their own background; any other level falls back to the default
	 * drawable.
	 */
	public final int getBadgeBackground(int level) {
		switch (level) {
			case 1:
				return ResourceIds.badgeBackgroundLevel1;
			case 2:
				return ResourceIds.badgeBackgroundLevel2;
			case 3:
				return ResourceIds.badgeBackgroundLevel3;
		}
		return ResourceIds.badgeBackgroundDefault;
	}

	public final void shareImage(View view) {
		Bitmap bitmap = captureView(view);
		if (bitmap == null) {
			return;
		}

		Uri imageUri = saveBitmapToUri(bitmap);
		if (imageUri == null) {
			return;
		}

		// The image is attached as a content URI, and the read-grant flag lets the chosen app open
		// it through the FileProvider.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(shareIntent, getString(ResourceIds4.shareChooserTitle)));
		// Reached only after the chooser is started; a null bitmap or URI returns before this.
		new ChallengeRepository().setChallengeStart(getContext());
	}

	public final Bitmap captureView(View view) {
		try {
			if (view != null) {
				// The bitmap takes the view's current pixel size; a zero width or height makes
				// createBitmap throw IllegalArgumentException, caught below so null is returned.
				Bitmap workingBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(workingBitmap);
				view.draw(canvas);
				return workingBitmap;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	public final Uri saveBitmapToUri(Bitmap bitmap) {
		if (getContext() == null) {
			return null;
		}

		try {
			File shareDirectory = new File(getContext().getCacheDir(), "images");
			// The mkdirs result is ignored; an existing directory is fine, and a real failure
			// shows up as an IOException when the stream opens.
			shareDirectory.mkdirs();
			// Fixed name, so each share overwrites the previous image in the cache.
			File shareFile = new File(shareDirectory, "fel_share_challenge.jpg");
			FileOutputStream outputStream = new FileOutputStream(shareFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
			outputStream.close();
			
			// The authority is the package name plus ".sharefileprovider"; it must match a
			// FileProvider declared for the app whose paths cover cache/images, otherwise
			// getUriForFile throws IllegalArgumentException.
			return FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".sharefileprovider", shareFile);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
