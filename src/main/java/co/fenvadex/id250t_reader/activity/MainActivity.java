/*
 * Hosts the app's fragment screens and is their only link to one BLE device. Fragments call its
 * FragmentInterface methods to set the device address, connect, write commands and read status,
 * and GATT callbacks report back through the Handler a fragment registers, tagged with the number
 * of the screen now shown. Startup gathers runtime permissions and several system settings before
 * the menu appears. A connection runs connect, MTU request, service discovery, then notification
 * setup. Task 17 pulls a data block from the device in 200-byte requests collected into
 * res_trn_data. A background thread can power-cycle Bluetooth, scan for the stored address and
 * reconnect.
 */
package co.fenvadex.id250t_reader.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import co.fenvadex.id250t_reader.GenericFunction;
import co.fenvadex.id250t_reader.R;
import co.fenvadex.id250t_reader.file.CsvManage;
import co.fenvadex.id250t_reader.fragments.BaseFragment;
import co.fenvadex.id250t_reader.fragments.BtTransferFragment;
import co.fenvadex.id250t_reader.fragments.ComparisonFragment;
import co.fenvadex.id250t_reader.fragments.LogMailFragment;
import co.fenvadex.id250t_reader.fragments.MenuFragment;
import co.fenvadex.id250t_reader.fragments.TransferFragment;
import co.fenvadex.id250t_reader.fragments.Util250Fragment;
import co.fenvadex.id250t_reader.wake.WakeManage;

