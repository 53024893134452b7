/*
 * A preference that asks for confirmation in an alert dialog when clicked, with title and message
 * taken from string resources. Confirming creates an n from the context and passes a new,
 * default-constructed b_2 to its a method. Cancelling only closes the dialog.
 */
package com.syralix.vrplayer.ui.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.util.AttributeSet;

import com.VR.player.pro.free.R;
import com.google.c.a.b_2;
import com.google.c.a.n;

public final class ResetCardboardPreference extends Preference{

    /** Create a reset cardboard preference. */
    public ResetCardboardPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onClick() {
        new AlertDialog.Builder(getContext())
                .setTitle(getContext().getResources().getString(R.string.resetHmdDialog_title))
                .setMessage(getContext().getResources().getString(R.string.resetHmdDialog_message))
                .setPositiveButton(R.string.resetHmdDialog_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // A fresh b_2 is built on each confirmation, and nothing here checks what
                        // a returns.
                        new n(getContext()).a(new b_2());
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            // The handler is empty; the alert dialog closes itself when the button is clicked.
            public void onClick(DialogInterface dialog, int whichButton)
            {

            }
        }).show();
    }
}
