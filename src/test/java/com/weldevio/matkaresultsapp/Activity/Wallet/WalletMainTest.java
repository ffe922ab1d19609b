/*
 * Runs WalletMain under Robolectric against a stub server started once for the class. The tests
 * check what the screen shows, which screens its buttons start, what it caches after the account
 * check, how it signs out on a rejected session, and how its tabs filter. Each test seeds
 * preferences through open(), which builds a fresh activity. Server answers arrive as tasks on the
 * main looper, so waiting tests go through waitFor.
 */
package com.weldevio.matkaresultsapp.Activity.Wallet;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.weldevio.matkaresultsapp.Activity.BankDetails.ManageGooglePay;
import com.weldevio.matkaresultsapp.Activity.BankDetails.ManagePayTm;
import com.weldevio.matkaresultsapp.Activity.BankDetails.ManagePhonePe;
import com.weldevio.matkaresultsapp.Activity.CustomErrorActivity;
import com.weldevio.matkaresultsapp.Activity.login.LoginScreen;
import com.weldevio.matkaresultsapp.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** WalletMain as the app starts it, against stubs/server.py with user "7" of stubs/accounts.json signed in. */
@RunWith(RobolectricTestRunner.class)
public class WalletMainTest {
    /**
     * Shared by every test: one server process, plus its address, which open() stores as the base
     * URL.
     */
    private static Process server;
    private static String baseUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        // The script must print its port as the first line of standard output, and readLine blocks
        // until it does. Standard error is discarded so an unread pipe cannot stall the server.
        server = new ProcessBuilder("python3", "stubs/server.py", "0").redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // The trailing slash is needed because APIClient hands this to Retrofit as a base URL.
        baseUrl = "http://127.0.0.1:" + new BufferedReader(new InputStreamReader(server.getInputStream())).readLine() + "/";
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    private static SharedPreferences preferences() {
        // This is the same preferences file AllFragment reads, so values written here are the ones
        // the screen sees.
        return RuntimeEnvironment.getApplication().getSharedPreferences("gameapp", Context.MODE_PRIVATE);
    }

