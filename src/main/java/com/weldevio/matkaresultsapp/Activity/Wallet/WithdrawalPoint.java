package com.weldevio.matkaresultsapp.Activity.Wallet;

import com.weldevio.matkaresultsapp.Utils.BaseActivity;

/** A screen of the larger program; only its opening is in this code. */
public class WithdrawalPoint extends BaseActivity {
}
