/*
 * Base of the app's Robolectric tests: one StubServer per test class on a free port, with
 * NetworkHelper.SERVER_PROPERTY pointing the app at it. OkHttp answers arrive on other threads and
 * reach the screens through the main looper, so waitFor() keeps idling that looper until a
 * condition holds or ten seconds pass. next() follows the intent a screen started, while type(),
 * click() and text() drive views by id. online() and offline() swap the property, and settle()
 * runs after each test to wait for open calls and restore it.
 */
package com.mivira.happyprofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mivira.happyprofit.strategy.MainActivity;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.user.UserFragment_LoginActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Store;

/** Base of the app's tests: the server stand-in on 127.0.0.1 with the setting pointing at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * One server is shared by all tests of a class, so its Store keeps the data that earlier tests
     * in the class created.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and url() reports the address actually bound.
        server = StubServer.start(0);
        online();
    }

    @AfterClass
    public static void stopServer() {
        // The property is cleared so the next class does not see this class's address before it
        // starts its own server.
        System.clearProperty(NetworkHelper.SERVER_PROPERTY);
        server.stop();
    }

    /** Lets the last answers arrive, so that none reaches the next test, and undoes offline(). */
    @After
    public void settle() {
        // A call still running could deliver its callback into the next test's screens.
        waitFor(AppTest::answered);
        online();
    }

    /** Points the setting at the server stand-in. */
    protected static void online() {
        System.setProperty(NetworkHelper.SERVER_PROPERTY, server.url());
    }

    /** Points the setting at a port of 127.0.0.1 where nothing listens, so that requests fail. */
    protected static void offline() throws IOException {
        // Binding port 0 reserves a free port only until the try block closes the socket, so the
        // address then refuses connections.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(NetworkHelper.SERVER_PROPERTY, "http://127.0.0.1:" + s.getLocalPort());
        }
    }

    /** No request is waiting for its answer (its callback has run). */
    protected static boolean answered() {
        // An enqueued OkHttp call counts as running until its callback has returned.
        return NetworkHelper.getClient().getDispatcher().getRunningCallCount() == 0;
    }

    protected static Store store() {
        return server.store();
    }

    /** Runs the main looper until cond holds (OkHttp answers arrive on other threads). */
    protected static void waitFor(BooleanSupplier cond) {
        // Each round idles the main looper first, so posted callbacks run before the condition is
        // checked, then sleeps 10 ms to let the network threads progress.
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown unchecked so that callers need not declare InterruptedException.
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in time");
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(String text) {
        // The text is on the left of equals, so a missing toast (null) simply reads as false.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until from starts an activity of cls, and builds it from that intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        // A one-element array because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // getNextStartedActivity removes each intent it returns, so intents for other classes
            // are dropped while waiting, and intents with no component are skipped.
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                started[0] = i;
            }
            return started[0] != null;
        });
        // The new screen is built from the started intent itself, so the extras set by the caller
        // reach it.
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        // A missing view fails as an assertion rather than a NullPointerException.
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    /**
     * Leaves a screen by its back button and waits for its resend countdown's last message, so
     * that the countdown thread reaches no later test.
     */
    protected static void leaveCountdown(Activity a, int back, int again) {
        click(a, back);
        // The countdown ends on the plain text without a number, so waiting for that text waits
        // for the countdown thread's last message.
        waitFor(() -> "重发验证码".equals(text(a, again)));
    }

    /** Logs in through the login screen and returns the main screen. */
    protected static MainActivity login(String phone, String password) {
        UserFragment_LoginActivity login = Robolectric.buildActivity(UserFragment_LoginActivity.class).setup().get();
        type(login, R.id.userfragment_login_phonenumber, phone);
        type(login, R.id.userfragment_login_password, password);
        click(login, R.id.userfragment_login_login);
        return next(login, MainActivity.class);
    }

    /** The rows a list shows, without its header and footer. */
    protected static int rows(ListView lv) {
        // For example, an adapter with 5 items, 1 header and 1 footer shows 3 rows.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The list once it shows this many rows, the first of them filled. */
    protected static ListView list(Activity a, int id, int rows) {
        ListView lv = (ListView) a.findViewById(id);
        // The item check keeps a list from being used when its adapter is set but its first row is
        // not yet filled.
        waitFor(() -> lv.getAdapter() != null && rows(lv) == rows && lv.getAdapter().getItem(lv.getHeaderViewsCount()) != null);
        return lv;
    }

    /** Row i of a list, built by its adapter (header rows skipped). */
    protected static View row(ListView lv, int i) {
        // With one header, i = 0 asks the adapter for position 1.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    protected static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    protected static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void assertToast(String text) {
        waitForToast(text);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
