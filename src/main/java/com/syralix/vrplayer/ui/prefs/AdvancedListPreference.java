/*
 * A list preference whose summary shows the chosen entry's label, or an empty string when the
 * value is null or "0".
 */
package com.syralix.vrplayer.ui.prefs;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public final class AdvancedListPreference extends ListPreference {

    /** Create a list preference. */
    public AdvancedListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public CharSequence getSummary() {
        // The "0" check ignores case and matches the "0" value BluetoothPreference gives its None
        // item.
        if (getValue() != null && !getValue().equalsIgnoreCase("0")){
            return getEntry();
        } else {
            return "";
        }
    }
}