import com.muddzdev.styleabletoast.StyleableToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class MainActivity extends BaseActivity implements BaseFragment.FragmentInterface {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Counts resumed activities of the whole application in the outer field activeActivityCount,
     * so isForeground reports whether any of them is on screen. It only works once registered with
     * the Application, which the constructor does only when handed an Application context.
     */
    public class ForgroundCheck implements Application.ActivityLifecycleCallbacks {

        public ForgroundCheck(Context context) {
            if (context instanceof Application) ((Application)context).registerActivityLifecycleCallbacks(this);
        }
        /**
         * One or more resumed activities counts as foreground; pauses bring the count down again.
         */
        boolean isForeground() { return activeActivityCount >= 1; }
        @Override public void onActivityCreated(Activity activity, Bundle bundle) {}
        @Override public void onActivityStarted(Activity activity) {}
        /**
         * The clamp keeps the count at 1 or above after a resume, so a pause missed while
         * unregistered cannot leave it below zero for good.
         */
        @Override public void onActivityResumed(Activity activity) { activeActivityCount++; if (activeActivityCount < 1) { activeActivityCount = 1; } }
        @Override public void onActivityPaused(Activity activity) { activeActivityCount--; }
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    }
    private static final int REQUEST_CODE = 1;
    /**
     * Replaced in checkAndRequestPermissions with a longer list on API 29 and up, and longer again
     * on API 31 and up; being static, the replacement lasts for the life of the process.
     */
    private static String[] REQUIRED_PERMISSION_LIST = new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner bleScanner;
    private ScanCallback scanCallback;
    /**
     * Shared by the foreground check and by onResume and swapFragment, which both force it to 1.
     */
    private int activeActivityCount;
    protected static final String TAG_CONTENT_FRAGMENT = "ContentFragment";
    /**
     * Used both as connected_gatt values and as arg2 of status messages to the fragment Handler.
     */
    private final int INFO_DISCONNECT=0;
    private final int INFO_CONNECT=1;
    /**
     * isTrans values: while WORK_UN_TRN, incoming notifications are dropped and a task 17 command
     * starts a fresh transfer.
     */
    private final int WORK_UN_TRN=0;
    private final int WORK_TRN=1;
    /**
     * Holds one fragment instance per class, so returning to a screen reuses the same object
     * unless a new instance is asked for.
     */
    HashMap<Class, Fragment> mFragmentHashMap = new HashMap<>();
    final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 1989;
    private WakeManage wake_manage;
    /**
     * Set by swapFragment and setDipName; getDisplayNo turns it into the screen number that every
     * BLE message carries in msg.what.
     */
    private String view_fragment_name="";

    /**
     * Service S1 and its characteristics C1 and C2: commands are written to C1, and notifications
     * from C1 and C2 carry the device's answers.
     */
    public static final String UUID_IIJIMA_C2 = "25002502-2500-2500-2500-250025002500";
    public static final String UUID_IIJIMA_S1 = "25002500-2500-2500-2500-250025002500";
    public static final String UUID_IIJIMA_C1 = "25002501-2500-2500-2500-250025002500";

    public UUID uuidS1 = UUID.fromString(UUID_IIJIMA_S1);
    public UUID uuidC1 = UUID.fromString(UUID_IIJIMA_C1);
    public UUID uuidC2 = UUID.fromString(UUID_IIJIMA_C2);
    /** Client characteristic configuration: the device notifies only once this is written. */
    public UUID uuidCccd = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Configuration descriptors still to be written, one at a time, after service discovery. */
    private final List<BluetoothGattDescriptor> cccd_queue = new ArrayList<>();
    /**
     * Length of the command buffer, and the margin used to decide that a 200-byte block of task 17
     * is complete.
     */
    final int REQ_NORMAL_DATA_LEN = 20;
    /**
     * Length asked for in the last task 17 request when the total is 8008 bytes, since 40 blocks
     * of 200 reach 8000 and leave 8.
     */
    final int REQ_LAST_DATA_LEN = 8;
    /**
     * arg2 values of task 17 messages: TRN_MAX_DATA hands over the full buffer, TRN_END_DATA
     * reports a transfer ended by a link error.
     */
    public static final int TRN_MAX_DATA = 1;
    public static final int TRN_END_DATA = 2;
    public static final int NO_DATA = 0;
    /**
     * Number of bytes task 17 must collect before the buffer is handed over; setTrnDataSize
     * changes it.
     */
    private int max_data_size = 8008;

    /**
     * Values of found_device, which the reconnect thread and the scan callback share.
     */
    private static final int NOT_FOUND_DEVICE = 0;
    private static final int FOUND_DEVICE = 1;
    private static final int REQUEST_ENABLEBLUETOOTH = 2;
    /**
     * The single GATT handle. A non-null value blocks startGatt and the scan callback from opening
     * a second connection; only stopGatt clears it.
     */
    private BluetoothGatt centralBltGatt = null;
    private Handler mHandler = null;
    private String device_mac = "";
    /**
     * Start time of the reconnect thread's current step; each step waits a set time measured from
     * here.
     */
    private long step_time;
    /**
     * Time of the last connect attempt that could not go ahead; startGatt does nothing within 5 s
     * of it.
     */
    private long last_connect = 0;
    int connected_gatt = INFO_DISCONNECT;
    private int isTrans = WORK_UN_TRN;           // BLE Trn状態（Nonは停止中）
    /**
     * Task number of the last command written; onReadValueC2 uses it to decide which reply to
     * expect.
     */
    private int last_task_gatt = 0;
    /**
     * Time of the last command or answer, so a fragment can detect a stalled exchange through
     * getGattProcTime.
     */
    private long task_gatt_time=0;
    /**
     * Collects task 17 data. res_trn_all_data is the write offset into it, res_trn_block_data the
     * bytes of the current 200-byte block, and res_trn_all_block_len the bytes of completed
     * blocks, where a retry restarts.
     */
    private byte[] res_trn_data = new byte[max_data_size];
    private int res_trn_all_data = NO_DATA;
    private int res_trn_all_block_len=0;
    private int res_trn_block_data = NO_DATA;
    /**
     * The last command written to C1. writeCmdGatt copies fragment commands into it, and task 17
     * replaces it with each follow-up read request so a retry resends that request.
     */
    byte[] req_trn_data=new byte[REQ_NORMAL_DATA_LEN];
    public ForgroundCheck mForgroundCheck=null;
    private CsvManage mCsvManage = null;
    private final int isDebug=0;    // ログ出力
    List<String> mMissPermissions= new ArrayList<>();
    /**
     * The reconnect thread; clearing this field does not stop it, only IsBeConnectLoop does.
     */
    private Thread bt_thread = null;
    /**
     * 1 while a reconnect thread runs, so ConnectBluetooth starts no second one; the thread clears
     * it on exit.
     */
    private int reboot_bt=0;
    /**
     * Volatile because the UI thread sets it to stop the reconnect thread, which polls it on every
     * pass.
     */
    private volatile boolean IsBeConnectLoop = false;
    private int found_device = 0;
    /**
     * Task 17 progress read by finish_trn: 0 while collecting, 1 once the full buffer has been
     * sent, 2 once the last block after that has closed.
     */
    private int full_data = 0;
    /**
     * Screen brightness mode and level to restore when the activity is destroyed; fragments set
     * them through setScrBaseBrightnessMode and setScrBaseBrightness.
     */
    private int brightness_mode=0,brightness=255;
    private int boot_flg = 0;

    /**
     * Activity起動時の処理
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Startup work runs only on a first creation; when the activity is recreated with saved
        // state, the FragmentManager restores the shown screen and onResume creates the foreground
        // check.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mCsvManage = new CsvManage(getApplicationContext());
        // On API 23 and up, init waits until every runtime permission is held; below that,
        // permissions come with install and init runs at once.
        if (savedInstanceState == null) {
            // 権限チェック(API 23以上)
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkAndRequestPermissions();
            }else{
                init();
            }
        }
    }

    /**
     * Builds the permission list for this API level, keeps the ones not yet granted, and either
     * calls init or asks the user. The answer arrives in onRequestPermissionsResult, which
     * restarts the app instead of calling init.
     */
    private void checkAndRequestPermissions() {
        // Cleared first because onRequestPermissionsResult removes granted entries from this same
        // list to decide whether anything is still missing.
        mMissPermissions.clear();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            REQUIRED_PERMISSION_LIST = new String[]{
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            REQUIRED_PERMISSION_LIST = new String[]{
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }
        // 権限確認
        for (String permission : REQUIRED_PERMISSION_LIST) {
            // Not asked for where the OS will not grant them in this request: from API 30
            // background location (granted apart from the others) and storage writes (all-files
            // access in init stands in for them), from API 33 storage reads too.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && (permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    || permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))) continue;
            // On API 33 and up storage reads are skipped as well, so a device at that level asks
            // only for the Bluetooth and location entries.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) continue;
            int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                mMissPermissions.add(permission);
            }
        }
        // Example: on API 31 with location granted but no Bluetooth scan or connect rights, those
        // two are requested and init waits for the restart.
        if (mMissPermissions.isEmpty()) {
            // 権限許可されている場合は初期化
            init();
        } else {
            // 権限要求
            ActivityCompat.requestPermissions(MainActivity.this, mMissPermissions.toArray(new String[0]), REQUEST_CODE);
        }

    }
    /**
     * OS遷移時の処理
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the transfer and marks the link down before closing, so the reconnect and reboot
        // logic sees no live connection.
        isTrans = WORK_UN_TRN;
        connected_gatt = INFO_DISCONNECT;       // Reboot Task用
        // Puts back the brightness mode and level the fragments stored earlier, undoing any change
        // made while the app ran.
        setScrBrightnessMode(brightness_mode);
        setScrBrightness(brightness);
        // Ends the reconnect thread at its next pass, closes the GATT handle and releases the wake
        // state.
        stopBLEScan();
        stopGatt();
        wakeUpOff();
        // The foreground check registered with the Application holds this activity: it goes with it.
        if (mForgroundCheck != null) getApplication().unregisterActivityLifecycleCallbacks(mForgroundCheck);
    }
    /**
     * Activity停止時の処理
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Activity再開時の処理
     */
    @Override
    protected void onResume() {
        // This activity is visible once resumed, so the count is forced to 1 whatever the
        // lifecycle callbacks have counted.
        super.onResume();
        activeActivityCount = 1;
        // Covers a recreated activity, where init did not run and the foreground check was never
        // made.
        if(mForgroundCheck == null){
            mForgroundCheck = new ForgroundCheck(getApplicationContext());
        }
    }

    /**
     * Asks for each system setting the app needs, then sets up Bluetooth and shows the menu. Only
     * the overlay request waits for a result: onActivityResult ends the app if it is refused.
     */
    private void init() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            }
            // Battery optimisation, system settings writes and, from API 30, all-files access are
            // requested by opening their settings screens without waiting for an answer.
            PowerManager pm = getSystemService(PowerManager.class);  // API 23
            String packageName = getPackageName();
            if (pm != null) {
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                }
                if (!Settings.System.canWrite(this)) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!Environment.isExternalStorageManager()) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        intent.setData(Uri.parse("package:" + packageName));
                        startActivity(intent);
                    }
                }
            } else {
                // A device without a PowerManager stops the app here with an AssertionError.
                throw new AssertionError();   // pm == null が見つかった！
            }
        }
        // GPS off opens the location settings screen; the scan in ConnectBluetooth finds devices
        // only with location enabled.
        boolean gpsEnabled = false;
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if(locationManager != null) gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gpsEnabled) {
            Log.d(TAG, "location manager Enabled");
        }else{
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
            Log.d(TAG, "not gpsEnable, startActivity");
        }
        final BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Without an adapter the app cannot do its work, so it shows a message and closes its
        // task.
        if (mBluetoothAdapter == null) {
            new StyleableToast.Builder(this)
                    .text("Bluetoothがサポートされていない為、終了します")
                    .backgroundColor(getResources().getColor(R.color.frame_250t))
                    .textColor(getResources().getColor(R.color.colorWhite))
                    .solidBackground()
                    .length(Toast.LENGTH_SHORT)
                    .show();
            finishAndRemoveTask();
            return;
        }else{
            // Asks the user to turn Bluetooth on if it is off; refusing ends the app in
            // onActivityResult.
            requestBluetoothFeature();
        }
        mForgroundCheck  = new ForgroundCheck(getApplicationContext());
        // The menu is the first screen and is put on the back stack.
        swapFragment(MenuFragment.class, true, false);
    }
    private void requestBluetoothFeature() {
        // Returns at once when Bluetooth is already on, so no dialog appears.
        if (mBluetoothAdapter == null) return;
        if (mBluetoothAdapter.isEnabled()) return;
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLEBLUETOOTH);
    }

    /**
     * Handles the answer to checkAndRequestPermissions by taking granted entries off
     * mMissPermissions. If none remain, the app is restarted so init runs in a fresh process;
     * otherwise it shows a message and closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE:
                // permissions and grantResults share one index, so entry i of each describes the
                // same permission.
                for (int i = grantResults.length - 1; i >= 0; i--) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        mMissPermissions.remove(permissions[i]);
                    }
                }
                if (mMissPermissions.isEmpty()) {
                    // From API 26 the restart goes through RestartActivity; earlier levels use an
                    // alarm and kill the process.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        restartQ();
                    }else{
                        restart();
                    }
                } else {
                    new StyleableToast.Builder(this)
                            .text("必要な権限が許可されていない為、終了します")
                            .backgroundColor(getResources().getColor(R.color.frame_250t))
                            .textColor(getResources().getColor(R.color.colorWhite))
                            .solidBackground()
                            .length(Toast.LENGTH_SHORT)
                            .show();
                    finishAndRemoveTask();
                }
                break;
        }
    }
    /**
     * Schedules a one-shot launch of MainActivity 2000 ms from now, then closes the task and kills
     * the process, so the next start begins with the new permissions in place.
     */
    void restart(){
        Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mainActivity, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        // Without an AlarmManager nothing is scheduled and the app simply exits.
        if(alarmManager != null) {
            long alarmStartTime = System.currentTimeMillis() + 2000;
            alarmManager.setExact(AlarmManager.RTC, alarmStartTime, pendingIntent);
        }
        finishAndRemoveTask();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    /**
     * Hands the restart to RestartActivity through the intent it builds; this activity stays alive
     * meanwhile.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    void restartQ(){
        Context context = getApplicationContext();
        Intent intent = RestartActivity.createIntent(context);
        context.startActivity(intent);
    }
    /**
     * Shows a fragment in the container and records its class name, so every BLE message after
     * this carries that screen's number. If no fragment can be made, the name is blanked and
     * getDisplayNo yields 0.
     */
    @Override
    public void swapFragment(Class fragmentToOpen, boolean addToBackStack, boolean newInstance) {
        Fragment fragment = getFragment(fragmentToOpen, newInstance);
        if (fragment != null) {
            // A screen change means this activity is in front, so the foreground count is reset to
            // 1.
            activeActivityCount = 1;
            view_fragment_name = fragment.getClass().getSimpleName();
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (addToBackStack) {
                fragmentManager.popBackStack(fragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, fragment, TAG_CONTENT_FRAGMENT)
                        .addToBackStack(null)
                        .commit();
            } else {
                fragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, fragment, TAG_CONTENT_FRAGMENT)
                        .commit();
            }
        } else {
            Log.e(TAG, "Fragment is null");
            view_fragment_name = "";
        }
    }
    /**
     * Returns the cached fragment for a class, creating one by reflection when none exists or when
     * newInstance is true. The class needs a public no-argument constructor. If creation fails,
     * the cached instance, or null, is returned.
     */
    @Override
    public Fragment getFragment(Class nameOfFragment, boolean newInstance){
        Fragment fragment=mFragmentHashMap.get(nameOfFragment);
        if (fragment == null || newInstance)
        {
            try {
                mFragmentHashMap.put(nameOfFragment, (Fragment) nameOfFragment.newInstance());
                fragment = mFragmentHashMap.get(nameOfFragment);
             } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return fragment;
    }
    /**
     * Closes the GATT handle before the task closes, so the device link ends with the app.
     */
    @Override
    public void finishApp(){
        isTrans = WORK_UN_TRN;
        connected_gatt = INFO_DISCONNECT;       // Reboot Task用
        stopGatt();
        finishAndRemoveTask();
    }
    @Override
    public void viewLicense(){
        Intent mIntent = new Intent(this, LicenseActivity.class);
        startActivity(mIntent);
    }
    @Override
    public int displayPortrait(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
    @Override
    public int displayLandScape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
    /**
     * Only one Handler receives BLE messages; a new screen replaces the previous screen's Handler.
     * GATT callbacks run off the main thread, and the Handler moves each message to its own
     * looper.
     */
    @Override
    public void setNoticeBleHandler(Handler hd){
        if(mHandler != null) {
            mHandler = null;
        }
        mHandler = hd;
    }
    @Override
    public void startBleGatt(){
        stopGatt();
        if(mBluetoothAdapter != null){
            mBluetoothAdapter = null;
        }
        final BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if(mForgroundCheck == null){
            mForgroundCheck = new ForgroundCheck(getApplicationContext());
        }
        // Does nothing without a device address or while a handle is still open, and skips the
        // attempt within 5 s of a failed one.
        startGatt();
    }
    @Override
    public void stopBleGatt(){
        isTrans = WORK_UN_TRN;
        connected_gatt = INFO_DISCONNECT;       // Reboot Task用
        stopGatt();
    }
    @Override
    public void pauseBleGatt(){
        isTrans = WORK_UN_TRN;
        connected_gatt = INFO_DISCONNECT;       // Reboot Task用
        disconnectGatt();
    }
    @Override
    public void setDeviceInfo(String mac){
        device_mac = mac;
    }
    /**
     * Writes a command to C1 and records its task number and time. For task 17, a first call
     * resets the counters and buffer. A later call with retry above 0 rewinds to the end of the
     * last complete block and resends the last read request, ignoring buf. A later call with retry
     * 0 resends req_trn_data unchanged.
     */
    @Override
    public void writeCmdGatt(int task,byte[] buf,int retry){
        last_task_gatt = task;
        task_gatt_time=System.currentTimeMillis();
        if(last_task_gatt == 17) {
            if (isTrans == WORK_UN_TRN) {
                res_trn_all_data = NO_DATA;
                res_trn_all_block_len = NO_DATA;
                res_trn_block_data = NO_DATA;
                res_trn_data = new byte[8008];
                // buf must not be longer than req_trn_data or arraycopy throws; bytes past buf's
                // length keep what the previous command left there.
                System.arraycopy(buf, 0, req_trn_data, 0, buf.length);
            }else if(retry > 0){
                // Example: with blocks of 200 and 400 done and 60 bytes into the third, the offset
                // goes back from 460 to 400 and the block count to 0.
                res_trn_all_data = res_trn_all_block_len;
                res_trn_block_data = NO_DATA;
            }else{
                // NOP
            }
        }else {
            System.arraycopy(buf, 0, req_trn_data, 0, buf.length);
        }
        Log.d(GenericFunction.GetYMD_HMS() + "CMD_TASK_byte3",bytesToHex(req_trn_data));
        // Marked as transferring before the write, so answers that arrive at once are not dropped
        // by onReadValue.
        isTrans = WORK_TRN;
        writeCharacteristic(centralBltGatt,uuidS1,uuidC1,req_trn_data);
    }
    @Override
    public long getGattProcTime(){
        // Updated on each command and each C1 or C2 answer, so the age of this time shows how long
        // the exchange has been quiet.
        return task_gatt_time;
    }
    @Override
    public int getConnectStatus(){ return connected_gatt; }
    // ****** Central BLE関連 イベント
    private final BluetoothGattCallback mGattcallback = new BluetoothGattCallback() {
        // Status codes sent as arg1: 1 connect failure, 2 connected, 3 MTU set, 4 MTU failure, 5
        // services found, 6 discovery failure, 17 a running task 17 ended by a link error. A
        // failure during task 17 sends the 17 message before the plain error.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,int newState) {
            Log.d(TAG,GenericFunction.GetHMSms()+" onConnectionStateChange()");
            // Every callback first marks the link as not connected. Only a successful service
            // discovery sets INFO_CONNECT, so getConnectStatus reports connected only once
            // notifications have been asked for.
            connected_gatt = INFO_DISCONNECT;       // Reboot Task用
            if(status != BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG,GenericFunction.GetHMSms()+" 接続異常:"+status);
                if (mHandler != null) {
                    // A running task 17 gets its own end message, so the fragment can stop waiting
                    // for data.
                    if (last_task_gatt == 17 && isTrans == WORK_TRN) {
                        Message msg = Message.obtain();
                        msg.what = getDisplayNo();
                        msg.arg1 = 17;                          // IRQ,ERR
                        msg.arg2 = TRN_END_DATA;                // Task終了
                        msg.obj = GenericFunction.GetHMSms()+" 接続異常:"+status;
                        mHandler.sendMessage(msg);
                    }
                    Message msg = Message.obtain();
                    msg.what = getDisplayNo();
                    msg.arg1 = 1;
                    msg.arg2 = INFO_DISCONNECT;
                    mHandler.sendMessage(msg);
                }
                // Only GATT_FAILURE closes the handle on other screens. Any other failure leaves it
                // open for the next connect.
                if(status == BluetoothGatt.GATT_FAILURE){
                    stopGatt();
                }
                // The log mail screen does not keep a failed link: the handle is closed and the
                // state reset.
                if(getDisplayNo() == LogMailFragment.DIP_LOG_MAIL_FRAGMENT){
                    stopBleGatt();
                }
                return;
            }
            if(BluetoothProfile.STATE_CONNECTED == newState) {
                Log.d(TAG,GenericFunction.GetHMSms()+" 接続完了");
                if(mHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = getDisplayNo();
                    msg.arg1 = 2;
                    msg.arg2 = INFO_DISCONNECT;             // Dummy
                    mHandler.sendMessage(msg);
                }
                // Service Discovery前にMTUを要求する
                if(gatt.requestMtu(128)){
                    Log.d(TAG,GenericFunction.GetHMSms()+" MTU Suceeded.");
                }else{
                    Log.d(TAG,GenericFunction.GetHMSms()+" MTU Failed.");
                }
            }else if(newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d(TAG,GenericFunction.GetHMSms()+" 切断完了.");
                // Reached only when the disconnect reported GATT_SUCCESS. The same handle
                // reconnects at once, so pauseBleGatt leads straight to a new connection. stopGatt
                // is what ends it, and a handle it has already closed is not reconnected.
                BluetoothGatt handle = centralBltGatt;
                if (handle != null) handle.connect();
            }
        }
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Log.d(TAG,GenericFunction.GetHMSms()+" onMtuChanged()");
            Log.d(TAG,GenericFunction.GetHMSms()+" "+String.format("  mtu: %d",mtu));
            // Stays not connected until discovery succeeds, whatever the outcome of the MTU step.
            connected_gatt = INFO_DISCONNECT;       // Reboot Task用
            if(status != BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG,GenericFunction.GetHMSms()+" 接続異常:"+status);
                if (mHandler != null) {
                    if (last_task_gatt == 17 && isTrans == WORK_TRN) {
                        Message msg = Message.obtain();
                        msg.what = getDisplayNo();
                        msg.arg1 = 17;                          // IRQ,ERR
                        msg.arg2 = TRN_END_DATA;                // Task終了
                        msg.obj = GenericFunction.GetHMSms()+" 接続異常:"+status;
                        mHandler.sendMessage(msg);
                    }
                    Message msg = Message.obtain();
                    msg.what = getDisplayNo();
                    msg.arg1 = 4;
                    msg.arg2 = INFO_DISCONNECT;
                    mHandler.sendMessage(msg);
                }
                if(getDisplayNo() == LogMailFragment.DIP_LOG_MAIL_FRAGMENT){
                    stopBleGatt();
                }
                return;
            }
            // Code 3 tells the screen the MTU step is done before discovery begins.
            if(mHandler != null) {
                Message msg = Message.obtain();
                msg.what = getDisplayNo();
                msg.arg1 = 3;
                msg.arg2 = INFO_DISCONNECT;             // Dummy
                mHandler.sendMessage(msg);
            }
            // Discovery runs only after the MTU exchange, so the two requests are not in flight at
            // once.
            discoverService(gatt);
        }
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Log.d(TAG,GenericFunction.GetHMSms()+" onServicesDiscovered()");
            connected_gatt = INFO_DISCONNECT;       // Reboot Task用
            if(status != BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG,GenericFunction.GetHMSms()+" サービス異常:"+status);
                // Same failure pattern as the connect step, with 6 as the status code.
                if (mHandler != null) {
                    if (last_task_gatt == 17 && isTrans == WORK_TRN) {
                        Message msg = Message.obtain();
                        msg.what = getDisplayNo();
                        msg.arg1 = 17;                          // IRQ,ERR
                        msg.arg2 = TRN_END_DATA;                // Task終了
                        msg.obj = GenericFunction.GetHMSms()+" 接続異常:"+status;
                        mHandler.sendMessage(msg);
                    }
                    Message msg = Message.obtain();
                    msg.what = getDisplayNo();
                    msg.arg1 = 6;
                    msg.arg2 = INFO_DISCONNECT;
                    mHandler.sendMessage(msg);
                }
                if(getDisplayNo() == LogMailFragment.DIP_LOG_MAIL_FRAGMENT){
                    stopBleGatt();
                }
                return;
            }
            Log.d(TAG,GenericFunction.GetHMSms()+" サービス検索終了");
            // Notifications are enabled on every notifying characteristic of service S1, on the
            // phone and in its configuration descriptor, which are written in turn (a link takes
            // one write at a time). Other services are only logged.
            cccd_queue.clear();
            for (BluetoothGattService s : gatt.getServices()) {
                Log.d(TAG,GenericFunction.GetHMSms()+" "+s.getInstanceId()+" "+s.getUuid().toString()+" "+s.getType());
                if (s.getUuid().toString().equals(UUID_IIJIMA_S1)) {
                    for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                        if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                            gatt.setCharacteristicNotification(c, true);
                            BluetoothGattDescriptor d = c.getDescriptor(uuidCccd);
                            if (d != null) {
                                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                cccd_queue.add(d);
                            }
                        }
                    }
                }
            }
            // Only the first write starts here; onDescriptorWrite sends each following one.
            if (!cccd_queue.isEmpty()) gatt.writeDescriptor(cccd_queue.get(0));
            if(mHandler != null) {
                Message msg = Message.obtain();
                msg.what = getDisplayNo();
                msg.arg1 = 5;
                msg.arg2 = INFO_DISCONNECT;
                mHandler.sendMessage(msg);
            }
            // Connected is reported as soon as the writes are queued, while some descriptors may
            // still be waiting to be written.
            connected_gatt = INFO_CONNECT;         // 接続状態
        }
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            cccd_queue.remove(descriptor);
            if (!cccd_queue.isEmpty()) gatt.writeDescriptor(cccd_queue.get(0));
        }
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.d(TAG,GenericFunction.GetHMSms()+" onCharacteristicChanged()");
            onReadValue(gatt, characteristic, true);
        }
        private void onReadValue(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean isNotify) {
            BluetoothGattService s = characteristic.getService();
            byte[] value = characteristic.getValue();
            if(isTrans == WORK_TRN){
                onReadValue(gatt, s, characteristic, value, isNotify);
            }
        }
        // Only service S1 is handled: C1 notifications lead to a read of C2, C2 notifications go
        // to the task handler, others are only logged.
        private void onReadValue(BluetoothGatt gatt, BluetoothGattService s, BluetoothGattCharacteristic c, byte[] value, boolean isNotify) {
            if(s.getUuid().equals(uuidS1)) {
                if (c.getUuid().equals(uuidC1)) {
                    onReadValueC1(gatt, s, c, value, isNotify);
                } else if (c.getUuid().equals(uuidC2)) {
                    // A C2 value is passed on only when it came as a notification.
                    if(isNotify == true) {
                        onReadValueC2(gatt, s, c, value, isNotify);
                    }
                }else {
                    Log.d(TAG,GenericFunction.GetHMSms()+" onReadValue():"+GenericFunction.toUTF8(value));
                }
            }
        }
        // An answer on C1 is followed by a read of C2 on the same service.
        private void onReadValueC1(BluetoothGatt gatt, BluetoothGattService s, BluetoothGattCharacteristic c, byte[] value, boolean isNotify) {
            task_gatt_time = System.currentTimeMillis();
            Log.d(TAG,GenericFunction.GetHMSms()+" onReadValueC1():"+GenericFunction.toUTF8(value));
            // C2データ読み込み
            readCharacteristic(gatt, s.getUuid(), uuidC2);
        }
        // Checks a C2 notification against the task in last_task_gatt and the screen now shown.
        // Most tasks expect a reply whose bytes 18 and 19 match a set pair and forward the raw
        // value with arg2 0. A reply that matches nothing disconnects, and the disconnect callback
        // then reconnects. A reply shorter than 20 bytes, or any other exception, sends arg2 -1
        // instead.
        private void onReadValueC2(BluetoothGatt gatt, BluetoothGattService s, BluetoothGattCharacteristic c, byte[] value, boolean isNotify) {
            task_gatt_time = System.currentTimeMillis();
            Log.d(TAG,GenericFunction.GetHMSms()+" onReadValueC2():"+GenericFunction.toUTF8(value));
            try {
                int check=0;
                int dip_no = getDisplayNo();
                switch (last_task_gatt) {
                    // Tasks 7 to 16 are answered only on the transfer and log mail screens; each
                    // expects its own byte pair.
                    case 7:
                        if ((dip_no == BtTransferFragment.DIP_BTTRANSFER_FRAGMENT) || (dip_no == LogMailFragment.DIP_LOG_MAIL_FRAGMENT)) {
                            if ((value[18] == 0x52) && (value[19] == 0x4E)) {
                                if (mHandler != null) {
                                    Message msg = Message.obtain();
                                    msg.what = dip_no;
                                    msg.arg1 = last_task_gatt;
                                    msg.arg2 = 0;
                                    msg.obj = value;
                                    mHandler.sendMessage(msg);
                                    check = 1;
                                }
                            }
                        }
                        break;
                    case 8:
                        if ((dip_no == BtTransferFragment.DIP_BTTRANSFER_FRAGMENT) || (dip_no == LogMailFragment.DIP_LOG_MAIL_FRAGMENT)) {
                            if ((value[18] == 0x52) && (value[19] == 0x48)) {
                                if (mHandler != null) {
                                    Message msg = Message.obtain();
                                    msg.what = dip_no;
                                    msg.arg1 = last_task_gatt;
                                    msg.arg2 = 0;
                                    msg.obj = value;
                                    mHandler.sendMessage(msg);
                                    check = 1;
                                }
                             }
                        }
                        break;
                    case 9:            // Task継続
                    case 16:           // Task継続
                        if ((dip_no == BtTransferFragment.DIP_BTTRANSFER_FRAGMENT) || (dip_no == LogMailFragment.DIP_LOG_MAIL_FRAGMENT)) {
                            if ((value[18] == 0x57) && (value[19] == 0x4E)) {
                                if (mHandler != null) {
                                    Message msg = Message.obtain();
                                    msg.what = dip_no;
                                    msg.arg1 = last_task_gatt;
                                    msg.arg2 = 0;
                                    msg.obj = value;
                                    mHandler.sendMessage(msg);
                                    check = 1;
                                }
                            }
                        }
                        break;
                    // Appends the notification at the current offset and reports progress as
                    // "total:block". Once the block passes 180 bytes, it asks for the next 200
                    // bytes at the new offset.
                    case 17:            // Task継続
                        if ((dip_no == BtTransferFragment.DIP_BTTRANSFER_FRAGMENT) || (dip_no == LogMailFragment.DIP_LOG_MAIL_FRAGMENT)) {
                            // If the data would run past the end of res_trn_data, arraycopy throws
                            // and the catch sends arg2 -1.
                            System.arraycopy(value, 0, res_trn_data, res_trn_all_data, value.length);
                            res_trn_block_data += value.length;
                            res_trn_all_data += value.length;
                            Log.d(GenericFunction.GetYMD_HMS() + " onReadValueC2_trn", String.valueOf(value.length));
                            Log.d(GenericFunction.GetYMD_HMS() + " onReadValueC2_block", String.valueOf(res_trn_block_data));
                            Log.d(GenericFunction.GetYMD_HMS() + " onReadValueC2_al_bk", String.valueOf(res_trn_all_block_len));
                            Log.d(GenericFunction.GetYMD_HMS() + " onReadValueC2_all", String.valueOf(res_trn_all_data));
                            Log.d(GenericFunction.GetYMD_HMS() + " onReadValueC2_byte", bytesToHex(res_trn_data));
                            Log.d(GenericFunction.GetYMD_HMS() + " onReadValueC2_max", String.valueOf(max_data_size));
                            if (mHandler != null) {
                                Message msg = Message.obtain();
                                msg.what = dip_no;
                                msg.arg1 = last_task_gatt;
                                msg.arg2 = 0;        // 取出中
                                // Example: after ten 20-byte notifications in a fresh transfer
                                // this reads "200:200".
                                msg.obj = String.valueOf(res_trn_all_data) + ":" + String.valueOf(res_trn_block_data);
                                mHandler.sendMessage(msg);
                            }
                            // When the total reaches max_data_size the whole buffer is sent once,
                            // with full_data going to 1, and no further read request is written.
                            if (res_trn_all_data >= max_data_size) {
                                if (mHandler != null) {
                                    if (full_data == 0) {
                                        full_data = 1;
                                        Message msg = Message.obtain();
                                        msg.what = dip_no;
                                        msg.arg1 = last_task_gatt;
                                        msg.arg2 = TRN_MAX_DATA;     // Dataまで取り出し完了
                                        msg.obj = res_trn_data;
                                        mHandler.sendMessage(msg);
                                    }
                                    // A block that closes after the limit was reached moves
                                    // full_data to 2, which finish_trn reports to the fragment.
                                    if ((res_trn_block_data + REQ_NORMAL_DATA_LEN) > 200){
                                        full_data = 2;
                                        res_trn_all_block_len += res_trn_block_data;
                                    }
                                }
                                check = 1;
                            }else{
                                int nxt_flg = 0;
                                // Example with 20-byte notifications: at 180 bytes, 180 + 20 is
                                // not above 200, so the block goes on; at 200 it is, so the block
                                // closes and the count returns to 0.
                                if ((res_trn_block_data + REQ_NORMAL_DATA_LEN) > 200){
                                    res_trn_all_block_len += res_trn_block_data;
                                    res_trn_block_data = NO_DATA;   // ★Block境界で 0
                                    nxt_flg = 1;
                                }
                                if(nxt_flg == 1) {
                                    int dat_len = 200;
                                    int all_len = res_trn_all_data;
                                    // Example: with 8000 bytes held, 8000 + 200 exceeds 8008, so
                                    // the last request asks for 8 bytes; other limits keep 200.
                                    if (max_data_size == 8008) {
                                        if ((all_len + dat_len) > max_data_size) {
                                            dat_len = REQ_LAST_DATA_LEN;
                                        }
                                    }
                                    // Offset and length go into bytes 2–3 and 4–5 of the request,
                                    // both low byte first.
                                    byte[] bin_offset = getDataTo2Byte(all_len);
                                    byte[] bin_data = getDataTo2Byte(dat_len);
                                    req_trn_data = sendCmd2Bin("RD");
                                    req_trn_data[2] = bin_offset[0];
                                    req_trn_data[3] = bin_offset[1];
                                    req_trn_data[4] = bin_data[0];
                                    req_trn_data[5] = bin_data[1];
                                    Log.d(GenericFunction.GetYMD_HMS() + " onReadValueC2_trn_next", "");
                                    Log.d(GenericFunction.GetYMD_HMS() + " CMD_TASK_NXT_byte1:", new String(req_trn_data));
                                    Log.d(GenericFunction.GetYMD_HMS() + " CMD_TASK_NXT_byte2:", bytesToHex(req_trn_data));
                                    writeCharacteristic(gatt, s.getUuid(), uuidC1, req_trn_data);
                                }
                            }
                            check = 1;
                        }
                        break;
                    // Task 18 is accepted only on the transfer screen.
                    case 18:        // 取出完
                        if (dip_no == BtTransferFragment.DIP_BTTRANSFER_FRAGMENT) {
                            if ((value[18] == 0x44) && (value[19] == 0x44)) {
                                if (mHandler != null) {
                                    Message msg = Message.obtain();
                                    msg.what = dip_no;
                                    msg.arg1 = last_task_gatt;
                                    msg.arg2 = 0;        // 完了
                                    msg.obj = value;
                                    mHandler.sendMessage(msg);
                                    check = 1;
                                }
                            }
                        }
                        break;
                    // Task 19 is accepted on the utility and log mail screens, tasks 20 to 22 on
                    // the utility screen only.
                    case 19:
                        if ((dip_no == Util250Fragment.DIP_UTIL250_FRAGMENT) || (dip_no == LogMailFragment.DIP_LOG_MAIL_FRAGMENT)) {
                            if ((value[18] == 0x52) && (value[19] == 0x49)) {
                                if (mHandler != null) {
                                    Message msg = Message.obtain();
                                    msg.what = dip_no;
                                    msg.arg1 = last_task_gatt;
                                    msg.arg2 = 0;        // OK
                                    msg.obj = value;
                                    mHandler.sendMessage(msg);
                                    check = 1;
                                }
                            }
                        }
                        break;
                    case 20:
                        if ((dip_no == Util250Fragment.DIP_UTIL250_FRAGMENT)) {
                            if ((value[18] == 0x52) && (value[19] == 0x53)) {
                                if (mHandler != null) {
                                    Message msg = Message.obtain();
                                    msg.what = dip_no;
                                    msg.arg1 = last_task_gatt;
                                    msg.arg2 = 0;        // OK
                                    msg.obj = value;
                                    mHandler.sendMessage(msg);
                                    check = 1;
                                }
                            }
                        }
                        break;
                    case 21:
                        if ((dip_no == Util250Fragment.DIP_UTIL250_FRAGMENT)) {
                            if ((value[18] == 0x57) && (value[19] == 0x53)) {
                                if (mHandler != null) {
                                    Message msg = Message.obtain();
                                    msg.what = dip_no;
                                    msg.arg1 = last_task_gatt;
                                    msg.arg2 = 0;        // OK
                                    msg.obj = value;
                                    mHandler.sendMessage(msg);
                                    check = 1;
                                }
                            }
                        }
                        break;
                    case 22:
                        if ((dip_no == Util250Fragment.DIP_UTIL250_FRAGMENT)) {
                            if ((value[18] == 0x57) && (value[19] == 0x52)) {
                                if (mHandler != null) {
                                    Message msg = Message.obtain();
                                    msg.what = dip_no;
                                    msg.arg1 = last_task_gatt;
                                    msg.arg2 = 0;        // OK
                                    msg.obj = value;
                                    mHandler.sendMessage(msg);
                                    check = 1;
                                }
                            }
                        }
                        break;
                }
                // No match covers a wrong screen, a wrong byte pair, no Handler, and a task number
                // not listed above.
                if (check == 0) {
                    disconnectGatt();
                }
            }catch (Exception e) {
                e.printStackTrace();
                if (mHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = getDisplayNo();
                    msg.arg1 = last_task_gatt;
                    msg.arg2 = -1;        // 異常
                    mHandler.sendMessage(msg);
                }
            }
        }
    };
    /**
     * Results arrive in onServicesDiscovered.
     */
    private void discoverService(BluetoothGatt gatt){
        Log.d(TAG,"discoverService()");
        if (gatt != null){
            gatt.discoverServices();
        }
    }
    /**
     * Asks for a value from characteristic c of service s. A missing service or characteristic
     * throws inside the try, and that failure is only logged.
     */
    private void readCharacteristic(BluetoothGatt gatt , UUID s,UUID c) {
        Log.d(TAG,"readCharacteristic()");
        if (gatt != null){
            try {
                Log.d(TAG,"readCharacteristic:" + gatt);
                Log.d(TAG,"readCharacteristic:" + c.toString());
                Log.d(TAG,"readCharacteristic:" + s.toString());
                BluetoothGattCharacteristic blechar = gatt.getService(s).getCharacteristic(c);
                gatt.readCharacteristic(blechar);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Writes value to characteristic c1 of service s. A missing service, or an exception whose
     * message names BluetoothGattCharacteristic, closes the connection through stopBleGatt so the
     * next start builds a fresh one.
     */
    private void writeCharacteristic(BluetoothGatt gatt ,UUID s, UUID c1,byte[] value) {
        if (gatt != null){
            try {
                Log.d(TAG,"gatt:" + gatt);
                Log.d(TAG,"UUID:" + s);
                Log.d(TAG,"UUID:" + c1);
                Log.d(TAG,"value:" + Arrays.toString(value));
                Log.d(TAG,"getService:" + gatt.getService(s));
                // 切断等でServiceUUIDが取れない時は、Writeできないので抜ける。
                if(gatt.getService(s) == null){
                   Log.d(TAG,"WriteService null ");
                    stopBleGatt();
                    return;
                }
                BluetoothGattCharacteristic blechar = gatt.getService(s).getCharacteristic(c1);
                blechar.setValue(value);
                gatt.writeCharacteristic(blechar);
            } catch (Exception e) {
                e.printStackTrace();
                String message = e.getMessage();
                if(message != null && message.contains("BluetoothGattCharacteristic")){
                    stopBleGatt();
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ends the app when the user refuses to turn Bluetooth on or does not grant drawing over
        // other apps; other results are ignored.
        switch (requestCode){
            case REQUEST_ENABLEBLUETOOTH:
                if (resultCode == RESULT_CANCELED){
                    new StyleableToast.Builder(this)
                            .text("Bluetoothを有効にしてから起動してください")
                            .backgroundColor(getResources().getColor(R.color.frame_250t))
                            .textColor(getResources().getColor(R.color.colorWhite))
                            .solidBackground()
                            .length(Toast.LENGTH_SHORT)
                            .show();
                    finishAndRemoveTask();
                }
                break;
            case ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        new StyleableToast.Builder(this)
                                .text("「他のアプリに重ねて表示を許可」を有効にしてから起動してください")
                                .backgroundColor(getResources().getColor(R.color.frame_250t))
                                .textColor(getResources().getColor(R.color.colorWhite))
                                .solidBackground()
                                .length(Toast.LENGTH_SHORT)
                                .show();
                        finishAndRemoveTask();
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    // 値をリトルエンディアンの2バイトに変換
    private byte[] getDataTo2Byte(int dt){
        // Produces two bytes, low byte first, for values 0 to 65535. Example: 200 becomes "c8",
        // padded to "00c8", giving b1 0x00 and b2 0xC8, so the result is {0xC8, 0x00}.
        String dat_len = Integer.toHexString(dt);
        switch (dat_len.length()){
            case 1:
                dat_len ="000"+dat_len;
                break;
            case 2:
                dat_len ="00"+dat_len;
                break;
            case 3:
                dat_len ="0"+dat_len;
                break;
        }
        // Takes the first four hex digits: the high byte from the first two, the low byte from the
        // next two.
        int b1 = Integer.parseInt(dat_len.substring(0,2), 16) ;
        int b2 = Integer.parseInt(dat_len.substring(2,4), 16) ;
        byte[] bin = new byte[2];
        bin[1] = (byte)b1;
        bin[0] = (byte)b2;
        return bin;
    }

    // ****** Central BLE関連
    private void startGatt() {
        // 連続処理で前処理が終わっていない。
        if(device_mac.equals(""))  return;
        // An open handle means a connection is already in place or under way, so no second one is
        // started.
        if(centralBltGatt != null) return;
        // Attempts are spaced at least 5 s apart; in each fallback, the recursive call returns at
        // once because last_connect has just been set.
        if ((System.currentTimeMillis() - last_connect) > 5000) {
            if (mBluetoothAdapter != null){
                if(!mBluetoothAdapter.isEnabled()){
                    last_connect = System.currentTimeMillis();
                    // Turns Bluetooth on and waits 500 ms on the calling thread before going on to
                    // connect.
                    mBluetoothAdapter.enable();
                    try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
                    startGatt();
                }
            }
            BluetoothDevice device = null;
            if(mBluetoothAdapter != null){
                device = mBluetoothAdapter.getRemoteDevice(device_mac);
            }else{
                last_connect = System.currentTimeMillis();
                startGatt();
            }
            if (device != null) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A direct connection (no autoConnect), forced onto LE transport where the API
                    // allows it.
                    centralBltGatt = device.connectGatt(this, false, mGattcallback, BluetoothDevice.TRANSPORT_LE);
                }else{
                    centralBltGatt = device.connectGatt(this, false, mGattcallback);
                }
            }else{
                last_connect = System.currentTimeMillis();
                startGatt();
            }
        }
    }
    /**
     * Closes and forgets the handle and clears the adapter field, so the next connect starts from
     * a fresh adapter.
     */
    private void stopGatt() {
        if (centralBltGatt == null) return;
        Log.d(TAG,GenericFunction.GetYMD_HMS()+" Stop Gatt");
        centralBltGatt.close();
        centralBltGatt = null;
        if(mBluetoothAdapter !=null){
            mBluetoothAdapter = null;
        }
    }

    /**
     * Drops the link but keeps the handle, so the disconnect callback can reconnect it.
     */
    private void disconnectGatt() {
        if (centralBltGatt == null) return;
        centralBltGatt.disconnect();
    }
    /**
     * Turns the recorded fragment name into the screen number used as msg.what; an unknown or
     * blank name gives 0.
     */
    private int getDisplayNo(){
        switch (view_fragment_name){
            case "MenuFragment":
                return MenuFragment.DIP_MENU_FRAGMENT;
            case "BtTransferFragment":
                return BtTransferFragment.DIP_BTTRANSFER_FRAGMENT;
            case "TransferFragment":
                return TransferFragment.DIP_CHART_TRANSFER_FRAGMENT;
            case "ComparisonFragment":
                return ComparisonFragment.DIP_COMPARISON_FRAGMENT;
            case "Util250Fragment":
                return Util250Fragment.DIP_UTIL250_FRAGMENT;
            case "LogMailFragment":
                return LogMailFragment.DIP_LOG_MAIL_FRAGMENT;
            default:
                return 0;
        }
    }
    @Override
    public boolean isForeground(){ return mForgroundCheck.isForeground(); }
    @Override
    public void setTranTask(int trn){
        isTrans = trn;
    }
    @Override
    public void putLogCheck(String log){
        if(mCsvManage != null) mCsvManage.PutAppLog(log);
    }
    @Override
    public void setTrnDataSize(int sz){
        max_data_size = sz;
        full_data = 0;
    }
    @Override
    public void setDipName(String nm){
        view_fragment_name = nm;
    }
    @Override
    public void wakeUpOn(int ptn){
        if(wake_manage == null){
            wake_manage = new WakeManage(getApplicationContext());
        }
        if(ptn == 1)
        {
            wake_manage.wakeUpOn2();
        }else{
            wake_manage.wakeUpOn();
        }
    }
    @Override
    public void wakeUpOff(){
        if(wake_manage == null){
            wake_manage = new WakeManage(getApplicationContext());
        }
        wake_manage.wakeUpOff();
    }
    @Override
    public boolean isWakeUP(){
        if(wake_manage == null){
            wake_manage = new WakeManage(getApplicationContext());
        }
        return wake_manage.isWakeUp();
    }
    @Override
    public void setScrBaseBrightnessMode(int md){ brightness_mode = md; }
    @Override
    public void setScrBaseBrightness(int br){
        brightness = br;
    }
    @Override
    public void setBootFlg(int flg){ boot_flg = flg;};
    @Override
    public int getBootFlg(){ return boot_flg; };
    @Override
    public int getScrBrightnessMode(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                Toast.makeText(this, "権限が有効になっていませんアプリを再起動してください", Toast.LENGTH_SHORT).show();
                return -1;
            }
        }
        return (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0));
    }
    @Override
    public void setScrBrightnessMode(int md){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                Toast.makeText(this, "権限が有効になっていませんアプリを再起動してください", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, md);
    }
    @Override
    public int getScrBrightness(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                Toast.makeText(this, "権限が有効になっていませんアプリを再起動してください", Toast.LENGTH_SHORT).show();
                return -1;
            }
        }
        try {
            return (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }
    @Override
    public void setScrBrightness(int br){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                Toast.makeText(this, "権限が有効になっていませんアプリを再起動してください", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, br);
    }
    @Override
    public void rebootBluetooth(){
        Log.d(TAG,GenericFunction.GetYMD_HMS()+" Reboot BT");
        stopBleGatt();
        ConnectBluetooth();
    }
    @Override
    public int isBtRebootTask(){ return reboot_bt; }

    @Override
    public int finish_trn() {
        return full_data;
    }
    @Override
    public void stop_trn(int tn) {
        full_data = tn;
    }

    @Override
    public void stopBLEScan() {
        IsBeConnectLoop = true;
        if(bt_thread != null) {
            bt_thread=null;
        }
    }

    /**
     * Runs the power-cycle and scan sequence on a new thread; reboot_bt keeps to one run at a
     * time.
     */
    private void ConnectBluetooth(){
        if(reboot_bt == 1) return;
        reboot_bt = 1;
        if(mBluetoothAdapter != null){
            mBluetoothAdapter = null;
        }
        if(bt_thread != null){
            bt_thread = null;
        }
        // Polling state machine: 0 turns Bluetooth off; 1 turns it on after 3 s; 2 scans after
        // another 8 s; 3 stops scanning on a match or after 60 s; 4 waits 5 s (10 s without a
        // match) and ends. Without a match one run takes about 3 + 8 + 60 + 10 = 81 s. The loop
        // flag is cleared before the thread starts, so a stop asked for from then on is kept.
        IsBeConnectLoop = false;
        bt_thread  = new Thread(() -> {
            // Cleared so the scan callback's first match for device_mac can connect.
            found_device = 0;
            int step_cnt = 0;
            int set_adp=-1;
            step_time = System.currentTimeMillis();
            long step_span;
            int end_base = 5000;
            while (!IsBeConnectLoop) {
                try {
                    step_span = System.currentTimeMillis() - step_time;
                    switch (step_cnt) {
                        case 0:
                            Log.d(TAG, GenericFunction.GetYMD_HMS() + " Beacon Disable");
                            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                            mBluetoothAdapter = bluetoothManager.getAdapter();
                            mBluetoothAdapter.disable();
                            step_time = System.currentTimeMillis();
                            step_cnt++;
                            break;
                        case 1:
                            if (step_span > 3000) {
                                Log.d(TAG, GenericFunction.GetYMD_HMS() + " Beacon Enable");
                                if (!mBluetoothAdapter.isEnabled()) {
                                    mBluetoothAdapter.enable();
                                }
                                step_time = System.currentTimeMillis();
                                step_cnt++;
                            }
                            break;
                        case 2:
                            if (step_span > 8000) {
                                Log.d(TAG, GenericFunction.GetYMD_HMS() + " device Search");
                                set_adp = -1;
                                if (mBluetoothAdapter != null) {
                                    set_adp = startScanByBleScanner();
                                }
                                step_time = System.currentTimeMillis();
                                // A scan that fails to start sends the machine back to step 0 for
                                // another power cycle.
                                if (set_adp == 0) {
                                    step_cnt++;
                                } else {
                                    step_cnt = 0;
                                }
                            }
                            break;
                        case 3:
                            // On a match the scan callback has already connected. On a timeout,
                            // found_device is set and startBleGatt tries to connect directly, and
                            // the last wait grows to 10 s.
                            if ((step_span > 60000) || (found_device == 1)) {
                                Log.d(TAG, GenericFunction.GetYMD_HMS() + " Search Stop");
                                stopScanByBleScanner();
                                if (found_device == 0) {
                                    found_device = 1;
                                    startBleGatt();
                                    end_base = 10000;
                                }
                                step_time = System.currentTimeMillis();
                                step_cnt++;
                            }
                            break;
                        case 4:
                            if(step_span > end_base) {
                                Log.d(TAG, GenericFunction.GetYMD_HMS() + " Loop Stop");
                                IsBeConnectLoop = true;
                            }
                            break;
                        default:
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    step_time = System.currentTimeMillis();
                    step_cnt = 0;
                }
            }
            // Whatever ended the loop, scanning stops and reboot_bt is freed so a new run can
            // start.
            stopScanByBleScanner();
            reboot_bt = 0;
            bt_thread = null;
        });
        bt_thread.start();
    }
    /**
     * Starts a fast scan with an empty filter, which lets every device through; device_mac is
     * matched in the callback. Returns 0 once started, or -1 if anything throws, such as a missing
     * scanner while Bluetooth is off.
     */
    private int startScanByBleScanner() {
        try {
            bleScanner = mBluetoothAdapter.getBluetoothLeScanner();
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    if (result != null) {
                        if (result.getDevice() != null) {
                            final BluetoothDevice device = result.getDevice();
                            Log.d(TAG, GenericFunction.GetYMD_HMS() + " BLE_DEVICE:" + device.getAddress());
                            // Only the first match connects, and only when no handle is open, so
                            // repeated results do not open several connections.
                            if (device.getAddress().equals(device_mac)) {
                                Log.d(TAG, GenericFunction.GetYMD_HMS() + " BLE_SEARCH HIT");
                                if (found_device == 0) {
                                    found_device = 1;
                                    if (centralBltGatt == null) {
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            centralBltGatt = device.connectGatt(getApplicationContext(), false, mGattcallback, BluetoothDevice.TRANSPORT_LE);
                                        }else{
                                            centralBltGatt = device.connectGatt(getApplicationContext(), false, mGattcallback);
                                        }
                                    }
                                 }
                            }
                        }
                    }
                }
                @Override
                public void onScanFailed(int intErrorCode) {
                    super.onScanFailed(intErrorCode);
                    Log.d(TAG, GenericFunction.GetYMD_HMS() + " BLE_SCAN_FAIL:" + intErrorCode);
                    // A failed scan is restarted until the device is found, this time without
                    // filter or settings.
                    if (bleScanner != null) {
                        if (found_device == 0) {
                            bleScanner.startScan(scanCallback);
                        }
                    }
                }
            };
            ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
            long scanDelayTime = 0;
            scanSettingsBuilder.setReportDelay(scanDelayTime);
            scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                scanSettingsBuilder.setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED);
            }
            ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
            ScanFilter filter = filterBuilder.build();
            bleScanner.startScan(Collections.singletonList(filter), scanSettingsBuilder.build(), scanCallback);
        }catch (Exception e){
            e.printStackTrace();
            return -1;
        }
        return 0;
    }
    /**
     * Stops the scan and drops the scanner and callback; with no scanner set, it does nothing.
     */
    public void stopScanByBleScanner() {
        if (bleScanner != null) {
            bleScanner.stopScan(scanCallback);
            bleScanner = null;
        }
        if(scanCallback != null) {
            scanCallback = null;
        }
    }
}
