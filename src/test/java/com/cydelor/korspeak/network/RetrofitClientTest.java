/*
 * Checks that the shared OkHttp client built by RetrofitClient adds login and language headers
 * read from preferences at request time.
 */
package com.cydelor.korspeak.network;

import static org.junit.Assert.*;

import com.cydelor.korspeak.AppTestBase;
import com.cydelor.korspeak.api.SettingApi;
import com.cydelor.korspeak.preferences.AppPreferences;
import com.cydelor.korspeak.preferences.PrefKey;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RetrofitClientTest extends AppTestBase {
    @Test
    public void headersCarryStoredLoginAndLanguage() throws Exception {
        List<String> received = new ArrayList<>();
        // A local JDK HTTP server on a free port records four headers of each request and answers
        // 204 with no body.
        HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/", ex -> {
            Headers h = ex.getRequestHeaders();
            received.add(h.get("authorization") + " " + h.get("userId") + " " + h.get("localYn") + " " + h.get("langCode"));
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        local.start();
        // createService is called first, and the static okHttpClient field is then read by
        // reflection, so requests through that same client can be aimed at the local server.
        RetrofitClient.createService(SettingApi.class, RuntimeEnvironment.getApplication());
        Field field = RetrofitClient.class.getDeclaredField("okHttpClient");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(null);
        Request request = new Request.Builder().url("http://127.0.0.1:" + local.getAddress().getPort()).build();
        // With nothing stored, authorization and userId are absent (null), while localYn is N and
        // langCode is 3301.
        client.newCall(request).execute().close();
        user().putString(PrefKey.TOKEN, "t1");
        user().putString(PrefKey.USER_ID, "demo");
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putString(PrefKey.LANG, "3302");
        // The same client, after token, user id, and language are stored, sends the new values.
        // This shows the headers are read on each call rather than fixed when the client was
        // built.
        client.newCall(request).execute().close();
        local.stop(0);
        assertEquals(List.of("null null [N] [3301]", "[t1] [demo] [N] [3302]"), received);
    }
}
