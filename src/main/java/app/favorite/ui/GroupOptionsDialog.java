/*
 * Builds a popup list of actions for a favorite entry and reports the chosen one to an
 * OptionListener. show checks that the activity is not finishing, inflates the layout, and sets
 * two gates from the repository and the configured level limit. It then fills the list from
 * buildOptions, whose action code selects the set of options, some gated by those flags and by
 * itemsCount. Tapping an option routes its numeric id to one listener method in onOptionSelected
 * and dismisses the dialog; tapping the close button or the dialog root just dismisses it.
 * setOptionListener must be called before the user taps for any callback to fire.
 */
package app.favorite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.OptionAdapter;
import app.dialogs.BaseDialog;
import app.favorites.FavoriteRepository;
import app.integrity.AlphaTouchListener;
import app.integrity.ConfigLoader;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIds4;

import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

import app.models.OptionItem;

import app.config.TipInfo;

/**
 * The dialog field and the setupWindow, showAnimated and dismissAnimated calls come from
 * BaseDialog.
 */
public class GroupOptionsDialog extends BaseDialog {

    /**
     * Cast to Activity in show, so this dialog needs an Activity context.
     */
    public final Context context;
    public ListenerHolder listenerHolder;
    /**
     * Gates option 7 in action sets 5 and 8. show overwrites it before building the list.
     */
    public boolean allowFirstOption = true;
    /**
     * Gates options 8 and 9 in action sets 5 and 8.
     */
    public boolean allowSecondOption = true;

