/*
 * Callback for a background word load. When the load finishes it closes the loading dialog and
 * stores every loaded word in the launcher's argument bundle. It then commits a list game fragment
 * on the launcher's stored transaction, using the screen id captured when the listener was
 * created.
 */
package com.norvotix.activities.baseGames;

import app.dashboard4.WordsLoaderTask;

import app.dialogs.LoadingDialog;

import events.WordsLoadEvent;

import models.AllWordsParcel;

import wordgames.ListGameFragment;

public class AllWordsLoadListener implements WordsLoaderTask.LoadCallback {

    public final GameLauncher launcher;
    public final LoadingDialog dialog;
    public final int screenId;

    public AllWordsLoadListener(GameLauncher launcher, LoadingDialog dialog, int screenId) {
        this.launcher = launcher;
        this.dialog = dialog;
        this.screenId = screenId;
    }

    @Override
    public void onLoaded(WordsLoadEvent event) {
        dialog.dismiss();
        launcher.args.putParcelable("allListWords", new AllWordsParcel(event.getAllWords()));
        launcher.host.commitGameFragment(launcher.appId, launcher.transaction, new ListGameFragment(), launcher.args, screenId, Boolean.TRUE);
    }
}
