package com.weldevio.matkaresultsapp.Activity.login;

import com.weldevio.matkaresultsapp.Utils.BaseActivity;

/** A screen of the larger program; only its opening is in this code. */
public class LoginScreen extends BaseActivity {
}
