/*
 * Shows a one-button alert that back presses and outside taps cannot close, so tapping OK is the
 * only way out. A null listener makes OK simply close the dialog.
 */
package com.miriria.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class CustomAlertDailog {

    public static void showAlert(Activity activity, String title, String msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}
