/*
 * Wallet screen that shows a point balance and opens the AddPoint, WithdrawalPoint, TransferPoints
 * and three UPI detail screens. It also swaps among three transaction fragments in one container
 * from a bottom navigation bar, starting with AllFragment. On creation it reads session values
 * from the "gameapp" preferences and queues an account check built from them. That check either
 * rewrites flags, balance and limits in the same file or clears the session and opens LoginScreen.
 * The flags and balance shown are read right after queuing, so they are the values saved before
 * this check. The screen also installs a process-wide crash handler that opens an error activity,
 * and takes it out again in onDestroy.
 */
package com.weldevio.matkaresultsapp.Activity.Wallet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.weldevio.matkaresultsapp.Activity.BankDetails.ManageGooglePay;
import com.weldevio.matkaresultsapp.Activity.BankDetails.ManagePayTm;
import com.weldevio.matkaresultsapp.Activity.BankDetails.ManagePhonePe;
import com.weldevio.matkaresultsapp.Activity.CustomErrorActivity;
import com.weldevio.matkaresultsapp.Activity.Wallet.Fragment.AllFragment;
import com.weldevio.matkaresultsapp.Activity.Wallet.Fragment.InFragment;
import com.weldevio.matkaresultsapp.Activity.Wallet.Fragment.OutFragment;
import com.weldevio.matkaresultsapp.Activity.login.LoginScreen;
import com.weldevio.matkaresultsapp.R;
import com.weldevio.matkaresultsapp.Utils.APIClient;
import com.weldevio.matkaresultsapp.Utils.ApiPlaceHolder;
import com.weldevio.matkaresultsapp.Utils.BaseActivity;

