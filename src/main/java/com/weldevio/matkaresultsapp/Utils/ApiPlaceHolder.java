/*
 * Declares POST endpoints resolved against APIClient's base URL. Gson serializes each JsonObject
 * body, and callers parse the raw ResponseBody themselves.
 */
package com.weldevio.matkaresultsapp.Utils;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiPlaceHolder {
    @POST("check_user_account")
    Call<ResponseBody> checkUserAccount(@Body JsonObject body);

    @POST("transaction_history")
    Call<ResponseBody> transactionHistory(@Body JsonObject body);
}
