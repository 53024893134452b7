/*
 * A preference whose only behaviour is that a click passes its context to HmdScanner.scan.
 */
package com.syralix.vrplayer.ui.prefs;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.syralix.vrplayer.util.HmdScanner;

public final class ScanHmdPreference extends Preference{

    public ScanHmdPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onClick() {
        HmdScanner.scan(getContext());
    }
}
