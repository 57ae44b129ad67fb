/*
 * Shows the privacy and terms screen, and records in AppPreferences that the consent screen was
 * shown as soon as its view exists. A sentence from resources becomes a styled inline link by
 * removing its bold tags and spanning the text between them. Tapping that link or accept-all calls
 * the listener's onConfirm, while skip calls onDismiss. Accept-all writes all four consent
 * categories as enabled directly, since this screen has no switches, then refreshes analytics
 * consent before confirming. The privacy and terms controls open their pages through a view
 * intent.
 */
package app.onboarding.consent;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.integrity.AlphaTouchListener;
import com.norvotix.R;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

public class PrivacyTermsFragment extends ListenerFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_privacy_terms_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        AppPreferences.setConsentScreenShow(getActivity(), true);

        if (!interactive) {
            TextView skip = v.findViewById(R.id.skip_interactive);
            skip.setVisibility(View.GONE);
        }

        String word1 = "<b>";
        String word2 = "</b>";

        final TextViewCustom linkUseHere = v.findViewById(R.id.linkUseHere);

        String source = getResources().getString(R.string.consent_text_with_link);
        // The resource must contain a <b>...</b> pair, and the first occurrence of each tag sets
        // the offsets. For "Tap <b>here</b> now", linkStart is 4 and indexOf("</b>") is 11, so
        // linkEnd is 8. After both replacements, that range covers "here" in "Tap here now".
        final int linkStart = source.indexOf(word1);
        // the end offset is shifted back by the length of the removed opening tag
        final int linkEnd = source.indexOf(word2) - 3;
        source = source.replace(word1, "");
        source = source.replace(word2, "");
        
        SpannableString spannableString = new SpannableString(source);
        // Unlike the buttons, which read the holder field, this calls getHolder, which creates a
        // holder if none exists. Only the listener check can therefore skip the call.
        ClickableSpan clickableSpan = new LinkSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Like the buttons, this tap checks that a holder and listener are present.
                if (getHolder() != null && getHolder().listener != null)
                    getHolder().listener.onConfirm();
            }
        };

        spannableString.setSpan(clickableSpan, linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // All three spans cover the same range, so the link text is clickable, shown in the theme
        // colour and bold.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(AppUtils.getThemeColor(getActivity()))), linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what makes the ClickableSpan respond to taps inside a TextView.
        linkUseHere.setMovementMethod(LinkMovementMethod.getInstance());
        linkUseHere.setText(spannableString);
        linkUseHere.setText(spannableString);

        TextViewCustom tvPrivacyPolicy = v.findViewById(R.id.link_privacy_policy);
        // Each optional control is null-checked, so a layout without it is skipped without error.
        if (tvPrivacyPolicy != null) {
            new AlphaTouchListener(tvPrivacyPolicy, true).setTouchFilter(view -> {
                try {
                    // ActivityNotFoundException is thrown when no app can handle the view intent,
                    // and the tap then does nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/privacy")));
                } catch (ActivityNotFoundException ignored) {
                }
                return false;
            });
        }
        TextViewCustom tvTermsOfUse = v.findViewById(R.id.link_terms_of_use);
        if (tvTermsOfUse != null) {
            new AlphaTouchListener(tvTermsOfUse, true).setTouchFilter(view -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/terms")));
                } catch (ActivityNotFoundException ignored) {
                }
                return false;
            });
        }
        TextViewCustom tvSkip = v.findViewById(R.id.btn_skip);
        if (tvSkip != null) {
            new AlphaTouchListener(tvSkip, true).setTouchFilter(view -> {
                if (holder != null) {
                    Listener listener = holder.listener;
                    if (listener != null)
                        listener.onDismiss();
                }
                return false;
            });
        }

        TextViewCustom tvAccept = v.findViewById(R.id.btn_accept_all);
        if (tvAccept != null) {
            new AlphaTouchListener(tvAccept, true).setTouchFilter(view -> {
                // Writes the preferences directly for categories 1 to 4, the same indices that
                // ConsentFragment's switches use.
                AppPreferences.setConsentSettings(getActivity(), true, 1);
                AppPreferences.setConsentSettings(getActivity(), true, 2);
                AppPreferences.setConsentSettings(getActivity(), true, 3);
                AppPreferences.setConsentSettings(getActivity(), true, 4);
                AppUtils.updateAnalyticsConsent(getActivity());

                if (holder != null) {
                    Listener listener = holder.listener;
                    if (listener != null)
                        listener.onConfirm();
                }
                return false;
            });
        }
    }

    public abstract static class LinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Drops the default underline, so the link shows only the colour and bold spans.
            ds.setUnderlineText(false);
        }
    }
}
