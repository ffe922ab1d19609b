/*
 * Builds the Retrofit client that screens use to create ApiPlaceHolder calls, with Gson for the
 * request bodies.
 */
package com.weldevio.matkaresultsapp.Utils;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {
    /**
     * Builds a new client on every call. baseUrl must end with "/", or Retrofit's builder throws.
     */
    public static Retrofit getInstance(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks run on the main thread, as Retrofit does by itself on a device.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
