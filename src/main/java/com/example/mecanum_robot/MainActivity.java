/*
 * Sends short ASCII commands, each ending in "#", over a Bluetooth Low Energy characteristic. The
 * commands come from touch buttons, seek bars and a switch. onCreate builds the screen, starts a
 * 100 ms tick thread, registers a Bluetooth broadcast receiver and asks for location permission,
 * which gates initBlueTooth. Scan results fill a device list that the connection button shows in a
 * dialog. connectBle opens a GATT connection, and bluetoothGattCallback then discovers services,
 * picks the characteristic by advertised name and enables notifications. Every control writes
 * through writeCmd, which shares the characteristic and mBluetoothGatt fields with the callback
 * and drops commands until discovery has set the characteristic.
 */
package com.example.mecanum_robot;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity{
    private SensorManager sManager;
    public final static int PERMISSIONS_REQUEST_CODE = 101;
    private Sensor mSensorOrientation;
    /**
     * receivedText holds the latest notified value as text, set by bleWriteReceiveCallback.
     * bleName is the advertised name recorded by connectBle, and it decides which service and
     * characteristic pair onServicesDiscovered looks up.
     */
    String receivedText = "", bleName = "";
    /**
     * Copied into the what field of every tick message sent by TimeThread; nothing in this class
     * assigns it after the initial 0.
     */
    int mode = 0;
    /**
     * Built only in initBlueTooth, so it stays null until location permission is granted; the
     * connection button and the adapter-state branch of showBleStateChange both check for that.
     */
    private device adapter;
    // used to identify each request
    private int REQUEST_ENABLE_BT = 0;
    /**
     * In milliseconds: each scan started by scanLeDevice(true) is stopped 30000 ms, that is 30 s,
     * later.
     */
    private long SCAN_PERIOD = 30000;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Scan results, kept free of duplicates by mLeScanCallback and passed to the device list
     * adapter when it is built.
     */
    private ArrayList<BluetoothDevice> bluetoothDeviceArrayList = new ArrayList<>();
    /**
     * Every GATT client opened by connectBle is added here, so releaseResource can disconnect and
     * close all of them and not only the latest; entries are never removed.
     */
    private List<BluetoothGatt> bluetoothGattList = new ArrayList<>();
    /**
     * The most recent connection, used by writeCmd, setCharacteristicNotification,
     * bleDisConnectDevice and the connection button.
     */
    private BluetoothGatt mBluetoothGatt;
    private BluetoothDevice mBluetoothDevice;

    private boolean mScanning;

    /**
     * Created while the activity object is built, so this handler is bound to the main thread.
     * GATT callbacks arrive on other threads and send it an empty message so the device list is
     * refreshed on the UI thread.
     */
    private Handler adapterFreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Receives the TimeThread ticks. The callback returns false, so each message goes on to
     * Handler.handleMessage, which this instance does not override.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    private LeScanCallback mLeScanCallback = new LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Devices with no advertised name are skipped. contains relies on
            // BluetoothDevice.equals, which compares hardware addresses, so a device that
            // advertises repeatedly is listed once.
            if (device.getName() != null && !bluetoothDeviceArrayList.contains(device)) {
                bluetoothDeviceArrayList.add(device);
                // The open device list is told of the new row on the main thread, at once when
                // already on it: a refresh posted through adapterFreshHandler could let the list
                // lay out a count that it was not told of.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    };

    /**
     * Set in onServicesDiscovered and reset to null on disconnect. writeCmd ignores commands while
     * it is null, so nothing is sent before service discovery finishes.
     */
    private BluetoothGattCharacteristic characteristic;

    /**
     * 1 means no connection has been started from the connection button, so a tap opens the device
     * picker. 0 means connectBle has started one, so a tap disconnects.
     */
    int ble_flag = 1;
    private String TAG = "MainActivity";
    /**
     * Drives the connection: connected, then services discovered, then the characteristic is
     * chosen, read and notified. Notifications then update receivedText. These methods run off the
     * main thread, hence the handler used for list refreshes.
     */
    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {

        // Both PHY callbacks only defer to the base class.
        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
        }

        // Only newState is examined, not status. A disconnect closes the client and clears the
        // characteristic, but only after a device has been chosen through connectBle.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {//连接成功
                Log.e(TAG, "onConnectionStateChange Bluetooth connection");
                // getService returns nothing until discovery has run, so discovery starts as soon
                // as the link is up, and setup continues in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.e(TAG, "onConnectionStateChange Bluetooth to break even");
                if (mBluetoothDevice != null) {
                    // Closing releases this client. Clearing characteristic makes writeCmd drop
                    // commands until a later connection rediscovers it.
                    gatt.close();
                    characteristic = null;
                    adapterFreshHandler.sendEmptyMessage(0);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "onServicesDiscovered Bluetooth connection is normal");
                // The module type is chosen by advertised name. "HMSoft" and "BT24" use the 16-bit
                // FFE0/FFE1 service pair; every other name is treated as the other module with the
                // 6E4000xx UUIDs. A device without that service or characteristic leaves
                // characteristic null, so nothing is read, enabled or written.
                if ("HMSoft".equals(bleName) || "BT24".equals(bleName)) {
                    Log.e(TAG, bleName);
                    Log.e(TAG, "HMSoft123456");
                    BluetoothGattService service = gatt.getService(java.util.UUID.fromString(UUID.serverUuid2));
                    characteristic = service == null ? null :
                            service.getCharacteristic(java.util.UUID.fromString(UUID.charaUuid2));
                } else {
                    Log.e(TAG, bleName);
                    Log.e(TAG, "microbit123456");
                    BluetoothGattService service = gatt.getService(java.util.UUID.fromString(UUID.serverUuid));
                    characteristic = service == null ? null :
                            service.getCharacteristic(java.util.UUID.fromString(UUID.charaUuid));
                }
                Log.e(TAG, String.valueOf(characteristic));
                if (characteristic != null) {
                    // The read is queued before notifications are turned on. Its result only
                    // reaches onCharacteristicRead, which logs it.
                    gatt.readCharacteristic(characteristic);
                    setCharacteristicNotification(characteristic, true);
                }
                // The list is refreshed whether or not a characteristic was found, through the
                // main-thread handler.
                adapterFreshHandler.sendEmptyMessage(0);
            } else {
                Log.e(TAG, "onServicesDiscovered Bluetooth connection failed");
            }
        }

        // Only logs the outcome of the read issued in onServicesDiscovered; no state is changed.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.e(TAG, "callback characteristic read status " + status + " in thread " + Thread.currentThread());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "read value: " + characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.e(TAG, "write value: " + FormatUtil.bytesToHexString(characteristic.getValue()));
        }

        // Runs for each notification once setCharacteristicNotification has enabled them.
        // bleWriteReceiveCallback reads the activity's characteristic field, not this parameter.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            Log.e(TAG, "接收：" + FormatUtil.bytesToHexString(characteristic.getValue()));
            bleWriteReceiveCallback();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.
                LayoutParams.FLAG_FULLSCREEN);
        // The layout must be set before the setup methods at the end of onCreate, because they
        // call findViewById on its views.
        setContentView(R.layout.activity_main);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Started once per activity creation. It posts a message to handler every 100 ms until
        // onDestroy interrupts it.
        timeThread = new TimeThread();
        timeThread.start();
        // Paired with unregisterReceiver in onDestroy; adapter state and ACL events then reach
        // showBleStateChange for the life of the activity.
        registerBleListenerReceiver();

        // Only coarse location is checked. When it is already granted, Bluetooth setup runs now;
        // otherwise it waits for the answer in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            initBlueTooth();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_CODE);
        }
        // On API 28 and above this only warns when the GPS provider is off; nothing else depends
        // on it.
        if (Build.VERSION.SDK_INT >= 28) {
            LocationManager mLocationManager;
            mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            boolean isOpen = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!isOpen) {
                Toast.makeText(this, "Please turn on the GPS!", Toast.LENGTH_SHORT).show();
            }
        }

        // Each control gets its listener once here. Every listener later sends its command through
        // writeCmd, which does nothing while no characteristic is known.
        addListener();
        button_a();
        button_b();
        button_c();
        button_d();
        button_e();
        button_f();
        button_g();
        button_h();
        button_i();
        button_j();
        button_k();
        button_l();
        button_m();
        button_n();
        button_o();
        button_p();
        button_q();
        button_r();
        v_seek_val();
        w_seek_val();
        x_seek_val();
        y_seek_val();
        led_switch_t();
    }

    /**
     * Gets the adapter and either starts scanning at once or asks the user to turn Bluetooth on.
     * In the second case scanning starts from onActivityResult. The list adapter is built at the
     * end in every case, even when no BluetoothManager is returned.
     */
    private void initBlueTooth() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter != null) {
                if (!bluetoothAdapter.isEnabled()) {
                    openBle();
                } else {
                    Toast.makeText(this, "Bluetooth enabled", Toast.LENGTH_SHORT).show();
                    scanLeDevice(true);
                }
            } else {
                openBle();
            }
        }
        adapter = new device(bluetoothDeviceArrayList, this);
    }

    /**
     * grantResults[0] is the answer for ACCESS_COARSE_LOCATION, the first permission requested;
     * the other two results are not looked at. An empty array, as when the request is cancelled,
     * takes the toast branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initBlueTooth();
                } else {
                    Toast.makeText(this, "Location permission not obtained", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The connection button works as a toggle driven by ble_flag: disconnected, it opens the
     * device list and rescans; after connectBle, it disconnects and resets the icon.
     */
    private void addListener() {
        final ImageButton buttonState = findViewById(R.id.imageButton3);
        buttonState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two checks are exclusive: the first branch leaves ble_flag at 1, so only one
                // runs per tap. Without the location grant there is no list yet, and a tap does
                // nothing.
                if(ble_flag == 1 && adapter != null){
                    adapter.notifyDataSetChanged();
                    // No click listener is given to the dialog, so picking a row depends on
                    // handling inside the device adapter.
                    Dialog alertDialog = new AlertDialog.Builder(MainActivity.this).setAdapter(adapter, null).create();
                    alertDialog.show();
                    scanLeDevice(true);
                }
                if(ble_flag == 0){
                    v.setBackgroundResource(R.drawable.ble1);
                    // The resulting STATE_DISCONNECTED callback is what closes the GATT and clears
                    // the characteristic.
                    mBluetoothGatt.disconnect();
                    ble_flag = 1;
                }
            }
        });
    }

    /**
     * The user's answer comes back to onActivityResult under REQUEST_ENABLE_BT, where only
     * RESULT_OK starts a scan.
     */
    private void openBle() {
        //ask the user to turn on Bluetooth
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    //start searching ble device
    @SuppressWarnings("deprecation")
    private void scanLeDevice(final boolean enable) {
        // Starting registers mLeScanCallback and schedules a stop SCAN_PERIOD later. Stopping
        // removes the callback immediately. mScanning mirrors the two.
        if (enable) {
            mScanning = true;
            bluetoothAdapter.startLeScan(mLeScanCallback);
            //scan a period of time
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }, SCAN_PERIOD);
        } else {
            mScanning = false;
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    //connect to the target device
    @SuppressWarnings("deprecation")
    public void connectBle(BluetoothDevice bluetoothDevice) {
        // Records the chosen device and its name before connecting; onServicesDiscovered later
        // uses bleName to pick the service.
        mBluetoothDevice = bluetoothDevice;
        bleName = mBluetoothDevice.getName();
        Log.e(TAG, "999999999999999");
        Log.e(TAG, bleName);
        if (bluetoothDevice != null) {
            // autoConnect false asks for a direct connection. Every outcome arrives on
            // bluetoothGattCallback.
            mBluetoothGatt = bluetoothDevice.connectGatt(MainActivity.this, false, bluetoothGattCallback);
            bluetoothGattList.add(mBluetoothGatt);
            final ImageButton buttonState = findViewById(R.id.imageButton3);
            // The icon and ble_flag change as soon as the connect call is made, before
            // STATE_CONNECTED is reported.
            buttonState.setBackgroundResource(R.drawable.ble2);
            ble_flag = 0;
        }
    }

    /**
     * Disconnects the current GATT whatever device is passed; it does nothing when no connection
     * was ever opened.
     */
    public void bleDisConnectDevice(BluetoothDevice device) {
        if (null != mBluetoothGatt) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Turns on local delivery of changes for the characteristic on the current GATT, so
     * onCharacteristicChanged fires. It is skipped when either the adapter or the GATT is missing.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (null != bluetoothAdapter && null != mBluetoothGatt) {
            mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        }
    }

    /**
     * Stores the latest notified value as text in receivedText.
     */
    public void bleWriteReceiveCallback() {
        //TODO: write the operation that is needed to be performed after receiving data here
         receivedText = FormatUtil.bytetoString(characteristic.getValue());
         Log.e(TAG, "接收到的数据：" + receivedText);
    }

    /**
     * Puts the bytes in the characteristic and queues a write. A false result is only logged, and
     * the command is not retried. For example, "a#".getBytes() is the two bytes for 'a' and '#',
     * since these commands are ASCII.
     */
    protected void writeCmd(byte[] cmd) {
        if (null != characteristic) {
            characteristic.setValue(cmd);
            if(mBluetoothGatt.writeCharacteristic(characteristic)){
                Log.e(TAG, "Write to successful");
            }else{
                Log.e(TAG, "Write failed");
            }
        }
    }

    /**
     * Only an approved request to turn Bluetooth on starts a scan; a refusal leaves nothing
     * scanning.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ENABLE_BT) {
                scanLeDevice(true);
            }
        }
    }

    /**
     * Null until connectBle has run.
     */
    public BluetoothDevice getmBluetoothDevice() {
        return mBluetoothDevice;
    }

    /**
     * Null before discovery finds the characteristic and after a disconnect.
     */
    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    /**
     * Teardown order: GATT clients first, then the broadcast receiver registered in onCreate, then
     * the tick thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResource();
        unregisterReceiver(bleListenerReceiver);
        timeThread.interrupt();
    }

    /**
     * Disconnects and then closes every client opened by connectBle. The list itself is kept.
     */
    private void releaseResource() {
        Log.e(TAG, "Disconnect the Bluetooth connection to release resources");
        for (BluetoothGatt bluetoothGatt : bluetoothGattList) {
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            }
        }
    }

    private void showBleStateChange(Intent intent) {
        String action = intent.getAction();
        // getParcelableExtra returns null when the extra is absent, as in adapter state
        // broadcasts, so those take the branch for a device that is not current.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        Log.e(TAG, "蓝牙监听广播\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026" + action);
        // ACL events are only logged, and only matched against the currently selected device;
        // adapter state changes below act whatever device the intent names, once Bluetooth setup
        // has run.
        if (mBluetoothDevice != null && mBluetoothDevice.equals(device)) {
            Log.e(TAG, "收到广播-->是当前连接的蓝牙设备");
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                Log.e(TAG, "广播 蓝牙已经连接");
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                Log.e(TAG, "广播 蓝牙断开连接");
            }
        } else {
            Log.e(TAG, "收到广播-->不是当前连接的蓝牙设备");
        }
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && adapter != null) {
            int connectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (connectionState) {
                case BluetoothAdapter.STATE_OFF:
                    Log.e(TAG, "STATE_OFF 蓝牙关闭");
                    // When Bluetooth goes off, the device list is cleared and every GATT client is
                    // released.
                    adapter.clear();
                    releaseResource();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.e(TAG, "STATE_TURNING_OFF 蓝牙正在关闭");
                    // Scanning is stopped while the adapter shuts down and restarted once it is on
                    // again.
                    scanLeDevice(false);
                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.d(TAG, "STATE_ON 蓝牙开启");
                    scanLeDevice(true);
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.e(TAG, "STATE_TURNING_ON 蓝牙正在开启");
                    break;
            }
        }
    }

    /**
     * Listens for adapter on/off transitions and for ACL link events, all handled by
     * showBleStateChange.
     */
    private void registerBleListenerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(bleListenerReceiver, intentFilter);
    }

    /**
     * Forwards every matching broadcast to showBleStateChange on the main thread.
     */
    private BroadcastReceiver bleListenerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            showBleStateChange(intent);
        }
    };

    private TimeThread timeThread;

    /**
     * 100 ms tick; an interrupt ends it.
     */
    public class TimeThread extends Thread {
        @Override
        public void run() {
            super.run();
            // The interrupt from onDestroy ends the loop at the next sleep. If it lands while a
            // message is being sent, the interrupt flag stays set and the following sleep throws
            // at once.
            do {
                try {
                    Thread.sleep(100);
                    Message msg = new Message();
                    msg.what = mode;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    return;
                }
            } while (true);
        }
    }
    /**
     * Toggle state for the p, q and r buttons: 0 means the next release sends that button's
     * letter, and 1 means it sends "s#". Each button keeps its own flag.
     */
    int p_flag = 0, q_flag = 0, r_flag = 0;

    /**
     * A hold button: pressing sends "a#" and dims the button to alpha 100; releasing sends "s#"
     * and restores alpha 255.
     */
    private void button_a()
    {
        View btn_a = findViewById(R.id.btn_a);
        btn_a.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    View btn_a = findViewById(R.id.btn_a);
                    btn_a.getBackground().setAlpha(100);  //0~255透明度值
                    String s = "a#";
                    writeCmd(s.getBytes());
                    Log.e(TAG, bleName);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View btn_a = findViewById(R.id.btn_a);
                    btn_a.getBackground().setAlpha(255);  //0~255透明度值
                    String s = "s#";
                    writeCmd(s.getBytes());
                    Log.e(TAG, bleName);
                }
                // Returning false leaves the event to the view's own handling. ACTION_UP reaches
                // this listener only if the view consumed the ACTION_DOWN, as a clickable view
                // does.
                return false;
            }
        });
    }
    /**
     * Same hold pattern as button_a for the view with id bnt_b: "b#" on press, "s#" on release.
     */
    private void button_b()
    {
        View btn_b = findViewById(R.id.bnt_b);
        btn_b.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    View btn_b = findViewById(R.id.bnt_b);
                    btn_b.getBackground().setAlpha(100);  //0~255透明度值
                    String s = "b#";
                    writeCmd(s.getBytes());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View btn_b = findViewById(R.id.bnt_b);
                    btn_b.getBackground().setAlpha(255);  //0~255透明度值
                    String s = "s#";
                    writeCmd(s.getBytes());
                }
                return false;
            }
        });
    }
    /**
     * Hold pattern: "c#" while pressed, "s#" when released.
     */
    private void button_c()
    {
        View btn_c = findViewById(R.id.btn_c);
        btn_c.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    View btn_c = findViewById(R.id.btn_c);
                    btn_c.getBackground().setAlpha(100);  //0~255透明度值
                    String s = "c#";
                    writeCmd(s.getBytes());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View btn_c = findViewById(R.id.btn_c);
                    btn_c.getBackground().setAlpha(255);  //0~255透明度值
                    String s = "s#";
                    writeCmd(s.getBytes());
                }
                return false;
            }
        });
    }
    /**
     * Hold pattern: "d#" on press, "s#" on release.
     */
    private void button_d()
    {
        View btn_d = findViewById(R.id.btn_d);
        btn_d.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    View btn_d = findViewById(R.id.btn_d);
                    btn_d.getBackground().setAlpha(100);  //0~255透明度值
                    String s = "d#";
                    writeCmd(s.getBytes());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View btn_d = findViewById(R.id.btn_d);
                    btn_d.getBackground().setAlpha(255);  //0~255透明度值
                    String s = "s#";
                    writeCmd(s.getBytes());
                }
                return false;
            }
        });
    }
    /**
     * Hold pattern: "e#" on press, "s#" on release.
     */
    private void button_e()
    {
        View btn_e = findViewById(R.id.btn_e);
        btn_e.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    View btn_e = findViewById(R.id.btn_e);
                    btn_e.getBackground().setAlpha(100);  //0~255透明度值
                    String s = "e#";
                    writeCmd(s.getBytes());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View btn_e = findViewById(R.id.btn_e);
                    btn_e.getBackground().setAlpha(255);  //0~255透明度值
                    String s = "s#";
                    writeCmd(s.getBytes());
                }
                return false;
            }
        });
    }
    /**
     * Hold pattern: "f#" on press, "s#" on release.
     */
    private void button_f()
    {
        View btn_f = findViewById(R.id.btn_f);
        btn_f.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    View btn_f = findViewById(R.id.btn_f);
                    btn_f.getBackground().setAlpha(100);  //0~255透明度值
                    String s = "f#";
                    writeCmd(s.getBytes());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View btn_f = findViewById(R.id.btn_f);
                    btn_f.getBackground().setAlpha(255);  //0~255透明度值
                    String s = "s#";
                    writeCmd(s.getBytes());
                }
                return false;
            }
        });
    }
    /**
     * Hold pattern: "g#" on press, "s#" on release.
     */
    private void button_g()
    {
        View btn_g = findViewById(R.id.btn_g);
        btn_g.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    View btn_g = findViewById(R.id.btn_g);
                    btn_g.getBackground().setAlpha(100);  //0~255透明度值
                    String s = "g#";
                    writeCmd(s.getBytes());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View btn_g = findViewById(R.id.btn_g);
                    btn_g.getBackground().setAlpha(255);  //0~255透明度值
                    String s = "s#";
                    writeCmd(s.getBytes());
                }
                return false;
            }
        });
    }
    /**
     * Hold pattern: "h#" on press, "s#" on release.
     */
    private void button_h()
    {
        View btn_h = findViewById(R.id.btn_h);
        btn_h.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    View btn_h = findViewById(R.id.btn_h);
                    btn_h.getBackground().setAlpha(100);  //0~255透明度值
                    String s = "h#";
                    writeCmd(s.getBytes());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View btn_h = findViewById(R.id.btn_h);
                    btn_h.getBackground().setAlpha(255);  //0~255透明度值
                    String s = "s#";
                    writeCmd(s.getBytes());
                }
                return false;
            }
        });
    }
    /**
     * Hold pattern: "i#" on press, "s#" on release.
     */
    private void button_i()
    {
        View btn_i = findViewById(R.id.btn_i);
        btn_i.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    View btn_i = findViewById(R.id.btn_i);
                    btn_i.getBackground().setAlpha(100);  //0~255透明度值
                    String s = "i#";
                    writeCmd(s.getBytes());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View btn_i = findViewById(R.id.btn_i);
                    btn_i.getBackground().setAlpha(255);  //0~255透明度值
                    String s = "s#";
                    writeCmd(s.getBytes());
                }
                return false;
            }
        });
    }
    /**
     * Hold pattern: "j#" on press, "s#" on release.
     */
    private void button_j()
    {
        View btn_j = findViewById(R.id.btn_j);
        btn_j.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    View btn_j = findViewById(R.id.btn_j);
                    btn_j.getBackground().setAlpha(100);  //0~255透明度值
                    String s = "j#";
                    writeCmd(s.getBytes());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View btn_j = findViewById(R.id.btn_j);
                    btn_j.getBackground().setAlpha(255);  //0~255透明度值
                    String s = "s#";
                    writeCmd(s.getBytes());
                }
                return false;
            }
        });
    }
    /**
     * Hold pattern: "k#" on press, "s#" on release.
     */
    private void button_k()
    {
        View btn_k = findViewById(R.id.btn_k);
        btn_k.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    View btn_k = findViewById(R.id.btn_k);
                    btn_k.getBackground().setAlpha(100);  //0~255透明度值
                    String s = "k#";
                    writeCmd(s.getBytes());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View btn_k = findViewById(R.id.btn_k);
                    btn_k.getBackground().setAlpha(255);  //0~255透明度值
                    String s = "s#";
                    writeCmd(s.getBytes());
                }
                return false;
            }
        });
    }
    /**
     * Hold pattern: "l#" on press, "s#" on release.
     */
    private void button_l()
    {
        View btn_l = findViewById(R.id.btn_l);
        btn_l.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    View btn_l = findViewById(R.id.btn_l);
                    btn_l.getBackground().setAlpha(100);  //0~255透明度值
                    String s = "l#";
                    writeCmd(s.getBytes());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View btn_l = findViewById(R.id.btn_l);
                    btn_l.getBackground().setAlpha(255);  //0~255透明度值
                    String s = "s#";
                    writeCmd(s.getBytes());
                }
                return false;
            }
        });
    }
    /**
     * Hold pattern with a different release command: "m#" on press, but "z#" rather than "s#" on
     * release.
     */
    private void button_m()
    {
        View btn_m = findViewById(R.id.btn_m);
        btn_m.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    View btn_m = findViewById(R.id.btn_m);
                    btn_m.getBackground().setAlpha(100);  //0~255透明度值
                    String s = "m#";
                    writeCmd(s.getBytes());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View btn_m = findViewById(R.id.btn_m);
                    btn_m.getBackground().setAlpha(255);  //0~255透明度值
                    // Release sends "z#" for m, n and o, unlike the other hold buttons, which send
                    // "s#".
                    String s = "z#";
                    writeCmd(s.getBytes());
                }
                return false;
            }
        });
    }
    /**
     * Hold pattern: "n#" on press, "z#" on release.
     */
    private void button_n()
    {
        View btn_n = findViewById(R.id.btn_n);
        btn_n.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    View btn_n = findViewById(R.id.btn_n);
                    btn_n.getBackground().setAlpha(100);  //0~255透明度值
                    String s = "n#";
                    writeCmd(s.getBytes());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View btn_n = findViewById(R.id.btn_n);
                    btn_n.getBackground().setAlpha(255);  //0~255透明度值
                    String s = "z#";
                    writeCmd(s.getBytes());
                }
                return false;
            }
        });
    }
    /**
     * Hold pattern: "o#" on press, "z#" on release.
     */
    private void button_o()
    {
        View btn_o = findViewById(R.id.btn_o);
        btn_o.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    View btn_o = findViewById(R.id.btn_o);
                    btn_o.getBackground().setAlpha(100);  //0~255透明度值
                    String s = "o#";
                    writeCmd(s.getBytes());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View btn_o = findViewById(R.id.btn_o);
                    btn_o.getBackground().setAlpha(255);  //0~255透明度值
                    String s = "z#";
                    writeCmd(s.getBytes());
                }
                return false;
            }
        });
    }
    /**
     * A toggle: press only dims; each release flips p_flag. For example, from p_flag 0 the first
     * release sends "p#" and leaves the button dimmed, and the second sends "s#" and restores full
     * opacity.
     */
    private void button_p()
    {
        View btn_p = findViewById(R.id.btn_p);
        btn_p.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    View btn_p = findViewById(R.id.btn_p);
                    btn_p.getBackground().setAlpha(100);  //0~255透明度值
                }
                // A press that starts while p_flag is 1 dims the button again before this release
                // restores it, so a later cancel without release would leave it dimmed.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if(p_flag == 0)
                    {
                        View btn_p = findViewById(R.id.btn_p);
                        btn_p.getBackground().setAlpha(100);  //0~255透明度值
                        String s = "p#";
                        writeCmd(s.getBytes());
                        p_flag = 1;
                    }else
                    {
                        View btn_p = findViewById(R.id.btn_p);
                        btn_p.getBackground().setAlpha(255);  //0~255透明度值
                        String s = "s#";
                        writeCmd(s.getBytes());
                        p_flag = 0;
                    }
                }
                return false;
            }
        });
    }
    /**
     * Toggle like button_p, using q_flag: odd releases send "q#", even releases send "s#".
     */
    private void button_q()
    {
        View btn_q = findViewById(R.id.btn_q);
        btn_q.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    View btn_q = findViewById(R.id.btn_q);
                    btn_q.getBackground().setAlpha(100);  //0~255透明度值
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if(q_flag == 0)
                    {
                        View btn_q = findViewById(R.id.btn_q);
                        btn_q.getBackground().setAlpha(100);  //0~255透明度值
                        String s = "q#";
                        writeCmd(s.getBytes());
                        q_flag = 1;
                    }else
                    {
                        View btn_q = findViewById(R.id.btn_q);
                        btn_q.getBackground().setAlpha(255);  //0~255透明度值
                        String s = "s#";
                        writeCmd(s.getBytes());
                        q_flag = 0;
                    }
                }
                return false;
            }
        });
    }
    /**
     * Toggle like button_p, using r_flag: odd releases send "r#", even releases send "s#".
     */
    private void button_r()
    {
        View btn_r = findViewById(R.id.btn_r);
        btn_r.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    View btn_r = findViewById(R.id.btn_r);
                    btn_r.getBackground().setAlpha(100);  //0~255透明度值
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if(r_flag == 0)
                    {
                        View btn_r = findViewById(R.id.btn_r);
                        btn_r.getBackground().setAlpha(100);  //0~255透明度值
                        String s = "r#";
                        writeCmd(s.getBytes());
                        r_flag = 1;
                    }else
                    {
                        View btn_r = findViewById(R.id.btn_r);
                        btn_r.getBackground().setAlpha(255);  //0~255透明度值
                        String s = "s#";
                        writeCmd(s.getBytes());
                        r_flag = 0;
                    }
                }
                return false;
            }
        });
    }

    private TextView tv_value1,tv_value2,tv_value3,v_value,w_value,x_value,y_value;
    private TextView gas_value,people_value,temp_value,water_value;
    /**
     * Latest progress of each seek bar as decimal text, sent when the user lets go.
     */
    String v_str = "0", w_str = "0", x_str = "0", y_str = "0";
    private SeekBar seekBar_v,seekBar_w,seekBar_x,seekBar_y;
    /**
     * A two-step exchange per drag: touching the bar sends "v#", and letting go sends the final
     * progress followed by "#".
     */
    private void v_seek_val()
    {
        v_value = findViewById(R.id.text_v);
        seekBar_v = findViewById(R.id.seekBar_v);
        seekBar_v.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                v_str = String.valueOf(progress);
                v_value.setText(v_str);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                String s = "v#";
                writeCmd(s.getBytes());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // For example, a bar released at 37 sends "37#", three bytes; 0 sends "0#".
                String s = v_str +"#";
                writeCmd(s.getBytes());
            }
        });
    }
    /**
     * Same two-step exchange as v_seek_val: "w#" on touch, then the progress followed by "#" on
     * release.
     */
    private void w_seek_val()
    {
        w_value = findViewById(R.id.text_w);
        seekBar_w = findViewById(R.id.seekBar_w);
        seekBar_w.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                w_str = String.valueOf(progress);
                w_value.setText(w_str);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                String s = "w#";
                writeCmd(s.getBytes());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                String s = w_str +"#";
                writeCmd(s.getBytes());
            }
        });
    }

    /**
     * Same exchange: "x#" when the drag starts, then the value followed by "#" when it ends.
     */
    private void x_seek_val()
    {
        x_value = findViewById(R.id.text_x);
        seekBar_x = findViewById(R.id.seekBar_x);
        seekBar_x.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                x_str = String.valueOf(progress);
                x_value.setText(x_str);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                String s = "x#";
                writeCmd(s.getBytes());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                String s = x_str +"#";
                writeCmd(s.getBytes());
            }
        });
    }

    /**
     * Same exchange: "y#" when the drag starts, then the value followed by "#" when it ends.
     */
    private void y_seek_val()
    {
        y_value = findViewById(R.id.text_y);
        seekBar_y = findViewById(R.id.seekBar_y);
        seekBar_y.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                y_str = String.valueOf(progress);
                y_value.setText(y_str);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                String s = "y#";
                writeCmd(s.getBytes());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                String s = y_str+"#";
                writeCmd(s.getBytes());
            }
        });
    }

    /**
     * Sends "t#" when the switch turns on and "u#" when it turns off. The listener also fires for
     * programmatic setChecked calls that change the state.
     */
    private void led_switch_t()
    {
        Switch switch_led = findViewById(R.id.switch_led);
        switch_led.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    String s = "t#";
                    writeCmd(s.getBytes());
                }else
                {
                    String s = "u#";
                    writeCmd(s.getBytes());
                }
            }
        });
    }
}
