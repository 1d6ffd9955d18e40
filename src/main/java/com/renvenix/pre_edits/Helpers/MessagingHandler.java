/*
 * Shows messages to the user: centred toasts of short or long duration and a one-button alert
 * dialog with a warning icon.
 */
package com.renvenix.pre_edits.Helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

public class MessagingHandler {


    public static void showToast(String displayText, Context context)
    {
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context, displayText, duration);
        // Gravity.CENTER with a y offset of -70 places the toast 70 pixels above the screen
        // centre; showLongToast uses the same placement.
        toast.setGravity(Gravity.CENTER, 0, -70);
        toast.show();

    }

    public static void showLongToast(String displayText, Context context)
    {
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(context, displayText, duration);
        toast.setGravity(Gravity.CENTER, 0, -70);
        toast.show();

    }

    /**
     * The dialog is attached to the window of the given activity, so this needs an activity
     * context rather than the application context.
     */
    public static void showSimpleDialogue(String title, String message,  Context activityContext)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setTitle(title);
        // Pressing OK dismisses the dialog by default, so the empty listener adds no behaviour of
        // its own.
        builder.setMessage(message)
                .setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        builder.create();

        builder.show();
    }
}
