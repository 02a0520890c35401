/*
 * onCreate registers the activity with the application and points all three buttons at this
 * activity's onClick. onClick switches on the view id to open the login, sign-up or main screen.
 */
package com.cydelor.korspeak.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cydelor.korspeak.CydelorApplication;
import com.cydelor.korspeak.MainActivity;
import com.cydelor.korspeak.R;
import com.cydelor.korspeak.user.JoinActivity;
import com.cydelor.korspeak.user.LoginActivity;

/**
 * Shown after the intro pages: log in, sign up or look around as a guest.
 */
public class IntroSelectActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_select);

        ((CydelorApplication) getApplication()).registerActivity(this);

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_join).setOnClickListener(this);
        findViewById(R.id.btn_look_around).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // No branch finishes this activity, so Back from any screen started here returns to this
        // choice.
        switch(view.getId()) {
            case R.id.btn_login: // 로그인
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.btn_join: // 회원가입
                startActivity(new Intent(this, JoinActivity.class));
                break;
            case R.id.btn_look_around: // 둘러보기
                startActivity(new Intent(this, MainActivity.class));
                break;
            // Any id other than the three buttons is ignored.
            default:
                break;
        }
    }
}
