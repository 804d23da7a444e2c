package com.ke51.selservice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ke51.selservice.stub.StubServer;
import com.ke51.selservice.utlis.SPUtils;
import com.ke51.selservice.view.activity.HintActivity;
import com.ke51.selservice.view.activity.LoginActivity;
import com.ke51.selservice.view.activity.ShoppingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The host's part for the tests: the stub server on 127.0.0.1, the app pointed at it, and the
 * screens driven as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public abstract class AppTestBase {
    protected StubServer stub;

    @Before
    public void startStub() throws Exception {
        // the device's serial number, as the terminal's system gives it
        org.robolectric.shadows.ShadowSystemProperties.override("ro.serialno", "T2SN00001");
        stub = new StubServer();
        SPUtils.put(SPUtils.SP_SERVER_ADDRESS, stub.address());
    }

    @After
    public void stopStub() throws Exception {
        stub.stop();
    }

    /** Runs the main looper until the condition holds, letting worker threads and the stub answer. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) return;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }

    /** Lets posted work that is due within the given time run. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static String lastToast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(lastToast()));
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            fail("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public LoginActivity fillLogin(String shop, String staff, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_shop_id)).setText(shop);
        ((EditText) login.findViewById(R.id.et_tel)).setText(staff);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        return login;
    }

    /** Logs in as staff 001 and opens the hint screen. */
    public HintActivity login() {
        LoginActivity login = fillLogin("1001", "001", "123456");
        click(login, R.id.bt_login);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, HintActivity.class);
    }

    /** Logs in and opens the shopping screen with the catalogue loaded. */
    public ShoppingActivity shopping() {
        HintActivity hint = login();
        click(hint, R.id.tv_start);
        ShoppingActivity shopping = next(hint, ShoppingActivity.class);
        waitFor(() -> com.ke51.selservice.utlis.ProPoolSuper.get().isLoaded());
        return shopping;
    }

    public static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
