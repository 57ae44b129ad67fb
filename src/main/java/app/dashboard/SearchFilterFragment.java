/*
 * Builds a sliding panel of filter sections: hide, mode, level, topic, subtopic, and then either
 * word type or formality and gender. The chips come from resources and database queries, and each
 * chip tap becomes EventBus events. Selections live in this fragment's fields, and every change
 * goes through notifyFilterChange, which posts a FilterChangeEvent and then posts the labelled
 * chip list again as a FilterRequest. Incoming CountUpdateEvent and FilterBulkEvent messages for
 * the same filter type update the result count and relabel chips found by view tag. The filter
 * type, starting count and overlay flag set by newInstance are read back in onViewCreated, which
 * also builds every section.
 */
package app.dashboard;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.norvotix.utils.AppUtils;
import com.nex3z.flowlayout.FlowLayout;

import com.norvotix.R;

import events.ActionEvent;

import filter.CountUpdateEvent;
import filter.FilterBulkEvent;
import filter.FilterChangeEvent;
import filter.FilterItem;
import filter.FilterOption;
import filter.FilterRequest;
import filter.ScreenEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import database.DatabaseProvider3;
import database.PhrasesDatabase;
import database.SqlDatabase;

public class SearchFilterFragment extends Fragment
{

	private LinearLayout filterContainer, applyButton;


	/**
	 * Read from the arguments. A value of 2 selects the word strings, the DatabaseProvider3
	 * queries and the word type section; any other value selects the phrase strings,
	 * PhrasesDatabase and the formality and gender sections.
	 */
	private int filterType = 2;
	/**
	 * When true, closing or removing the fragment makes the activity's content overlay visible
	 * again.
	 */
	private boolean fromOverlay;
	private LayoutInflater inflater;
	/**
	 * Single-choice sections keep one id each, and -1 means nothing is chosen.
	 */
	private int selectedFavourite = -1, selectedHide = -1, selectedFormality = -1, selectedGender = -1;
	/**
	 * When true, the subtopic section is built with up to 100 rows and without a row-splitting
	 * listener. ExpandToggleClickListener sets it, and an empty subtopic section clears it.
	 */
	private boolean expanded = false;
	/**
	 * Multi-choice lists hold boxed Integer ids, and removals use Integer.valueOf so that
	 * ArrayList.remove(Object) runs instead of removal by index. shownSubtopics is the subtopic
	 * set sent for section 6: the chosen subtopics, or every subtopic of the chosen topics when
	 * none is chosen.
	 */
	private ArrayList selectedWordTypes = new ArrayList(), selectedLevels = new ArrayList(), selectedTopics = new ArrayList(), shownSubtopics = new ArrayList(), selectedSubtopics = new ArrayList(), selectedCategories = new ArrayList();

	private Spinner sortSpinner;
	/**
	 * Stays -1 until a sort choice is made. Clearing the filters always sets it to 0.
	 */
	private int sortOrder = -1;
	private TextView resultCountText, emptyHintView;

	/**
	 * initialFilters only collects chips created before onViewCreated finishes. subtopicFilters is
	 * refilled on every subtopic refresh, and postInitialFilters sends the two together.
	 */
	private boolean initialized = false;
	private ArrayList initialFilters = new ArrayList();
	private ArrayList subtopicFilters = new ArrayList();


