/*
 * Chooses between a guest panel and a member panel from the stored login each time the fragment
 * resumes, and fills the member panel from the stored profile and status. The three agreement
 * switches mirror the stored profile. A user toggle goes through onCheckedChanged to a
 * per-agreement request, whose success writes the new value back into the stored profile. Whatever
 * the outcome, the panel is bound again from storage, so a refused change flips its switch back;
 * the activity captured in onAttach is the context for screens, preferences and requests.
 */
package com.cydelor.korspeak.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.cydelor.korspeak.R;
import com.cydelor.korspeak.common.util.CodeType;
import com.cydelor.korspeak.common.view.CustomTextView;
import com.cydelor.korspeak.network.ErrorHandler;
import com.cydelor.korspeak.network.RetrofitClient;
import com.cydelor.korspeak.api.UserApi;
import com.cydelor.korspeak.api.model.BaseResponse;
import com.cydelor.korspeak.api.model.MemberProfile;
import com.cydelor.korspeak.api.model.MemberStatus;
import com.cydelor.korspeak.payment.PaymentHistoryActivity;
import com.cydelor.korspeak.payment.RequestMembershipStep1Activity;
import com.cydelor.korspeak.preferences.PrefKey;
import com.cydelor.korspeak.preferences.UserPreferences;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 내정보 - MainActivity's third tab. Guests get a login button; members see their id, membership
 * status and end date, the three marketing agreements and the entries to membership, payment
 * history, inquiry and leaving. Everything is read from the stored login on each resume.
 */
