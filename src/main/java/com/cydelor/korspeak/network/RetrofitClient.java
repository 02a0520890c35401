/*
 * Builds and caches one OkHttpClient and one Retrofit instance, and every API interface is created
 * from them. The first createService call builds both, and later calls reuse them, so the
 * interceptor, timeouts, base URL and Jackson converter stay fixed for the process. The
 * interceptor reads the preferences on each request, so a new login or language applies to later
 * calls without rebuilding anything.
 */
package com.cydelor.korspeak.network;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.korspeak.CydelorApplication;
import com.cydelor.korspeak.preferences.AppPreferences;
import com.cydelor.korspeak.preferences.BasePreferences;
import com.cydelor.korspeak.preferences.PrefKey;
import com.cydelor.korspeak.preferences.UserPreferences;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

public class RetrofitClient {
    private static OkHttpClient okHttpClient;
    private static Retrofit retrofit;

    private static int connectTimeout = 20;
    private static int readTimeout = 20;
    private static int writeTimeout = 20;
    public static String baseUrl = "";

    static {
        // The korspeak.baseUrl system property overrides the base URL; otherwise the default
        // depends on the transcription mode flag, which is read once when the class loads.
        if (CydelorApplication.isTranscriptionMode) {
            baseUrl = System.getProperty("korspeak.baseUrl", "http://dev.api-server.example");
        } else {
            baseUrl = System.getProperty("korspeak.baseUrl", "https://www.api-server.example");
        }
    }


    /**
     * Static initializers run in source order, so this line sees the baseUrl chosen above;
     * declared before the static block, it would be "/api/". Changing baseUrl later does not
     * update it.
     */
    private static String apiUrl = baseUrl + "/api/";

    public static <S> S createService(final Class<S> serviceClass, final Context context) {
        if (okHttpClient == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            // 모든 요청에 인증 토큰, 사용자 아이디, 언어 코드 헤더를 추가
            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request.Builder requestBuilder =
                            chain.request().newBuilder();
                    // This context is the one passed to the first createService call, because the
                    // interceptor is built only then.
                    BasePreferences preference = UserPreferences.getInstance(context);
                    String token = preference.getString2(PrefKey.TOKEN);
                    if (!TextUtils.isEmpty(token)) {
                        // The token is sent exactly as stored, with no scheme prefix added;
                        // without a token the request goes out without this header.
                        requestBuilder.addHeader("authorization", token);
                    }

                    String userId = preference.getString2(PrefKey.USER_ID);
                    if(!TextUtils.isEmpty(userId)) {
                        requestBuilder.addHeader("userId", userId);
                    }


                    requestBuilder.addHeader("localYn", "N");

                    BasePreferences appPreferences = AppPreferences.getInstance(context);
                    // Falls back to "3301" when no language is stored.
                    String lang = appPreferences.getStringOrDefault(PrefKey.LANG, "3301");
                    requestBuilder.addHeader("langCode", lang);
                    return chain.proceed(requestBuilder.build());
                }
            });
            clientBuilder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
            clientBuilder.readTimeout(readTimeout, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(writeTimeout, TimeUnit.SECONDS);
            okHttpClient = clientBuilder.build();
        }

        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(apiUrl);
            builder.client(okHttpClient);
            builder.addConverterFactory(retrofit2.converter.jackson.JacksonConverterFactory.create());
            retrofit = builder.build();
        }
        return retrofit.create(serviceClass);
    }
}
