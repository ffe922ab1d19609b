/*
 * Fetches the signed-in user's whole transaction history from the server and shows it as one text
 * line per entry, keeping only entries whose type matches this tab. onViewCreated reads the
 * session values from the "gameapp" preferences, posts them through APIClient and ApiPlaceHolder,
 * and shows the host's loading dialog until the callback hides it. That callback runs on the main
 * thread. Subclasses only set type in their constructor, so each tab sends its own request and
 * filters the entries on the device.
 */
package com.weldevio.matkaresultsapp.Activity.Wallet.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.weldevio.matkaresultsapp.R;
import com.weldevio.matkaresultsapp.Utils.APIClient;
import com.weldevio.matkaresultsapp.Utils.ApiPlaceHolder;
import com.weldevio.matkaresultsapp.Utils.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The All tab: loads the signed-in user's transactions from the server and lists them one line
 * each. InFragment and OutFragment list only one type.
 */
public class AllFragment extends Fragment {
    /** The transaction type this tab lists; null lists every one. */
    protected String type;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transactions, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        final ListView list = view.findViewById(R.id.list);
        // The cast requires the host to be a BaseActivity, because the loading dialog lives there;
        // any other host throws ClassCastException.
        final BaseActivity activity = (BaseActivity) requireActivity();
        SharedPreferences sharedPreferences = activity.getSharedPreferences("gameapp", Context.MODE_PRIVATE);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("apikey", sharedPreferences.getString("apikey", ""));
        jsonObject.addProperty("appkey", sharedPreferences.getString("appkey", ""));
        jsonObject.addProperty("mid", sharedPreferences.getString("mid", ""));
        jsonObject.addProperty("userid", sharedPreferences.getString("id", ""));

        // Shown before the call is queued. Both callbacks hide it, and because the dialog is not
        // cancelable, a path that skipped hideLoading would leave it up.
        activity.showLoading();
        APIClient.getInstance(sharedPreferences.getString("baseurl", ""))
                .create(ApiPlaceHolder.class)
                .transactionHistory(jsonObject)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Hidden before any early return, so a gone view or an empty body still
                        // dismisses the dialog.
                        activity.hideLoading();
                        // The tab may have been replaced while it was loading.
                        if (getView() == null || response.body() == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject1 = new JSONObject(response.body().string());
                            // Any status other than "success" leaves the list empty, with no
                            // message.
                            if (!jsonObject1.getString("status").equals("success")) {
                                return;
                            }
                            JSONArray data = jsonObject1.getJSONArray("data");
                            List<String> lines = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject transaction = data.getJSONObject(i);
                                String kind = transaction.getString("type");
                                if (type == null || type.equals(kind)) {
                                    // Only "in" gets a plus sign; any other type gets a minus.
                                    // Example: type "out", amount "300" and remark "Withdrawal"
                                    // become "-300 pts. Withdrawal " followed by the date.
                                    lines.add((kind.equals("in") ? "+" : "-") + transaction.getString("amount") + " pts. "
                                            + transaction.getString("remark") + " " + transaction.getString("date"));
                                }
                            }
                            // The adapter is set only after the loop, so a missing key in any
                            // entry throws first and nothing is shown.
                            list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, lines));
                        } catch (Exception e) {
                            Log.e("transactions", "", e);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure only hides the dialog; nothing is shown or retried.
                        activity.hideLoading();
                    }
                });
    }
}