public class MyInfoFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Set in onAttach only when the host is an Activity; otherwise it stays null and every use of
     * it gets null.
     */
    private Activity activity;

    /**
     * Exactly one of the two panels is visible after each bind.
     */
    private View guestLayout;
    private View memberLayout;

    /**
     * No listener is attached here; setAgreeSwitch attaches it after the stored value is set, so
     * building the view sends nothing.
     */
    private SwitchCompat appPushSwitch;
    private SwitchCompat emailSwitch;
    private SwitchCompat smsSwitch;

    public MyInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_info, container, false);

        guestLayout = view.findViewById(R.id.ll_guest);
        memberLayout = view.findViewById(R.id.ll_member);

        appPushSwitch = view.findViewById(R.id.sw_app_push);
        emailSwitch = view.findViewById(R.id.sw_email);
        smsSwitch = view.findViewById(R.id.sw_sms);

        view.findViewById(R.id.btn_login).setOnClickListener(this);
        view.findViewById(R.id.tv_membership).setOnClickListener(this);
        view.findViewById(R.id.tv_payment_history).setOnClickListener(this);
        view.findViewById(R.id.tv_qna).setOnClickListener(this);
        view.findViewById(R.id.tv_leave).setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login, payment and leaving all change the stored user, so the screen is rebuilt from it
        // each time it comes back.
        bindMyInfo();
    }

    @Override
    public void onClick(View view) {
        // None of these branches finishes the host activity, so returning from any opened screen
        // runs onResume and rebinds from storage.
        switch(view.getId()) {
            case R.id.btn_login:
                startActivity(new Intent(activity, LoginActivity.class));
                break;
            case R.id.tv_membership: // 멤버십 신청
                startActivity(new Intent(activity, RequestMembershipStep1Activity.class));
                break;
            case R.id.tv_payment_history: // 결제내역
                startActivity(new Intent(activity, PaymentHistoryActivity.class));
                break;
            case R.id.tv_qna: // 문의하기
                startActivity(new Intent(activity, QnaActivity.class));
                break;
            case R.id.tv_leave: // 회원탈퇴
                startActivity(new Intent(activity, LeaveActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Maps each switch to its agreement code: push to C2201, e-mail to C2202 and SMS to C2203;
        // any other view is ignored.
        switch(buttonView.getId()) {
            case R.id.sw_app_push:
                updateMarketingAgree(CodeType.C2201, isChecked);
                break;
            case R.id.sw_email:
                updateMarketingAgree(CodeType.C2202, isChecked);
                break;
            case R.id.sw_sms:
                updateMarketingAgree(CodeType.C2203, isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the guest or the member part from the stored login.
     */
    private void bindMyInfo() {
        UserPreferences preferences = UserPreferences.getInstance(activity);

        // Returns before the profile is read, so a guest never reaches the member fields.
        if (!preferences.hasUserInfo()) { // 비회원
            guestLayout.setVisibility(View.VISIBLE);
            memberLayout.setVisibility(View.GONE);
            return;
        }

        guestLayout.setVisibility(View.GONE);
        memberLayout.setVisibility(View.VISIBLE);

        // The profile supplies the end date and the three agreement values.
        MemberProfile profile = preferences.getObject(PrefKey.USER_INFO, MemberProfile.class);
        // Login stores the status after the profile, so it can be missing when that call failed.
        MemberStatus status = preferences.getObject(PrefKey.USER_STATUS, MemberStatus.class);

        ((CustomTextView) getView().findViewById(R.id.tv_user_id)).setText(preferences.getString2(PrefKey.USER_ID));
        ((CustomTextView) getView().findViewById(R.id.tv_member_status)).setText(status == null ? "" : status.getMemberStatusName());
        ((CustomTextView) getView().findViewById(R.id.tv_service_ed_date)).setText(profile.getServiceEdDate());

        // Each call runs with the listener off, so rebinding after a reply starts no new request.
        setAgreeSwitch(appPushSwitch, profile.getAppPushAgreeYn());
        setAgreeSwitch(emailSwitch, profile.getEmailRevAgreeYn());
        setAgreeSwitch(smsSwitch, profile.getSmsRevAgreeYn());
    }

    /**
     * The listener is detached while the stored value is set, so only the user's changes are sent.
     */
    private void setAgreeSwitch(SwitchCompat agreeSwitch, String agreeYn) {
        agreeSwitch.setOnCheckedChangeListener(null);
        // Only an exact "Y" checks the switch; "N", null or any other value leaves it off.
        agreeSwitch.setChecked("Y".equals(agreeYn));
        agreeSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Sends one agreement change; once the server accepts it the stored profile takes it too.
     * Otherwise the switches go back to the stored values.
     */
    private void updateMarketingAgree(final CodeType agreeType, boolean agree) {
        // For example, turning e-mail off sends C2202's code with agreeYn "N".
        final String agreeYn = agree ? "Y" : "N";

        Map<String, String> param = new HashMap<>();
        param.put("agreeTypeCode", agreeType.getCode());
        param.put("agreeYn", agreeYn);

        UserApi userApi = RetrofitClient.createService(UserApi.class, activity);
        userApi.updateMarketingAgree(param).enqueue(new Callback<BaseResponse>() { // 알람 수신 여부 변경
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse body = response.body();

                    // Only on a true result is the stored profile changed; it is read fresh from
                    // storage, updated in one field and written back whole.
                    if (body.isResult()) {
                        UserPreferences preferences = UserPreferences.getInstance(activity);
                        MemberProfile profile = preferences.getObject(PrefKey.USER_INFO, MemberProfile.class);

                        // An agreement code outside the three leaves the profile unchanged, though
                        // it is still written back.
                        switch (agreeType) {
                            case C2201:
                                profile.setAppPushAgreeYn(agreeYn);
                                break;
                            case C2202:
                                profile.setEmailRevAgreeYn(agreeYn);
                                break;
                            case C2203:
                                profile.setSmsRevAgreeYn(agreeYn);
                                break;
                            default:
                                break;
                        }

                        preferences.putObject(PrefKey.USER_INFO, profile);
                    } else {
                        Toast.makeText(activity, body.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    ErrorHandler.showHttpError(activity, response);
                }

                // getView() is null once the view is gone before the reply arrives; the rebind is
                // then skipped and the next onResume does it. Otherwise the switches are reset
                // from storage: a refused push change where storage still holds "N" turns the
                // switch back off.
                if (getView() != null) {
                    bindMyInfo();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ErrorHandler.showNetworkError(activity, t);

                // A network failure leaves storage untouched, so this rebind returns the toggled
                // switch to its stored value.
                if (getView() != null) {
                    bindMyInfo();
                }
            }
        });
    }
}
