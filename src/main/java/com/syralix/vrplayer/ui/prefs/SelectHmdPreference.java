/*
 * A list preference whose entry values name asset files under device_params. Picking a row opens
 * that file, parses it with b_2.a and, when the result is non-null, passes it to a new n's a
 * method. The dialog is a single-choice list that uses a custom row layout with the current
 * value's row preselected. A row click loads the file and closes the dialog at once.
 */
package com.syralix.vrplayer.ui.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.VR.player.pro.free.R;
import com.google.c.a.b_2;
import com.google.c.a.n;

import java.io.BufferedInputStream;
import java.io.InputStream;

public final class SelectHmdPreference  extends ListPreference {

    public SelectHmdPreference (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Index of the current value among the entry values, or -1 when the value is unset or unknown,
     * which leaves no row checked.
     */
    private int selectedIndex;

    private void loadParams(String hmd) {
        // The entry value is used as the asset file name. The stream is closed on every path.
        try (InputStream stream = getContext().getAssets().open ("device_params/" + hmd)) {
            BufferedInputStream inputStream = new BufferedInputStream(stream);
            n paramsStore = new n(getContext());
            b_2 parsed = b_2.a(inputStream);
            // A null parse result is skipped without notice; thrown exceptions, including a
            // missing asset, are printed and swallowed.
            if (parsed != null) {
                paramsStore.a(parsed);
            }
         }
    catch (Exception x)
        {
            x.printStackTrace();
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        ArrayAdapter arrayAdapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.hmd_row, android.R.id.text1, getEntries()) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);

                // 5 dp converted to pixels with rounding, e.g. density 1.5 gives (int)(8.0) = 8.
                textView.setCompoundDrawablePadding((int) (5 * getContext().getResources().getDisplayMetrics().density + 0.5f));

                return view;
            }
        };
        selectedIndex = findIndexOfValue(getValue());

        builder.setSingleChoiceItems(arrayAdapter, selectedIndex, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(getEntryValues().length >= which) {
                        loadParams(getEntryValues()[which].toString());
                    }
                    // The dialog closes as soon as a row is chosen, so no confirm step follows.
                    dialog.dismiss();
                }
            });

        // No positive button is shown; a row click is the whole interaction.
        builder.setPositiveButton(null, null);
    }
}
