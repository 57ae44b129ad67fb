/*
 * Shows the signed-in user's profile (nickname, username, mail and sign-in icon) as an onboarding
 * step and picks the next step from settings and subscription state. onViewCreated stores the view
 * in mRootView. onResume then calls buildStep before bindProfileView, so that view must already
 * exist. buildStep registers onProfileClicked as the step action, while bindProfileView fills the
 * fields from AppPreferences and adds a touch filter that may navigate once the user's load task
 * completes. After a configuration change the layout is inflated again and bound again by hand.
 */
package onboarding;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.google.android.gms.tasks.Task;

import app.integrity.AlphaTouchListener;

import com.norvotix.R;

import auth.credential.x_2;

import base.BaseFragment;
import base.OnboardingStep;

public class ProfileOnboardingFragment extends BaseFragment {

    /**
     * Holds the view that is currently bound. It is replaced in onConfigurationChanged and read by
     * onResume.
     */
    public View     mRootView;

    /**
     * Maps sign-in types 1 to 7 to their drawables. Any other value returns -1, which is passed
     * straight to setImageResource.
     */
    private int getStepIcon() {
        int method = AppPreferences.getUserSignInType(getActivity());
        switch (method) {
            case 1:
                return R.drawable.ic_sign_in_mail;
            case 2:
                return R.drawable.ic_sign_in_google;
            case 3:
                return R.drawable.ic_sign_in_apple;
            case 4:
                return R.drawable.ic_sign_in_facebook;
            case 5:
                return R.drawable.ic_sign_in_microsoft;
            case 6:
                return R.drawable.ic_sign_in_local;
            case 7:
                return R.drawable.ic_sign_in_anonymous;
        }

        return -1;
    }

    private void bindProfileView(View v) {
        ImageView imgSignInType = v.findViewById(R.id.imgSignInType);
        TextView edNickName = v.findViewById(R.id.edNickName);
        TextView edUserName = v.findViewById(R.id.edUserName);
        ImageView imgMail = v.findViewById(R.id.imgMail);
        TextView tvMail = v.findViewById(R.id.tvMail);

        String nickName = AppPreferences.getUserNickName(getActivity());
        String userName = AppPreferences.getUserNormalName(getActivity());
        String emailAddress = AppPreferences.getUserMail(getActivity());

        // isEmpty is called directly on the stored strings, so these preference getters must
        // return non-null values.
        if (nickName.isEmpty()) {
            edNickName.setVisibility(View.GONE);
        } else {
            edNickName.setText(nickName);
        }

        // When no username is stored, a cloud sync is started and the field keeps its layout text.
        // Otherwise the name is shown with a prefix, so "sample" becomes "@sample".
        if (userName.isEmpty()) {
            AppUtils.syncUsernameFromCloud(getActivity());
        } else {
            edUserName.setText("@" + userName);
        }

        if (emailAddress.isEmpty()) {
            tvMail.setVisibility(View.GONE);
        } else {
            tvMail.setText(emailAddress);
        }

        // The sign-in icon goes into imgSignInType only when a nickname exists and no mail does.
        // In every other case it goes into imgMail.
        if (nickName.isEmpty() == false && emailAddress.isEmpty() == true) {
            imgSignInType.setImageResource(getStepIcon());
        } else {
            imgMail.setImageResource(getStepIcon());
        }

        TextView buttonText = v.findViewById(R.id.buttonText);
        buttonText.setText(getResources().getString(R.string.m38_edit_profile_onboarding));

        LinearLayout llProfile = v.findViewById(R.id.llProfile);
        // Navigation needs a host that is still attached and signed in and a non-null user. After
        // the load task completes, the host must still be attached and not premium. With setting 1
        // it goes to step 21, otherwise to 23. The host is cast to AuthActivity.
        new AlphaTouchListener(llProfile, true).setTouchFilter(view -> {
            if(getActivity()!=null && ((AuthActivity) getActivity()).isSignedIn()){
                x_2 user = ((AuthActivity) getActivity()).getCurrentUser();
                if(user != null){
                    Task pro = user.getLoadTask();
                    pro.addOnCompleteListener(task -> {
                        if(getActivity() != null) {
                            if (((AuthActivity) getActivity()).isPremiumUser() == false) {
                                navigationListener.navigateToStep(AppUtils.getSettingValue(getActivity()) == 1 ? 21 : 23);
                            }
                        }
                    });
                }
            }
            return false;
        });
    }

    /**
     * gracePeriod is true when a family subscription offer id is stored. With setting 1 the target
     * is 15 if gracePeriod, else 16 if the country is in the EU, else 23. With any other setting
     * it is 18 if gracePeriod, else 25.
     */
    private void onProfileClicked(View ignored) {
        if (navigationListener != null) {

            boolean gracePeriod = !AppPreferences.getFamilySubscriptionOfferId(getActivity()).isEmpty();
            boolean eu = AppUtils.isEuCountry(getActivity());

            int direction;
            if(AppUtils.getSettingValue(getActivity()) == 1){
                direction = gracePeriod ? 15 : eu ? 16 : 23;
            }else{
                direction = gracePeriod ? 18 : 25;
            }

            navigationListener.navigateToStep(direction);
        }
    }

    @Override
    public void buildStep(){
        // The value passed as the step's third argument depends on the setting: 700 when it is 1,
        // otherwise 726.
        int direction = (AppUtils.getSettingValue(getActivity()) == 1) ? 700 : 726;
        OnboardingStep step = new OnboardingStep("onb_profile", -1, direction, null,getString(R.string.n00_onboarding_continue));
        step.setCancelable(true);
        step.setActionListener(this::onProfileClicked);
        if (navigationListener != null) navigationListener.showStep(step);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            ViewGroup rootView = (ViewGroup) getView();

            if (rootView == null || getActivity() == null) {
                return;
            }

            // Old children are removed first so the inflated layout does not stack on top of them.
            // Inflating with attachToRoot false means the new view is bound before it is added.
            rootView.removeAllViewsInLayout();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            mRootView = onCreateView(inflater, rootView, null);

            if (mRootView != null) {
                bindProfileView(mRootView);
                rootView.addView(mRootView);
            }

        } catch (NullPointerException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboard_data_profile, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        buildStep();
        // mRootView comes from onViewCreated, which runs before onResume.
        bindProfileView(mRootView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mRootView = view;
    }
}
