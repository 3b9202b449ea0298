/*
 * Drives MainActivity end to end under Robolectric, with shadow Bluetooth objects standing in for
 * the robot's module. The helpers build on one another: launch starts the screen, launchReady
 * grants location and turns the adapter on first, advertise feeds a device to the running scan
 * callbacks, openDeviceList and pick tap through the dialog, and connect brings the link up by
 * firing the shadow GATT's connection. The written helper returns only the newest bytes the app
 * wrote to a GATT, so each assertion checks the write made by the step just before it. Dialogs and
 * toasts are read from global shadow state, so every check sees the latest dialog or any toast
 * shown so far in the test.
 */
package com.example.mecanum_robot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Each job of the screen as a user runs it; Robolectric's Bluetooth shadows play the robot's module.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both fields are set again by setUp before each test.
     */
    private Application app;
    private BluetoothAdapter bluetoothAdapter;

    @Before
    public void setUp() {
        // The adapter comes from the application's BluetoothManager, so it is the same shadowed
        // adapter that the activity scans with.
        app = RuntimeEnvironment.getApplication();
        bluetoothAdapter = app.getSystemService(BluetoothManager.class).getAdapter();
    }

    /** Starts the screen as the launcher does: the manifest's launcher entry names the activity. */
    @SuppressWarnings("unchecked")
    private ActivityController<MainActivity> launch() throws Exception {
        // The launcher intent resolved from the manifest, so a wrong launcher entry fails here
        // rather than passing silently.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Class.forName returns Class<?>, hence the unchecked cast on the method.
        Class<MainActivity> activity = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, resume and makes the window visible, so views are laid out
        // and have nonzero sizes when a test reads them.
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** Location granted and Bluetooth on: the screen scans as soon as it starts. */
    private ActivityController<MainActivity> launchReady() throws Exception {
        // Granted and enabled before launch, so the start path finds both and scans at once
        // instead of asking for either.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(bluetoothAdapter).setEnabled(true);
        return launch();
    }

    private boolean scanning() {
        // A running scan shows up as at least one registered LE scan callback; stopping the scan
        // removes it, so an empty list means no scan.
        return !shadowOf(bluetoothAdapter).getLeScanCallbacks().isEmpty();
    }

    /** The module advertises: every running scan reports it. */
    private BluetoothDevice advertise(String name, String address) {
        // Each call builds a new device object, but BluetoothDevice equality goes by address, so
        // two calls with one address give equal devices; the duplicate test relies on this.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        // With no scan running the loop does nothing and the device never reaches the list; the
        // RSSI and empty scan record are fixed because only the name and address matter here.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(bluetoothAdapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -50, new byte[0]);
        }
        return device;
    }

    /** Taps the connection button and returns the rows of the dialog that it shows. */
    private ListView openDeviceList(MainActivity activity) {
        activity.findViewById(R.id.imageButton3).performClick();
        return shownDeviceList();
    }

    private static ListView shownDeviceList() {
        // Runs the posted main-looper work first so the dialog is actually showing before its list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static View rowOf(ListView rows, BluetoothDevice device) {
        shadowOf(Looper.getMainLooper()).idle();
        // The loop has no upper bound: if the device is not in the adapter, getItem goes past the
        // end of the list and throws, so a missing row fails the test with an exception instead of
        // returning null.
        for (int position = 0; ; position++) {
            if (device.equals(rows.getAdapter().getItem(position))) {
                // A null convertView makes the adapter inflate a fresh row, so its text reflects
                // the connection state at this moment, not a cached view.
                return rows.getAdapter().getView(position, null, rows);
            }
        }
    }

    /** The module's service, as the app looks it up for that module name, with its one characteristic. */
    private static BluetoothGattService moduleService(String name) {
        // HMSoft and BT24 get the second service and characteristic pair and any other name gets
        // the first, matching what
        // linkSetupPicksTheModulesCharacteristicAndTheConnectedRowDisconnects expects.
        boolean ffe = "HMSoft".equals(name) || "BT24".equals(name);
        // UUID here is the app's own constants class, hence the fully qualified java.util.UUID.
        BluetoothGattService service = new BluetoothGattService(java.util.UUID.fromString(ffe ? UUID.serverUuid2
                : UUID.serverUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(java.util.UUID.fromString(ffe
                ? UUID.charaUuid2 : UUID.charaUuid), BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        // This value is what the app's read of the characteristic returns; the link setup test
        // asserts "hi" comes back.
        characteristic.setValue("hi");
        service.addCharacteristic(characteristic);
        return service;
    }

    /** Taps the module's row; returns the GATT that the app opened, not yet connected. */
    private static BluetoothGatt pick(ListView rows, BluetoothDevice device) {
        rowOf(rows, device).performClick();
        // get(0) takes the first GATT opened for this device object, so each helper call expects a
        // fresh device per connect.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // Added before notifyConnection so that service discovery, run when the link comes up,
        // finds it.
        shadowOf(gatt).addDiscoverableService(moduleService(device.getName()));
        return gatt;
    }

    /** Picks the module and lets the link come up: services discovered, characteristic chosen. */
    private BluetoothGatt connect(MainActivity activity) {
        BluetoothGatt gatt = pick(openDeviceList(activity), advertise("Robot", "00:11:22:33:44:55"));
        // The same address as advertised; this fires the app's connection callback and so its
        // discovery and characteristic choice.
        shadowOf(gatt).notifyConnection("00:11:22:33:44:55");
        return gatt;
    }

    private static String written(BluetoothGatt gatt) {
        byte[] bytes = shadowOf(gatt).getLatestWrittenBytes();
        // Null until the app has written anything; the letters and digits sent are plain ASCII, so
        // the default charset decodes them unchanged.
        return bytes == null ? null : new String(bytes);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x) {
        // Down and event times are zero and y is the view's vertical middle; x is chosen by the
        // caller, 0 for buttons and a track position for seek bars.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
    }

    private static int alpha(MainActivity activity, int id) {
        // Tests expect 100 while a control is dimmed and 255 otherwise.
        return activity.findViewById(id).getBackground().getAlpha();
    }

    @Test
    public void launcherStartsTheScreen() throws Exception {
        // Only permission granted and Bluetooth left off, since this test checks just that the
        // launched screen lays out its controls.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = launch().get();
        // Each listed control must be shown with a positive width and height after setup.
        for (int id : new int[]{R.id.imageButton3, R.id.btn_a, R.id.bnt_b, R.id.btn_r, R.id.seekBar_v,
                R.id.text_y, R.id.switch_led}) {
            View view = activity.findViewById(id);
            assertTrue(view.isShown());
            assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        }
    }

    @Test
    public void startAsksForLocationAndRunsBluetoothSetupOnlyOnAGrant() throws Exception {
        shadowOf(bluetoothAdapter).setEnabled(true);
        // GPS off at launch is what triggers the "Please turn on the GPS!" toast checked below.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<MainActivity> refusedScreen = launch();
        MainActivity refused = refusedScreen.get();
        ShadowActivity.PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
        assertEquals(MainActivity.PERMISSIONS_REQUEST_CODE, request.requestCode);
        // The request asks for three permissions in this order under the activity's request code.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        assertTrue(ShadowToast.showedToast("Please turn on the GPS!"));
        assertFalse(scanning());

        // Coarse location denied while the other two are granted still counts as refused, so the
        // decision rests on the first entry.
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowToast.showedToast("Location permission not obtained"));
        assertFalse(ShadowToast.showedToast("Bluetooth enabled"));
        assertFalse(scanning());
        // After a refusal neither the connection button nor a Bluetooth off and on cycle starts a
        // scan.
        refused.findViewById(R.id.imageButton3).performClick();
        broadcastState(BluetoothAdapter.STATE_OFF);
        broadcastState(BluetoothAdapter.STATE_ON);
        assertFalse(scanning());
        // The first screen is destroyed so only the second is live when its grant arrives and
        // scanning() is checked.
        refusedScreen.pause().stop().destroy();

        MainActivity granted = launch().get();
        // The first request's code and permissions are reused; only coarse location granted is
        // enough to enable and scan.
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.showedToast("Bluetooth enabled"));
        assertTrue(scanning());
    }

    @Test
    public void bluetoothOffAtStartIsAskedForAndAnAnswerOfOkStartsTheScan() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = launch().get();
        // With the adapter off at start, the screen asks the system to enable Bluetooth instead of
        // scanning.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        assertFalse(ShadowToast.showedToast("Bluetooth enabled"));

        // A cancelled answer leaves the scan off; the adapter is then enabled so the OK answer
        // finds Bluetooth on.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(scanning());
        shadowOf(bluetoothAdapter).setEnabled(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(scanning());
    }

    @Test
    public void scanListsEachNamedDeviceOnceAndStopsAfterThirtySeconds() throws Exception {
        MainActivity activity = launchReady().get();
        BluetoothDevice robot = advertise("Robot", "00:11:22:33:44:55");
        // A second report of the same address must not add a row, and a device with a null name is
        // skipped, so three distinct addresses give two rows.
        advertise("Robot", "00:11:22:33:44:55");
        advertise(null, "00:11:22:33:44:66");
        advertise("BT24", "00:11:22:33:44:77");

        // idleFor advances the looper clock and runs delayed tasks: the scan is still on at 29 s
        // and gone at exactly 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(29, TimeUnit.SECONDS);
        assertTrue(scanning());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(scanning());

        ListView rows = openDeviceList(activity);
        assertEquals(2, rows.getAdapter().getCount());
        View row = rowOf(rows, robot);
        assertEquals("Robot", text(row, android.R.id.text1));
        assertEquals("00:11:22:33:44:55", text(row, android.R.id.text2));
    }

    @Test
    public void connectionButtonOpensTheListAndARowConnectsUntilTheNextTap() throws Exception {
        MainActivity activity = launchReady().get();
        View button = activity.findViewById(R.id.imageButton3);
        // Lets the start scan run out so the button tap is seen to start a new one.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);

        ListView rows = openDeviceList(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(scanning());
        BluetoothDevice device = advertise("Robot", "00:11:22:33:44:55");
        // The device reported while the dialog is open appears in it straight away.
        assertEquals(1, rows.getCount());
        BluetoothGatt gatt = pick(rows, device);
        // Picked but not yet connected: the row is unmarked because the adapter also needs a
        // chosen characteristic.
        assertFalse(text(rowOf(rows, device), android.R.id.text2).endsWith("connected"));
        // The button shows ble2 once a device is picked and ble1 again after the next tap
        // disconnects.
        assertEquals(R.drawable.ble2, shadowOf(button.getBackground()).getCreatedFromResId());

        shadowOf(gatt).notifyConnection("00:11:22:33:44:55");
        // A tap while connected disconnects and closes the GATT.
        button.performClick();
        assertEquals(R.drawable.ble1, shadowOf(button.getBackground()).getCreatedFromResId());
        assertFalse(shadowOf(gatt).isConnected());
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void linkSetupPicksTheModulesCharacteristicAndTheConnectedRowDisconnects() throws Exception {
        // Each module name paired with the characteristic UUID the app must choose for it.
        String[][] modules = {{"HMSoft", "0000ffe1-0000-1000-8000-00805f9b34fb"},
                {"BT24", "0000ffe1-0000-1000-8000-00805f9b34fb"}, {"Robot", "6e400003-b5a3-f393-e0a9-e50e24dcca9e"}};
        for (String[] module : modules) {
            MainActivity activity = launchReady().get();
            BluetoothDevice device = advertise(module[0], "00:11:22:33:44:55");
            BluetoothGatt gatt = pick(openDeviceList(activity), device);
            shadowOf(gatt).notifyConnection("00:11:22:33:44:55");
            assertEquals(module[1], activity.getCharacteristic().getUuid().toString());
            // Once a characteristic is chosen, the app reads it, receiving the "hi" set in
            // moduleService.
            assertEquals("hi", new String(shadowOf(gatt).getLatestReadBytes()));
            touch(activity.findViewById(R.id.btn_a), MotionEvent.ACTION_DOWN, 0);
            assertEquals("a#", written(gatt));

            // The dialog is still the latest one, and a fresh row now ends with "connected".
            View connected = rowOf(shownDeviceList(), device);
            assertTrue(text(connected, android.R.id.text2).endsWith("connected"));
            // Tapping the connected row disconnects it; afterwards the characteristic is null and
            // bnt_b writes nothing, so the last write is still "a#".
            connected.performClick();
            assertTrue(shadowOf(gatt).isClosed());
            assertNull(activity.getCharacteristic());
            touch(activity.findViewById(R.id.bnt_b), MotionEvent.ACTION_DOWN, 0);
            assertEquals("a#", written(gatt));
        }
        // When discovery finds only an unrelated service, no characteristic is chosen whatever the
        // name, and controls write nothing.
        for (String name : new String[]{"HMSoft", "Phone"}) {
            MainActivity activity = launchReady().get();
            BluetoothDevice device = advertise(name, "00:11:22:33:44:88");
            rowOf(openDeviceList(activity), device).performClick();
            BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
            shadowOf(gatt).addDiscoverableService(new BluetoothGattService(java.util.UUID.fromString(
                    "00001800-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
            shadowOf(gatt).notifyConnection("00:11:22:33:44:88");
            assertNull(activity.getCharacteristic());
            touch(activity.findViewById(R.id.btn_a), MotionEvent.ACTION_DOWN, 0);
            assertNull(written(gatt));
        }
    }

    @Test
    public void notificationFromTheModuleEndsUpAsText() throws Exception {
        MainActivity activity = launchReady().get();
        BluetoothGatt gatt = connect(activity);
        BluetoothGattCharacteristic characteristic = activity.getCharacteristic();
        characteristic.setValue("ok#");
        // The app's own callback is called directly; the notified bytes end up decoded in
        // receivedText.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        assertEquals("ok#", activity.receivedText);
    }

    @Test
    public void holdButtonsWriteTheirLetterAndDimWhilePressed() throws Exception {
        MainActivity activity = launchReady().get();
        BluetoothGatt gatt = connect(activity);
        // Fifteen hold buttons in letter order a to o; bnt_b is the layout's id as spelled.
        int[] ids = {R.id.btn_a, R.id.bnt_b, R.id.btn_c, R.id.btn_d, R.id.btn_e, R.id.btn_f, R.id.btn_g, R.id.btn_h,
                R.id.btn_i, R.id.btn_j, R.id.btn_k, R.id.btn_l, R.id.btn_m, R.id.btn_n, R.id.btn_o};
        for (int i = 0; i < ids.length; i++) {
            View button = activity.findViewById(ids[i]);
            touch(button, MotionEvent.ACTION_DOWN, 0);
            // Position i sends the letter at offset i from 'a', so i = 3 gives "d#".
            assertEquals((char) ('a' + i) + "#", written(gatt));
            assertEquals(100, alpha(activity, ids[i]));
            // btn_p is checked as an untouched control that stays at full alpha while another is
            // pressed.
            assertEquals(255, alpha(activity, R.id.btn_p));
            touch(button, MotionEvent.ACTION_UP, 0);
            // Release sends "s#" for the first twelve buttons, a to l, and "z#" for m, n and o.
            assertEquals(i < 12 ? "s#" : "z#", written(gatt));
            assertEquals(255, alpha(activity, ids[i]));
        }
    }

    @Test
    public void latchButtonsSendTheirLetterThenStop() throws Exception {
        MainActivity activity = launchReady().get();
        BluetoothGatt gatt = connect(activity);
        // Latch buttons: the first press and release sends the letter and stays dimmed, the second
        // sends "s#" and restores full alpha.
        int[] ids = {R.id.btn_p, R.id.btn_q, R.id.btn_r};
        for (int i = 0; i < ids.length; i++) {
            View button = activity.findViewById(ids[i]);
            touch(button, MotionEvent.ACTION_DOWN, 0);
            touch(button, MotionEvent.ACTION_UP, 0);
            assertEquals((char) ('p' + i) + "#", written(gatt));
            assertEquals(100, alpha(activity, ids[i]));
            touch(button, MotionEvent.ACTION_DOWN, 0);
            touch(button, MotionEvent.ACTION_UP, 0);
            assertEquals("s#", written(gatt));
            assertEquals(255, alpha(activity, ids[i]));
        }
    }

    @Test
    public void seekBarsSendTheirLetterThenTheValueShown() throws Exception {
        MainActivity activity = launchReady().get();
        BluetoothGatt gatt = connect(activity);
        int[][] bars = {{R.id.seekBar_v, R.id.text_v}, {R.id.seekBar_w, R.id.text_w}, {R.id.seekBar_x, R.id.text_x},
                {R.id.seekBar_y, R.id.text_y}};
        for (int i = 0; i < bars.length; i++) {
            SeekBar bar = activity.findViewById(bars[i][0]);
            // An x position 57 percent along the track inside the padding; the test expects it to
            // show 57.
            float at57 = bar.getPaddingLeft() + 0.57f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
            touch(bar, MotionEvent.ACTION_DOWN, 0);
            // Touching down sends the bar's letter, v to y, before any value.
            assertEquals((char) ('v' + i) + "#", written(gatt));
            touch(bar, MotionEvent.ACTION_MOVE, at57);
            assertEquals("57", text(activity.getWindow().getDecorView(), bars[i][1]));
            touch(bar, MotionEvent.ACTION_UP, at57);
            // Release sends the value shown, followed by '#'.
            assertEquals("57#", written(gatt));
        }
    }

    @Test
    public void ledSwitchSendsOnAndOff() throws Exception {
        MainActivity activity = launchReady().get();
        BluetoothGatt gatt = connect(activity);
        View led = activity.findViewById(R.id.switch_led);
        // The first click sends "t#", the second "u#".
        led.performClick();
        assertEquals("t#", written(gatt));
        led.performClick();
        assertEquals("u#", written(gatt));
    }

    @Test
    public void controlsBeforeTheLinkIsUpWriteNothing() throws Exception {
        MainActivity activity = launchReady().get();
        // Picked but never connected, so no characteristic exists for any control to write
        // through.
        BluetoothGatt gatt = pick(openDeviceList(activity), advertise("Robot", "00:11:22:33:44:55"));
        for (int id : new int[]{R.id.btn_a, R.id.bnt_b, R.id.btn_c, R.id.btn_d, R.id.btn_e, R.id.btn_f, R.id.btn_g,
                R.id.btn_h, R.id.btn_i, R.id.btn_j, R.id.btn_k, R.id.btn_l, R.id.btn_m, R.id.btn_n, R.id.btn_o,
                R.id.btn_p, R.id.btn_q, R.id.btn_r, R.id.seekBar_v, R.id.seekBar_w, R.id.seekBar_x, R.id.seekBar_y}) {
            View control = activity.findViewById(id);
            // x = 10 so seek bar touches land on the track as well as buttons.
            touch(control, MotionEvent.ACTION_DOWN, 10);
            touch(control, MotionEvent.ACTION_UP, 10);
        }
        activity.findViewById(R.id.switch_led).performClick();
        // Null means no control, switch included, wrote anything.
        assertNull(written(gatt));
    }

    @Test
    public void bluetoothStateBroadcastsStopEmptyAndRestartTheScan() throws Exception {
        MainActivity activity = launchReady().get();
        BluetoothGatt gatt = connect(activity);
        // The dialog opened by connect is still the latest one, holding the connected robot's row.
        ListView rows = shownDeviceList();
        assertEquals(1, rows.getAdapter().getCount());

        // Turning off stops the scan, off empties the list and closes the GATT, and on starts
        // scanning again.
        broadcastState(BluetoothAdapter.STATE_TURNING_OFF);
        assertFalse(scanning());
        broadcastState(BluetoothAdapter.STATE_OFF);
        assertEquals(0, rows.getAdapter().getCount());
        assertFalse(shadowOf(gatt).isConnected());
        assertTrue(shadowOf(gatt).isClosed());
        broadcastState(BluetoothAdapter.STATE_ON);
        assertTrue(scanning());
    }

    private void broadcastState(int state) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        // Idling lets the activity's registered receiver handle the broadcast before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void closingTheScreenReleasesEveryGattAndTheReceiver() throws Exception {
        ActivityController<MainActivity> controller = launchReady();
        BluetoothGatt first = connect(controller.get());
        // A second module picked from the same dialog while the first stays connected, so two
        // GATTs are open.
        BluetoothGatt second = pick(shownDeviceList(), advertise("BT24", "00:11:22:33:44:77"));
        shadowOf(second).notifyConnection("00:11:22:33:44:77");

        controller.pause().stop().destroy();
        assertFalse(shadowOf(first).isConnected());
        assertTrue(shadowOf(first).isClosed());
        assertFalse(shadowOf(second).isConnected());
        assertTrue(shadowOf(second).isClosed());
        // Destroying the screen unregisters the state receiver, leaving none for
        // ACTION_STATE_CHANGED.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)).isEmpty());
    }
}