    /** Signs user "7" in, then stores the given key/value pairs over that session, and opens the wallet. */
    private static WalletMain open(String... keyValues) {
        // A signed-in session for user "7". The pairs are put afterwards on the same editor, so
        // they override these defaults, for example "apikey" in the rejected-session test.
        SharedPreferences.Editor editor = preferences().edit().putString("baseurl", baseUrl).putString("id", "7")
                .putString("appkey", "k7-app").putString("apikey", "k7-api").putString("mid", "1").putString("username", "asha");
        // Arguments come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            editor.putString(keyValues[i], keyValues[i + 1]);
        }
        editor.commit();
        // setup drives the activity through create, start and resume, so its start-up work has run
        // or been queued by the time this returns.
        return Robolectric.buildActivity(WalletMain.class).setup().get();
    }

    /** Runs the main looper, where the server's answers arrive, until done holds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of 10 ms, about five seconds. The looper is idled by hand
        // because it does not run posted tasks by itself here, and Retrofit posts its callbacks
        // there.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // Checked once more so that a timeout fails the test.
        assertTrue(done.getAsBoolean());
    }

    private static Intent clickAndGetStarted(WalletMain activity, int id) {
        activity.findViewById(id).performClick();
        // Returns null when the click started nothing, which the transfer test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String redSnackbarText(WalletMain activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // The text view sits two levels inside the snackbar's own view, whose background
        // showSnackBarRed sets.
        View snackbar = (View) text.getParent().getParent();
        assertEquals(0xFFC62828, ((ColorDrawable) snackbar.getBackground()).getColor());
        return text.getText().toString();
    }

    private static List<String> listed(WalletMain activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.list)).getAdapter();
        List<String> lines = new ArrayList<>();
        // The adapter is null until a success answer arrives, which yields an empty list, so
        // waitFor can poll this from the start.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            lines.add((String) adapter.getItem(i));
        }
        return lines;
    }

    @Test
    public void opensWithCachedBalanceAndBackFinishes() {
        // With no cached balance the label reads " pts." alone, so the suffix is appended to
        // whatever value is stored.
        assertEquals(" pts.", ((TextView) open().findViewById(R.id.point)).getText().toString());

        WalletMain activity = open("walletbalance", "120");
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals("120 pts.", ((TextView) activity.findViewById(R.id.point)).getText().toString());
        activity.findViewById(R.id.imgback).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenshotsBlockedOnlyForZero() {
        // FLAG_SECURE is expected only when the stored value is "0"; "1" leaves it clear.
        int flags = open("screenshot_enable", "0").getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        flags = open("screenshot_enable", "1").getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void addFundOpensAddPoint() {
        assertEquals(AddPoint.class.getName(), clickAndGetStarted(open(), R.id.add_fund).getComponent().getClassName());
    }

    @Test
    public void withdrawOpensWithdrawalPoint() {
        assertEquals(WithdrawalPoint.class.getName(), clickAndGetStarted(open(), R.id.withraw_points).getComponent().getClassName());
    }

    @Test
    public void upiButtonsOpenTheirScreensWithTheirType() {
        WalletMain activity = open();
        Intent paytm = clickAndGetStarted(activity, R.id.paytm);
        Intent phonepe = clickAndGetStarted(activity, R.id.phonepe);
        Intent googlepay = clickAndGetStarted(activity, R.id.googlepay);
        // The class and the "upi_type" extra are joined so one assertion checks both; the three
        // buttons pass "1", "2" and "3".
        assertEquals(ManagePayTm.class.getName() + "1", paytm.getComponent().getClassName() + paytm.getStringExtra("upi_type"));
        assertEquals(ManagePhonePe.class.getName() + "2", phonepe.getComponent().getClassName() + phonepe.getStringExtra("upi_type"));
        assertEquals(ManageGooglePay.class.getName() + "3", googlepay.getComponent().getClassName() + googlepay.getStringExtra("upi_type"));
    }

    @Test
    public void transferOpensOnlyWithPermission() {
        Intent started = clickAndGetStarted(open("transferpoint_permission", "1"), R.id.transfer_points);
        assertEquals(TransferPoints.class.getName(), started.getComponent().getClassName());

        // Without permission nothing starts, and a toast is shown instead.
        assertNull(clickAndGetStarted(open("transferpoint_permission", "0"), R.id.transfer_points));
        assertEquals("Transfer points not available ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uncaughtExceptionOnAnyThreadOpensErrorScreenAndIsPassedOn() throws Exception {
        // This first open() only stores the session; the activity checked below is built after the
        // recording handler is installed.
        open();
        List<Throwable> passedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = (thread, e) -> passedOn.add(e);
        // Installed as the default before the screen starts, so it is the handler the screen's own
        // handler is expected to pass exceptions on to.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        ActivityController<WalletMain> controller = Robolectric.buildActivity(WalletMain.class);
        WalletMain activity = controller.setup().get();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        // The exception is thrown on a background thread, and join makes the handler finish before
        // the checks run.
        thread.start();
        thread.join();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomErrorActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("boom", passedOn.get(0).getMessage());
        controller.destroy();
        // Destroying the activity must restore the previous default handler.
        assertEquals(previous, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void acceptedAccountCachesFlagsBalanceAndLimits() throws Exception {
        // Seeds values that differ from the server's answer, so the wait below ends only once the
        // check's result has been stored.
        open("walletbalance", "1", "transferpoint_permission", "0");
        String[] keys = {"user_demo", "screenshot_enable", "betting_allow", "auto_deposit", "transferpoint_permission",
                "walletbalance", "min_deposit", "max_deposit", "min_withdrawal", "max_withdrawal", "min_transfer",
                "max_transfer", "min_bid", "max_bid", "withdraw_opentime", "withdraw_closetime"};
        waitFor(() -> "750".equals(preferences().getString("walletbalance", "")));
        StringBuilder cached = new StringBuilder();
        for (String key : keys) {
            cached.append(preferences().getString(key, null)).append(',');
        }
        // Values appear in key order, each followed by a comma; a key left unwritten would appear
        // as "null".
        assertEquals("0,0,1,1,1,750,100,50000,500,25000,50,10000,10,5000,09:00,18:00,", cached.toString());
    }

    @Test
    public void rejectedAccountSignsOutToLogin() throws Exception {
        // An apikey the server rejects; the cached balance is there to show that it gets cleared.
        WalletMain activity = open("apikey", "stolen", "walletbalance", "750");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Invalid session, please login again", redSnackbarText(activity));
        // Sign-out removes these session keys but keeps "baseurl", which is checked next.
        for (String key : new String[] {"id", "appkey", "apikey", "walletbalance", "username"}) {
            assertFalse(key, preferences().contains(key));
        }
        assertEquals(baseUrl, preferences().getString("baseurl", ""));
    }

    @Test
    public void noNetworkSkipsAccountCheck() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WalletMain activity = open("walletbalance", "5");
        assertEquals("No Intenet!!", redSnackbarText(activity));
        // The transactions tab still loads; by then an account check would have landed too.
        waitFor(() -> listed(activity).size() == 3);
        // One more idle delivers anything still queued, so a late account answer would show up
        // below.
        shadowOf(getMainLooper()).idle();
        assertEquals("5", preferences().getString("walletbalance", ""));
        // The balance keeps its seeded value and no limits are cached, which shows that no account
        // check ran.
        assertFalse(preferences().contains("min_deposit"));
    }

    @Test
    public void tabsListAllInAndOutTransactions() throws Exception {
        WalletMain activity = open();
        // The All tab opens first and lists every transaction in the order the server sent them.
        waitFor(() -> listed(activity).size() == 3);
        assertEquals(List.of("+1000 pts. Deposit 2026-12-01", "-300 pts. Withdrawal 2026-12-02", "+50 pts. Win 2026-12-03"),
                listed(activity));
        BottomNavigationView tabs = activity.findViewById(R.id.bottomNavigationView);
        // Switching tabs makes the new tab fetch again, so each selection needs its own wait.
        tabs.setSelectedItemId(R.id.in);
        waitFor(() -> listed(activity).size() == 2);
        assertEquals(List.of("+1000 pts. Deposit 2026-12-01", "+50 pts. Win 2026-12-03"), listed(activity));
        tabs.setSelectedItemId(R.id.out);
        waitFor(() -> listed(activity).size() == 1);
        assertEquals(List.of("-300 pts. Withdrawal 2026-12-02"), listed(activity));
    }
}
