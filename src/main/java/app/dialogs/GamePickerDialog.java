package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.activities.baseGames.AbstractActivity;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.Plan;

import androidx.core.content.ContextCompat;
import offers.CoinAmounts;
import events.DashboardEvent;
import org.greenrobot.eventbus.EventBus;
import app.integrity.AlphaTouchListener;
import app.integrity.ConfigLoader;
import app.models.LevelItem;
import app.resources.Drawables;
import app.resources.Ids;
import app.resources.Layouts;
import app.resources.Strings;

import java.util.ArrayList;

/**
 * Multi-mode dialog for selecting which game variant the student wants to play.
 *
 * <p>Supports three display modes:</p>
 * <ul>
 *     <li><b>MODE_MAIN_MENU (1):</b> Main game menu showing a summary text,
 *     a "Go to Dashboard" button, and a "Game List" button</li>
 *     <li><b>MODE_LIST (2):</b> Game list showing the first variants
 *     with a "show more" button</li>
 *     <li><b>MODE_LIST_FULL (3):</b> Game list showing all variants</li>
 * </ul>
 */
public class GamePickerDialog extends BaseDialog {

    /**
     * Main menu mode: shows the summary text and navigation buttons.
     */
    private final int MODE_MAIN_MENU = 1;
    /**
     * Game list mode: shows the first entries of the game variant list.
     */
    private final int MODE_LIST = 2;
    /**
     * Full game list mode: shows every entry of the game variant list.
     */
    private final int MODE_LIST_FULL = 3;

    /**
     * Current mode
     */
    public int mode = MODE_MAIN_MENU;

    /**
     * Context passed during construction.
     */
    public final Context context;

    /**
     * List of {@link LevelItem} entries shown in the game list
     */
    public ArrayList<LevelItem> games;

    /**
     * Listener holder for cancel/select
     */
    public GamePickerHolder callbacks;

    /**
     * Flag to skip the main menu screen
     */
    public boolean skipIntro = false;

    /**
     * Listener interface for game selection and dismissal.
     */
    public interface GamePickerListener {
        /**
         * Called when the dialog is closed without a selection.
         *
         * @return {@code true} if the cancellation was handled, {@code false} otherwise
         */
        boolean onCancelled();

        /**
         * Called when the user selects a game variant and taps confirm.
         *
         * @param select The selected {@link Plan}
         * @return {@code true} if the selection was handled, {@code false} otherwise
         */
        boolean onGameSelected(Plan select);
    }

    /**
     * Adapter for the game list RecyclerView.
     */
    public class GameAdapter extends RecyclerView.Adapter<GameViewHolder> {
        public LayoutInflater inflater;
        /**
         * Whether the list shows all entries (MODE_LIST_FULL).
         */
        public boolean expanded = false;
        /**
         * Currently selected game index.
         */
        public int selectedIndex = 0;

        /**
         * Creates a game list adapter with the given context for layout inflation.
         *
         * @param context Context used to inflate the item layout
         */
        public GameAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public GameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View parentView = inflater.inflate(Layouts.item_game, parent, false);
            return new GameViewHolder(parentView);
        }

        public void bindItem(@NonNull GameViewHolder holder, int position) {
            // Only the row at selectedIndex gets the selected background and icon. Other rows have
            // theirs cleared, because recycled views may still carry a previous highlight.
            if (position == selectedIndex) {
                holder.container.setBackground(ContextCompat.getDrawable(context, Drawables.item_selected_background));
                holder.iconView.setImageResource(Drawables.ic_item_selected);
            } else {
                holder.container.setBackground(null);
                holder.iconView.setImageResource(Drawables.ic_item_unselected);
            }

            // Position feeds the score view, count feeds the title view and the title feeds the
            // level view, as the names stand.
            holder.scoreView.setText(String.valueOf(games.get(position).getPosition()));
            holder.titleView.setText(String.valueOf(games.get(position).getCount()));
            holder.levelView.setText(games.get(position).getTitle());
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redrawing every row moves the highlight off the previously selected one. The
                    // index can be RecyclerView.NO_POSITION (-1), which the confirm handler
                    // rejects.
                    selectedIndex = holder.getAbsoluteAdapterPosition();
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onBindViewHolder(GameViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            // A null or empty list gives 0 rows. Collapsed, at most 3 rows show: 5 games give 3
            // rows, or 5 when expanded.
            if (games == null || games.size() == 0)
                return 0;
            else {
                if (expanded)
                    return games.size();
                else
                    return Math.min(3, games.size());
            }
        }

        public void expandAll() {
            this.expanded = true;
            notifyDataSetChanged();
        }
    }

    /**
     * ViewHolder for a single game row.
     */
    public static class GameViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public TextView titleView, scoreView, levelView;
        public ImageView iconView;

