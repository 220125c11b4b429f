package com.privizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privizo.model.LoginModel;
import com.privizo.model.UserInfo;
import com.privizo.utils.AppPrefs;
import com.privizo.utils.JsonUtils;
import com.umeng.ResultCallback;
import com.umeng.UserService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import standin.backend.BackendServer;

/** The backend stand-in for a test class, a signed-in user on it, and waiting for the app's answers. */
public final class StandIns {
    public static final String API = System.getProperty("api.base.url");
    public static BackendServer server;

    public static void start() {
        server = BackendServer.start(URI.create(API).getPort());
    }

    /** Registers the phone (SMS code from the stand-in's log), logs in through the app's client and keeps the user as the app does. */
    public static UserInfo signUpAndLogIn(String phone) throws Exception {
        post("/api/app/user/register/verification", "{\"phone\":\"" + phone + "\"}");
        post("/api/app/register", "{\"phone\":\"" + phone + "\",\"verifyCode\":\"" + server.lastSmsCode(phone)
                + "\",\"password\":\"pass1234\",\"code\":\"100002\"}");
        final LoginModel login = new LoginModel();
        login.nameOrEmailOrPhone = phone;
        login.password = "pass1234";
        assertTrue(call(cb -> BaseApplication.instance().getWebClient().login(login, cb)).contains("token"));
        UserInfo user = JsonUtils.fromJson(call(cb -> new UserService().getUserInfo(cb)), UserInfo.class);
        AppPrefs.putLoginUser(user);
        return user;
    }

    /** Runs an app call and waits for its answer: the body, or "failed <code>". */
    public static String call(Consumer<ResultCallback<String>> request) throws Exception {
        final String[] answer = new String[1];
        request.accept(new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                answer[0] = data;
            }

            @Override
            public void onFailure(int code, String message, Throwable throwable) {
                answer[0] = "failed " + code;
            }
        });
        return await(() -> answer[0]);
    }

    /** Runs the main looper until the value is there (not null, not false). */
    public static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    private static void post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }
}
