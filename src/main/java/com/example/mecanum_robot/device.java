package com.example.mecanum_robot;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the connection dialog, over the list that the scan callback fills. A row shows a
 * device's name and address and whether it is the connected one. The dialog has no click listener
 * of its own, so a tap on a row is the pick: it connects to that device, or disconnects it when it
 * is the connected one.
 */
public class device extends BaseAdapter {
    /**
     * Kept by reference, not copied, so devices the scan adds show up after notifyDataSetChanged,
     * and clear() empties the caller's list too.
     */
    private ArrayList<BluetoothDevice> bluetoothDeviceArrayList;
    private MainActivity mainActivity;

    public device(ArrayList<BluetoothDevice> bluetoothDeviceArrayList, MainActivity mainActivity) {
        this.bluetoothDeviceArrayList = bluetoothDeviceArrayList;
        this.mainActivity = mainActivity;
    }

    @Override
    public int getCount() {
        return bluetoothDeviceArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return bluetoothDeviceArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, and inflates a new one only otherwise.
        if (convertView == null) {
            convertView = LayoutInflater.from(mainActivity).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        final BluetoothDevice bluetoothDevice = bluetoothDeviceArrayList.get(position);
        TextView name = convertView.findViewById(android.R.id.text1);
        TextView address = convertView.findViewById(android.R.id.text2);
        name.setText(bluetoothDevice.getName());
        address.setText(isConnected(bluetoothDevice) ? bluetoothDevice.getAddress() + "  connected" : bluetoothDevice.getAddress());
        // Set on every bind, because a recycled row still holds the listener for the device it
        // showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConnected(bluetoothDevice)) {
                    mainActivity.bleDisConnectDevice(bluetoothDevice);
                } else {
                    mainActivity.connectBle(bluetoothDevice);
                }
            }
        });
        return convertView;
    }

    /**
     * Empties the shared list, as when Bluetooth goes off, and refreshes the rows.
     */
    public void clear() {
        bluetoothDeviceArrayList.clear();
        notifyDataSetChanged();
    }

    private boolean isConnected(BluetoothDevice bluetoothDevice) {
        // Both parts are required: a device that was picked but has no characteristic yet counts
        // as not connected, so a tap on it connects again instead of disconnecting.
        return bluetoothDevice.equals(mainActivity.getmBluetoothDevice()) && mainActivity.getCharacteristic() != null;
    }
}
