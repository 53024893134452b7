/*
 * Builds a list preference from the paired Bluetooth devices each time its dialog opens.
 * onCreateDialogView first refreshes the device set through loadDevices. It then fills the entries
 * with device names and the values with device addresses, each list led by a "None (Disconnect)"
 * item valued "0". Missing, disabled or empty Bluetooth is reported with a toast. The devices
 * field is assigned only on success, so after such a failure the set from an earlier opening stays
 * in use.
 */
package com.syralix.vrplayer.ui.prefs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Set;

public final class BluetoothPreference extends ListPreference {

    private Set<BluetoothDevice> devices;

    public BluetoothPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Load the paired Bluetooth devices.
     */
    private void loadDevices(){
        try {
            BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
            if (bluetooth == null) {
                if (bluetooth == null)
                Toast.makeText(getContext(), "Bluetooth is not available", Toast.LENGTH_LONG).show();
            } else if(!bluetooth.isEnabled()) {
                Toast.makeText(getContext(), "Bluetooth is currently disabled", Toast.LENGTH_LONG).show();
            } else {
                devices = bluetooth.getBondedDevices();
                // An empty bonded set gives empty entry arrays, because the name and address
                // builders add the None item only when there is at least one device.
                if(devices.size() <= 0)
                    Toast.makeText(getContext(), "No bluetooth device paired", Toast.LENGTH_LONG).show();
            }
        } catch(Exception ex) {
            Toast.makeText(getContext(), "Error while listing Bluetooth devices", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Entry i here pairs with value i from getDeviceAddresses: both start with the None/"0" item
     * and then walk the same devices set.
     */
    private CharSequence[] getDeviceNames(){
        ArrayList<CharSequence> lst = new ArrayList<CharSequence>();
        if(devices != null &&  devices.size() > 0) {
            lst.add("None (Disconnect)");
            for(BluetoothDevice bd: devices) {
                lst.add(bd.getName());
            }
        }

        return lst.toArray(new CharSequence[lst.size()]);
    }




    private CharSequence[] getDeviceAddresses(){
        ArrayList<CharSequence> lst = new ArrayList<CharSequence>();
        if(devices != null &&  devices.size() > 0) {
            lst.add("0");
            for(BluetoothDevice bd: devices) {
                lst.add(bd.getAddress());
            }
        }

        return lst.toArray(new CharSequence[lst.size()]);
    }

    @Override
    protected View onCreateDialogView() {

        loadDevices();

        ListView myList = new ListView(getContext());

        // Entries are set in this method because DialogPreference builds the dialog view before it
        // calls onPrepareDialogBuilder, where ListPreference reads them.
        setEntries(getDeviceNames());
        setEntryValues(getDeviceAddresses());

        return myList;
    }
}
