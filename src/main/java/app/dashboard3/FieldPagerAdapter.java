/*
 * Supplies a fixed three-page pager of FieldFragment instances for one app. Each page gets the
 * same app id under "AppID" and a per-position "field" value in its argument bundle, and
 * getItemCount fixes the page count the pager asks for.
 */
package app.dashboard3;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.pages.FieldFragment;

public class FieldPagerAdapter extends FragmentStateAdapter {
    private final int appId;

    public FieldPagerAdapter(FragmentManager manager, int appId, Lifecycle lifecycle) {
        super(manager, lifecycle);
        this.appId = appId;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = new FieldFragment();
        Bundle bundle = new Bundle();

        // Maps positions 0, 1 and 2 to field values 5, 4 and 2. Because getItemCount returns 3,
        // every position the pager requests has a case.
        switch (position) {
            case 0:
                bundle.putInt("field", 5);
                break;
            case 1:
                bundle.putInt("field", 4);
                break;
            case 2:
                bundle.putInt("field", 2);
                break;
        }

        bundle.putInt("AppID", appId);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
