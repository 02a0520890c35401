/*
 * Account withdrawal screen: the complete button sends the typed leave reason to deleteUser. A
 * true result clears the stored user preferences and shows a one-button dialog whose button closes
 * the app. HTTP errors and network failures only show a message through ErrorHandler and leave the
 * user on this screen.
 */
package com.cydelor.korspeak.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cydelor.korspeak.R;
import com.cydelor.korspeak.common.view.CustomEditText;
import com.cydelor.korspeak.common.view.DefaultDialog;
import com.cydelor.korspeak.network.ErrorHandler;
import com.cydelor.korspeak.network.RetrofitClient;
import com.cydelor.korspeak.api.UserApi;
import com.cydelor.korspeak.api.model.BaseResponse;
import com.cydelor.korspeak.preferences.UserPreferences;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaveActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave);

        findViewById(R.id.btn_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestLeave();
            }
        });
    }

    private void requestLeave() {

        // The reason is sent exactly as typed, untrimmed and possibly empty, and each tap starts
        // its own request.
        CustomEditText leaveReasonView = findViewById(R.id.et_leave_reason);

        Map<String, String> param = new HashMap<>();
        param.put("leaveReason", leaveReasonView.getText().toString());

        UserApi userApi = RetrofitClient.createService(UserApi.class, getApplicationContext());
        userApi.deleteUser(param).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse body = response.body();

                    // When the server returns result false, its message is shown and nothing
                    // changes.
                    if (body.isResult()) {
                        // Preference 초기화(로그아웃)
                        UserPreferences.getInstance(getApplicationContext()).clear();

                        // 완료 Dialog
                        showLeaveComplete();
                    } else {
                        Toast.makeText(getApplicationContext(), body.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    ErrorHandler.showHttpError(getApplicationContext(), response);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ErrorHandler.showNetworkError(getApplicationContext(), t);
            }
        });
    }

    private void showLeaveComplete() {
        // A SINGLE dialog, with setYesListener as its only action here, so the user cannot go back
        // into the app from it.
        DefaultDialog dialog = new DefaultDialog(LeaveActivity.this, DefaultDialog.DialogType.SINGLE);
        dialog.setMessage(getString(R.string.leave_complete));
        dialog.setYesListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity closes this activity and those beneath it in the task, and
                // System.exit(0) then ends the process, so nothing from the signed-in session
                // stays in memory.
                androidx.core.app.ActivityCompat.finishAffinity(LeaveActivity.this);
                System.exit(0);
            }
        });
        dialog.show();
    }
}
