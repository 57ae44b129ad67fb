/*
 * Starts other screens from a Context: help-centre articles, the help centre and support requests
 * through the Zendesk builders, the app's store page, and the system share sheet carrying the
 * store link. Each method checks the Context it is given and does nothing when it is null, and the
 * store and share launches catch ActivityNotFoundException so that a device with no matching app
 * is left unchanged.
 */
package com.norvotix.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.guide.ViewArticleActivity;
import zendesk.support.request.RequestActivity;

/**
 * Opens the app's help and sharing screens: help-centre articles by id and the support screens
 * (Zendesk), the store page for a rating, and the system share sheet with the store link.
 */
public class ShareHelper {
    public final Context context;

    public ShareHelper(Context context) {
        this.context = context;
    }

    /** Opens the help-centre article with this id. */
    public void openHelpArticle(Context context, long articleId) {
        if (context != null) {
            // The article id goes straight to the builder; nothing here checks whether an article
            // with that id exists.
            ViewArticleActivity.builder(articleId).show(context);
        }
    }

    public void openArticle(Context context, long articleId) {
        openHelpArticle(context, articleId);
    }

    /**
     * Despite the name, this opens the article with this id in the help centre; nothing is shared.
     */
    public void share(Context context, long articleId) {
        openHelpArticle(context, articleId);
    }

    public void shareItem(Context context, long articleId) {
        openHelpArticle(context, articleId);
    }

    /** Opens the help centre, from where the user can contact support. */
    public void openSupport(Context context) {
        if (context != null) {
            HelpCenterActivity.builder().show(context);
        }
    }

    /** Opens the support request with this id, which has unreadCount answers the user has not read. */
    public void openTicket(Context context, String requestId, int unreadCount) {
        if (context == null) {
            return;
        }
        // A null request id falls back to the general help centre instead of a specific request.
        if (requestId == null) {
            openSupport(context);
        } else {
            RequestActivity.builder().withRequestId(requestId).show(context);
        }
    }

    /** Opens the app's store page so that the user can rate it. */
    public void openRating(Context context) {
        if (context == null) {
            return;
        }
        // The app's own package name is the id of its store listing, so the same code works for
        // any build of the app.
        String packageName = context.getPackageName();
        try {
            // The market scheme is tried first; FLAG_ACTIVITY_NEW_TASK is needed because the
            // Context may be an Application and not an Activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            try {
                // Reached only when no app handles the market scheme; the web store page is tried,
                // and a second failure is ignored.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /** Shares the app's store link through the system share sheet. */
    public void share(Context context) {
        if (context == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        try {
            // The chooser has a null title and is shown on every call, and NEW_TASK is added so
            // that a non-Activity Context can start it.
            context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
