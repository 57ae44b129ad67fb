/*
 * Lets the user type a promo code, sends it with the current course id through a remote call, and
 * turns the reply into an ActivationResult that picks the message, premium refresh or offer setup
 * that follows. show fills the dialog and routes both the keyboard Done action and the submit
 * button to submitCode, which checks the course and the input, calls activatePromo and closes this
 * dialog. activatePromo reads the reply's command name and value into a result type, a discount,
 * an offer key or a list of course ids and hands them to showResult; replies without commands go
 * to parseError, which maps error codes. showResult closes the input dialog while the activity is
 * alive and shows a MessageDialog for the outcome, posting EventBus events where premium state
 * changes. show and showResult cast the context to Activity, and some result paths cast it to
 * MainActivity or AuthActivity.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvotix.activities.AuthActivity;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.Plan;
import com.norvotix.widgets.textview.TextViewCustom;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import events.ActionEvent;
import events.DashboardEvent;
import offers.LifetimeDiscountOffers;
import com.norvotix.utils.BillingManager;
import events.FragmentEvent;
import app.integrity.AlphaTouchListener;
import app.offer.OfferManager;
import billing.ProductDetails;
import com.norvotix.R;
import org.greenrobot.eventbus.EventBus;
import pj.n_2;
import pj.u_2;

public class PromoCodeDialog extends BaseDialog {

    /**
     * Assigned in show; submitCode reads it, so show must run first.
     */
    public EditText codeInput;

    public final Context context;
    /**
     * The first four values are error outcomes from parseError or failed tasks; the rest follow
     * from the reply's command name, OFFER carrying its offer key in showResult's value argument.
     */
    public enum ActivationResult {
        INVALID,
        ALREADY_USED,
        MANY_REQUESTS,
        ANOTHER_ERROR,
        SUBSCRIBE_ALL,
        SUBSCRIBE_CURRENT,
        SUBSCRIBE_CUSTOM,
        EASY_HINTS,
        SMART_HINTS,
        LIFE_TIME_ALL,
        LIFE_TIME_COURSE,
        OFFER;
    }

    public PromoCodeDialog(Context context)
    {
        // The Dialog is made here from the given context; show only fills and displays it.
        dialog = new Dialog(context);
        this.context = context;
    }

    /**
     * Reads response.error.code as an integer and maps 2 to INVALID, 4 to ALREADY_USED and 429 to
     * MANY_REQUESTS; a missing error, a missing code or any other number keeps ANOTHER_ERROR.
     * Example: a reply of {error={code=4}} shows the used-code message and returns ALREADY_USED.
     */
    public final ActivationResult parseError(HashMap response)
    {
        ActivationResult resultType = ActivationResult.ANOTHER_ERROR;
        try {
            if(response.containsKey("error")) {
                final HashMap errorObj = (HashMap) response.get("error");
                final Object errorCodeObj  = (errorObj != null) ? errorObj.get("code") : null;

                // A missing code becomes -1, which matches no case; a code that does not parse as
                // an integer throws before showResult, so no message is shown and ANOTHER_ERROR is
                // returned.
                int errorCode = errorCodeObj != null ? Integer.parseInt(errorCodeObj.toString()) : -1;

                switch (errorCode) {
                    case 2:
                        resultType = ActivationResult.INVALID;
                        break;
                    case 4:
                        resultType = ActivationResult.ALREADY_USED;
                        break;
                    case 429:
                        resultType = ActivationResult.MANY_REQUESTS;
                        break;
                }
            }

            // The message is shown here as well as returned, so callers do not call showResult
            // again.
            showResult(resultType, 0, null, null);
        }catch (Exception e)
        {
        }

        return resultType;
    }

    /**
     * value is read only for OFFER and coursesList only for SUBSCRIBE_CUSTOM. For the subscription
     * results a discount of 1 picks a message without a number and any other value is formatted
     * into it; the hint results always format it.
     */
    public final void showResult(ActivationResult resultType, int discount, String value, ArrayList coursesList)
    {
        // This input dialog is closed only while the activity is alive, but the message dialogs
        // below are created either way.
        if(!((Activity)context).isFinishing()) {
            dismissAnimated();
        }

        switch (resultType){
            case INVALID: {
                MessageDialog dialog = new MessageDialog();
                dialog.showDialog(context, context.getString(R.string.d_promocode_promo), context.getString(R.string.d_promocode_invalid));
            }
            break;
            case ALREADY_USED: {
                MessageDialog dialog = new MessageDialog();
                dialog.showDialog(context, context.getString(R.string.d_promocode_promo), context.getString(R.string.d_promocode_used));
            }
            break;
            case MANY_REQUESTS: {
                MessageDialog dialog = new MessageDialog();
                dialog.showDialog(context, context.getString(R.string.d_promocode_promo), context.getString(R.string.d_promocode_many));
            }
            break;
            case ANOTHER_ERROR: {
                MessageDialog dialog = new MessageDialog();
                dialog.showDialog(context, context.getString(R.string.d_promocode_promo), context.getString(R.string.d_promocode_anotherreq));
            }
            break;
            // premium codes for subscription
            case SUBSCRIBE_ALL:
                ((MainActivity) context).refreshPremiumStatus();
                // refreshPremiumStatus runs first on the MainActivity cast, then the all-courses
                // message is chosen by the discount.
                if (discount == 1) {
                    MessageDialog dialog = new MessageDialog();
                    dialog.showDialog(context, context.getString(R.string.d_promocode_congrat), context.getString(R.string.d_promocode_premiumall));
                }else{
                    MessageDialog dialog = new MessageDialog();
                    dialog.showDialog(context, context.getString(R.string.d_promocode_congrat), context.getString(R.string.d_promocode_premiumalls, String.valueOf(discount)));
                }
                // Both events follow the message for SUBSCRIBE_ALL and SUBSCRIBE_CURRENT alike.
                EventBus.getDefault().post(new FragmentEvent(1));
                EventBus.getDefault().post(new ActionEvent(ActionEvent.REFRESH_PREMIUM));
                break;
            case SUBSCRIBE_CURRENT:
                ((MainActivity) context).refreshPremiumStatus();
                if (discount == 1) {
                    MessageDialog dialog = new MessageDialog();
                    dialog.showDialog(context, context.getString(R.string.d_promocode_congrat), context.getString(R.string.d_promocode_premiumcurrent));
                }else{
                    MessageDialog dialog = new MessageDialog();
                    dialog.showDialog(context, context.getString(R.string.d_promocode_congrat), context.getString(R.string.d_promocode_premiumcurrents, String.valueOf(discount)));
                }
                EventBus.getDefault().post(new FragmentEvent(1));
                EventBus.getDefault().post(new ActionEvent(ActionEvent.REFRESH_PREMIUM));
                break;
            case SUBSCRIBE_CUSTOM:
                // A custom code with no parsed course ids shows no message at all; activatePromo
                // leaves the list null when the value does not split into two parts at ':' and
                // empty when its discount part fails to parse.
                if (coursesList == null || coursesList.isEmpty()) break;
                int currentLanguageId = AppUtils.getLanguageId(context);
                String languagesListString = "";
                // Every id adds its title to a comma-separated list, but the refresh and both
                // events run only for an id equal to the current language id, once per such entry.
                // Example: ids [5, 9] with current id 9 give the title of 5, then ", ", then the
                // title of 9, and one refresh.
                for (int i = 0; i < coursesList.size(); i++) {
                    // The unboxing requires Integer elements, which activatePromo adds.
                    int language = (int) coursesList.get(i);
                    if (language == currentLanguageId) {
                        ((MainActivity) context).refreshPremiumStatus();
                        EventBus.getDefault().post(new FragmentEvent(1));
                        EventBus.getDefault().post(new ActionEvent(ActionEvent.REFRESH_PREMIUM));
                    }
                    if(i > 0)
                    {
                        languagesListString += ", ";
                    }
                    languagesListString += AppUtils.getLanguageTitleOrUndefined(context, language);
                }

                if (discount == 1) {
                    MessageDialog dialog = new MessageDialog();
                    // The message receives the number of listed courses, the title list and, when
                    // the discount is not 1, the discount.
                    dialog.showDialog(context, context.getString(R.string.d_promocode_congrat), context.getString(R.string.d_promocode_premiumcustom, String.valueOf(coursesList.size()), languagesListString));
                }else{
                    MessageDialog dialog = new MessageDialog();
                    dialog.showDialog(context, context.getString(R.string.d_promocode_congrat), context.getString(R.string.d_promocode_premiumcustoms, String.valueOf(coursesList.size()), languagesListString, String.valueOf(discount)));
                }
                break;
            // promocodes for hints
            case EASY_HINTS: {
                MessageDialog dialog = new MessageDialog();
                dialog.showDialog(context, context.getString(R.string.d_promocode_promo), context.getString(R.string.d_promocode_easy, String.valueOf(discount)));
            }
            break;
            case SMART_HINTS: {
                MessageDialog dialog = new MessageDialog();
                dialog.showDialog(context, context.getString(R.string.d_promocode_promo), context.getString(R.string.d_promocode_smart, String.valueOf(discount)));
            }
            break;
            // lifetime promocodes
            case LIFE_TIME_ALL: {
                // Lifetime results post the premium refresh event before the message, but do not
                // call refreshPremiumStatus or post FragmentEvent.
                EventBus.getDefault().post(new ActionEvent(ActionEvent.REFRESH_PREMIUM));
                MessageDialog dialog = new MessageDialog();
                dialog.showDialog(context, context.getString(R.string.d_promocode_promo), context.getString(R.string.d_promocode_lifetimeall));
            }
            break;
            case LIFE_TIME_COURSE: {
                EventBus.getDefault().post(new ActionEvent(ActionEvent.REFRESH_PREMIUM));
                // The course named in the message is the current language id, not one taken from
                // the reply.
                int courseLanguageId = AppUtils.getLanguageId(context);
                MessageDialog dialog = new MessageDialog();
                dialog.showDialog(context, context.getString(R.string.d_promocode_promo), context.getString(R.string.d_promocode_lifetimecourse, AppUtils.getLanguageTitleOrUndefined(context, courseLanguageId)));
            }
            break;
            case OFFER: {
                // A null offer key shows the invalid-code message; otherwise the key selects which
                // offer is stored.
                if (value != null) {
                    final BillingManager billingManager = BillingManager.getInstance(context);
                    // This product id serves both for the product lookup and as the first purchase
                    // argument for offers that isPackageListed does not match.
                    final String sku = "com.fel.all.subscription";
                    final ProductDetails productDetails = billingManager.getProductDetails("com.fel.all.subscription");
                    String offerSku = null;
                    // When no product details are found, offerSku stays null and the not-eligible
                    // message follows, even for the lifetime keys.
                    if (productDetails != null) {
                        switch (value) {
                            // The three subscription keys differ only in which base and offer
                            // products are compared. Each stores the offer only when
                            // isOfferEligible allows it, saving the offer's product id, the time
                            // from getTrueTimeMillis, the offer sku and the computed discount
                            // percent, then posts the refresh event.
                            case "offer-30": {
                                final Plan.BillingProduct  subsBillingProduct = productDetails.getPlan().getBaseProduct();
                                Plan.BillingProduct offerSubsBillingProduct = productDetails.getPlan().getOffer30Product();
                                if (AppPreferences.isOfferEligible(context, offerSubsBillingProduct)) {
                                    offerSku = offerSubsBillingProduct.getSku();
                                    int discountPercent = AppUtils.calculateSubsDiscount(context, subsBillingProduct, offerSubsBillingProduct);
                                    AppPreferences.setDeepLinkOffer(context, offerSubsBillingProduct.getProductId(), AppUtils.getTrueTimeMillis(), offerSku, discountPercent);
                                    EventBus.getDefault().post(new ActionEvent(ActionEvent.REFRESH_PREMIUM));
                                }else {
                                    offerSku = null;
                                }
                            }
                            break;
                            case "offer-50": {
                                final Plan.BillingProduct subsBillingProduct = productDetails.getPlan().getBaseProduct();
                                Plan.BillingProduct offerSubsBillingProduct = productDetails.getPlan().getOffer50Product();
                                if (AppPreferences.isOfferEligible(context, offerSubsBillingProduct)) {
                                    offerSku = offerSubsBillingProduct.getSku();
                                    int discountPercent = AppUtils.calculateSubsDiscount(context, subsBillingProduct, offerSubsBillingProduct);
                                    AppPreferences.setDeepLinkOffer(context, offerSubsBillingProduct.getProductId(), AppUtils.getTrueTimeMillis(), offerSku, discountPercent);
                                    EventBus.getDefault().post(new ActionEvent(ActionEvent.REFRESH_PREMIUM));
                                }else {
                                    offerSku = null;
                                }
                            }
                            break;
                            case "offer6month-50": {
                                final Plan.BillingProduct subsBillingProduct = productDetails.getPlan().getSixMonthProduct();
                                Plan.BillingProduct offerSubsBillingProduct = productDetails.getPlan().getSixMonthOffer50Product();
                                if (AppPreferences.isOfferEligible(context, offerSubsBillingProduct)) {
                                    offerSku = offerSubsBillingProduct.getSku();
                                    int discountPercent = AppUtils.calculateSubsDiscount(context, subsBillingProduct, offerSubsBillingProduct);
                                    AppPreferences.setDeepLinkOffer(context, offerSubsBillingProduct.getProductId(), AppUtils.getTrueTimeMillis(), offerSku, discountPercent);
                                    EventBus.getDefault().post(new ActionEvent(ActionEvent.REFRESH_PREMIUM));
                                }else {
                                    offerSku = null;
                                }
                            }
                            break;

                            // The lifetime keys skip the eligibility check and take both plans
                            // from the lifetime offers, computing the percent with
                            // calculateLifetimeDiscount.
                            case "offer_lifetime-30": {
                                LifetimeDiscountOffers discountOffers = BillingManager.getInstance(context).getLifetimeOffers();
                                Plan subsBillingProduct = discountOffers.getPlan();
                                Plan offerSubsBillingProduct = discountOffers.getOffer30().getPlan();
                                offerSku = offerSubsBillingProduct.getBillingProduct().getSku();
                                int discountPercent = AppUtils.calculateLifetimeDiscount(subsBillingProduct, offerSubsBillingProduct);
                                AppPreferences.setDeepLinkOffer(context, offerSubsBillingProduct.getProductId(), AppUtils.getTrueTimeMillis(), offerSku, discountPercent);
                                EventBus.getDefault().post(new ActionEvent(ActionEvent.REFRESH_PREMIUM));
                            }
                            break;
                            case "offer_lifetime-50": {
                                LifetimeDiscountOffers discountOffers = BillingManager.getInstance(context).getLifetimeOffers();
                                Plan subsBillingProduct = discountOffers.getPlan();
                                Plan offerSubsBillingProduct = discountOffers.getOffer50().getPlan();
                                offerSku = offerSubsBillingProduct.getBillingProduct().getSku();
                                int discountPercent = AppUtils.calculateLifetimeDiscount(subsBillingProduct, offerSubsBillingProduct);
                                AppPreferences.setDeepLinkOffer(context, offerSubsBillingProduct.getProductId(), AppUtils.getTrueTimeMillis(), offerSku, discountPercent);
                                EventBus.getDefault().post(new ActionEvent(ActionEvent.REFRESH_PREMIUM));
                            }
                            break;
                            // An unknown key leaves offerSku null and ends in the not-eligible
                            // message.
                            default:
                                offerSku = null;
                                break;
                        }
                    }

                    MessageDialog msgDialog = new MessageDialog();
                    if (offerSku == null) {
                        msgDialog.showDialog(context, context.getString(R.string.d_promocode_notfound), context.getString(R.string.d_promocode_not_eligible));
                        // This break leaves the OFFER case at once; only a found offer reaches the
                        // success path.
                        break;
                    } else {
                        // args holds the product to buy first and the offer sku second;
                        // isPackageListed chooses the lifetime plan's product id or the
                        // subscription sku for the first slot.
                        final String[] args = new String[]{AppUtils.isPackageListed(offerSku) ? BillingManager.getInstance(context).getLifetimeOffers().getPlan().getProductId() : sku, offerSku};
                        msgDialog.showDialog(context, context.getString(R.string.d_promocode_promo), context.getString(R.string.d_promocode_offeractivate_success));
                        // The purchase dialog opens only when the success message is cancelled,
                        // with the context cast to AuthActivity, and DashboardEvent(6) is posted
                        // after it.
                        msgDialog.setCancelListener(new MessageDialog.CancelListener() {
                            @Override
                            public void onCancel2() {
                                new OfferManager(context).showPurchaseDialog((AuthActivity) context, R.id.source_promotion, args);
                                EventBus.getDefault().post(new DashboardEvent(6));
                            }
                        });
                    }
                } else {
                    MessageDialog dialog = new MessageDialog();
                    dialog.showDialog(context, context.getString(R.string.d_promocode_promo), context.getString(R.string.d_promocode_invalid));
                }
            }
            break;
        }
    }

    /**
     * Created in show; activatePromo shows no loading indicator while this is still null.
     */
    public LoadingDialog loader;
    public LinearLayout submitButton;

    /**
     * Shows the loader, sends the code and course id, and on completion hides the loader before
     * reading the reply. A failed task, a null result or a null payload maps to ANOTHER_ERROR.
     */
    public final void activatePromo(String promoCode) {

        if(loader != null) {
            loader.show2(context);
        }

        Map params = new HashMap<>();

        params.put("promocode", promoCode);
        // course_id is the current language id, the same id that showResult compares custom course
        // lists against.
        params.put("course_id", AppUtils.getLanguageId(context));

        // The listener runs when the returned Task completes; its result is cast to u_2 and the
        // value of a() to a HashMap.
        n_2.q().p("promocodeActivationV2").b(params)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {

                        if (loader != null) {
                            loader.dismiss();
                        }

                        if (!task.isSuccessful()) {
                            showResult(ActivationResult.ANOTHER_ERROR, 0, null, null);
                            return;
                        }

                        if (task.getResult() == null || ((u_2) task.getResult()).a() == null) {
                            showResult(ActivationResult.ANOTHER_ERROR, 0, null, null);
                            return;
                        }

                        final HashMap response = (HashMap) ((u_2) task.getResult()).a();
                        // Starting from ANOTHER_ERROR means an unknown command name still reaches
                        // showResult and shows the generic error.
                        ActivationResult resultType = ActivationResult.ANOTHER_ERROR;

                        response.toString();

                        int discount = 0;
                        String value = null;
                        ArrayList coursesList = null;

                        // A reply with a commands map goes to showResult; one without it, or with
                        // a null entry, goes to parseError.
                        if (response.containsKey("commands")) {

                            final HashMap commandMap = (HashMap) response.get("commands");

                            if (commandMap != null) {

                                final Object commandNameObj = commandMap.get("name");
                                final Object commandValueObj = commandMap.get("value");

                                // If the name or the value is missing, the type stays
                                // ANOTHER_ERROR and showResult still runs.
                                if (commandNameObj != null && commandValueObj != null) {

                                    switch (commandNameObj.toString()) {
                                        case "all_in_one_subscription_all":
                                            discount = Integer.parseInt(commandValueObj.toString());
                                            resultType = ActivationResult.SUBSCRIBE_ALL;
                                            break;
                                        case "all_in_one_subscription_course":
                                            discount = Integer.parseInt(commandValueObj.toString());
                                            resultType = ActivationResult.SUBSCRIBE_CURRENT;
                                            break;
                                        case "all_in_one_subscription_custom":
                                            resultType = ActivationResult.SUBSCRIBE_CUSTOM;
                                            // The custom value has the form discount:ids; for
                                            // example "2:5, 9" gives discount 2 and courses [5,
                                            // 9], since the ids are trimmed. A parse failure keeps
                                            // whatever was read up to that point and still reaches
                                            // SUBSCRIBE_CUSTOM.
                                            try {
                                                String[] pieces = commandValueObj.toString().split(":");
                                                if (pieces.length != 2) break;
                                                coursesList = new ArrayList();
                                                discount = Integer.parseInt(pieces[0]);
                                                pieces = pieces[1].split(",");
                                                for (String id : pieces)
                                                    coursesList.add(Integer.valueOf(id.trim()));
                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case "all_in_one_hints_easy":
                                            discount = Integer.parseInt(commandValueObj.toString());
                                            resultType = ActivationResult.EASY_HINTS;
                                            break;
                                        case "all_in_one_hints_smart":
                                            discount = Integer.parseInt(commandValueObj.toString());
                                            resultType = ActivationResult.SMART_HINTS;
                                            break;
                                        case "all_in_one_lifetime_all":
                                            discount = Integer.parseInt(commandValueObj.toString());
                                            resultType = ActivationResult.LIFE_TIME_ALL;
                                            break;
                                        case "all_in_one_lifetime_course":
                                            discount = Integer.parseInt(commandValueObj.toString());
                                            resultType = ActivationResult.LIFE_TIME_COURSE;
                                            break;
                                        case "all_in_one_offer":
                                            // For offers the value is kept as text, the offer key
                                            // that showResult switches on.
                                            discount = 0;
                                            resultType = ActivationResult.OFFER;
                                            value = commandValueObj.toString();
                                            break;
                                    }
                                }

                                showResult(resultType, discount, value, coursesList);

                            } else {

                                resultType = parseError(response);
                            }
                        } else {

                            resultType = parseError(response);
                        }

                    }
                });
    }

    /**
     * Checks the input and starts activation. The submit button is disabled first, so a second
     * tap cannot send the code twice; a code refused as empty enables it again.
     */
    public final void submitCode() {

        String promoCode = codeInput.getText().toString();
        // The button is disabled before any check, and only the empty-input branch enables it
        // again.
        submitButton.setEnabled(false);

        // When getUserLanguage returns 0, the course-selection message is shown instead of sending
        // the code, and the button stays disabled.
        if (AppUtils.getUserLanguage(context) != 0) {

            // Input made only of whitespace counts as empty, but a non-empty code is sent
            // untrimmed.
            if (!promoCode.trim().isEmpty()) {

                activatePromo(promoCode);

                // This dialog closes right after the request starts; the loader and the result
                // dialogs are shown on their own.
                dismissAnimated();

            } else {

                submitButton.setEnabled(true);
                MessageDialog messageDialog = new MessageDialog();
                messageDialog.showDialog(context, context.getString(R.string.d_promocode_promo), context.getString(R.string.d_promocode_emptyfield));

            }
        } else {

            if(!((Activity) context).isFinishing()) {
                dismissAnimated();

                MessageDialog messageDialog = new MessageDialog();
                messageDialog.showDialog(context, context.getString(R.string.a_global_selectcourse), context.getString(R.string.a_global_selectcoursemsg));
            }
        }
    }

    /**
     * Fills the dialog made in the constructor and assigns codeInput, submitButton and loader,
     * which submitCode and activatePromo read.
     */
    public void show() {

        if(((Activity)context).isFinishing()) return;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.d_promocode_layout);

        setupWindow();

        loader = new LoadingDialog();

        LinearLayout headerLayout = (LinearLayout) dialog.findViewById(R.id.headerLayout);
        TextViewCustom headerText = (TextViewCustom) dialog.findViewById(R.id.headerText);

        LinearLayout contentLayout = (LinearLayout) dialog.findViewById(R.id.contentLayout);
        TextViewCustom contentText = (TextViewCustom) dialog.findViewById(R.id.contentText);

        LinearLayout buttonLayout = (LinearLayout) dialog.findViewById(R.id.buttonLayout);
        codeInput = (EditText) dialog.findViewById(R.id.codeInput);

        LinearLayout cancelButton = (LinearLayout) dialog.findViewById(R.id.cancelButton);
        TextView cancelText = (TextViewCustom) dialog.findViewById(R.id.cancelText);

        submitButton = (LinearLayout) dialog.findViewById(R.id.submitButton);
        TextView submitText = (TextViewCustom) dialog.findViewById(R.id.submitText);

        headerText.setText(context.getString(R.string.d_promocode_promo));
        contentText.setTextHtml(context.getString(R.string.d_promocode_enrolledmsg));
        cancelText.setText(context.getString(R.string.d_promocode_close));
        submitText.setText(context.getString(R.string.d_promocode_activate));

        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard Done action submits just like the button; returning true consumes
                // it.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitCode();
                    return true;
                }

                return false;
            }
        });

        codeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Tapping the field asks for the soft keyboard with an implicit request.
                imm.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        contentText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The listener removes itself first, so the height change below does not run again
                // on later layout passes.
                contentText.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int headerHeight = headerLayout.getMeasuredHeight();
                int listHeight = contentLayout.getMeasuredHeight();

                DisplayMetrics display = new DisplayMetrics();
                ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(display);
                int availableHeight = display.heightPixels;

                // The header and content heights are turned into a percentage of the screen
                // height. Example: a 2000 px screen with a 300 px header and 1300 px of content
                // gives 80%, at least 75, so the content is set to 2000 - 300 - 500 = 1200 px,
                // keeping a quarter of the screen free.
                float deviceSizePercent = 100f / availableHeight;
                float percentListHeight = deviceSizePercent * (headerHeight + listHeight);

                if (percentListHeight >= 75.0f) {

                    float setHeightPercent = availableHeight / 100f;
                    float restrictedHeight = setHeightPercent * 25f;
                    int decreasedHeight = availableHeight - headerHeight - (int) restrictedHeight;

                    // The height is changed through the existing layout params and then
                    // invalidated, without calling setLayoutParams.
                    contentLayout.getLayoutParams().height = decreasedHeight;
                    contentLayout.invalidate();
                }
            }
        });

        AlphaTouchListener cancelTouchListener = new AlphaTouchListener(cancelButton, true);
        cancelTouchListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                // Cancel only closes the dialog; no request is sent.
                dismissAnimated();
                return false;
            }
        });

        AlphaTouchListener submitTouchListener = new AlphaTouchListener(submitButton, true);
        submitTouchListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {

                // The submit button goes through the same checks as the Done action.
                submitCode();

                return false;
            }
        });

        // The dialog is shown only after every listener and text is set.
        showAnimated();
    }
}
