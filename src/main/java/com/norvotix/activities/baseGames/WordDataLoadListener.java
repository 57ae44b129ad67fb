/*
 * Callback for a background phrase load. On completion it closes the loading dialog and puts the
 * loaded phrase data under "dataList" in the launcher's bundle. It then commits a translate-choose
 * fragment on the launcher's stored transaction with the captured screen id. Unlike GameLauncher's
 * short-list path, the data is not shuffled here.
 */
package com.norvotix.activities.baseGames;

import app.dashboard4.WordsLoaderTask;

import app.dialogs.LoadingDialog;

import events.WordsLoadEvent;

import phrases.PhraseDragList;

import translate.TranslateChooseFragment;

public class WordDataLoadListener implements WordsLoaderTask.LoadCallback {

    public final GameLauncher launcher;
    public final LoadingDialog dialog;
    public final int screenId;

    public WordDataLoadListener(GameLauncher launcher, LoadingDialog dialog, int screenId) {
        this.launcher = launcher;
        this.dialog = dialog;
        this.screenId = screenId;
    }

    @Override
    public void onLoaded(WordsLoadEvent event) {
        dialog.dismiss();
        launcher.args.putParcelable("dataList", new PhraseDragList(event.getPhraseData()));
        launcher.host.commitGameFragment(launcher.appId, launcher.transaction, new TranslateChooseFragment(), launcher.args, screenId, Boolean.TRUE);
    }
}
