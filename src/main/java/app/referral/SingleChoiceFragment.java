/*
 * Lets the user pick one of two text sizes. Each tap stores the tapped position as the text font
 * dimension, both locally and through UserDataSync under "ts". It then rebuilds the rows so their
 * selected flags follow the stored value, and removes in-app notification 48. If any tap happened,
 * a FragmentEvent(1) is posted when the fragment is destroyed; Back closes the screen through
 * handleAction(15).
 */
package app.referral;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import menu.MenuItem2;

import app.endgame.InAppNotifications;
import app.lessons.ItemAdapter;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.StringIds;
import app.sync.UserDataSync;

import com.norvotix.utils.AppPreferences;

import org.greenrobot.eventbus.EventBus;

import events.FragmentEvent;

public class SingleChoiceFragment extends BaseFragment {
    /**
     * Shared by the adapter and the click handler; it is cleared and refilled in place so the same
     * adapter instance sees the new rows.
     */
    public ArrayList<MenuItem2> items;
    /**
     * Set on every tap, even one that picks the size already chosen; it is read only in onDestroy.
     */
    public boolean changed = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_single_choice, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        //closing fragment
                        SingleChoiceFragment.this.handleAction(15);

                        return true;
                    }

                    return false;
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getContext() == null) {
            return;
        }

        showActionLabel(15);

        items = createItems(getContext());

        // The layout must contain choice_list, because the result is used without a null check.
        final RecyclerView list = view.findViewById(ResourceIds2.choice_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        final ItemAdapter adapter = new ItemAdapter(getContext(), items, 15);
        list.setAdapter(adapter);
        adapter.setClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(getContext() == null) {
                    return;
                }

                new StringBuilder().append(AppPreferences.getTextFontDimension(getContext())).append(" 1");
                // The stored value is the tapped position, and isSelected compares it with the
                // item values 1 and 2, so a row shows as selected only when the position matches
                // its value.
                AppPreferences.setTextFontDimension(getContext(), position);
                new UserDataSync().saveSetting(getContext(), "ts", position);
                new StringBuilder().append(AppPreferences.getTextFontDimension(getContext())).append(" 2");

                items.clear();
                items.addAll(createItems(getContext()));
                changed = true;
                // Setting the same adapter again makes RecyclerView rebind every row, so the new
                // selection flags from the refilled list are shown.
                list.setAdapter(adapter);

                showActionLabel(15);

                InAppNotifications notifications = new InAppNotifications();
                notifications.removeNotification(getContext(), 48);
            }
        });
    }

    @Override
    public void onDestroy() {
        if(changed) {
            // Posting here rather than on each tap sends at most one event per visit, however many
            // taps were made.
            EventBus.getDefault().post(new FragmentEvent(1));
        }
        super.onDestroy();
    }

    private ArrayList<MenuItem2> createItems(@NonNull Context context) {
        ArrayList<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem2(1, 3, context.getResources().getString(StringIds.text_size_normal), ResourceIds.ic_text_size_normal, isSelected(1)));
        menuItems.add(new MenuItem2(2, 3, context.getResources().getString(StringIds.text_size_large), ResourceIds.ic_text_size_large, isSelected(2)));

        return menuItems;
    }

    /**
     * Called once per row while the items are built, so each row's selection reflects the stored
     * preference at that moment.
     */
    public final boolean isSelected(int itemValue) {
        return itemValue == AppPreferences.getTextFontDimension(getContext());
    }
}