	/**
	 * Runs on the main thread. Events for another filter type, or events that arrive before the
	 * count view exists, are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(CountUpdateEvent event)
	{
		if (event != null && event.getFilterType() == filterType && resultCountText != null)
			updateResultCount(event.getCount());
	}

	/**
	 * Relabels each item in the bulk event by matching the same filter_section_id tag that
	 * createChipView sets on every name text.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(FilterBulkEvent event)
	{
		if (event != null && event.getFilterType() == filterType)
		{
			ArrayList<FilterItem> items = event.getItems();
			for (FilterItem item : items)
				updateChipLabel(item.getSection(), item.getId(), item.getLabel());
		}
	}

	/**
	 * Stores language_id, count and fromOverlay under three keys. onViewCreated reads language_id
	 * back as filterType and keeps the field defaults for any key that is missing.
	 */
	public static SearchFilterFragment newInstance(int language_id, int count, boolean fromOverlay)
	{
		SearchFilterFragment fragment = new SearchFilterFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("search_filter_main_fragment_1", language_id);
		bundle.putInt("search_filter_main_fragment_2", count);
		bundle.putBoolean("search_filter_main_fragment_3", fromOverlay);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Lets ExpandToggleClickListener, a separate class in this package, set the private expanded
	 * field.
	 */
	static void setExpanded(SearchFilterFragment fragment, boolean expanded)
	{
		fragment.expanded = expanded;
	}

	private void updateResultCount(int count)
	{
		// Picks the word or phrase count string by filterType. The apply button is enabled only
		// for a count above zero.
		String text = filterType == 2 ? getString(R.string.filter_count_words, String.valueOf(count)) : getString(R.string.filter_count_phrases, String.valueOf(count));
		resultCountText.setText(text);
		applyButton.setEnabled(count > 0);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) resultCountText.getLayoutParams();

		if (count == 0)
		{
			emptyHintView.setVisibility(View.GONE);
			// The margin is the fs_dimen_23dp size minus the fs_dimen_12dp size plus 3.5dp in
			// pixels, applied above and below the enlarged count text.
			int margin = getResources().getDimensionPixelSize(R.dimen.fs_dimen_23dp) - getResources().getDimensionPixelSize(R.dimen.fs_dimen_12dp) + AppUtils.dpToPx(3.5f);
			params.setMargins(0, margin, 0, margin);
			resultCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.fs_dimen_23dp));
		}
		else
		{
			emptyHintView.setVisibility(View.VISIBLE);
			params.setMargins(0, 0, 0, 0);
			resultCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.fs_dimen_12dp));
		}

		// The params object is changed in place, then set again so the view picks up the new
		// margins.
		resultCountText.setLayoutParams(params);
	}

	/**
	 * Hides the fragment instead of removing it, so its fields and views stay in place for the
	 * next show. commitAllowingStateLoss lets the hide run even after the activity has saved its
	 * state.
	 */
	private void closeFragment()
	{
		if (getActivity() != null)
		{
			if (fromOverlay)
				showContentOverlay();

			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_bottom_fast, R.anim.slide_out_bottom_fast);
			ft.hide(this).commitAllowingStateLoss();
			// Posts action 4 with a section value of 1 when any subtopic is selected and 0
			// otherwise, then the ActionEvent and the ScreenEvent.
			EventBus.getDefault().post(new FilterChangeEvent(4, filterType, selectedSubtopics.isEmpty() ? 0 : 1, null));
			EventBus.getDefault().post(new ActionEvent(99));
			EventBus.getDefault().post(new ScreenEvent(0));
		}
	}

	/**
	 * Follows the same steps as closeFragment but removes the fragment, so its selections are
	 * discarded. The close button posts action 3 just before calling this.
	 */
	private void removeFragment()
	{
		if (getActivity() != null)
		{
			if (fromOverlay)
				showContentOverlay();

			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_bottom_fast, R.anim.slide_out_bottom_fast);
			ft.remove(this).commitAllowingStateLoss();
			EventBus.getDefault().post(new FilterChangeEvent(4, filterType, selectedSubtopics.isEmpty() ? 0 : 1, null));
			EventBus.getDefault().post(new ActionEvent(99));
			EventBus.getDefault().post(new ScreenEvent(0));
		}
	}

	private void showContentOverlay()
	{
		// The activity's content view must contain a LinearLayout with this id, or the cast or the
		// visibility call fails.
		LinearLayout overlay = (LinearLayout) getActivity().getWindow().getDecorView().findViewById(android.R.id.content).findViewById(R.id.llContentOverlay);
		overlay.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens a FilterChoiceFragment preselected with the current sortOrder and routes the picked
	 * index to setSortSelection.
	 */
	public void showSortPicker()
	{
		if (getActivity() != null)
		{
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			FilterChoiceFragment fragment = new FilterChoiceFragment();
			fragment.setSelectedIndex(sortOrder);
			fragment.setOnSelectListener(new FilterChoiceFragment.OnSelectListener()
			{
				@Override
				public void onSelect(int which)
				{
					setSortSelection(which);
				}
			});
			// The picker is added on top of the main content instead of replacing it, so this
			// fragment stays underneath.
			ft.add(R.id.flSearchFilter_MainContent, fragment, null).commitAllowingStateLoss();
		}
	}

	/**
	 * Applies a sort choice, then installs the back key listener again after 1000 ms. The
	 * no-argument Handler binds to the calling thread's looper, so this must be called from a
	 * looper thread such as the main thread.
	 */
	public void selectSortDelayed(int which)
	{
		EventBus.getDefault().post(new ScreenEvent(8));
		setSortSelection(which);

		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				installBackKeyListener();
			}
		}, 1000);
	}

	/**
	 * Posts action 5 with section -1 and the new order only when the value actually changes, so
	 * repeated calls with the same index post nothing. The spinner is updated only when it exists,
	 * because it stays null when the sort row is hidden.
	 */
	public void setSortSelection(int which)
	{
		if (sortOrder != which)
		{
			sortOrder = which;
			if (sortSpinner != null)
				sortSpinner.setSelection(sortOrder);

			EventBus.getDefault().post(new FilterChangeEvent(5, -1, sortOrder, null));
		}
	}

	/**
	 * Finds the name text by the tag built from section and id. Chips that are not in the
	 * container at the moment are skipped.
	 */
	private void updateChipLabel(int sectionType, int itemId, String label)
	{
		if (filterContainer != null)
		{
			TextView nameText = filterContainer.findViewWithTag("filter_" + sectionType + "_" + itemId);
			if (nameText != null)
				nameText.setText(label);
		}
	}

	/**
	 * Inflates one chip with its icon and label and attaches the click handler. The handler flips
	 * the chip's selection, keeps the single-choice sections exclusive, updates the matching
	 * selection field and posts the change. Callers pass the section type as tagId, which is
	 * compared with 6 to restore subtopic selections. Returns null when there is no activity or
	 * inflater.
	 */
	private View createChipView(int sectionType, FilterOption filter, int tagId)
	{
		if (getActivity() != null)
		{
			if (inflater == null)
				inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (inflater != null)
			{
				LayoutInflater layoutInflater = inflater;
				View chipView = layoutInflater.inflate(R.layout.custom_item_filter_chip, null);
				if (chipView != null)
				{
					LinearLayout chipRoot = (LinearLayout) chipView.findViewById(R.id.llCustomItemFilterChip_Root);
					// The root carries the filter id as its tag. The name text carries the
					// filter_section_id tag that updateChipLabel looks for.
					chipRoot.setTag(filter.getId());

					ImageView checkIcon = (ImageView) chipView.findViewById(R.id.ivCustomItemFilterChip_Icon);
					TextView nameText = (TextView) chipView.findViewById(R.id.tvCustomItemFilterChip_Name);
					// Only subtopic chips are created already selected, based on
					// selectedSubtopics.
					boolean isSubtopicWithSelected = (tagId == 6) && selectedSubtopics.contains(filter.getId());

					if (isSubtopicWithSelected)
					{
						chipView.setSelected(true);
						if (filter.getSelectedIcon() != -1)
							checkIcon.setImageResource(AppUtils.getDrawableId(getActivity(), String.valueOf(filter.getSelectedIcon())));
					}
					else
					{
						if (filter.getDeselectedIcon() != -1)
						{
							int resId = AppUtils.getDrawableId(getActivity(), String.valueOf(filter.getDeselectedIcon()));
							checkIcon.setImageResource(resId);
						}
					}

					nameText.setTag("filter_" + sectionType + "_" + filter.getId());
					nameText.setText(filter.getLabel());

					// Chips built after the first onViewCreated pass are not recorded here.
					if (!initialized)
						initialFilters.add(new FilterItem(sectionType, filter.getId(), filter.getLabel()));

					chipView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							// isSelected is the state before this tap, and each step below works
							// out the new state as its opposite.
							boolean isSelected = chipView.isSelected();

							// These sections allow a single selected chip, found again through its view tag
							if (sectionType == 1 || sectionType == 2 || sectionType == 8 || sectionType == 9)
							{
								String singleSelectTag = sectionType == 1 ? "favourite" : sectionType == 2 ? "hide" : sectionType == 9 ? "man_woman" : sectionType == 8 ? "formal_informal" : "";
								// findViewWithTag searches the whole container for the chip
								// currently marked with this section's keyword.
								View currentSelected = filterContainer.findViewWithTag(singleSelectTag);

								// When another chip holds the keyword, this chip was unselected,
								// so that other chip gets its deselected icon. When this chip
								// itself holds it, the icon update further down overwrites the
								// icon anyway.
								if (currentSelected != null && currentSelected.isSelected())
								{
									currentSelected.setSelected(false);

									String activeIcon = (String) currentSelected.getTag(R.id.tagSelectedIcon);
									String inactiveIcon = (String) currentSelected.getTag(R.id.tagDeselectedIcon);
									if (getActivity() != null && activeIcon != null && inactiveIcon != null && filter.getSelectedIcon() != -1 && filter.getDeselectedIcon() != -1)
									{
										ImageView iconView = (ImageView) currentSelected.findViewById(R.id.ivCustomItemFilterChip_Icon);
										if (iconView != null)
											iconView.setImageResource(AppUtils.getDrawableId(getActivity(), isSelected ? activeIcon : inactiveIcon));
									}

									// Clearing the keyword and both icon tags leaves at most one
									// chip per section that the keyword lookup can find.
									currentSelected.setTag(null);
									currentSelected.setTag(R.id.tagSelectedIcon, null);
									currentSelected.setTag(R.id.tagDeselectedIcon, null);
								}

								// The tapped chip takes the keyword only when it becomes selected.
								// Tapping the selected chip therefore leaves no chip tagged, and
								// the section has no choice.
								if (!isSelected)
								{
									chipView.setTag(singleSelectTag);
									chipView.setTag(R.id.tagSelectedIcon, String.valueOf(filter.getSelectedIcon()));
									chipView.setTag(R.id.tagDeselectedIcon, String.valueOf(filter.getDeselectedIcon()));
								}
								else
								{
									chipView.setTag(null);
									chipView.setTag(R.id.tagSelectedIcon, null);
									chipView.setTag(R.id.tagDeselectedIcon, null);
								}
							}

							if (getActivity() != null && filter.getSelectedIcon() != -1 && filter.getDeselectedIcon() != -1)
							{
								// Shows the icon for the new state: the deselected icon if the
								// chip was selected, otherwise the selected icon.
								int resId = AppUtils.getDrawableId(getActivity(), String.valueOf(isSelected ? filter.getDeselectedIcon() : filter.getSelectedIcon()));
								checkIcon.setImageResource(resId);
							}

							chipView.setSelected(!isSelected);

							switch (sectionType)
							{
								case 1:
									if (!isSelected)
										selectedFavourite = filter.getId();
									else
										selectedFavourite = -1;

									// Single-choice sections post a one-element list, which holds
									// -1 when the choice was cleared.
									ArrayList<Integer> favList = new ArrayList();
									favList.add(selectedFavourite);
									notifyFilterChange(1, sectionType, favList);
									break;
								case 2:
									if (!isSelected)
										selectedHide = filter.getId();
									else
										selectedHide = -1;

									ArrayList<Integer> hideList = new ArrayList();
									hideList.add(selectedHide);
									notifyFilterChange(1, sectionType, hideList);
									break;
								case 3:
									// Multi-choice sections post the live selection list itself.
									if (!isSelected)
										selectedWordTypes.add(filter.getId());
									else
										selectedWordTypes.remove(Integer.valueOf(filter.getId()));
									notifyFilterChange(1, sectionType, selectedWordTypes);
									break;
								case 4:
									if (!isSelected)
										selectedLevels.add(filter.getId());
									else
										selectedLevels.remove(Integer.valueOf(filter.getId()));
									notifyFilterChange(1, sectionType, selectedLevels);
									break;
								case 5:
									// While no subtopic is chosen, the topic list is posted with
									// action 1; otherwise action 2 is posted with an empty list.
									// In both cases the subtopic section at container index 4 is
									// then rebuilt from the new topic set.
									if (!isSelected)
									{
										selectedTopics.add(filter.getId());
										if (selectedSubtopics.isEmpty())
											notifyFilterChange(1, 5, selectedTopics);
										else
											notifyFilterChange(2, 5, new ArrayList());
										insertSubtopicSection(4, true);
									}
									else
									{
										selectedTopics.remove(Integer.valueOf(filter.getId()));

										ArrayList<Integer> topicIds = new ArrayList();
										topicIds.add(filter.getId());
										// Looks up the subtopics of only the deselected topic, so
										// that choices belonging to it are dropped from both
										// subtopic lists before the rebuild.
										ArrayList<FilterOption> removedSubtopics = buildSubtopicFilters(getActivity(), filterType, topicIds);
										if (removedSubtopics != null && removedSubtopics.size() > 0)
										{
											for (FilterOption sub : removedSubtopics)
											{
												// Keeping the id as an Integer makes remove match by
												// value instead of by index.
												Integer subId = sub.getId();
												shownSubtopics.remove(subId);
												selectedSubtopics.remove(subId);
											}
										}

										if (selectedSubtopics.isEmpty())
											notifyFilterChange(1, 5, selectedTopics);
										else
											notifyFilterChange(2, 5, new ArrayList());
										insertSubtopicSection(4, true);
									}
									break;
								// Subtopic taps refresh shownSubtopics without rebuilding the
								// section, because the tapped chip already shows its new state.
								// shownSubtopics is posted once inside insertSubtopicSection and
								// once more just after it.
								case 6:
									if (!isSelected)
									{
										selectedSubtopics.add(filter.getId());
										shownSubtopics.add(filter.getId());
									}
									else
									{
										selectedSubtopics.remove(Integer.valueOf(filter.getId()));
										shownSubtopics.remove(Integer.valueOf(filter.getId()));
									}

									if (selectedSubtopics.isEmpty())
										notifyFilterChange(1, 5, selectedTopics);
									else
										notifyFilterChange(2, 5, new ArrayList());

									insertSubtopicSection(4, false);
									notifyFilterChange(1, sectionType, shownSubtopics);
									break;
								case 7:
									if (!isSelected)
										selectedCategories.add(filter.getId());
									else
										selectedCategories.remove(Integer.valueOf(filter.getId()));
									notifyFilterChange(1, sectionType, selectedCategories);
									break;
								case 8:
									if (!isSelected)
										selectedFormality = filter.getId();
									else
										selectedFormality = -1;

									ArrayList<Integer> formList = new ArrayList();
									formList.add(selectedFormality);
									notifyFilterChange(1, sectionType, formList);
									break;
								case 9:
									if (!isSelected)
										selectedGender = filter.getId();
									else
										selectedGender = -1;

									ArrayList<Integer> genList = new ArrayList();
									genList.add(selectedGender);
									notifyFilterChange(1, sectionType, genList);
									break;
							}
						}
					});

					return chipView;
				}
			}
		}

		return null;
	}

	/**
	 * Inflates a titled section with one chip per filter in its FlowLayout. A non-empty section,
	 * unless it is the expanded subtopic section, gets a SplitRowsLayoutListener that folds chips
	 * past the second row behind the expand text. An empty list shows emptyText, or nothing when
	 * emptyText is null. Returns null when there is no activity or inflater.
	 */
	private View createSectionView(int sectionType, String title, ArrayList filters, String emptyText)
	{
		if (getActivity() != null)
		{
			if (inflater == null)
				inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (inflater != null)
			{
				LayoutInflater layoutInflater = inflater;
				View sectionView = layoutInflater.inflate(R.layout.custom_item_filter, null);
				if (sectionView != null)
				{
					TextView titleText = (TextView) sectionView.findViewById(R.id.tvCustomItemFilter_Title);
					titleText.setText(title);

					if (filters != null && !filters.isEmpty())
					{
						final FlowLayout chipLayout = (FlowLayout) sectionView.findViewById(R.id.flCustomItemFilter_FlowLayout);
						// An expanded subtopic section allows up to 100 rows and skips the split
						// listener below, so after a rebuild it stays fully open.
						if (sectionType == 6 && expanded)
							chipLayout.setMaxRows(100);

						final FlowLayout collapseLayout = (FlowLayout) sectionView.findViewById(R.id.flCustomItemFilter_ExpandFlowLayout);
						TextView expandText = (TextView) sectionView.findViewById(R.id.tvCustomItemFilter_ExpandText);

						for (FilterOption filter : (ArrayList<FilterOption>) filters)
						{
							View chipView = createChipView(sectionType, filter, sectionType);
							chipLayout.addView(chipView);
						}

						if (sectionType != 6 || !expanded)
						{
							// The fs_dimen_4dp size is the vertical tolerance the listener uses
							// when grouping chips into rows.
							int threshold = getActivity().getResources().getDimensionPixelSize(R.dimen.fs_dimen_4dp);
							chipLayout.getViewTreeObserver().addOnGlobalLayoutListener(new SplitRowsLayoutListener(this, chipLayout, threshold, expandText, collapseLayout));
						}
					}
					else if (emptyText != null)
					{
						// An empty subtopic section clears expanded, so subtopics that appear
						// later start collapsed.
						if (sectionType == 6)
							expanded = false;

						TextView emptyView = (TextView) sectionView.findViewById(R.id.tvCustomItemFilter_Empty);
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setText(emptyText);
					}

					return sectionView;
				}
			}
		}

		return null;
	}

	/**
	 * Each insert call replaces the container child at its index, so calling this again rebuilds
	 * the sections in place. On the first build, addView at an index needs all lower indexes to be
	 * filled already, so the order matters. Word filters end with word type at index 5; other
	 * types end with formality at 5 and gender at 6.
	 */
	private void rebuildAllSections()
	{
		insertHideSection(0);
		insertModeSection(1, filterType);
		insertLevelSection(2);
		insertTopicSection(3);
		insertSubtopicSection(4, true);

		if (filterType == 2)
			insertWordTypeSection(5);
		else
		{
			insertFormalitySection(5);
			insertGenderSection(6);
		}
	}

	private ArrayList buildHideFilters(Context context)
	{
		ArrayList list = new ArrayList();
		list.add(new FilterOption(context.getResources().getString(R.string.filter_title_hide_visible), 1));
		list.add(new FilterOption(context.getResources().getString(R.string.filter_title_hide_hidden), 0));
		return list;
	}

	/**
	 * Each of the six fixed options passes the same drawable for both icon arguments. Mode 2 picks
	 * the word labels and any other mode the phrase labels.
	 */
	private ArrayList buildModeFilters(Context context, int mode)
	{
		ArrayList list = new ArrayList();
		list.add(new FilterOption(R.drawable.filter_choice_noun, R.drawable.filter_choice_noun, context.getResources().getString(mode == 2 ? R.string.filter_title_mode_noun_word : R.string.filter_title_mode_noun_phrase), 1));
		list.add(new FilterOption(R.drawable.filter_choice_verb, R.drawable.filter_choice_verb, context.getResources().getString(mode == 2 ? R.string.filter_title_mode_verb_word : R.string.filter_title_mode_verb_phrase), 2));
		list.add(new FilterOption(R.drawable.filter_choice_adjective, R.drawable.filter_choice_adjective, context.getResources().getString(mode == 2 ? R.string.filter_title_mode_adjective_word : R.string.filter_title_mode_adjective_phrase), 3));
		list.add(new FilterOption(R.drawable.filter_choice_adverb, R.drawable.filter_choice_adverb, context.getResources().getString(mode == 2 ? R.string.filter_title_mode_adverb_word : R.string.filter_title_mode_adverb_phrase), 4));
		list.add(new FilterOption(R.drawable.filter_choice_conjunction, R.drawable.filter_choice_conjunction, context.getResources().getString(mode == 2 ? R.string.filter_title_mode_conjunction_word : R.string.filter_title_mode_conjunction_phrase), 5));
		list.add(new FilterOption(R.drawable.filter_choice_other, R.drawable.filter_choice_other, context.getResources().getString(mode == 2 ? R.string.filter_title_mode_other_word : R.string.filter_title_mode_other_phrase), 6));
		return list;
	}

	private ArrayList buildFormalityFilters(Context context)
	{
		ArrayList list = new ArrayList();
		list.add(new FilterOption(context.getResources().getString(R.string.filter_title_formal), 0));
		list.add(new FilterOption(context.getResources().getString(R.string.filter_title_informal), 1));
		return list;
	}

	private ArrayList buildGenderFilters(Context context)
	{
		ArrayList list = new ArrayList();
		list.add(new FilterOption(context.getResources().getString(R.string.filter_title_gender_male), 1));
		list.add(new FilterOption(context.getResources().getString(R.string.filter_title_gender_female), 2));
		return list;
	}

	/**
	 * Reads the level names in the translation language, ordered by LevelID, using
	 * DatabaseProvider3 for mode 2 and PhrasesDatabase otherwise.
	 */
	private ArrayList buildLevelFilters(Context context, int mode)
	{
		ArrayList list = new ArrayList();
		SqlDatabase db = mode == 2 ? DatabaseProvider3.getInstance(context) : PhrasesDatabase.getInstance(context);
		Cursor cursor = db.query("Select LanguageTranslation, LevelID from LevelTranslations where LanguageID = " + AppUtils.getTranslationLanguageId(context) + " order by LevelID asc");

		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				// Keeps levels up to the smaller of the course level count and the translated
				// level count. For example, with counts 6 and 4, levels 5 and 6 are left out.
				int maxLevel = Math.min(AppUtils.getCourseLevelCount(context, mode, AppUtils.getCourseLanguageId(context)), AppUtils.getTranslatedLevelCount(context, mode, AppUtils.getTranslationLanguageId(context)));
				cursor.moveToFirst();

				while (!cursor.isAfterLast())
				{
					String levelName = cursor.getString(0);
					int levelId = cursor.getInt(1);
					if (levelId <= maxLevel)
						list.add(new FilterOption(levelName, levelId));
					cursor.moveToNext();
				}
			}

			cursor.close();
		}

		return list;
	}

	/**
	 * Returns the translated subtopics that belong to any of the given topics. The group by lists
	 * each subtopic once, and the results are sorted by name. A null or empty topic list returns
	 * an empty list without running a query.
	 */
	private ArrayList buildSubtopicFilters(Context context, int mode, ArrayList topicIds)
	{
		ArrayList list = new ArrayList();

		if (topicIds != null && !topicIds.isEmpty())
		{
			String topicIdsString = "";
			for (int i = 0; i < topicIds.size(); i++)
			{
				// Joins the ids with commas and no trailing comma; for example, [3, 7] becomes
				// "3,7".
				topicIdsString += topicIds.get(i);
				if (i < topicIds.size() - 1)
					topicIdsString += ",";
			}

			SqlDatabase db = mode == 2 ? DatabaseProvider3.getInstance(context) : PhrasesDatabase.getInstance(context);
			Cursor cursor = db.query("Select LanguageTranslation, SubtopicID from SubtopicTranslations where LanguageID = " + AppUtils.getTranslationLanguageId(context) + " and SubtopicID in (Select SubtopicID from Groups where TopicID in ( " + topicIdsString + " ) group by SubtopicID) order by LanguageTranslation asc");

			if (cursor != null)
			{
				if (cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					while (!cursor.isAfterLast())
					{
						String subtopicName = cursor.getString(0);
						int subtopicId = cursor.getInt(1);
						list.add(new FilterOption(subtopicName, subtopicId));
						cursor.moveToNext();
					}
				}

				cursor.close();
			}
		}

		return list;
	}

	/**
	 * Returns every translated topic for the translation language, in TopicID order.
	 */
	private ArrayList buildTopicFilters(Context context, int mode)
	{
		ArrayList list = new ArrayList();
		SqlDatabase db = mode == 2 ? DatabaseProvider3.getInstance(context) : PhrasesDatabase.getInstance(context);
		Cursor cursor = db.query("Select LanguageTranslation, TopicID from TopicTranslations where LanguageID = " + AppUtils.getTranslationLanguageId(context) + " order by TopicID asc");

		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					String topicName = cursor.getString(0);
					int topicId = cursor.getInt(1);
					list.add(new FilterOption(topicName, topicId));
					cursor.moveToNext();
				}
			}

			cursor.close();
		}

		return list;
	}

	/**
	 * Always uses DatabaseProvider3, because rebuildAllSections only adds this section when
	 * filterType is 2. It attaches the database named Words_ plus the course language id, collects
	 * the PosID values found in its WordTranslations table, and then loads the translations of
	 * just those PosID values.
	 */
	private ArrayList buildWordTypeFilters(Context context)
	{
		ArrayList list = new ArrayList();
		SqlDatabase db = DatabaseProvider3.getInstance(context);
		String dbName = "Words_" + AppUtils.getCourseLanguageId(context);
		db.attachDatabase(context, dbName);

		String posFilter = "";
		Cursor posCursor = db.query("Select PosID from " + dbName + ".WordTranslations group by PosID HAVING COUNT(*) > 0");
		if (posCursor != null)
		{
			if (posCursor.getCount() > 0)
			{
				posCursor.moveToFirst();
				while (!posCursor.isAfterLast())
				{
					posFilter += posCursor.getInt(0);
					// isLast avoids a trailing comma; for example, rows 1, 2 and 5 give "1,2,5".
					if (!posCursor.isLast())
						posFilter += ",";
					posCursor.moveToNext();
				}
			}
			posCursor.close();
		}

		Cursor cursor = db.query("Select LanguageTranslation, PosID from PosTranslations where LanguageID = " + AppUtils.getTranslationLanguageId(context) + " and PosID in (" + posFilter + ") order by PosID asc");
		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					String posName = cursor.getString(0);
					int posId = cursor.getInt(1);
					list.add(new FilterOption(posName, posId));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}

		return list;
	}

	/**
	 * Makes the root view focusable in touch mode and focuses it, so its key listener receives key
	 * events. Then it hides the fragment on Back. It runs on every resume and one second after a
	 * delayed sort choice.
	 */
	private void installBackKeyListener()
	{
		if (getActivity() != null && !getActivity().isFinishing() && getView() != null)
		{
			getView().setFocusableInTouchMode(true);
			getView().requestFocus();
			getView().setOnKeyListener(new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event)
				{
					// Only the key release closes the fragment, so one press closes it once; every
					// other key event returns false.
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
					{
						closeFragment();
						return true;
					}
					return false;
				}
			});
		}
	}

	/**
	 * Like the other insert methods, this swaps the child at index for a freshly built section.
	 * filterContainer must already be set by onViewCreated, since addView is called on it without
	 * a check. The formality section is type 8 and single-choice.
	 */
	private void insertFormalitySection(int index)
	{
		if (getActivity() != null && !getActivity().isFinishing())
		{
			if (filterContainer != null && filterContainer.getChildCount() > index)
				filterContainer.removeViewAt(index);

			ArrayList formalityList = buildFormalityFilters(getActivity());
			View sectionView = createSectionView(8, getString(R.string.filter_category_formality), formalityList, null);
			filterContainer.addView(sectionView, index);
		}
	}

	/**
	 * The gender section is type 9 and single-choice, and it is added at index 6 only for non-word
	 * filter types.
	 */
	private void insertGenderSection(int index)
	{
		if (getActivity() != null && !getActivity().isFinishing())
		{
			if (filterContainer != null && filterContainer.getChildCount() > index)
				filterContainer.removeViewAt(index);

			ArrayList genderList = buildGenderFilters(getActivity());
			View sectionView = createSectionView(9, getString(R.string.filter_category_gender), genderList, null);
			filterContainer.addView(sectionView, index);
		}
	}

	/**
	 * The hide section is type 2 and single-choice, and its title uses the word or phrase string
	 * depending on filterType.
	 */
	private void insertHideSection(int index)
	{
		if (getActivity() != null && !getActivity().isFinishing())
		{
			if (filterContainer != null && filterContainer.getChildCount() > index)
				filterContainer.removeViewAt(index);

			ArrayList hideList = buildHideFilters(getActivity());
			View sectionView = createSectionView(2, getString(filterType == 2 ? R.string.filter_category_hide_word : R.string.filter_category_hide_phrase), hideList, null);
			filterContainer.addView(sectionView, index);
		}
	}

	/**
	 * The level section is type 4, and any number of levels can be chosen.
	 */
	private void insertLevelSection(int index)
	{
		if (getActivity() != null && !getActivity().isFinishing())
		{
			if (filterContainer != null && filterContainer.getChildCount() > index)
				filterContainer.removeViewAt(index);

			ArrayList levelList = buildLevelFilters(getActivity(), filterType);
			View sectionView = createSectionView(4, getString(R.string.filter_category_level), levelList, null);
			filterContainer.addView(sectionView, index);
		}
	}

	/**
	 * The mode section is type 3. mode picks the word or phrase labels and is given the current
	 * filterType.
	 */
	private void insertModeSection(int index, int mode)
	{
		if (getActivity() != null && !getActivity().isFinishing())
		{
			if (filterContainer != null && filterContainer.getChildCount() > index)
				filterContainer.removeViewAt(index);

			ArrayList modeList = buildModeFilters(getActivity(), mode);
			View sectionView = createSectionView(3, getString(R.string.filter_category_mode), modeList, null);
			filterContainer.addView(sectionView, index);
		}
	}

	/**
	 * Recomputes shownSubtopics, refills subtopicFilters and posts section 6 with shownSubtopics.
	 * The section view is replaced only when rebuild is true; subtopic taps pass false so the
	 * existing chips stay.
	 */
	private void insertSubtopicSection(int index, boolean rebuild)
	{
		if (getActivity() != null && !getActivity().isFinishing())
		{
			if (rebuild && filterContainer != null && filterContainer.getChildCount() > index)
				filterContainer.removeViewAt(index);

			// With no subtopic picked, every subtopic of the selected topics counts as shown
			if (selectedSubtopics.size() == 0)
			{
				shownSubtopics.clear();
				ArrayList subtopicList = buildSubtopicFilters(getActivity(), filterType, selectedTopics);
				if (subtopicList != null && subtopicList.size() > 0)
					for (FilterOption sub : (ArrayList<FilterOption>) subtopicList)
						shownSubtopics.add(sub.getId());
			}
			else
			{
				shownSubtopics.clear();
				// Copies the selection so the new shownSubtopics list is separate from
				// selectedSubtopics. For example, with topic subtopics {10, 11, 12} and 11 chosen,
				// shown is {11}; after 11 is cleared, the branch above restores all three.
				shownSubtopics = new ArrayList(selectedSubtopics);
			}

			// The same query runs again so that subtopicFilters and the section's chips come from
			// the current topic set.
			ArrayList modeList = buildSubtopicFilters(getActivity(), filterType, selectedTopics);
			subtopicFilters.clear();
			for (FilterOption sub : (ArrayList<FilterOption>) modeList)
				subtopicFilters.add(new FilterItem(6, sub.getId(), sub.getLabel()));

			notifyFilterChange(1, 6, shownSubtopics);

			if (rebuild)
			{
				View sectionView = createSectionView(6, getString(R.string.filter_category_subgroup), modeList, getString(R.string.filter_empty_subgroup));
				filterContainer.addView(sectionView, index);
			}
		}
	}

	/**
	 * The topic section is type 5, and any number of topics can be chosen; each tap rebuilds the
	 * subtopic section at index 4.
	 */
	private void insertTopicSection(int index)
	{
		if (getActivity() != null && !getActivity().isFinishing())
		{
			if (filterContainer != null && filterContainer.getChildCount() > index)
				filterContainer.removeViewAt(index);

			ArrayList topicList = buildTopicFilters(getActivity(), filterType);
			View sectionView = createSectionView(5, getString(R.string.filter_category_group), topicList, null);
			filterContainer.addView(sectionView, index);
		}
	}

	/**
	 * The word type section is type 7, allows any number of choices, and is added only when
	 * filterType is 2.
	 */
	private void insertWordTypeSection(int index)
	{
		if (getActivity() != null && !getActivity().isFinishing())
		{
			if (filterContainer != null && filterContainer.getChildCount() > index)
				filterContainer.removeViewAt(index);

			ArrayList posList = buildWordTypeFilters(getActivity());
			View sectionView = createSectionView(7, getString(R.string.filter_category_word_type), posList, null);
			filterContainer.addView(sectionView, index);
		}
	}

	/**
	 * Switches the root to right-to-left when the translation language is a right-to-left
	 * language.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.custom_fragment_search_filter, container, false);

		if (AppUtils.isRtlLanguage(getActivity(), AppUtils.getTranslationLanguageId(getActivity())))
			view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

		return view;
	}

	/**
	 * Reads the arguments, wires the apply, clear, close and sort controls, builds every section,
	 * shows the starting count and posts the first FilterRequest. initialized is set only after
	 * all of this, so chips built later are not added to initialFilters.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		Bundle arguments = getArguments();
		int count = 0;

		if (arguments != null)
		{
			if (arguments.containsKey("search_filter_main_fragment_1"))
				filterType = arguments.getInt("search_filter_main_fragment_1");
			if (arguments.containsKey("search_filter_main_fragment_2"))
				count = arguments.getInt("search_filter_main_fragment_2");
			if (arguments.containsKey("search_filter_main_fragment_3"))
				fromOverlay = arguments.getBoolean("search_filter_main_fragment_3");
		}

		filterContainer = view.findViewById(R.id.llSearchFilter_ScrollContainer);

		applyButton = view.findViewById(R.id.llSearchFilter_Apply);
		applyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeFragment();
			}
		});

		final NestedScrollView scrollView = view.findViewById(R.id.nsSearchFilter_ScrollView);

		LinearLayout clearButton = view.findViewById(R.id.llSearchFilter_RemoveAllFilters);
		clearButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Selections are reset and sections rebuilt only when at least one of the listed
				// selections is set. The sort is reset to index 0 in every case.
				if (selectedHide != -1 || !selectedWordTypes.isEmpty() || !selectedLevels.isEmpty() || !selectedTopics.isEmpty() || !shownSubtopics.isEmpty() || !selectedCategories.isEmpty() || selectedFormality != -1 || selectedGender != -1)
				{
					selectedFavourite = -1;
					selectedHide = -1;
					selectedWordTypes.clear();
					selectedLevels.clear();
					selectedTopics.clear();
					shownSubtopics.clear();
					selectedSubtopics.clear();
					selectedCategories.clear();
					selectedFormality = -1;
					selectedGender = -1;

					// Rebuilding first means the rebuilt subtopic section has already posted its
					// own section 6 change before action 3 goes out.
					rebuildAllSections();
					notifyFilterChange(3, -1, new ArrayList());
					scrollView.fullScroll(NestedScrollView.FOCUS_UP);
				}

				setSortSelection(0);
			}
		});

		resultCountText = view.findViewById(R.id.tvSearchFilter_Count);
		emptyHintView = view.findViewById(R.id.tvSearchFilter_EmptyResult);

		LinearLayout closeButton = view.findViewById(R.id.llSearchFilter_Close);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Close posts action 3 with no ids and then removes the fragment, while apply only
				// hides it.
				notifyFilterChange(3, -1, new ArrayList());
				removeFragment();
			}
		});

		int uiLanguageId = AppUtils.getCourseLanguageId(getActivity());
		int translationLanguageId = AppUtils.getTranslationLanguageId(getActivity());
		// When the course and translation languages match, the sort row is hidden and sortSpinner
		// stays null, which setSortSelection allows for.
		if (uiLanguageId == translationLanguageId)
		{
			LinearLayout sortContainer = view.findViewById(R.id.llSearchFilter_Sort);
			sortContainer.setVisibility(View.GONE);
		}
		else
		{
			boolean rtl = AppUtils.isRtlLanguage(getActivity(), translationLanguageId);
			// For right-to-left translation languages, each name is prefixed with a left-to-right
			// mark so the name keeps its left-to-right order.
			String uiLanguageFormatted = (!rtl ? "" : "\u200E") + AppUtils.getLanguageName(getActivity(), uiLanguageId);
			String translationLanguageFormatted = (!rtl ? "" : "\u200E") + AppUtils.getLanguageName(getActivity(), translationLanguageId);

			String[] languageOptions = new String[2];
			languageOptions[0] = uiLanguageFormatted;
			languageOptions[1] = translationLanguageFormatted;

			sortSpinner = view.findViewById(R.id.spSearchFilter_SortBy);
			ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.custom_textview_rtl, languageOptions);
			sortSpinner.setAdapter(adapter);

			if (sortOrder != -1)
				setSortSelection(sortOrder);

			// Returning true consumes every touch, so the spinner's own dropdown never opens;
			// ACTION_DOWN opens the picker fragment instead.
			sortSpinner.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						showSortPicker();
					return true;
				}
			});
		}

		// The sections must exist before postInitialFilters, because building them fills
		// initialFilters and subtopicFilters.
		rebuildAllSections();
		updateResultCount(count);
		postInitialFilters();
		initialized = true;
		EventBus.getDefault().post(new ScreenEvent(8));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		installBackKeyListener();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// EventBus throws when an object is registered twice, hence the check. onStop unregisters,
		// so events arrive only while the fragment is started.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Sends labels for every first-build chip together with the subtopics of the current topics.
	 */
	private void postInitialFilters()
	{
		if (initialFilters != null)
		{
			// Works on a copy so that adding subtopicFilters does not grow the stored
			// initialFilters list.
			ArrayList filters = new ArrayList(initialFilters);
			if (subtopicFilters != null)
				filters.addAll(subtopicFilters);
			EventBus.getDefault().post(new FilterRequest(filterType, filters));
		}
	}

	/**
	 * Each change event carries filterType and the list passed in, and a fresh FilterRequest
	 * follows every change.
	 */
	private void notifyFilterChange(int action, int filterSection, ArrayList selectedIds)
	{
		EventBus.getDefault().post(new FilterChangeEvent(action, filterType, filterSection, selectedIds));
		postInitialFilters();
	}

}
