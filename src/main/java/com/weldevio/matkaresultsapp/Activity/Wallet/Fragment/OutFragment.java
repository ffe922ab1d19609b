/*
 * Lists only "out" transactions through AllFragment's type filter.
 */
package com.weldevio.matkaresultsapp.Activity.Wallet.Fragment;

/** The Out tab: the transactions of type "out". */
public class OutFragment extends AllFragment {
    public OutFragment() {
        type = "out";
    }
}
