/*
 * Lists only "in" transactions by setting AllFragment's type filter.
 */
package com.weldevio.matkaresultsapp.Activity.Wallet.Fragment;

/** The In tab: the transactions of type "in". */
public class InFragment extends AllFragment {
    public InFragment() {
        type = "in";
    }
}