    /**
     * Only the Dialog is created here; its content and list are set up in show.
     */
    public GroupOptionsDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
    }

    /**
     * One callback per option; onOptionIndex receives 2 for option 8 and 3 for option 9.
     */
    public interface OptionListener {
        void onHide();
        void onLock();
        void onFavorite();
        void onReset();

        void onCopy();
        void onMove();

        void onShare();

        void onRename();

        void onOptionIndex(int status);
        void onDelete();
        void onSort();
    }

    public static class ListenerHolder {
        public OptionListener listener;
    }

    /**
     * Lazily creates the holder so setOptionListener always has somewhere to store the listener.
     */
    public final ListenerHolder getListenerHolder() {
        if (listenerHolder == null) {
            listenerHolder = new ListenerHolder();
        }
        return listenerHolder;
    }

    /**
     * Returns options in display order for the given action code. Any code outside 1 to 8 gives an
     * empty list.
     */
    public final ArrayList<OptionItem> buildOptions(int type, int action, int itemsCount) {
        ArrayList<OptionItem> options = new ArrayList<>();
        Resources res = context.getResources();

        switch (action) {
            // Action 1 lists hide, move and delete. Share and sort follow only when more than one
            // item exists.
            case 1: {
                options.add(new OptionItem(10,
                        ResourceIds.hideIcon,
                        res.getString(ResourceIds4.hideTitle),
                        res.getString(ResourceIds4.hideDescription)
                ));
                options.add(new OptionItem(1,
                        ResourceIds.moveIcon,
                        res.getString(ResourceIds4.moveTitle),
                        res.getString(ResourceIds4.moveDescription)
                ));

                options.add(new OptionItem(2,
                        ResourceIds.deleteIcon,
                        res.getString(ResourceIds4.deleteTitle),
                        res.getString(ResourceIds4.deleteDescription)
                ));

                // For example, itemsCount 2 adds options 5 and 6, while 0 or 1 adds neither.
                if (itemsCount > 1) {
                    options.add(new OptionItem(5,
                            ResourceIds.shareIcon,
                            res.getString(ResourceIds4.shareTitle),
                            res.getString(ResourceIds4.shareDescription)
                    ));
                    options.add(new OptionItem(6,
                            ResourceIds.sortIcon,
                            res.getString(ResourceIds4.sortTitle),
                            res.getString(ResourceIds4.sortDescription)
                    ));
                }

                break;
            }

            // Action 2 lists hide, lock, move, rename and copy, with no delete.
            case 2: {
                options.add(new OptionItem(10,
                        ResourceIds.hideIcon,
                        res.getString(ResourceIds4.hideTitle),
                        res.getString(ResourceIds4.hideDescription)
                ));
                options.add(new OptionItem(4,
                        ResourceIds.lockIcon,
                        res.getString(ResourceIds4.lockTitle),
                        res.getString(ResourceIds4.lockDescription)
                ));
                options.add(new OptionItem(1,
                        ResourceIds.moveIcon,
                        res.getString(ResourceIds4.moveTitle),
                        res.getString(ResourceIds4.moveDescription)
                ));
                options.add(new OptionItem(12,
                        ResourceIds.renameIcon,
                        res.getString(ResourceIds4.renameTitle),
                        res.getString(ResourceIds4.renameDescription)
                ));
                options.add(new OptionItem(11,
                        ResourceIds.copyIcon,
                        res.getString(ResourceIds4.copyTitle),
                        res.getString(ResourceIds4.copyDescription)
                ));
                break;
            }

            // Action 3 is like 2 plus delete with the list-specific description, and copy comes
            // before rename.
            case 3: {
                options.add(new OptionItem(10,
                        ResourceIds.hideIcon,
                        res.getString(ResourceIds4.hideTitle),
                        res.getString(ResourceIds4.hideDescription)
                ));
                options.add(new OptionItem(4,
                        ResourceIds.lockIcon,
                        res.getString(ResourceIds4.lockTitle),
                        res.getString(ResourceIds4.lockDescription)
                ));
                options.add(new OptionItem(1,
                        ResourceIds.moveIcon,
                        res.getString(ResourceIds4.moveTitle),
                        res.getString(ResourceIds4.moveDescription)
                ));

                options.add(new OptionItem(11,
                        ResourceIds.copyIcon,
                        res.getString(ResourceIds4.copyTitle),
                        res.getString(ResourceIds4.copyDescription)
                ));
                options.add(new OptionItem(12,
                        ResourceIds.renameIcon,
                        res.getString(ResourceIds4.renameTitle),
                        res.getString(ResourceIds4.renameDescription)
                ));
                options.add(new OptionItem(2,
                        ResourceIds.deleteIcon,
                        res.getString(ResourceIds4.deleteTitle),
                        res.getString(ResourceIds4.deleteListDescription)
                ));
                break;
            }

            // Action 4 offers only copy, rename and delete with the entry-specific description.
            case 4: {
                options.add(new OptionItem(11,
                        ResourceIds.copyIcon,
                        res.getString(ResourceIds4.copyTitle),
                        res.getString(ResourceIds4.copyDescription)
                ));
                options.add(new OptionItem(12,
                        ResourceIds.renameIcon,
                        res.getString(ResourceIds4.renameTitle),
                        res.getString(ResourceIds4.renameDescription)
                ));
                options.add(new OptionItem(2,
                        ResourceIds.deleteIcon,
                        res.getString(ResourceIds4.deleteTitle),
                        res.getString(ResourceIds4.deleteEntryDescription)
                ));
                break;
            }

            // Action 8 holds only the gated group options, so with both flags false it returns an
            // empty list.
            case 8:
                if (allowFirstOption) {
                    options.add(new OptionItem(7,
                            ResourceIds.newGroupIcon,
                            res.getString(ResourceIds4.newGroupTitle)
                    ));
                }
                if (allowSecondOption) {
                    options.add(new OptionItem(8,
                            ResourceIds.createOrEditIcon,
                            res.getString(ResourceIds4.createOrEditTitle)
                    ));

                    options.add(new OptionItem(9,
                            ResourceIds.orderManageIcon,
                            res.getString(ResourceIds4.orderManageTitle)
                    ));
                }
                break;

            // Action 5 starts like 8, then always adds option 3. For example, with both flags true
            // and itemsCount 1 it gives 7, 8, 9 and 3.
            case 5: {
                if (allowFirstOption) {
                    options.add(new OptionItem(7,
                            ResourceIds.newGroupIcon,
                            res.getString(ResourceIds4.newGroupTitle)
                    ));
                }
                if (allowSecondOption) {
                    options.add(new OptionItem(8,
                            ResourceIds.createOrEditIcon,
                            res.getString(ResourceIds4.createOrEditTitle)
                    ));

                    options.add(new OptionItem(9,
                            ResourceIds.orderManageIcon,
                            res.getString(ResourceIds4.orderManageTitle)
                    ));
                }
                // Option 3 uses the delete icon and title, but onOptionSelected routes id 3 to
                // onFavorite, not onDelete.
                options.add(new OptionItem(3,
                        ResourceIds.deleteIcon,
                        res.getString(ResourceIds4.deleteTitle),
                        res.getString(ResourceIds4.deleteDescription)
                ));

                if (itemsCount > 1) {
                    options.add(new OptionItem(5,
                            ResourceIds.shareIcon,
                            res.getString(ResourceIds4.shareTitle),
                            res.getString(ResourceIds4.shareDescription)
                    ));

                    options.add(new OptionItem(6,
                            ResourceIds.sortIcon,
                            res.getString(ResourceIds4.sortTitle),
                            res.getString(ResourceIds4.sortDescription)
                    ));
                }
                break;
            }

            // Action 6 lists hide, move and delete with the list-specific description.
            case 6: {
                options.add(new OptionItem(10,
                        ResourceIds.hideIcon,
                        res.getString(ResourceIds4.hideTitle),
                        res.getString(ResourceIds4.hideDescription)
                ));

                options.add(new OptionItem(1,
                        ResourceIds.moveIcon,
                        res.getString(ResourceIds4.moveTitle),
                        res.getString(ResourceIds4.moveDescription)
                ));

                options.add(new OptionItem(2,
                        ResourceIds.deleteIcon,
                        res.getString(ResourceIds4.deleteTitle),
                        res.getString(ResourceIds4.deleteListDescription)
                ));
                break;
            }

            // Action 7 offers only delete.
            case 7: {
                options.add(new OptionItem(2,
                        ResourceIds.deleteIcon,
                        res.getString(ResourceIds4.deleteTitle),
                        res.getString(ResourceIds4.deleteDescription)
                ));
                break;
            }
        }

        return options;
    }


    /**
     * Runs for each tap in the list. With no listener, or an id that matches no case, nothing is
     * reported, but the dialog still closes.
     */
    public final void onOptionSelected(OptionItem optionItem) {
        if (listenerHolder != null && listenerHolder.listener != null) {
            switch (optionItem.getAction()) {
                case 5:
                    listenerHolder.listener.onShare();
                    break;

                case 11:
                    listenerHolder.listener.onCopy();
                    break;

                case 10:
                    listenerHolder.listener.onHide();
                    break;

                case 1:
                    listenerHolder.listener.onMove();
                    break;

                case 4:
                    listenerHolder.listener.onLock();
                    break;

                case 12:
                    listenerHolder.listener.onRename();
                    break;

                case 6:
                    listenerHolder.listener.onSort();
                    break;

                case 2:
                    listenerHolder.listener.onDelete();
                    break;

                // Id 3 goes to onFavorite.
                case 3:
                    listenerHolder.listener.onFavorite();
                    break;

                // Ids 8 and 9 share onOptionIndex and are told apart by the argument, 2 or 3.
                case 8:
                    listenerHolder.listener.onOptionIndex(2);
                    break;

                case 7:
                    listenerHolder.listener.onReset();
                    break;

                case 9:
                    listenerHolder.listener.onOptionIndex(3);
                    break;
            }
        }

        // Dismissing here means every selection closes the popup after its callback returns.
        dismissAnimated();
    }

    /**
     * The flags are set from favoriteId and maxLevel before buildOptions runs, so they affect the
     * list built here.
     */
    public void show(String table, int type, int action, int itemsCount, int favoriteId, int maxLevel) {

        // Returns early when the activity is finishing, so no window is added to it.
        if (((Activity) context).isFinishing()) return;

        // Android requires window features to be requested before content is set, so this order
        // must stay.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceIds3.groupOptionsDialog);

        setupWindow();

        FavoriteRepository database = new FavoriteRepository(context, AppUtils.getLanguageId(context));

        ConfigLoader settings = new ConfigLoader();
        TipInfo config = settings.load(context);

        // For example, maxLevel 2 with a configured limit of 3 allows the new-group option, while
        // 4 removes it even when allowFirst is true.
        this.allowFirstOption = database.allowFirst(table, favoriteId) && maxLevel <= config.maxLevel;
        this.allowSecondOption = database.allowSecond(table, favoriteId);

        // Views
        final View btnClose = dialog.findViewById(ResourceIds2.closeButton);
        final LinearLayout field = dialog.findViewById(ResourceIds2.dialogRoot);
        RecyclerView recyclerView = dialog.findViewById(ResourceIds2.optionsList);

        // type is forwarded to buildOptions, where action and itemsCount choose the options.
        OptionAdapter adapter = new OptionAdapter(context, buildOptions(type, action, itemsCount));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // Click handling
        adapter.setOnItemClickListener(GroupOptionsDialog.this::onOptionSelected);

        // The close button dismisses without calling any listener.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAnimated();
            }
        });

        // A tap on the dialog's root layout also dismisses without calling any listener.
        new AlphaTouchListener(field, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                dismissAnimated();
                return false;
            }
        });
        showAnimated();
    }

    /**
     * Stores the listener through the lazily created holder.
     */
    public void setOptionListener(OptionListener listener) {
        getListenerHolder().listener = listener;
    }

}
