/*
 * Builds the game picker in code: a count line, one checkbox per game id, and a start button.
 * addGames adds the word and phrase games to gameChecks and ticks them from the saved choice.
 * getSelectedGames reads the ticked ids back from their tags. confirm saves them, sets the changed
 * flag, removes the sheet and then may call the listener.
 */
package app.favorite.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import app.dashboard4.GameListBuilder;

/**
 * Sheet that picks the games a favourite list is practised with (arguments: "table" the list,
 * "words" / "sentences" how many words and phrases the session holds, "isFromOptions").
 * The word games are offered when the list has words, the phrase games when it has phrases;
 * the choice is saved with AppPreferences.setFavoriteGames for the table. Start saves it and,
 * when at least one game is picked, tells the UnitsListener (which starts the session); when
 * opened from the options it only saves. The sheet is built in code.
 */
public class FavoriteUnitsFragment extends Fragment {

    public interface UnitsListener {
        void onUnitsChanged();
    }

    /**
     * Filled from the arguments in onCreateView; without arguments words and sentences stay 0 and
     * table stays null.
     */
    public String table;
    public boolean isFromOptions;
    public int words;
    public int sentences;
    public UnitsListener unitsListener;
    /**
     * Every checkbox built, in display order, holding its game id as the tag.
     */
    public final ArrayList<CheckBox> gameChecks = new ArrayList<>();

    public void setUnitsListener(UnitsListener listener) {
        this.unitsListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            table = getArguments().getString("table");
            isFromOptions = getArguments().getBoolean("isFromOptions", false);
            words = getArguments().getInt("words", 0);
            sentences = getArguments().getInt("sentences", 0);
        }
        // 16dp turned into pixels, e.g. 32 px on a screen of density 2.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);
        // A clickable root takes the touches, so they do not reach what lies behind the sheet.
        root.setClickable(true);

        TextView counts = new TextView(getContext());
        // e.g. "12 / 5" for 12 words and 5 phrases.
        counts.setText(words + " / " + sentences);
        root.addView(counts);

        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // The saved ids for this table; when the list is empty, addGames ticks every game.
        List<Integer> chosen = AppPreferences.getFavoriteGames(getContext(), table);
        // Word games also show when the session has neither words nor phrases, so the sheet is
        // never empty; e.g. words 0 and sentences 0 show the word games only.
        if (words > 0 || sentences == 0)
            addGames(list, 2, GameListBuilder.WORD_GAMES, chosen);
        if (sentences > 0)
            addGames(list, 3, GameListBuilder.PHRASE_GAMES, chosen);
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(list);
        // A height of 0 with weight 1 lets the scroll view fill the space left over, keeping the
        // start button visible below it.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button start = new Button(getContext());
        start.setText(android.R.string.ok);
        start.setOnClickListener(v -> confirm());
        root.addView(start);
        return root;
    }

    /**
     * appId 2 or 3 picks the set of titles; the game id goes into the tag so getSelectedGames can
     * read it back.
     */
    public final void addGames(LinearLayout list, int appId, int[] games, List<Integer> chosen) {
        for (int gameId : games) {
            CheckBox check = new CheckBox(getContext());
            check.setText(AppUtils.getGameTitle(getContext(), appId, gameId));
            check.setTag(gameId);
            // e.g. chosen [4] ticks only game 4, while an empty chosen list ticks them all.
            check.setChecked(chosen.isEmpty() || chosen.contains(gameId));
            gameChecks.add(check);
            list.addView(check);
        }
    }

    /**
     * The ids of the ticked boxes in display order; empty when none is ticked.
     */
    public ArrayList<Integer> getSelectedGames() {
        ArrayList<Integer> games = new ArrayList<>();
        for (CheckBox check : gameChecks)
            if (check.isChecked()) games.add((Integer) check.getTag());
        return games;
    }

    public void confirm() {
        ArrayList<Integer> games = getSelectedGames();
        AppPreferences.setFavoriteGames(getContext(), table, games);
        // The changed flag is set whatever was picked, an empty choice included.
        AppPreferences.setFavoriteGamesChanged(getContext(), table, true);
        close();
        // With nothing ticked the empty choice is saved but no session starts; when opened from
        // the options the listener is never called.
        if (!isFromOptions && !games.isEmpty() && unitsListener != null)
            unitsListener.onUnitsChanged();
    }

    public void close() {
        // commitAllowingStateLoss lets the removal go through even after the state has been saved;
        // a sheet that is not added is left as it is.
        if (isAdded()) getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
