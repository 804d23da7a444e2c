package com.ke51.selservice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ke51.selservice.bean.Printer;
import com.ke51.selservice.module.order.OrderManager;
import com.ke51.selservice.stub.StubServer;
import com.ke51.selservice.utlis.ProPoolSuper;
import com.ke51.selservice.utlis.SPUtils;
import com.ke51.selservice.view.activity.HintActivity;
import com.ke51.selservice.view.activity.LoginActivity;
import com.ke51.selservice.view.activity.PayActivity;
import com.ke51.selservice.view.activity.ShoppingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The host's part for the tests: the stub server on 127.0.0.1, the app pointed at it, and the
 * screens driven as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public abstract class AppTestBase {
    protected StubServer stub;
    /**
     * Static, so the static waitFor() can name the stub's requests when it fails.
     */
    static AppTestBase current;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startStub() throws Exception {
        // the device's serial number, as the terminal's system gives it
        ShadowSystemProperties.override("ro.serialno", "T2SN00001");
        stub = new StubServer();
        current = this;
        // The printer's socket is set up before the app connects, so what the app prints lands in
        // innerPrinted.
        builtInPrinter();
        // Points every request made through HttpManager.url() at the stub.
        SPUtils.put(SPUtils.SP_SERVER_ADDRESS, stub.address());
    }

    @After
    public void stopStub() throws Exception {
        // ButterKnife's click debounce is lifted by a post to the main looper
        ShadowLooper.idleMainLooper();
        // screens are closed, so their timers and event subscriptions end with the test
        for (ActivityController<?> c : screens) {
            try {
                // A screen that fails to close is skipped, so the others still close and the stub
                // still stops.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        stub.stop();
    }

    /** What the built-in Bluetooth printer received. */
    private final ByteArrayOutputStream innerPrinted = new ByteArrayOutputStream();

    /** The text the built-in printer has printed so far. */
    protected String innerPrinted() {
        synchronized (innerPrinted) {
            // The printer's bytes are decoded as GBK.
            return new String(innerPrinted.toByteArray(), Charset.forName("GBK"));
        }
    }

    /** The terminal's built-in printer: it takes the Bluetooth connection and reads what it is sent. */
    private void builtInPrinter() throws IOException {
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(Printer.INNER_PRINT_ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        Thread printer = new Thread(() -> {
            byte[] buf = new byte[4096];
            try {
                // read() blocks, hence its own thread; it runs until the stream closes.
                for (int n; (n = sink.read(buf)) != -1; ) {
                    synchronized (innerPrinted) {
                        innerPrinted.write(buf, 0, n);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        // A daemon, so the thread never keeps the JVM alive.
        printer.setDaemon(true);
        printer.start();
    }

    public <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume; the controller is kept so stopStub() can close
        // the screen.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** A scan gun types the code and Enter. */
    public static void scan(Activity a, String code) {
        for (char ch : (code + "\n").toCharArray()) {
            // Only digits, letters, '_' and the newline map to keys; '_' is Shift plus minus, and
            // Enter ends the code.
            int key = ch == '\n' ? KeyEvent.KEYCODE_ENTER
                    : Character.isDigit(ch) ? KeyEvent.KEYCODE_0 + ch - '0'
                    : ch == '_' ? KeyEvent.KEYCODE_MINUS
                    : KeyEvent.KEYCODE_A + Character.toLowerCase(ch) - 'a';
            boolean shift = Character.isUpperCase(ch) || ch == '_';
            if (shift) a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            if (shift) a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
        }
        // Runs the work the keys posted.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds, letting worker threads and the stub answer. */
    public static void waitFor(Callable<Boolean> condition) {
        waitFor(condition, 0);
    }

    /** The same, with the app's clock moving on by the step each round, for work it repeats. */
    public static void waitFor(Callable<Boolean> condition, long stepMillis) {
        // Up to 20 seconds of real time.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                // With step 0, only work already due runs.
                advance(stepMillis);
                if (condition.call()) return;
                // Gives worker threads and the stub time to answer.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // An exception from the condition fails the test.
            throw new AssertionError(e);
        }
        fail("timed out waiting; last toast: " + lastToast() + " " + current.stub.requests);
    }

    /** Lets posted work that is due within the given time run. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static String lastToast() {
        // Null when no toast was shown; the text is read from R.id.toast_text in the toast's view.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(lastToast()));
    }

    public <T extends Activity> T next(Activity from, Class<T> type) {
        // This takes the intent off the queue; the next call sees the one started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            fail("started " + intent.getComponent().getClassName());
        }
        return open(type, intent);
    }

    public static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    public static void click(View v) {
        // a newly shown window is attached on the next frame, as on a device before a tap
        ShadowLooper.idleMainLooper();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    public LoginActivity fillLogin(String shop, String staff, String password) {
        LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_shop_id)).setText(shop);
        ((EditText) login.findViewById(R.id.et_tel)).setText(staff);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        return login;
    }

    /** Logs in as staff 001 and opens the hint screen. */
    public HintActivity login() {
        LoginActivity login = fillLogin("1001", "001", "123456");
        click(login, R.id.bt_login);
        // peek, not get, so next() can still take the intent.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, HintActivity.class);
    }

    /** Logs in and opens the shopping screen with the catalogue loaded. */
    public ShoppingActivity shopping() {
        HintActivity hint = login();
        click(hint, R.id.tv_start);
        ShoppingActivity shopping = next(hint, ShoppingActivity.class);
        // The catalogue loads in the background.
        waitFor(() -> ProPoolSuper.get().isLoaded());
        return shopping;
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Scans the products, then picks the pay method in the pay dialog. */
    public PayActivity checkout(ShoppingActivity shop, int method, String... codes) {
        for (String c : codes) scan(shop, c);
        waitFor(() -> OrderManager.get().getOrder().prolist.size() >= codes.length);
        click(shop, R.id.tv_pay);
        // The pay dialog is the latest one shown; method is a view id inside it.
        Dialog d = ShadowDialog.getLatestDialog();
        click(d.findViewById(method));
        return next(shop, PayActivity.class);
    }

    static JsonObject info(JsonObject order) {
        return order.getAsJsonObject("order_info");
    }

    static String payName(JsonObject order) {
        for (JsonElement e : order.getAsJsonArray("order_pay")) {
            // The "支付" line carries the pay method's name; null when there is none.
            if (e.getAsJsonObject().get("type").getAsString().equals("支付")) return e.getAsJsonObject().get("name").getAsString();
        }
        return null;
    }
}
