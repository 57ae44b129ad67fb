/*
 * Shows an end-of-game discount offer in two stages: a shake-driven Lottie intro, then an offer
 * screen that sets the discounted product from the arguments against a subscription plan picked by
 * the ConfigLoader period code. onViewCreated reads the arguments, resolves that plan and decides
 * the stage. The intro's third shake, or a repeat visit on the same day, leads into
 * bindOfferViews, which fills the prices and wires the option toggles and buy buttons. The fields
 * stage, selectedProduct and isPaymentOnProcess are shared between these callbacks and
 * startPurchase. The close button, the back key and a completed purchase all leave through
 * closeOffer, and onDestroyView then updates the per-category skip value and notifies the close
 * listener.
 */
package app.endgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.Purchase;
import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.Plan;
import com.norvotix.widgets.textview.TextViewCustom;

import org.greenrobot.eventbus.EventBus;

import app.dialogs.MessageDialog;
import events.DashboardEvent;
import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;
import app.integrity.ConfigLoader;
import app.integrity.ShakeDetector;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class OfferFragment extends Fragment
{
    /**
     * stage is 1 while the shake intro is on screen and 2 once bindOfferViews has shown the offer.
     * billingType holds the ConfigLoader period code, which replaces the initial 3 in
     * onViewCreated, and it is printed as the plan length in the billing period text.
     */
    public int stage = 1, billingType = 3;
    /**
     * product comes from the "product" argument and drives the discount, the header and the pro
     * option. subscriptionProduct is the alternative behind the premium option. selectedProduct is
     * whichever of the two the checked option points at, and it is what startPurchase buys.
     */
    public Plan.Offer product, subscriptionProduct, selectedProduct;
    /**
     * Set while a billing flow is open so that repeated taps on the buy buttons start only one
     * flow; both billing callbacks clear it.
     */
    public boolean isPaymentOnProcess = false;
    /**
     * Key for the per-category preferences (show day, skip value, offer index), read from the
     * "category" argument and 0 when the argument is absent.
     */
    public int category = 0;
    /**
     * Counts the shakes seen by the intro's detector: the first shake acts at 0, the second (at 1)
     * is passed over, and any value above 1 reveals the offer.
     */
    public int recoursiveOffset = 0;
    /**
     * Created lazily by getCallbackHolder, so a close listener can be attached through
     * setOnCloseListener at any time.
     */
    public CallbackHolder callbackHolder;


    /**
     * Fragments need a public no-argument constructor so the system can re-create them; data
     * arrives through the arguments bundle instead.
     */
    public OfferFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootOfferView = inflater.inflate(LayoutIds.fragment_shake_offer, container, false);

        return rootOfferView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The skip value is stepped only when the view goes away while still in the intro.
        // Reaching the offer sets stage to 2 and resets the value to 0 in bindOfferViews, so a
        // fully viewed offer leaves 0 stored.
        if (stage == 1)
            AppPreferences.setSkipShakeDays(getContext(), category, mapBillingFlags(AppPreferences.getSkipShakeDays(getContext(), category)));

        // Runs on every teardown of the view, whichever path closed the offer.
        if (callbackHolder != null && callbackHolder.listener != null)
            callbackHolder.listener.onClose();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Logs the analytics event on each resume, so coming back from the background counts
        // again.
        new AnalyticsTracker().track(getActivity(), "end_game_shake_offer");

        if (getView() != null)
        {
            // The root view must be focusable in touch mode and hold focus to receive key events;
            // without this the back-key listener below never fires.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent)
                {
                    // Acts only on key release; the matching ACTION_DOWN falls through and returns
                    // false.
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP)
                    {
                        if (i == KeyEvent.KEYCODE_BACK)
                        {
                            closeOffer();

                            // Returning true marks the back key as handled by this view after
                            // closeOffer has run.
                            return true;
                        }
                    }

                    return false;
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (getContext() != null)
        {
            // Forces portrait while the offer is shown; closeOffer calls lockOrientation when
            // leaving.
            AppUtils.applyOrientation(((FragmentActivity) getContext()), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (getArguments() != null)
            {
                // When the arguments are missing, category stays 0 and product stays null.
                // bindOfferViews reads product directly, so callers must supply the "product"
                // argument.
                category = getArguments().getInt("category", 0);
                product = (Plan.Offer) getArguments().getSerializable("product");
            }

            if (getContext() instanceof AuthActivity)
                ((AuthActivity) getContext()).logOfferShakeStart();

            View popupCloseButton = view.findViewById(ViewIds.close_button);

            // Tapping the close button runs closeOffer, and the filter then returns false.
            new AlphaTouchListener(popupCloseButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View v) {
                    closeOffer();
                    return false;
                }
            });

            // Selects a plan of the subscription product from the period code: 12 gives yearly, 1
            // gives monthly, 6 gives half-yearly, and any other value gives the default plan.
            int periodPlans = new ConfigLoader().getPeriodCode(getContext());
            billingType = periodPlans;
            subscriptionProduct = new Plan.Offer(periodPlans == 12 ? BillingManager.getInstance(getContext()).findProduct("com.fel.one.subscription").getYearlyPlan() : periodPlans == 1 ? BillingManager.getInstance(getContext()).findProduct("com.fel.one.subscription").getMonthlyPlan() : periodPlans == 6 ? BillingManager.getInstance(getContext()).findProduct("com.fel.one.subscription").getHalfYearlyPlan() : BillingManager.getInstance(getContext()).findProduct("com.fel.one.subscription").getDefaultPlan());

            // The shake intro is shown at most once a day; otherwise the offer opens directly
            int daysFromLastStartup = AppUtils.getTodayDayIndex() - AppPreferences.getShakeShowDay(getContext(), category);
            // Example: with today's index at 120 and a stored show day of 119, the difference of 1
            // gives stage 1 and records day 120. A second visit on day 120 gives 0 and goes
            // straight to stage 2.
            stage = daysFromLastStartup >= 1 ? 1 : 2;

            if (stage == 1)
            {
                // The day is recorded before the intro plays, so leaving partway through the intro
                // still uses up that day.
                AppPreferences.setShakeShowDay(getContext(), category);
                showIntroAnimation(view);
            } else
                bindOfferViews(view);

            // Posts dashboard event 6 half a second after setup, on the looper of the thread
            // running onViewCreated, which is the main thread.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    EventBus.getDefault().post(new DashboardEvent(6));
                }
            }, 500);
        }
    }

    private void closeOffer()
    {
        // Does nothing once detached, because it needs the hosting activity to lock the
        // orientation and swap out this fragment; when attached it also posts dashboard event 7.
        if (getContext() != null)
        {
            AppUtils.lockOrientation(((FragmentActivity) getContext()));
            AppUtils.replaceFragmentWithTransition(((FragmentActivity) getContext()), OfferFragment.this);

            EventBus.getDefault().post(new DashboardEvent(7));
        }
    }

    /**
     * Maps a discount percentage to a bundled animation asset name. The values 10 to 70 in steps
     * of 10 map to names such as "30off.json" for 30, and any other value, such as 35, yields an
     * empty name.
     */
    public final String getAnimationFile(int discount)
    {
        String item;

        switch (discount)
        {
            case 10:
            {
                item = "10off.json";
                break;
            }
            case 20:
            {
                item = "20off.json";
                break;
            }
            case 30:
            {
                item = "30off.json";
                break;
            }
            case 40:
            {
                item = "40off.json";
                break;
            }
            case 50:
            {
                item = "50off.json";
                break;
            }
            case 60:
            {
                item = "60off.json";
                break;
            }
            case 70:
            {
                item = "70off.json";
                break;
            }
            default:
            {
                item = "";
                break;
            }
        }

        return item;
    }

    /**
     * Hides the offer group and shows the intro group with a looping clip and a shake prompt, then
     * lets a ShakeDetector drive the clips forward. The offer is bound only from the end callback
     * of the final clip.
     */
    public final void showIntroAnimation(View offerBackgroundView)
    {
        if (getContext() != null && offerBackgroundView != null)
        {
            final LottieAnimationView animationView = (LottieAnimationView) offerBackgroundView.findViewById(ViewIds.offer_animation);
            final TextView offerMessage = (TextViewCustom) offerBackgroundView.findViewById(ViewIds.offer_title);
            final View endGameGroup = offerBackgroundView.findViewById(ViewIds.end_game_group);
            final View mainGroup = offerBackgroundView.findViewById(ViewIds.offer_group);

            endGameGroup.setVisibility(View.VISIBLE);
            mainGroup.setVisibility(View.GONE);

            offerMessage.setText(getContext().getResources().getString(StringIds.shake_prompt));

            animationView.setAnimation("stup_1_3x4.json");
            // A repeat count of -1 loops the clip until a shake swaps it out.
            animationView.setRepeatCount(-1);

            final ShakeDetector detector = new ShakeDetector(getContext());

            // The first shake starts the intro, the third one reveals the offer
            detector.setShakeCallback(new ShakeDetector.ShakeCallback()
            {
                @Override
                public void onShake()
                {
                    if (recoursiveOffset == 0)
                    {
                        animationView.pauseAnimation();
                        // Old listeners are dropped before a new one is added, so an earlier end
                        // callback cannot fire on the new clip.
                        animationView.removeAllAnimatorListeners();
                        animationView.addAnimatorListener(new AnimatorListenerAdapter()
                        {
                            // When the one-shot 2a clip ends, the view switches to the looping 2b
                            // clip, which then waits for further shakes.
                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                super.onAnimationEnd(animation);

                                animationView.removeAllAnimatorListeners();
                                animationView.pauseAnimation();
                                animationView.setAnimation("stup_2b_3x4.json");
                                animationView.setRepeatCount(-1);
                                animationView.playAnimation();
                            }
                        });

                        animationView.setAnimation("stup_2a_3x4.json");
                        // A repeat count of 0 plays the clip once, so onAnimationEnd fires.
                        animationView.setRepeatCount(0);
                        animationView.playAnimation();
                    } else if (recoursiveOffset > 1)
                    {
                        // The detector is unregistered first, so later shakes cannot restart the
                        // final clip or bind the offer twice.
                        detector.unregister();

                        animationView.removeAllAnimatorListeners();
                        animationView.pauseAnimation();
                        animationView.setAnimation("stup_2c_3x4.json");
                        animationView.setRepeatCount(0);
                        animationView.addAnimatorListener(new AnimatorListenerAdapter()
                        {
                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                super.onAnimationEnd(animation);

                                animationView.removeAllAnimatorListeners();
                                animationView.cancelAnimation();

                                // Raises the per-category offer counter by one once the intro
                                // completes: it reads through getShakeOfferIndex and writes
                                // through setShakeOfferShowIndex.
                                AppPreferences.setShakeOfferShowIndex(getContext(), category, AppPreferences.getShakeOfferIndex(getContext(), category) + 1);

                                // Uses the same root view that was captured when
                                // showIntroAnimation was called.
                                bindOfferViews(offerBackgroundView);
                            }
                        });

                        animationView.playAnimation();
                    }

                    // The counter is incremented after the branch, so the first shake sees 0 and
                    // the third sees 2.
                    recoursiveOffset++;
                }
            });
        }
    }

    /**
     * Switches the root view from the intro to the offer, fills the price texts for the lifetime
     * or subscription case, starts the discount clip and wires the toggles and buy buttons. The
     * pro option, bound to product, starts out selected.
     */
    public final void bindOfferViews(View offerBackgroundView)
    {
        if (getContext() != null && offerBackgroundView != null)
        {
            TextViewCustom headerText, premiumButtonTex,
                    proPriceText;
            CheckBox premiumOptionCheck, proOptionCheck;
            final View contentLayout, offerLayout,
                    premiumOptionLayout,
                    proOptionLayout;

            contentLayout = offerBackgroundView.findViewById(ViewIds.end_game_group);
            offerLayout = offerBackgroundView.findViewById(ViewIds.offer_group);

            proOptionLayout = offerBackgroundView.findViewById(ViewIds.pro_option_layout);
            premiumOptionLayout = offerBackgroundView.findViewById(ViewIds.premium_option_layout);

            proOptionCheck = (CheckBox) offerBackgroundView.findViewById(ViewIds.pro_option_check);
            premiumOptionCheck = (CheckBox) offerBackgroundView.findViewById(ViewIds.premium_option_check);

            TextViewCustom lifetimeProductActionText = (TextViewCustom) offerBackgroundView.findViewById(ViewIds.offer_action_text);
            premiumButtonTex = (TextViewCustom) offerBackgroundView.findViewById(ViewIds.offer_button_text);

            LottieAnimationView animationView = (LottieAnimationView) offerBackgroundView.findViewById(ViewIds.offer_animation);

            TextView headerMessage = (TextViewCustom) offerBackgroundView.findViewById(ViewIds.offer_header_message);
            headerText = (TextViewCustom) offerBackgroundView.findViewById(ViewIds.offer_title);
            TextView originalPriceText = (TextViewCustom) offerBackgroundView.findViewById(ViewIds.original_price_text);
            proPriceText = (TextViewCustom) offerBackgroundView.findViewById(ViewIds.pro_price_text);
            TextView billingTypeText = (TextViewCustom) offerBackgroundView.findViewById(ViewIds.billing_period_text);
            TextView termsTextView = (TextViewCustom) offerBackgroundView.findViewById(ViewIds.terms_text);

            headerText.setText(getContext().getResources().getString(StringIds.offer_title_unlocked));
            // Marks the offer as reached so that onDestroyView skips stepping the skip value,
            // which the next line resets to 0.
            stage = 2;

            AppPreferences.setSkipShakeDays(getContext(), category, 0);

            if (getContext() instanceof AuthActivity)
                ((AuthActivity) getContext()).logOfferShakeEnd();

            // The plan length appears as the raw billingType number, for example "12" for a yearly
            // plan, next to that plan's formatted price.
            billingTypeText.setText(getContext().getResources().getString(StringIds.subscription_period_price, String.valueOf(billingType), subscriptionProduct.getDetails().getFormattedPrice()));

            // The discount picks the clip through getAnimationFile and is shown with a percent
            // sign in the discount badge.
            int productDiscount = product.getDetails().getDiscountPercent();

            // Lifetime offers strike through the catalog lifetime price and hide both the
            // per-month price and the premium option, which leaves product as the only choice.
            // Other offers strike through the catalog yearly price instead.
            if (product.getDetails().isLifetime())
            {
                headerMessage.setText(getContext().getResources().getString(StringIds.lifetime_offer_message, product.getDetails().getFormattedPrice()));
                SpannableString priceText = new SpannableString(BillingManager.getInstance(getContext()).findProduct(("com.fel.one.premium.lifetime")).getLifetimePlan().getFormattedPrice());
                priceText.setSpan(new StrikethroughSpan(), 0, priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                originalPriceText.setText(priceText);
                proPriceText.setVisibility(View.GONE);
                premiumOptionLayout.setVisibility(View.GONE);
            } else
            {
                headerMessage.setText(getContext().getResources().getString(StringIds.subscription_offer_message, product.getDetails().getFormattedPrice()));
                SpannableString priceText = new SpannableString(BillingManager.getInstance(getContext()).findProduct(("com.fel.one.subscription")).getYearlyPlan().getFormattedPrice());
                priceText.setSpan(new StrikethroughSpan(), 0, priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                originalPriceText.setText(priceText);
                // Passes the offer's currency code, price amount and a month count of 12 to
                // getPricePerMonth.
                proPriceText.setText(getContext().getResources().getString(StringIds.price_per_month, AppUtils.getPricePerMonth(getContext(), product.getDetails().getCurrencyCode(), product.getDetails().getPriceAmount(), 12)));
                proPriceText.setVisibility(View.VISIBLE);
            }

            ColorStateList colorStateList = ContextCompat.getColorStateList(getContext(), ColorRes.link_color);
            // Two anchors are inserted into the terms string and parsed as HTML;
            // LinkMovementMethod below makes them tappable, and the color state list tints them.
            Spanned termsText = Html.fromHtml(getContext().getResources().getString(StringIds.terms_and_privacy, "<a href=\"https://www.langapp.example/eula/\">Terms</a>", "<a href=\"https://www.langapp.example/privacy-policy/\">Privacy Policy.</a>"), Html.FROM_HTML_MODE_LEGACY);

            termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
            termsTextView.setLinkTextColor(colorStateList);
            termsTextView.setText(termsText);

            contentLayout.setVisibility(View.GONE);
            offerLayout.setVisibility(View.VISIBLE);

            // Alpha is set to 0 at once and then animated to 1 over 250 ms, which fades the offer
            // in from fully transparent.
            offerLayout.animate().alpha(0.f).setDuration(0).start();
            offerLayout.animate().alpha(1.f).setDuration(250).start();

            ((ConstraintLayout.LayoutParams) animationView.getLayoutParams()).dimensionRatio = "3:2";
            // With the frame now set to 3:2 instead of the 3x4 intro clips, the discount clip
            // loops without end.
            animationView.setRepeatCount(-1);

            animationView.setAnimation(getAnimationFile(productDiscount));
            animationView.playAnimation();

            TextViewCustom discountTextView = (TextViewCustom) offerBackgroundView.findViewById(ViewIds.discount_text);
            discountTextView.setText(getContext().getResources().getString(StringIds.discount_label, String.valueOf(productDiscount) + "%"));

            // The initial state matches the pro option's release handler: pro highlighted and
            // checked, premium not, and the standard badge.
            Drawable proBackground = ContextCompat.getDrawable(getContext(), DrawableIds.option_selected_bg);
            proOptionLayout.setBackground(proBackground);

            Drawable premiumBackground = ContextCompat.getDrawable(getContext(), DrawableIds.option_unselected_bg);
            premiumOptionLayout.setBackground(premiumBackground);

            discountTextView.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.discount_badge_bg));

            proOptionCheck.setChecked(true);
            premiumOptionCheck.setChecked(false);

            lifetimeProductActionText.setText(getContext().getResources().getString(StringIds.buy_offer));
            premiumButtonTex.setText(getContext().getResources().getString(StringIds.buy_offer));

            // Matches the preselected pro option, so a buy tap made without choosing an option
            // buys product.
            selectedProduct = product;

            // Both buy texts start the same purchase of selectedProduct.
            new AlphaTouchListener(lifetimeProductActionText, true).setReleaseCallback(new AlphaTouchListener.ReleaseCallback()
            {
                @Override
                public void onRelease(View view)
                {
                    startPurchase();
                }
            });

            new AlphaTouchListener(premiumButtonTex, true).setReleaseCallback(new AlphaTouchListener.ReleaseCallback()
            {
                @Override
                public void onRelease(View view)
                {
                    startPurchase();
                }
            });

            // Reapplies the pro selection: highlights, check boxes, button labels and
            // selectedProduct set to product. Nothing happens when the fragment is detached.
            new AlphaTouchListener(proOptionLayout, true).setReleaseCallback(new AlphaTouchListener.ReleaseCallback()
            {
                @Override
                public void onRelease(View view)
                {
                    if (getContext() != null)
                    {
                        proOptionLayout.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.option_selected_bg));
                        premiumOptionLayout.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.option_unselected_bg));
                        discountTextView.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.discount_badge_bg));

                        proOptionCheck.setChecked(true);
                        premiumOptionCheck.setChecked(false);

                        lifetimeProductActionText.setText(getContext().getResources().getString(StringIds.buy_offer));
                        premiumButtonTex.setText(getContext().getResources().getString(StringIds.buy_offer));

                        selectedProduct = product;
                    }
                }
            });

            // Selects the subscription plan: swaps the highlights, uses the alternate badge, shows
            // the subscription buy label and sets selectedProduct to subscriptionProduct.
            new AlphaTouchListener(premiumOptionLayout, true).setReleaseCallback(new AlphaTouchListener.ReleaseCallback()
            {
                @Override
                public void onRelease(View view)
                {
                    if (getContext() != null)
                    {
                        proOptionLayout.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.option_unselected_bg));
                        premiumOptionLayout.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.option_selected_bg));
                        discountTextView.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.discount_badge_alt_bg));

                        proOptionCheck.setChecked(false);
                        premiumOptionCheck.setChecked(true);

                        lifetimeProductActionText.setText(getContext().getResources().getString(StringIds.buy_subscription));
                        premiumButtonTex.setText(getContext().getResources().getString(StringIds.buy_subscription));

                        selectedProduct = subscriptionProduct;
                    }
                }
            });
        }
    }

    /**
     * Starts at most one billing flow at a time for selectedProduct. When getUserLanguage returns
     * 0, it shows the purchase-unavailable dialog instead.
     */
    private void startPurchase()
    {
        if (!isPaymentOnProcess)
        {
            if (AppUtils.getUserLanguage(getContext()) != 0)
            {
                isPaymentOnProcess = true;

                // The callback is set on the shared BillingManager instance before the flow
                // starts, and it replaces any callback registered earlier.
                BillingManager billingManager = BillingManager.getInstance(getContext());

                billingManager.setPurchaseCallback(new BillingManager.PurchaseCallback()
                {
                    @Override
                    public void onPurchase(Purchase purchase)
                    {
                        // The flag is cleared before closing; closeOffer does nothing if the
                        // fragment has been detached by then.
                        isPaymentOnProcess = false;

                        closeOffer();
                    }

                    @Override
                    public void onBillingError(a_2 billingResult)
                    {
                        // The flag is cleared even when detached, so a later attempt is not
                        // blocked; only the dialog needs a context.
                        isPaymentOnProcess = false;
                        if (getContext() != null)
                        {
                            // Response code 1 means the user cancelled the purchase
                            if (billingResult.getResponseCode() != 1)
                                new MessageDialog().showDialog(getContext(), getContext().getResources().getString(StringIds.purchase_error_title), getContext().getResources().getString(StringIds.purchase_error_message, billingResult.getDebugMessage()));
                        }
                    }
                });

                // The branch follows the selected product's details: lifetime products go through
                // signInForPurchase with lifetimeDetails, and others through signInAndBuy with
                // subscriptionDetails.
                if (selectedProduct.getDetails().isLifetime())
                    billingManager.signInForPurchase(((Activity) getContext()), selectedProduct.lifetimeDetails);
                else
                    billingManager.signInAndBuy(((Activity) getContext()), selectedProduct.subscriptionDetails);
            } else
            {
                new MessageDialog().showDialog(getContext(), getResources().getString(StringIds.purchase_unavailable_title), getResources().getString(StringIds.purchase_unavailable_message));
            }
        }
    }

    public CallbackHolder getCallbackHolder()
    {
        // Returns the existing holder, or creates and stores one on first use.
        return callbackHolder != null ? callbackHolder : (callbackHolder = new CallbackHolder());
    }

    /**
     * Steps the stored skip value: 0 gives 2, 2 gives 4, 4 gives 16, and every other input gives
     * 32. Repeated calls therefore run 0, 2, 4, 16, 32 and then stay at 32.
     */
    public int mapBillingFlags(int billingCode)
    {
        switch (billingCode)
        {
            case 0b000:
            {
                return 0b00010;
            }
            case 0b010:
            {
                return 0b00100;
            }
            case 0b100:
            {
                return 0b10000;
            }
            default:
            {
                return 0b100000;
            }
        }
    }

    public void setOnCloseListener(OnCloseListener closeListener)
    {
        // Stores the listener that onDestroyView calls; a later call replaces it.
        getCallbackHolder().listener = closeListener;
    }

    /**
     * Mutable holder for the close listener, read in onDestroyView.
     */
    public static class CallbackHolder
    {
        public OnCloseListener listener;
    }

    /**
     * Callback that onDestroyView fires once the offer's view has been destroyed.
     */
    public interface OnCloseListener
    {
        void onClose();
    }
}
