/*
 * Shows the installed app's version name as the title and ends the screen with code 35 from its
 * single button.
 */
package endgame;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What's-new screen (35) between games: the app's version; the button goes on to the results (24).
 */
public class AppInfoFragment extends SimpleScreenFragment {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // If the package lookup fails for any reason, the title is left empty instead of
            // failing the screen.
            titleView.setText(requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0).versionName);
        } catch (Exception e) {
            titleView.setText("");
        }
        addButton(getString(android.R.string.ok), "info_continue", v -> finishScreen(35));
    }
}
