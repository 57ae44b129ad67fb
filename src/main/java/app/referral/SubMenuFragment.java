/*
 * Builds a list screen from the static CHILDREN table. onViewCreated reads the screen id from
 * "MenuID", turns that screen's child ids and titles into MenuItem2 rows, and shows them in a
 * RecyclerView through ItemAdapter. A tapped row is posted on the EventBus as a
 * MenuItemSelectedEvent. The back key, caught in onResume, hands screenId to handleAction, so
 * screenId must be read before back is pressed.
 */
package app.referral;

import static app.resources.LayoutIds.layoutAppearance;
import static app.resources.ViewIds.recyclerView;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import app.lessons.ItemAdapter;
import app.resources.ResourceIds;
import app.resources.ResourceIds4;
import menu.MenuItem2;
import menu.MenuItemSelectedEvent;

/**
 * A menu screen that only lists the screens below it: the children handleAction sends back to it
 * (4: 48 games to practise; 18: 31 and 32). A row opens its child; back returns to the menu.
 */
public class SubMenuFragment extends BaseFragment {

    /** Screen id, its children (as BaseFragment.handleAction assigns them), each with its title. */
    public static final int[][] CHILDREN = {
            {4, 48, ResourceIds4.labelForAction48},
            {18, 31, ResourceIds4.labelForAction31, 32, ResourceIds4.labelForAction32},
    };

    /**
     * Stays 0 when the context or arguments are missing, because onViewCreated returns before
     * reading it.
     */
    public int screenId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutAppearance, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getView() != null) {
            // The root has to be focusable in touch mode and hold focus, or its key listener never
            // receives the back key.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key release is handled and consumed, so one press acts only once.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        handleAction(screenId);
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

        if (getContext() == null || getArguments() == null) {
            return;
        }
        screenId = getArguments().getInt("MenuID");

        ArrayList<MenuItem2> items = new ArrayList<>();
        for (int[] row : CHILDREN) {
            // A row is the screen id followed by (child id, title) pairs, so i starts at 1 and
            // steps by 2: screen 18 yields i = 1 (child 31) and i = 3 (child 32). The screen test
            // sits in the loop condition, so other screens' rows add nothing, and an id not in the
            // table gives an empty list.
            for (int i = 1; row[0] == screenId && i < row.length; i += 2) {
                items.add(new MenuItem2(row[i], 1, getResources().getString(row[i + 1]), ResourceIds.labelIcon));
            }
        }

        RecyclerView list = view.findViewById(recyclerView);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        ItemAdapter adapter = new ItemAdapter(getContext(), items, screenId);
        list.setAdapter(adapter);
        adapter.setClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int actionId) {
                if (getContext() != null) {
                    // The child is opened by whatever handles this event on the bus, not by this
                    // fragment.
                    EventBus.getDefault().post(new MenuItemSelectedEvent(sessionId, actionId, 1));
                }
            }
        });

        showActionLabel(screenId);
    }
}
