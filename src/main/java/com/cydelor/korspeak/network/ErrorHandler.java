/*
 * Turns failed Retrofit calls into a short toast and a log line. showNetworkError handles calls
 * that got no response and picks a message by exception type. showHttpError handles responses with
 * an error status, and for 401 it also signs the user out by clearing UserPreferences and opening
 * the login screen.
 */
package com.cydelor.korspeak.network;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cydelor.korspeak.common.util.LogUtil;
import com.cydelor.korspeak.preferences.UserPreferences;
import com.cydelor.korspeak.user.LoginActivity;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.Response;

public class ErrorHandler {
    public static void showNetworkError(Context context, Throwable t) {
        // Only these two exception types get their own text; an UnknownHostException from a failed
        // DNS lookup is neither, so it shows the generic network message.
        if (t instanceof ConnectException) {
            //인터넷 연결 확인
            Toast.makeText(context, "인터넷 연결을 확인하세요.", Toast.LENGTH_SHORT).show();
        } else if (t instanceof SocketTimeoutException) {
            //연결 시간 초과
            Toast.makeText(context, "서버 연결 시간이 초과되었습니다.", Toast.LENGTH_SHORT).show();
        } else {
            //네트워크 에러
            Toast.makeText(context, "네트워크 에러입니다.", Toast.LENGTH_SHORT).show();
        }
        LogUtil.logMessage(t.getMessage());
    }

    public static void showHttpError(Context context, Response response) {
        // Only 401, 404 and 500 have their own branch; a 403 or a 503, for example, falls through
        // to the default message.
        switch (response.code()) {
            case 401:
                //로그인 접근 안됨
                try {
                    Toast.makeText(context, "세션이 만료되었습니다. 다시 로그인을 해주세요.", Toast.LENGTH_SHORT).show();
                    // Clearing UserPreferences removes the stored token and user id, so the
                    // request interceptor stops sending those headers. AppPreferences, such as the
                    // language setting, are kept.
                    UserPreferences.getInstance(context).clear();
                    // NEW_TASK lets a non-activity context start the screen; the catch logs any
                    // failure so the error path itself never crashes.
                    context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    LogUtil.logMessage(e.getMessage());
                }

                break;
            case 404:
                //요청 주소 파라미터 문제
                Toast.makeText(context, "요청 주소를 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
                break;
            case 500:
                //서버에러
                Toast.makeText(context, "서버 에러입입니다. 문의하기에서 문의해주세요.", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(context, "에러가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                break;
        }
        LogUtil.logMessage(response.message());
    }
}
