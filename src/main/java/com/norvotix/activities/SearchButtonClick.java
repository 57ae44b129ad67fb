/*
 * Touch filter for the dashboard search button: every tap calls openFavouriteSearch, which adds
 * the search overlay and sets currentTab to -1.
 */
package com.norvotix.activities;

import android.view.View;

import app.integrity.AlphaTouchListener;

public class SearchButtonClick implements AlphaTouchListener.TouchFilter {

    public final MainActivity activity;

    public SearchButtonClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(View v) {
        activity.openFavouriteSearch();
        return false;
    }
}
