/*
 * Runs a word-guessing grid: it loads a level and its target word, builds guess rows from the
 * repository and an on-screen keyboard parsed from the language's alphabet string, and lets key
 * taps fill the row under the cursor. The two-slot cursor array (row, column) and the rows and
 * keyboardRows lists are shared by every handler, so initializeGame must fill them before any
 * layout or tap code runs. Tile and key sizes come from measured view sizes, so building waits for
 * a global layout pass, and the keyboard is built first because its height is taken out of the
 * grid's space. Submitting a filled row through checkWord scores it in updateRow, moves the cursor
 * down, saves attempts, and either ends the level or moves the hint marker.
 */
package app.challenge;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.game.quiz.BaseGameFragment;
import app.model.ChallengeItem;
import app.model.ItemGroup;
import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.resources.ResourceIds2;

import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;
import app.integrity.ScaleTouchListener;
import app.integrity.SoundPlayer;

import com.norvotix.activities.AuthActivity;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

import org.greenrobot.eventbus.EventBus;
import events.DashboardEvent;
import events.ActionEvent;
import androidx.core.content.ContextCompat;
import crash.CrashReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChallengeFragment extends BaseGameFragment {

    public View rootView;
    public LayoutInflater inflater;
    public SoundPlayer gameCallback;
    /**
     * Replaced by word.length() in initializeGame; showMatrix divides the usable width by it to
     * size tiles.
     */
    public int wordLength = 5;
    /**
     * Grid height divisor in showMatrix and the row bound in findCursor; this class never changes
     * it.
     */
    public int maxRows = 6;
    /**
     * Set by loadWord from the repository; the word, saved rows, hint and results are all keyed by
     * it.
     */
    public int level = 1;
    public String word;
    /**
     * One ItemGroup per guess row; each ChallengeItem holds a letter and a type, where type 0
     * marks a typed or empty tile and the other values come from evaluateLetter in updateRow.
     */
    public ArrayList<ItemGroup> rows;
    /**
     * Keys parsed from the alphabet string: type -1 is the backspace key, 0 a plain letter, and
     * updateRow later raises a letter key to the type maxTypeForLetter finds for it.
     */
    public ArrayList<ItemGroup> keyboardRows;
    /**
     * cursor[0] is the row being typed, cursor[1] the column the next key tap writes to;
     * findCursor replaces the whole array, so always read it through this field.
     */
    public int[] cursor = new int[2];
    public TouchHandler touchHandler;
    /**
     * The dp value is only a default; onViewCreated overwrites it with a dimension resource, and
     * addTileView uses it as both padding and margin.
     */
    public int tileMargin = AppUtils.dpToPixels(3.0F);
    /**
     * Every result sound in checkWord is played only when this is true.
     */
    public boolean soundOn = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.j0, container, false);
    }

    @Override
    public void onDestroyView() {
        String appendError = "onDestroyView Challenge game " + gameId + " " + topicId + " " + level + " " + word;
        // Records a non-fatal Throwable whose message carries gameId, topicId, level and word each
        // time the view is torn down.
        CrashReporter.getInstance().recordException(new Throwable("ChallengeOnDestroyView: " + gameId + " " + topicId + " " + level + " " + word));
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        new AnalyticsTracker().logScreen(getActivity(), "challenge_game");
        // The key listener only receives events while the view holds focus, so
        // focusable-in-touch-mode and requestFocus come before it is set.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener((v, keyCode, event) -> {
                // Back is handled on key up only; the matching key down and every other key fall
                // through to return false and keep their default handling.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            onBackPressedGame();
                            return true;
                    }
                }
                return false;
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getContext() != null) {
            CrashReporter.getInstance().log("Challenge->  Game onViewCreated");

            rootView = view;
            inflater = LayoutInflater.from(getContext());
            // The sound setting is read per language id under the key "so"; only the value 1 turns
            // sound on.
            soundOn = AppPreferences.getLanguageSetting(getContext(), AppUtils.getLanguageId(getContext()),
                    "so") == 1;
            String appendError = "sound: " + soundOn + " " + (AppPreferences.getLanguageSetting(getContext(), AppUtils.
                    getLanguageId(getContext()), "so"));
            // Replaces the dp default with the dimension resource before any tile is built.
            tileMargin = getResources().getDimensionPixelSize(DimenRes.C);

            gameCallback = new SoundPlayer(getContext());

            View hintView = view.findViewById(ResourceIds2.resi7);
            View sendBtn = view.findViewById(ResourceIds2.rese2);
            View clearBtn = view.findViewById(ResourceIds2.resS1);

            // The hint stays hidden until showHintIndicator places it, and both buttons start
            // dimmed because the current row has no letters yet; rootView must already be set, as
            // both dim methods do nothing while it is null.
            hintView.setVisibility(View.INVISIBLE);
            dimBottomButton();
            dimTopButton();

            // Taps on the send button submit the current row through checkWord.
            new AlphaTouchListener(sendBtn, true).setTouchFilter(v -> {
                checkWord();
                return false;
            });

            // Taps on the clear button erase one tile through resetCurrentTile.
            new AlphaTouchListener(clearBtn, true).setTouchFilter(v -> {
                resetCurrentTile();
                return true;
            });
        }

        // Called outside the context check; initializeGame repeats that check itself.
        initializeGame(view);
        if (getContext() instanceof AuthActivity) {
            ((AuthActivity) getContext()).logDailyChallengeEnter(AppUtils.getLanguageId(getContext()));
        }
    }

    public final void initializeGame(View view) {
        if (view != null && getContext() != null) {
            // Sets both level and word, which everything below depends on.
            loadWord();

            CrashReporter.getInstance().log("Challenge-> initializeGame, getWord: " + level + " " + word);

            // With a null or empty word nothing below runs: rows, keyboardRows and the layout
            // listener are not set up.
            if (word != null && !word.isEmpty()) {
                wordLength = word.length();

                // Saved rows for this level come from the repository, given the word after
                // prepareWord.
                rows = new ChallengeRepository().getRows(getContext(), level, new ChallengeRepository().prepareWord(word));
                keyboardRows = parseKeyboard();

                CrashReporter.getInstance().log("Challenge-> initializeGame, getKeyboard: " + (keyboardRows != null) + " keyboardIsEmpty:" + (keyboardRows != null && keyboardRows.isEmpty()));

                cursor[0] = 0;
                cursor[1] = 0;
                // Resumes where the saved rows stop; see findCursor for how the position is
                // derived.
                cursor = findCursor();

                // Scores every row up to and including the cursor row; this runs before tiles and
                // keys are built, so it mainly sets item types, which showMatrix and buildKeyboard
                // later turn into drawables.
                for (int i = 0; i <= cursor[0]; i++) {
                    updateRow(i);
                }

                View contentView = view.findViewById(ResourceIds2.resy2);
                // Measured sizes only exist after layout; the listener removes itself first so it
                // runs once, otherwise each later layout pass, including those caused by adding
                // tiles, would rebuild both grids.
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        if (rows != null && !rows.isEmpty()) {
                            // The keyboard goes first because showMatrix subtracts its height from
                            // the space left for tiles.
                            final int keyboardHeight = buildKeyboard();

                            showMatrix(keyboardHeight);

                            // The 600 ms wait outlasts the tile pop-in: the last tile starts
                            // before 350 ms and animates for 200 ms, so every tile is in place
                            // before 550 ms.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showHintIndicator(view);
                                }
                            }, 600);
                        }
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the tile grid in the space left above the keyboard, sizes tiles square, and pops
     * them in one after another.
     */
    public final void showMatrix(final int keyboardHeight) {
        if (getContext() != null && rootView != null) {
            View hintView = rootView.findViewById(ResourceIds2.resi7);
            View contentView = rootView.findViewById(ResourceIds2.resy2);
            LinearLayout container = (LinearLayout) rootView.findViewById(ResourceIds2.resDa);
            View keyboardHeader = (View) rootView.findViewById(ResourceIds2.resm1);

            int itemIndex = 0;
            int delay;
            View itemView;
            // Clears earlier tiles so a rebuild does not add a second grid.
            container.removeAllViewsInLayout();

            // The hint view's height is kept free across the width so the marker can sit beside
            // the last column.
            final int containerWidth = container.getMeasuredWidth() - hintView.getMeasuredHeight();
            // Usable height is the content height minus one dimension, two times another, the
            // keyboard header and the keyboard height.
            final int containerHeight = contentView.getMeasuredHeight() -
                    (getResources().getDimensionPixelSize(DimenRes.c)) - (keyboardHeader.getMeasuredHeight() + keyboardHeight +
                    (getResources().getDimensionPixelSize(DimenRes.v) * 2));
            // Tile size is the smaller of width per letter and height per row; for example 1000 px
            // wide with 5 letters gives 200, and 200 times 6 rows is 1200, more than a 900 px
            // height, so it drops to 150.
            int tileSizeInt = containerWidth / wordLength;
            if (tileSizeInt * maxRows > containerHeight) {
                tileSizeInt = containerHeight / maxRows;
            }

            CrashReporter.getInstance().log("Challenge-> showMatrix: " + containerHeight + " " + keyboardHeight);

            String appendError = containerHeight + " " + keyboardHeight + " " + keyboardHeader.getMeasuredHeight();

            final int tileSize = tileSizeInt;

            // itemIndex ends as the total number of tiles, used to spread the animation.
            for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
                LinearLayout row = new LinearLayout(getContext());
                container.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER);

                for (int colIndex = 0; colIndex < rows.get(rowIndex).getItems().size(); colIndex++) {
                    itemIndex++;
                    addTileView(row, tileSize, rows.get(rowIndex).getItems().get(colIndex));
                }
            }

            // Needs at least one tile, since itemIndex is the divisor; integer division means 30
            // tiles give 11 ms steps, with the last tile starting at 319 ms.
            delay = 350 / itemIndex;

            int index = 0;
            for (int i = 0; i < rows.size(); i++) {
                for (int j = 0; j < rows.get(i).getItems().size(); j++) {
                    // Tiles start at scale 0 from addTileView, so this pops them in row by row,
                    // left to right.
                    itemView = ((LinearLayout) container.getChildAt(i)).getChildAt(j);
                    if (itemView != null) {
                        itemView.animate().scaleX(1).scaleY(1).setDuration(200).setStartDelay(index * delay).setInterpolator(new OvershootInterpolator()).start();
                        index++;
                    }
                }
            }
            CrashReporter.getInstance().log("Challenge-> showMatrix: end");
        }
    }

    /**
     * Builds the keyboard rows into their container and returns their total height for showMatrix;
     * it returns 0 when the context or rootView is missing.
     */
    public final int buildKeyboard() {
        int matrixHeight = 0;
        int itemWidth;
        int itemHeight;
        if (getContext() != null && rootView != null) {
            LinearLayout container = (LinearLayout) rootView.findViewById(ResourceIds2.resn8);
            container.removeAllViewsInLayout();

            int rowLength = maxRowLength();
            int rowsCount = keyboardRows.size();

            // Every key shares one width taken from the widest row, so a 1000 px container with a
            // 10-key row gives 100 px keys.
            itemWidth = container.getMeasuredWidth() / rowLength;

            // Keys are 1.7 times as tall as wide, 170 px in that example, and wideKeyWidth keeps
            // this value from before the row clamp, so type -2 keys are as wide as a key was tall.
            itemHeight = (int) (itemWidth * 1.7f);
            int wideKeyWidth = itemHeight;

            //max height is 3 rows
            if (rowsCount > 3) {
                // Past three rows the key height shrinks so the total stays near three rows, but
                // never below the key width: 4 rows give max(170*3/4, 100) = 127, 6 rows give
                // max(85, 100) = 100.
                itemHeight = Math.max(itemHeight * 3 / rowsCount, itemWidth);
            }

            matrixHeight = (itemHeight * rowsCount);

            String appendError = rowLength + " " + itemWidth + " " + itemHeight;

            for (int rowIndex = 0; rowIndex < keyboardRows.size(); rowIndex++) {
                LinearLayout row = new LinearLayout(getContext());
                container.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                row.setOrientation(LinearLayout.HORIZONTAL);
                // Rows holding a negative-type key, such as the backspace that '#' adds, are
                // right-aligned; the others are centred.
                int gravity = hasNegativeType(rowIndex) ? Gravity.END : Gravity.CENTER;
                row.setGravity(gravity);

                for (int colIndex = 0; colIndex < keyboardRows.get(rowIndex).getItems().size(); colIndex++) {
                    ChallengeItem item = keyboardRows.get(rowIndex).getItems().get(colIndex);
                    int drawableID = drawableForTypeAlt(item.getType());
                    final View itemView = inflater.inflate(LayoutIds.f0, null);
                    int width = item.getType() == -2 ? wideKeyWidth : itemWidth;
                    row.addView(itemView, width, itemHeight);
                    TextViewCustom label = itemView.findViewById(ResourceIds2.resQ8);
                    // The tag keeps the drawable id currently shown; updateRow reads it before
                    // redrawing the key.
                    label.setTag(drawableID);
                    label.setBackground(ContextCompat.getDrawable(getContext(), drawableID));
                    label.setTextColor(ContextCompat.getColor(getContext(), ColorRes.g));
                    if (item.getType() == -2) {
                        label.setText(item.getLetter());
                    } else {
                        label.setText(item.getLetter());
                    }
                    attachTileListener(itemView, item);
                }
            }
        }

        return matrixHeight;
    }

    /**
     * Each key tap either erases (type -1) or writes its letter at the cursor and steps the column
     * forward, stopping at the last column; only checkWord moves to the next row, so with 5 tiles
     * the fifth tap writes column 4 and a sixth tap overwrites it.
     */
    public final void attachTileListener(View itemView, final ChallengeItem item) {
        new ScaleTouchListener(getContext(), itemView).setClickCallback(new ScaleTouchListener.ClickCallback() {
            @Override
            public void onClick(View view) {

                if (item.getType() == -1) {
                    resetCurrentTile();
                    return;
                }

                // Any letter tap leaves something to clear, so the clear button is enabled.
                restoreTopButton();

                // Guards against a cursor that stands past the last row or column, in which case
                // the tap writes nothing.
                if (cursor[0] < rows.size() && cursor[1] < rows.get(cursor[0]).getItems().size()) {
                    // The tile's type is reset to 0 so it shows as unscored until the row is
                    // submitted.
                    rows.get(cursor[0]).getItems().get(cursor[1]).setType(0);
                    rows.get(cursor[0]).getItems().get(cursor[1]).setLetter(item.getLetter());
                    setTileText(item.getLetter(), cursor[0], cursor[1]);
                }

                if (cursor[0] < rows.size()) {
                    if (cursor[1] < rows.get(cursor[0]).getItems().size() - 1) {
                        cursor[1] += 1;
                    } else {
                        // The last column is filled, so the row can be sent.
                        restoreBottomButton();
                    }
                }
            }
        });
    }

    /**
     * Fades in only when alpha is below 1, so a call on an already visible button starts no
     * animation.
     */
    public final void restoreTopButton() {
        if (getContext() != null && rootView != null) {
            View button = rootView.findViewById(ResourceIds2.resS1);
            if (button != null && button.getAlpha() < 1) {
                button.animate().alpha(1).setDuration(250).start();
            }
        }
    }

    public final void restoreBottomButton() {
        if (getContext() != null && rootView != null) {
            View button = rootView.findViewById(ResourceIds2.rese2);
            if (button != null && button.getAlpha() < 1) {
                button.animate().alpha(1).setDuration(250).start();
            }
        }
    }

    /**
     * Fades to 0.3 only when alpha is exactly 1, so a dim request while a fade is still under way
     * is ignored.
     */
    public final void dimBottomButton() {
        if (getContext() != null && rootView != null) {
            View button = rootView.findViewById(ResourceIds2.rese2);
            if (button != null && button.getAlpha() == 1) {
                button.animate().alpha(.3f).setDuration(250).start();
            }
        }
    }

    public final void dimTopButton() {
        if (getContext() != null && rootView != null) {
            View button = rootView.findViewById(ResourceIds2.resS1);
            if (button != null && button.getAlpha() == 1) {
                button.animate().alpha(.3f).setDuration(250).start();
            }
        }
    }

    /**
     * Adds one square tile of tileSize to the row, with its background chosen by the item's type
     * and its letter shown in lower case; the tile starts at scale 0 so showMatrix can pop it in.
     */
    private void addTileView(LinearLayout row, int tileSize, final ChallengeItem item) {
        if (getContext() != null && row != null) {

            String appendError = item.getLetter() + " " + item.getType();

            final View itemView = inflater.inflate(LayoutIds.e0, null);
            row.addView(itemView, tileSize, tileSize);
            TextViewCustom label = itemView.findViewById(ResourceIds2.resQ8);
            label.setBackground(ContextCompat.getDrawable(getContext(), drawableForType(item.getType())));
            label.setTextColor(ContextCompat.getColor(getContext(), ColorRes.g));
            label.setText(item.getLetter().toLowerCase());
            label.setPadding(tileMargin, tileMargin, tileMargin, tileMargin);
            // The label's layout params must be ConstraintLayout params, as the tile layout's root
            // is cast to that type.
            ConstraintLayout.LayoutParams
                    params = (ConstraintLayout.LayoutParams) label.getLayoutParams();
            params.setMargins(tileMargin, tileMargin, tileMargin, tileMargin);
            label.setLayoutParams(params);
            itemView.animate().scaleX(0).scaleY(0).setDuration(0).start();
        }
    }

    /**
     * Places the hint marker at the right edge of the last tile in the row above the cursor, that
     * is the last submitted row; below cursor row 2 nothing happens, so it first shows after two
     * rows are sent.
     */
    public final void showHintIndicator(final View view) {
        if (view != null) {
            final View hintView = view.findViewById(ResourceIds2.resi7);
            if (cursor[0] < 2 || hintView == null) {
                return;
            }
            LinearLayout rowsContainer = (LinearLayout) view.findViewById(ResourceIds2.resDa);
            if (rowsContainer != null) {
                LinearLayout currentRowContainer = (LinearLayout) rowsContainer.getChildAt(cursor[0] - 1);
                if (currentRowContainer != null) {
                    View currentTileView = currentRowContainer.getChildAt(currentRowContainer.getChildCount() - 1);
                    if (currentTileView != null) {
                        final ConstraintLayout.LayoutParams
                                params = (ConstraintLayout.LayoutParams)
                                hintView.getLayoutParams();
                        final int hintSize = hintView.getMeasuredHeight();
                        // Position is relative to rootView, matching the margins set on the hint
                        // view.
                        int[] location = AppUtils.getRelativeLocation(rootView, currentTileView);
                        // Centres the hint vertically on the tile: a 150 px tile and a 60 px hint
                        // give an offset of 45 px.
                        final int topMargin = location[1] + (currentTileView.getMeasuredHeight() - hintSize) / 2;
                        // Uses the tile height as its width, since tiles are square; root 1080,
                        // tile x 800 and size 150 give 1080 - 950 - 30 = 100, so the hint overlaps
                        // the tile's right edge by half its size.
                        final int rightMargin = rootView.getMeasuredWidth() -
                                (location[0] + currentTileView.getMeasuredHeight()) - hintSize / 2;

                        String appendError = hintSize + " " + currentTileView.getMeasuredHeight() + " " + topMargin + " " + rightMargin + " " + rootView.getMeasuredWidth() + " " + location[0] + " " + location[1];

                        final View.OnTouchListener listener = new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                                if (getContext() == null) {
                                    return true;
                                }
                                new StringBuilder().append(event.getAction()).append("");

                                // Pressing opens a TouchHandler at the hint's margins with the
                                // level and cursor row, and lifting releases it; every event is
                                // consumed.
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    touchHandler = new TouchHandler();
                                    touchHandler.setCallback(new TouchHandler.Callback() {
                                    });
                                    touchHandler.show(getChildFragmentManager(), topMargin, rightMargin, level, cursor[0]);
                                } else if (event.getAction() == MotionEvent.ACTION_UP && touchHandler != null) {
                                    touchHandler.release();
                                }

                                return true;
                            }
                        };
                        params.setMargins(0, topMargin, rightMargin, 0);
                        // On first appearance the hint pops in; when already visible it shrinks
                        // for 250 ms, then moves and grows back after that same delay so the move
                        // is hidden.
                        if (hintView.getVisibility() != View.VISIBLE) {
                            hintView.setLayoutParams(params);
                            hintView.setScaleX(0f);
                            hintView.setScaleY(0f);
                            hintView.setVisibility(View.VISIBLE);
                            hintView.animate().scaleX(1).scaleY(1).setDuration(250).setInterpolator(new OvershootInterpolator()).start();
                        } else {
                            hintView.animate().scaleX(0).scaleY(0).setDuration(250).setInterpolator(new AnticipateInterpolator()).start();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hintView.setLayoutParams(params);
                                    hintView.animate().scaleX(1).scaleY(1).setDuration(250).setInterpolator(new OvershootInterpolator()).start();
                                }
                            }, 250);
                        }

                        // The listener is replaced on each call so it carries the newest margins.
                        hintView.setOnTouchListener(listener);
                    }
                } else {
                    hintView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Scores one row in three passes: sets each tile's type, raises matching keyboard keys to the
     * best type seen for their letter, then animates the row's tiles and any key whose shown state
     * has changed.
     */
    public final void updateRow(int row) {

        if (getContext() != null) {
            ChallengeRepository repository = new ChallengeRepository();

            for (int i = 0; i < rows.get(row).getItems().size(); i++) {
                // evaluateLetter gets the target word, the whole row and the column, so a tile's
                // type can depend on the other letters in the row.
                rows.get(row).getItems().get(i).setType(repository.evaluateLetter(word, rows.get(row), i));

                String appendError = row + " " + i + " " + rows.get(row).getItems().get(i).getLetter() + " " +
                        repository.evaluateLetter(word, rows.get(row), i);
            }

            for (int i = 0; i < rows.get(row).getItems().size(); i++) {
                for (int j = 0; j < keyboardRows.size(); j++) {
                    for (int k = 0; k < keyboardRows.get(j).getItems().size(); k++) {
                        // equalsIgnoreCase plus an exact first-character check only matches keys
                        // of the same case; break stops the search in that key row only, and the
                        // other key rows are still checked.
                        if (keyboardRows.get(j).getItems().get(k).getLetter().equalsIgnoreCase(rows.get(row).getItems().get(i).getLetter()) && keyboardRows.get(j).getItems().get(k).getLetter().charAt(0) == rows.get(row).getItems().get(i).getLetter().charAt(0)) {
                            String appendError = keyboardRows.get(j).getItems().get(k).getLetter() + " = " + rows.get(row).getItems().get(i).getLetter();

                            // The key takes the best type for its letter across all rows, not just
                            // this one.
                            keyboardRows.get(j).getItems().get(k).setType(maxTypeForLetter(keyboardRows.get(j).getItems().get(k).getLetter()));
                            break;
                        }
                    }
                }
            }

            LinearLayout rowsContainer = (LinearLayout) rootView.findViewById(ResourceIds2.resDa);

            if (rowsContainer != null) {
                View currentRow = rowsContainer.getChildAt(row);
                if (currentRow != null) {
                    for (int i = 0; i < rows.get(row).getItems().size(); i++) {
                        View tile = ((LinearLayout) currentRow).getChildAt(i);

                        if (tile != null) {
                            // The drawable is picked now and captured, as the runnable runs later.
                            final int flipType = drawableForType(rows.get(row).getItems().get(i).getType());
                            final TextViewCustom label = tile.findViewById(ResourceIds2.resQ8);
                            // Tiles flip one after another, 100 ms apart: column 0 at once, column
                            // 4 after 400 ms.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The fragment can be detached during the delay, so resource
                                    // lookups wait for a live context.
                                    if (getContext() != null) {
                                        Drawable[] layers = new Drawable[2];
                                        layers[0] = ContextCompat.getDrawable(getContext(), ResourceIds.l0);
                                        layers[1] = ContextCompat.getDrawable(getContext(), flipType);
                                        // Cross-fades from the plain l0 drawable to the result in
                                        // 150 ms while the tile pulses to 1.1 and back; one
                                        // reverse repeat makes the pulse 300 ms.
                                        TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                                        label.setBackground(transitionDrawable);
                                        label.setTextColor(ContextCompat.getColor(getContext(), ColorRes.f));
                                        transitionDrawable.startTransition(150);

                                        Animation scaleAnimation = new ScaleAnimation(1, 1.1f, 1, 1.1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                                        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                                        scaleAnimation.setDuration(150);
                                        scaleAnimation.setRepeatCount(1);
                                        scaleAnimation.setRepeatMode(Animation.REVERSE);
                                        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                if (getContext() != null) {
                                                    // Swaps the TransitionDrawable for the plain result
                                                    // drawable once the pulse ends.
                                                    label.setBackground(ContextCompat.getDrawable(getContext(), flipType));
                                                }
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                        label.startAnimation(scaleAnimation);
                                    }
                                }
                            }, i * 100);
                        }
                    }
                }
            }

            LinearLayout keyboardContainer = (LinearLayout) rootView.findViewById(ResourceIds2.resn8);

            if (keyboardContainer != null) {
                for (int i = 0; i < keyboardRows.size(); i++) {
                    View keyboardRow = keyboardContainer.getChildAt(i);
                    if (keyboardRow != null) {

                        for (int j = 0; j < keyboardRows.get(i).getItems().size(); j++) {

                            // Only keys whose letter appears in this row are considered.
                            if (containsWord(row, keyboardRows.get(i).getItems().get(j).getLetter())) {
                                View targetButton = ((LinearLayout) keyboardRow).getChildAt(j);

                                if (targetButton != null) {
                                    final TextViewCustom label = targetButton.findViewById(ResourceIds2.resQ8);
                                    // Keys with no tag, or whose tag equals the item's type, are
                                    // left as they are.
                                    if (label.getTag() == null || (Integer) label.getTag() == keyboardRows.get(i).getItems().get(j).getType()) {
                                        continue;
                                    }

                                    // Key updates run at once rather than staggered, and pulse to
                                    // only 1.05.
                                    final int flipType = drawableForTypeAlt(keyboardRows.get(i).getItems().get(j).getType());
                                    label.setTag(flipType);

                                    if (getContext() != null) {
                                        Drawable[] layers = new Drawable[2];
                                        layers[0] = ContextCompat.getDrawable(getContext(), ResourceIds.l0);
                                        layers[1] = ContextCompat.getDrawable(getContext(), flipType);
                                        TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                                        label.setBackground(transitionDrawable);
                                        transitionDrawable.startTransition(150);


                                        Animation scaleAnimation = new ScaleAnimation(1, 1.05f, 1, 1.05f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                                        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                                        scaleAnimation.setDuration(150);
                                        scaleAnimation.setRepeatCount(1);
                                        scaleAnimation.setRepeatMode(Animation.REVERSE);
                                        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                if (getContext() != null) {
                                                    label.setBackground(ContextCompat.getDrawable(getContext(), flipType));
                                                }
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                        label.startAnimation(scaleAnimation);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True when any tile in the row holds letter a, ignoring case.
     */
    public final boolean containsWord(int row, String a) {
        for (int j = 0; j < rows.get(row).getItems().size(); j++) {
            if (rows.get(row).getItems().get(j).getLetter().equalsIgnoreCase(a)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Changes only the shown text; callers keep the row model in step, and unlike addTileView the
     * text is not lower-cased.
     */
    public final void setTileText(String key, int row, int col) {
        LinearLayout rowsContainer = (LinearLayout) rootView.findViewById(ResourceIds2.resDa);

        if (rowsContainer != null) {
            View currentRow = rowsContainer.getChildAt(row);
            if (currentRow != null) {
                View tile = ((LinearLayout) currentRow).getChildAt(col);

                if (tile != null) {
                    TextViewCustom label = tile.findViewById(ResourceIds2.resQ8);
                    label.setText(key);
                }
            }
        }
    }

    /**
     * Turns the language's alphabet string into keyboard rows; letters after the last separator
     * form a final row, so "qwe@asd#zx" gives [q,w,e], [a,s,d,<], [z,x], and two separators in a
     * row give an empty row.
     */
    public final ArrayList<ItemGroup> parseKeyboard() {
        ArrayList<ItemGroup> result = new ArrayList<>();

        ArrayList<ChallengeItem> rowItems = new ArrayList<>();

        String keyboard = AppUtils.getKeyboardAlphabet(getContext(), AppUtils.getLanguageId(getContext()));

        // '@' and '$' end a row, '#' appends a backspace key and ends the row
        for (int i = 0; i < keyboard.length(); i++) {

            if (keyboard.charAt(i) == '@') {
                result.add(new ItemGroup(null, rowItems));
                rowItems = new ArrayList<>();
            } else if (keyboard.charAt(i) == '#') {
                rowItems.add(new ChallengeItem("<", -1));
                result.add(new ItemGroup(null, rowItems));
                rowItems = new ArrayList<>();
            } else if (keyboard.charAt(i) == '$') {
                result.add(new ItemGroup(null, rowItems));
                rowItems = new ArrayList<>();
            } else {
                rowItems.add(new ChallengeItem(String.valueOf(keyboard.charAt(i)), 0));
            }
        }

        if (!rowItems.isEmpty()) {
            result.add(new ItemGroup(null, rowItems));
        }

        for (int i = 0; i < result.size(); i++) {
            for (int j = 0; j < result.get(i).getItems().size(); j++) {
                if (result.get(i).getItems().get(j).getType() >= 0) {
                    result.get(i).getItems().get(j).setLetter(result.get(i).getItems().get(j).getLetter());
                }
            }
        }

        return result;
    }

    /**
     * Erases one tile: it steps back first only when the current tile is already empty, so after
     * filling 5 tiles the first press clears column 4 in place and the next moves to column 3 and
     * clears it.
     */
    private void resetCurrentTile() {

        // Never steps back past column 0, so earlier rows cannot be edited.
        if (cursor[1] > 0 && rows.get(cursor[0]).getItems().get(cursor[1]).getLetter().isEmpty()) {
            cursor[1] -= 1;
        }

        // The clear button dims once the cursor reaches column 0, and send is always dimmed
        // because the row is now incomplete.
        if (cursor[1] == 0) {
            dimTopButton();
        } else {
            restoreTopButton();
        }

        dimBottomButton();

        rows.get(cursor[0]).getItems().get(cursor[1]).setType(0);
        rows.get(cursor[0]).getItems().get(cursor[1]).setLetter("");

        setTileText("", cursor[0], cursor[1]);
    }

    /**
     * Finds where typing resumes from the types of the saved rows: the last tile in reading order
     * with a non-zero type gives the position, and a full row moves it to the start of the next
     * row; two scored rows of 5 give (1,4) and then (2,0).
     */
    public final int[] findCursor() {
        int[] result = new int[2];
        for (int i = 0; i < rows.size(); i++) {
            for (int j = 0; j < rows.get(i).getItems().size(); j++) {
                if (rows.get(i).getItems().get(j).getType() != 0) {
                    result[0] = i;
                    result[1] = j;
                }
            }
        }

        // On the last allowed row the position is not advanced, so it stays on that row's last
        // tile.
        if (result[0] < maxRows - 1) {
            if (result[1] == rows.get(result[0]).getItems().size() - 1) {
                result[0] += 1;
                result[1] = 0;
            }
        }

        return result;
    }

    /**
     * Types 1, 2 and 3 have their own tile drawables; 0 and anything else use l0, the same
     * drawable updateRow fades from.
     */
    private int drawableForType(int type) {
        switch (type) {
            case 1:
                return ResourceIds.k0;
            case 2:
                return ResourceIds.m0;
            case 3:
                return ResourceIds.n0;
            default:
                return ResourceIds.l0;
        }
    }

    /**
     * Keyboard variant of the same mapping, with q0 for plain keys and the backspace.
     */
    public final int drawableForTypeAlt(int type) {
        switch (type) {
            case 1:
                return ResourceIds.p0;
            case 2:
                return ResourceIds.r0;
            case 3:
                return ResourceIds.s0;
            default:
                return ResourceIds.q0;
        }
    }

    // Type 1 wins over everything; type 2 replaces an unset or type 3 result; otherwise the first type found stays
    public final int maxTypeForLetter(String a) {
        // Worked case: a letter seen with types 3, then 2, then 1 ends at 1; one seen with 2 and
        // then 3 stays at 2; tiles of type 0 leave an unset result at 0.
        int result = 0;
        for (int i = 0; i < rows.size(); i++) {
            for (int j = 0; j < rows.get(i).getItems().size(); j++) {
                if (rows.get(i).getItems().get(j).getLetter().equalsIgnoreCase(a) && rows.get(i).getItems().get(j).getLetter().charAt(0) == a.charAt(0)) {
                    if (rows.get(i).getItems().get(j).getType() == 1) {
                        result = 1;
                        continue;
                    } else if (result == 0 || result == 3) {
                        if (rows.get(i).getItems().get(j).getType() == 2) {
                            result = 2;
                            continue;
                        }
                    }

                    if (result == 0) {
                        result = rows.get(i).getItems().get(j).getType();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the item count of the widest keyboard row, or 0 when there are no rows;
     * buildKeyboard divides by this.
     */
    public final int maxRowLength() {
        int result = 0;
        for (int i = 0; i < keyboardRows.size(); i++) {
            result = Math.max(result, keyboardRows.get(i).getItems().size());
        }

        return result;
    }

    /**
     * Submits the cursor row once isClickable is set and every tile has a letter; a row of all
     * type 1 wins, any other row moves the cursor down and saves attempts, and a miss on the last
     * row loses.
     */
    public final void checkWord() {
        if (isClickable && isRowFilled(cursor[0])) {
            if (isWordComplete(rows.get(cursor[0]).getItems())) {
                dimTopButton();
                dimBottomButton();
                updateRow(cursor[0]);

                if (allTypeOne(cursor[0])) {
                    finishLevel(true);
                    if (gameCallback != null && soundOn) {
                        gameCallback.playResultSound(2);
                    }
                } else {
                    if (cursor[0] < rows.size() - 1) {
                        // The cursor moves down only when its column stands on the row's last
                        // tile.
                        if (cursor[1] == rows.get(cursor[0]).getItems().size() - 1) {
                            if (gameCallback != null && soundOn) {
                                // Sound code 1 plays when the row has any type 1 or 2 tile, else
                                // 0; 2 is played on a win and 3 on a loss.
                                gameCallback.playResultSound(hasSpecialType(cursor[0]) ? 1 : 0);
                            }
                            cursor[0] += 1;
                            cursor[1] = 0;
                        }

                        // Every non-final miss saves all rows typed so far through collectWords.
                        new ChallengeRepository().saveAttempts(getContext(), level, collectWords());
                    } else {
                        finishLevel(false);
                        if (gameCallback != null && soundOn) {
                            gameCallback.playResultSound(3);
                        }
                    }
                    // Once the cursor stands on row index 4, a hint built from all guesses is
                    // stored for this level and word.
                    if (cursor[0] == 4) {
                        AppPreferences.setChallengeHint(getContext(), level, word, buildHint());
                    }

                    // Moves the marker to the newly submitted row; it stays hidden while the
                    // cursor is below row 2.
                    showHintIndicator(rootView);
                }
            } else {
                Toast.makeText(getContext(), "word not in words list", Toast.LENGTH_LONG).show();
            }
        }
    }

    public final boolean isValidWord(String word) {
        return true;
    }

    /**
     * Picks three word positions to reveal and returns the word with the others masked, spaced out
     * like "c _ a _ e".
     */
    public final String buildHint() {
        String result = "";

        ArrayList<Integer> guessed = new ArrayList<>();

        for (int i = 0; i < rows.size(); i++) {
            for (int j = 0; j < rows.get(i).getItems().size(); j++) {
                if (rows.get(i).getItems().get(j).getLetter() != null && !rows.get(i).getItems().get(j).getLetter().isEmpty()) {

                    // An exact column match goes to the front of the list, so positions typed in
                    // the right place are revealed before ones only found elsewhere in the word.
                    if (rows.get(i).getItems().get(j).getLetter().charAt(0) == Character.toLowerCase(word.charAt(j)) && !guessed.contains(j)) {
                        guessed.add(0, j);
                    } else {
                        // indexOf gives the first occurrence, so a repeated letter can only add
                        // its first position.
                        int index = word.indexOf(rows.get(i).getItems().get(j).getLetter());

                        if (word.contains(rows.get(i).getItems().get(j).getLetter()) && !guessed.contains(index)) {
                            guessed.add(index);
                        }
                    }
                }
            }
        }

        // Assumes word has at least three characters; random positions are drawn until three
        // distinct ones are held.
        if (guessed.size() < 3) {
            do {
                int index = new Random().nextInt(word.length());
                if (!guessed.contains(index)) {
                    guessed.add(index);
                }
            } while (guessed.size() < 3);
        }

        // Reveal the first three chosen positions, mask the rest with '_'
        String collected = "";
        for (int i = 0; i < word.length(); i++) {
            for (int j = 0; j < 3; j++) {
                if (i == guessed.get(j)) {
                    collected += ((i == 0 ? "" : " ") + word.charAt(i));
                    result += word.charAt(i);
                    break;
                }
            }
            // result grows by exactly one character per position, so its length still equals i
            // only when none of the three chosen positions matched.
            if (result.length() == i) {
                collected += ((i == 0 ? "" : " ") + "_");
                result += "_";
            }
        }

        return collected;
    }

    /**
     * Joins the row's letters in order and passes the string to isValidWord.
     */
    public final boolean isWordComplete(ArrayList<ChallengeItem> row) {
        String word = "";
        for (int i = 0; i < row.size(); i++) {
            word += row.get(i).getLetter();
        }

        return isValidWord(word);
    }

    /**
     * False at the first tile with an empty letter.
     */
    public final boolean isRowFilled(int row) {
        boolean result = true;
        for (int i = 0; i < rows.get(row).getItems().size(); i++) {
            if (rows.get(row).getItems().get(i).getLetter().isEmpty()) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * True only when every tile in the row has type 1; checkWord treats that as a win.
     */
    public final boolean allTypeOne(int row) {
        boolean result = true;
        for (int i = 0; i < rows.get(row).getItems().size(); i++) {
            if (rows.get(row).getItems().get(i).getType() != 1) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * True when any tile in the row has type 1 or 2; checkWord uses it to pick the sound.
     */
    public final boolean hasSpecialType(int row) {
        for (int i = 0; i < rows.get(row).getItems().size(); i++) {
            if (rows.get(row).getItems().get(i).getType() == 1 || rows.get(row).getItems().get(i).getType() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the keyboard row holds a key of negative type, such as the backspace key.
     */
    public final boolean hasNegativeType(int row) {
        for (int i = 0; i < keyboardRows.get(row).getItems().size(); i++) {
            if (keyboardRows.get(row).getItems().get(i).getType() < 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The level is read first because the word is looked up by level.
     */
    public final String loadWord() {
        level = new ChallengeRepository().getLevel(getContext());

        word = new ChallengeRepository().getWord(getContext(), level);
        return word;
    }

    /**
     * Posts DashboardEvent 7, then closes the host with its transition when it is a wpActivity.
     */
    public final void onBackPressedGame() {
        EventBus.getDefault().post(new DashboardEvent(7));
        if (getContext() instanceof wpActivity) {
            (((wpActivity) getContext())).finishWithTransition();
        }
    }

    /**
     * Joins each row's non-empty letters; rows with no letters are skipped, so list positions need
     * not match row indexes.
     */
    public final List collectWords() {
        List result = new ArrayList();

        for (int i = 0; i < rows.size(); i++) {
            StringBuilder builder = new StringBuilder();
            for (int j = 0; j < rows.get(i).getItems().size(); j++) {
                if (!rows.get(i).getItems().get(j).getLetter().isEmpty()) {
                    builder.append(rows.get(i).getItems().get(j).getLetter());
                }
            }

            if (builder.length() > 0) {
                result.add(builder.toString());
            }
        }

        return result;
    }

    /**
     * Clears isClickable first so later submits are ignored; a win is scored as cursor row + 1, so
     * a win on row index 2 gives 3, and a loss gives 0. The game then finishes after 1500 ms and
     * ActionEvent 16 is posted.
     */
    public final void finishLevel(boolean success) {
        isClickable = false;
        new ChallengeRepository().saveResult(getContext(), level, success ? cursor[0] + 1 : 0, collectWords());
        finishGame(1500L);
        if (getContext() instanceof AuthActivity) {
            ((AuthActivity) getContext()).logDailyChallengeCompleted(AppUtils.getLanguageId(getContext()), cursor[0] + 1);
        }
        EventBus.getDefault().post(new ActionEvent(16));
    }
}
