package com.weldevio.matkaresultsapp.Activity.BankDetails;

import com.weldevio.matkaresultsapp.Utils.BaseActivity;

/** A screen of the larger program; only its opening is in this code. */
public class ManagePayTm extends BaseActivity {
}