import java.util.Iterator;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WalletMain extends BaseActivity {
    private static final String PREFERENCES = "0";
    SharedPreferences sharedPreferences;
    private BottomNavigationView bottomNavigationView;
    LinearLayout cv1,cv2,cv3,cv4,cv5,cv6,cv7,cv8;
    TextView wallet, point;
    /**
     * Copies of "gameapp" preference values; an absent key yields the empty string, so each equals
     * test below treats a missing value like any value other than the one it checks for.
     */
    String base_url, wallet_amt,user_demo,screenshot,betting_allow,auto_deposit,transfer_permission,withclose, withopen;
    ImageView back;
    /**
     * Session values sent in the account check request; they are read once before the request and
     * are not refreshed from its response.
     */
    String userid,username,appkey,apikey,mid;
    ScrollView scrollView;
    String maxbid,minbid,maxwith,minwith,maxdep,mindep,maxtrans,mintrans;
    String open_result_status, close_result_status, market;
    /**
     * previousHandler is the default handler in place when this screen was created;
     * uncaughtHandler is kept so onDestroy can tell whether its own handler is still installed.
     */
    Thread.UncaughtExceptionHandler previousHandler, uncaughtHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_main);
        if (getSupportActionBar() != null) {
            // The layout supplies its own header with the back image, so the theme's action bar is
            // hidden when there is one.
            getSupportActionBar().hide();
        }
        back = findViewById(R.id.imgback);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this activity, returning to whichever screen started it.
                finish();
            }
        });
        wallet = findViewById(R.id.point);

        // This is the same "gameapp" file that the response handler writes
        // to and the rejection branch clears.
        sharedPreferences = getSharedPreferences("gameapp", MODE_PRIVATE);
        // The base URL is passed to APIClient in checkUserAccount, so it and the other session
        // values must be loaded before that call.
        base_url = sharedPreferences.getString("baseurl", "");
        appkey = sharedPreferences.getString("appkey", "");
        userid = sharedPreferences.getString("id", "");
        username = sharedPreferences.getString("username", "");
        apikey = sharedPreferences.getString("apikey", "");
        mid = sharedPreferences.getString("mid", "");

        // Must follow the reads above because the request body is built from those fields; the
        // call only queues the request and returns at once.
        checkUserAccount();

        // These reads run before the queued response can arrive, so they see values saved by an
        // earlier login or check, not by the one just started.
        wallet_amt = sharedPreferences.getString("walletbalance", "");
        withclose = sharedPreferences.getString("withdraw_closetime", "");
        user_demo = sharedPreferences.getString("user_demo", "");
        screenshot = sharedPreferences.getString("screenshot_enable", "");
        betting_allow = sharedPreferences.getString("betting_allow", "");
        auto_deposit = sharedPreferences.getString("auto_deposit", "");
        transfer_permission = sharedPreferences.getString("transferpoint_permission", "");
        withopen = sharedPreferences.getString("withdraw_opentime", "");
        withclose = sharedPreferences.getString("withdraw_closetime", "");

        // FLAG_SECURE blocks screenshots and screen recording of this window; it is set only for
        // the exact string "0", so a missing preference leaves capture allowed.
        if (screenshot.equals("0")){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // With a stored balance of "250" the header reads "250 pts."; the value is shown as
        // stored, without parsing.
        wallet.setText(wallet_amt + " pts.");

        cv8 = findViewById(R.id.transfer_points);
        cv1 = findViewById(R.id.add_fund);
        cv2 = findViewById(R.id.withraw_points);
        cv5 = findViewById(R.id.paytm);
        cv6 = findViewById(R.id.phonepe);
        cv7 = findViewById(R.id.googlepay);

        cv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WalletMain.this, AddPoint.class);
                startActivity(intent);
            }
        });

        cv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WalletMain.this, WithdrawalPoint.class);
                startActivity(intent);
            }
        });

        // Each UPI button passes an upi_type extra to its screen: "1", "2" and "3" for the three
        // buttons in turn.
        cv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WalletMain.this, ManagePayTm.class);
                intent.putExtra("upi_type", "1");
                startActivity(intent);
            }
        });

        cv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WalletMain.this, ManagePhonePe.class);
                intent.putExtra("upi_type", "2");
                startActivity(intent);
            }
        });

        cv7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WalletMain.this, ManageGooglePay.class);
                intent.putExtra("upi_type", "3");
                startActivity(intent);
            }
        });

        // Both branches leave the button enabled so it always takes taps; only permission "1"
        // opens TransferPoints, and any other value, including a missing one, shows a toast
        // instead.
        if (transfer_permission.equals("1")){
            cv8.setEnabled(true);
            cv8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(WalletMain.this, TransferPoints.class);
                    startActivity(intent);
                }
            });
        } else {
            cv8.setEnabled(true);
            cv8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(WalletMain.this, "Transfer points not available ", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // This replaces the handler for every thread in the process while this screen exists. It
        // then hands the exception on to the previous handler, which ends the process, and
        // onDestroy puts that handler back.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        uncaughtHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // The error screen is requested first, and control then passes to the earlier
                // handler; when there was none, only the error screen is started.
                handleUncaughtException(thread,e);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, e);
                }
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);

        // Fills the container before any tab is tapped; after recreation this replaces whatever
        // fragment the manager restored.
        replaceFragment(new AllFragment());
        initialize();

    }

    @Override
    protected void onDestroy() {
        // Restoring only while our handler is still the default avoids undoing a handler that
        // other code installed later. Without the restore, each WalletMain created would leave its
        // handler in place, each chaining to the one before.
        if (Thread.getDefaultUncaughtExceptionHandler() == uncaughtHandler) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        }
        super.onDestroy();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so the null test
        // must come before isConnected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Posts apikey, appkey, mid and userid to the account check endpoint and handles the reply on
     * the main thread. A "success" status saves flags, balance and limits into "gameapp"; any
     * other status clears the session and opens LoginScreen. With no connection it only shows a
     * message and sends nothing.
     */
    private void checkUserAccount() {
        if (isNetworkConnected()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("apikey", apikey);
            jsonObject.addProperty("appkey", appkey);
            jsonObject.addProperty("mid", mid);
            jsonObject.addProperty("userid",userid);

            Call<ResponseBody> call = APIClient
                    .getInstance(base_url)
                    .create(ApiPlaceHolder.class)
                    .checkUserAccount(jsonObject);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only HTTP 200 with a body is handled; other codes and empty bodies end the
                    // callback with no message and no preference change.
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            hideLoading();
                            try {
                                // body().string() reads the whole stream once; an IO error there
                                // or any JSON error below lands in the catch.
                                JSONObject jsonObject1 = new JSONObject(response.body().string());
                                if (jsonObject1.getString("status").equals("success")) {
                                    // data is re-parsed from its string form, so it must itself be
                                    // a JSON object; an array or plain value throws before any key
                                    // is read.
                                    JSONObject jsonObject2 = new JSONObject(jsonObject1.get("data").toString());

                                    // Each key under "data" is read twice: its own object supplies
                                    // the account flags and balance, and "appsetting" under that
                                    // same key supplies the limits; "appsetting" itself is skipped.
                                    // If either lookup or any listed field is missing, a
                                    // JSONException ends the loop. Keys already applied stay saved.
                                    // All keys write the same preference names, so the last key
                                    // applied wins.
                                    Iterator<String> keys = jsonObject2.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        if (key.equals("appsetting")) {
                                            continue;
                                        }
                                        // For data {"7": {...}, "appsetting": {"7": {...}}}, key
                                        // "7" takes its flags from data["7"] and its limits from
                                        // data["appsetting"]["7"].
                                        JSONObject jsonObject3 = new JSONObject(jsonObject2.get(key).toString());
                                        JSONObject jsonObject4 = new JSONObject(jsonObject2.get("appsetting").toString());
                                        JSONObject jsonObject5 = new JSONObject(jsonObject4.get(key).toString());
                                        Log.e("json verfification"+jsonObject2,"");
                                        // A fresh editor per key; apply updates the in-memory
                                        // values at once and writes to disk in the background, so
                                        // later getString calls in this process already see them.
                                        SharedPreferences.Editor editor = getSharedPreferences("gameapp", MODE_PRIVATE).edit();
                                        editor.putString("user_demo", jsonObject3.getString("user_demo"));
                                        editor.putString("screenshot_enable", jsonObject3.getString("screenshot_enable"));
                                        editor.putString("betting_allow", jsonObject3.getString("betting_allow"));
                                        editor.putString("auto_deposit", jsonObject3.getString("auto_deposit"));
                                        editor.putString("transferpoint_permission", jsonObject3.getString("transferpoint_permission"));
                                        // getString turns numeric JSON values into strings, so the
                                        // balance is stored as text such as "500" and is not
                                        // checked or parsed here.
                                        editor.putString("walletbalance",jsonObject3.getString("walletbalance"));
                                        editor.putString("min_deposit",jsonObject5.getString("min_deposit"));
                                        editor.putString("max_deposit",jsonObject5.getString("max_deposit"));
                                        editor.putString("min_withdrawal",jsonObject5.getString("min_withdrawal"));
                                        editor.putString("max_withdrawal",jsonObject5.getString("max_withdrawal"));
                                        editor.putString("min_transfer",jsonObject5.getString("min_transfer"));
                                        editor.putString("max_transfer",jsonObject5.getString("max_transfer"));
                                        editor.putString("min_bid",jsonObject5.getString("min_bid"));
                                        editor.putString("max_bid",jsonObject5.getString("max_bid"));
                                        // Withdrawal open and close times are copied as the server
                                        // sends them, with no format check.
                                        editor.putString("withdraw_opentime",jsonObject5.getString("withdraw_opentime"));
                                        editor.putString("withdraw_closetime",jsonObject5.getString("withdraw_closetime"));
                                        editor.apply();
                                    }
                                } else {
                                    // Any status other than "success" signs the user out. Only the
                                    // listed keys are removed; "baseurl", "mid" and the limit
                                    // values stay. This activity is finished, so back on
                                    // LoginScreen does not return to it.
                                    showSnackBarRed(jsonObject1.getString("message"));
                                    hideLoading();

                                    // Account rejected: clear the stored session and send the user to login
                                    SharedPreferences.Editor editor = getSharedPreferences("gameapp", MODE_PRIVATE).edit();
                                    editor.remove("id");
                                    editor.remove("appkey");
                                    editor.remove("apikey");
                                    editor.remove("walletbalance");
                                    editor.remove("calling");
                                    editor.remove("whatsapp");
                                    editor.remove("username");
                                    editor.remove("mobile");
                                    editor.remove("email");
                                    editor.remove("account_number");
                                    editor.remove("account_name");
                                    editor.remove("ifsc_code");
                                    editor.remove("bank_name");
                                    editor.remove("paytm");
                                    editor.remove("googlepay");
                                    editor.remove("phonepe");
                                    editor.apply();
                                    // LoginScreen is started before finish() so the task has a
                                    // screen to show; activities below this one in the back stack
                                    // are left as they are.
                                    Intent intent = new Intent(WalletMain.this, LoginScreen.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } catch (Exception e) {
                                // Missing fields, bad JSON and stream errors are logged and stop
                                // processing; no message is shown and the stored session is left
                                // in place.
                                Log.e("checkUserAccount", "", e);
                                hideLoading();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network or conversion failure: it is only logged and the loader hidden, and
                    // stored values stay unchanged.
                    Log.e("fail","");
                    hideLoading();
                }
            });
        } else {
            // Offline, no request is queued, so the screen runs entirely on previously stored
            // values.
            showSnackBarRed("No Intenet!!");
        }
    }

    private void handleUncaughtException(Thread thread, Throwable e) {
        // Uses the application context, which outlives this activity; starting an activity from a
        // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(getApplicationContext(),CustomErrorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void initialize() {
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        // Each selection builds a new fragment instance, so a tab's state is not kept when
        // switching away and back.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.all:
                        replaceFragment(new AllFragment());
                        break;

                    case R.id.in:
                        replaceFragment(new InFragment());
                        break;

                    case R.id.out:
                        replaceFragment(new OutFragment());
                        break;

                }
                // Returning true marks the tapped item as selected, even for an id that none of
                // the cases match.
                return true;
            }
        });
    }

    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes any fragment in flFragment before adding this one; with no
        // addToBackStack, back closes the activity instead of returning to the previous tab.
        fragmentTransaction.replace(R.id.flFragment,fragment);
        // commit schedules the change to run on a later main-thread pass rather than running it
        // immediately.
        fragmentTransaction.commit();
    }

}