        public GameViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(Ids.item_container);
            titleView = itemView.findViewById(Ids.item_title);
            scoreView = itemView.findViewById(Ids.item_score);
            levelView = itemView.findViewById(Ids.item_level);
            iconView = itemView.findViewById(Ids.item_icon);
        }
    }

    /**
     * Creates the game picker dialog.
     *
     * @param context          Context (typically the game activity)
     * @param isAvailableForGP List of available {@link Plan}, or {@code null}
     * @param skipGameMenu     If {@code true}, skip the main menu and go straight to the game list
     */
    public GamePickerDialog(Context context, ArrayList<Plan> isAvailableForGP, boolean skipGameMenu) {
        this.context = context;
        skipIntro = skipGameMenu;
        // No Dialog is created here. showMode creates one, and until then dismissAnimated does
        // nothing because the field is null.
        loadGames(isAvailableForGP);
    }

    /**
     * Displays the dialog for the given mode.
     *
     * @param mode1 Mode to show (1=main menu, 2=list, 3=full list); other values show nothing
     */
    public void showMode(int mode1) {
        // With skipIntro set, a main-menu request shows the truncated list instead. Values other
        // than 1 to 3 show nothing.
        if (mode1 == MODE_MAIN_MENU && skipIntro)
            mode1 = MODE_LIST;

        switch (mode1) {
            case MODE_MAIN_MENU:
                showMainMenu();
                break;
            case MODE_LIST:
                buildGameList(false);
                break;
            case MODE_LIST_FULL:
                buildGameList(true);
                break;
        }
    }

    /**
     * Displays the main menu: a summary text, a "Go to Dashboard" button,
     * and a "Game List" button.
     *
     * <p>The close button and cancellation notify the listener's {@code onCancelled()}.</p>
     */
    private void showMainMenu() {
        if (!((Activity) context).isFinishing()) {
            mode = MODE_MAIN_MENU;
            // Each screen builds a new Dialog and replaces the field. Later dismiss calls act only
            // on the newest one.
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(Layouts.dialog_game_menu);
            setupWindow();

            ImageView btn_cancel = dialog.findViewById(Ids.menu_close_button);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button animates out, resets the mode and reports a cancellation.
                    dismissAnimated();
                    dismissWithCallback();
                }
            });

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissAnimated();
                    dismissWithCallback();
                }
            });

            TextView btn_gpo = dialog.findViewById(Ids.dashboard_button);
            TextView btn_gpl = dialog.findViewById(Ids.game_list_button);
            TextView game_info = dialog.findViewById(Ids.game_info_text);

            // Two counts shown in the summary text
            int[] xp = new ConfigLoader().getSummaryCounts(context);
            // getSummaryCounts must return at least two values, since [0] and [1] fill the summary
            // text.
            game_info.setText(context.getResources().getString(Strings.game_menu_info, String.valueOf(xp[0]), String.valueOf(xp[1])));

            AlphaTouchListener alphaTouchListener = new AlphaTouchListener(btn_gpo, true);
            alphaTouchListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    // The event is posted before the activity finishes. The context must be an
                    // AbstractActivity, or this cast throws.
                    EventBus.getDefault().post(new DashboardEvent(18));

                    AbstractActivity activity = (AbstractActivity) context;
                    activity.finishWithTransition();
                    return false;
                }
            });

            AlphaTouchListener alphaTouchListener1 = new AlphaTouchListener(btn_gpl, true);
            alphaTouchListener1.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    // The menu closes instantly, without animation, before the list dialog is
                    // built, because buildGameList overwrites the dialog field.
                    if (dialog != null)
                        dialog.dismiss();
                    buildGameList(false);
                    return false;
                }
            });
            showAnimated();

            // This replaces the listener set by setupWindow. A background tap here always reports
            // a cancel and closes, whatever dismissable says, so it must stay after setupWindow.
            View btn_close_alpha = dialog.findViewById(Ids.dialog_background);
            if (btn_close_alpha != null) {
                btn_close_alpha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GamePickerDialog.this.dismissWithCallback();
                        dismissAnimated();
                    }
                });
            }
        }
    }

    /**
     * Builds and displays the game list dialog.
     *
     * <p>If {@code isFullMode} is {@code false}, only the first 3 items are shown
     * together with a "show more" button that expands the list.</p>
     *
     * @param isFullMode If {@code true}, show the entire list;
     *                   if {@code false}, show the truncated list
     */
    public final void buildGameList(boolean isFullMode) {
        if (!((Activity) context).isFinishing()) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(Layouts.dialog_game_list);

            GameAdapter adapter = new GameAdapter(context);

            ImageView btn_cancel = dialog.findViewById(Ids.list_close_button);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAnimated();
                    dismissWithCallback();
                }
            });

            TextView btn_confirm = dialog.findViewById(Ids.list_confirm_button);
            AlphaTouchListener alphaTouchListener1 = new AlphaTouchListener(btn_confirm, true);
            alphaTouchListener1.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    // Mode returns to main menu before the listener runs. The bounds check keeps a
                    // -1 or stale index from reaching games.get.
                    mode = MODE_MAIN_MENU;
                    dismissAnimated();
                    if (games != null && !games.isEmpty() && adapter.selectedIndex >= 0 && adapter.selectedIndex < games.size()) {
                        if ((callbacks != null) && (callbacks.selectListener != null))
                            callbacks.selectListener.onGameSelected(games.get(adapter.selectedIndex).getDetails());
                    }
                    return false;
                }
            });

            RecyclerView recyclerView = dialog.findViewById(Ids.game_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            TextView showMore = dialog.findViewById(Ids.show_more_button);
            // Full mode expands at once and hides "show more". Otherwise the list starts at 3 rows
            // and the button expands it in place, without a new dialog.
            if (isFullMode) {
                mode = MODE_LIST_FULL;
                adapter.expandAll();
                showMore.setVisibility(View.GONE);
            } else {
                mode = MODE_LIST;
                showMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mode = MODE_LIST_FULL;
                        showMore.setVisibility(View.GONE);
                        adapter.expandAll();
                    }
                });
            }

            recyclerView.setAdapter(adapter);
            // setupWindow must follow setContentView so it can find the background view.
            setupWindow();

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // On cancel, the listener is notified before the animation starts.
                    dismissWithCallback();
                    dismissAnimated();
                }
            });
            showAnimated();

            // This replaces the setupWindow listener, as in the main menu, so a tap always reports
            // a cancel.
            View btn_close_alpha = dialog.findViewById(Ids.dialog_background);
            if (btn_close_alpha != null) {
                btn_close_alpha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GamePickerDialog.this.dismissWithCallback();
                        dismissAnimated();
                    }
                });
            }
        }
    }

    /**
     * Resets the mode and triggers the cancellation callback.
     */
    public final void dismissWithCallback() {
        mode = MODE_MAIN_MENU;
        if ((callbacks != null) && (callbacks.selectListener != null))
            callbacks.selectListener.onCancelled();
    }

    public GamePickerHolder getCallbacks() {
        if (callbacks != null)
            return callbacks;
        else {
            callbacks = new GamePickerHolder();
            return callbacks;
        }
    }

    /**
     * Returns the current mode
     *
     * @return Current mode constant
     */
    public int getMode() {
        return mode;
    }

    /**
     * Assigns a selection/cancellation listener.
     *
     * @param listener The GamePickerListener implementation
     */
    public void setSelectionListener(GamePickerListener listener) {
        // Both fields hold the same listener. Only selectListener is read in this class.
        getCallbacks().selectListener = listener;
        getCallbacks().actionListener = listener;
    }

    /**
     * Holder of the dialog listeners.
     */
    public static class GamePickerHolder {
        public GamePickerListener selectListener, actionListener;
    }

    /**
     * Processes the given {@link Plan} list and
     * builds the list for the adapter.
     *
     * @param isAvailableForGP List of available game variants
     */
    public final void loadGames(ArrayList<Plan> isAvailableForGP) {
        // A null or empty input leaves games null, so the adapter shows no rows.
        if (isAvailableForGP != null && !isAvailableForGP.isEmpty()) {
            CoinAmounts coins = new ConfigLoader().getCoinAmounts(context);
            games = new ArrayList<>();
            for (Plan plan : isAvailableForGP) {
                String roots = plan.getPriceInfo().getCurrency();
                // The row title is the price formatted from the plan's currency and amount.
                String title = AppUtils.getPriceTotal(context, roots, plan.getPriceInfo().getAmount());

                // Only these five product ids become rows, and others are skipped, so the list can
                // be shorter than the input. Each coin array must hold at least two values.
                switch (plan.getProductId()) {
                    case "com.fel.all.gamepackage":
                        games.add(new LevelItem(plan, title, coins.gamePackage[0], coins.gamePackage[1], false));
                        break;
                    case "com.fel.all.gamepackage1":
                        games.add(new LevelItem(plan, title, coins.gamePackage1[0], coins.gamePackage1[1], false));
                        break;
                    case "com.fel.all.gamepackage2":
                        games.add(new LevelItem(plan, title, coins.gamePackage2[0], coins.gamePackage2[1], false));
                        break;
                    case "com.fel.all.gamepackage3":
                        games.add(new LevelItem(plan, title, coins.gamePackage3[0], coins.gamePackage3[1], false));
                        break;
                    case "com.fel.all.gamepackage4":
                        games.add(new LevelItem(plan, title, coins.gamePackage4[0], coins.gamePackage4[1], false));
                        break;
                }
            }
        }
    }

}
