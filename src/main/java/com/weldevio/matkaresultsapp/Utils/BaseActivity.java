/*
 * Gives every screen a snackbar for error messages and one shared loading dialog. showLoading and
 * hideLoading are paired around a request. The dialog is created once and reused, and onDestroy
 * dismisses it so it does not outlive the screen.
 */
package com.weldevio.matkaresultsapp.Utils;

import android.app.ProgressDialog;
import android.graphics.Color;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.weldevio.matkaresultsapp.R;

/**
 * Base of every screen: a red snackbar for errors and one loading dialog.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Null until the first showLoading; after that, the same dialog serves every later request.
     */
    private ProgressDialog loading;

    public void showSnackBarRed(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(Color.parseColor("#C62828"));
        snackbar.show();
    }

    public void showLoading() {
        if (loading == null) {
            loading = new ProgressDialog(this);
            loading.setMessage(getString(R.string.loading));
            loading.setCancelable(false);
        }
        loading.show();
    }

    public void hideLoading() {
        // The isShowing check makes extra hide calls harmless.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /** A screen that finishes while loading, as WalletMain does on sign-out, leaves no dialog behind. */
    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }
}
