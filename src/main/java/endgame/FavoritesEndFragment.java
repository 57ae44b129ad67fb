/*
 * Shows the favourites count passed in the arguments as the title and ends the screen with code
 * 34.
 */
package endgame;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Favourites screen (34): shown when words were added to the favourites during the session; it
 * shows how many the session started with ("curSesFavCount") and goes on to the results (24).
 */
public class FavoritesEndFragment extends SimpleScreenFragment {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments or a missing key both show 0.
        int before = getArguments() != null ? getArguments().getInt("curSesFavCount", 0) : 0;
        titleView.setText(String.valueOf(before));
        addButton(getString(android.R.string.ok), "favorites_continue", v -> finishScreen(34));
    }
}
