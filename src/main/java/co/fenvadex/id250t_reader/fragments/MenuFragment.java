/*
 * Runs the main menu screen of a Bluetooth reader app. It shows the selected device and whether it
 * is linked, keeps retrying the host's BLE connection, and sends button taps to other screens or
 * dialogs. onCreateView wires the buttons and registers NoLeakHandler with the host, so BLE
 * notices and the version result arrive on the main thread. It also loads the saved device history
 * and starts a countdown whose expiry runs checkResponseTime, which refreshes the status and
 * restarts the countdown. While the host's boot flag is still 0, a background thread fetches a
 * version number over TCP and passes it through the handler to checkVersion. Each path that leaves
 * the screen first releases the TCP helper, the countdown and the handler.
 */
package co.fenvadex.id250t_reader.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.res.ResourcesCompat;

import co.fenvadex.id250t_reader.GenericFunction;
import co.fenvadex.id250t_reader.R;
import co.fenvadex.id250t_reader.databinding.FragmentMenuBinding;
import co.fenvadex.id250t_reader.dialog.BaseDialog;
import co.fenvadex.id250t_reader.dialog.BluetoothSelectDialog;
import co.fenvadex.id250t_reader.dialog.DelLogCheckDialog;
import co.fenvadex.id250t_reader.dialog.VersionCheckDialog;
import co.fenvadex.id250t_reader.model.PeripheralModel;
import co.fenvadex.id250t_reader.network.TCPNetManage;
import co.fenvadex.id250t_reader.system.PreferenceManage;
import co.fenvadex.id250t_reader.timer.CountTimer;
import co.fenvadex.id250t_reader.view.ClickEvener;

import com.muddzdev.styleabletoast.StyleableToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Button taps arrive through ClickEvener.ClickInterface.OnHandClick and countdown expiries through
 * CountTimer.CountTimerInterface.TimeOutFunction. Dialog answers come back through
 * onActivityResult, keyed by BaseDialog request codes.
 */
public class MenuFragment extends BaseFragment implements ClickEvener.ClickInterface, CountTimer.CountTimerInterface {
    //===============================================================================================================================
    public final static int DIP_MENU_FRAGMENT = 1;
    //===============================================================================================================================
    private FragmentMenuBinding binding;
    //===============================================================================================================================
    private String device_name = "";
    /**
     * The empty string means no device is selected. The Read, Util and Log Mail buttons refuse to
     * proceed while this is empty, and the reconnect in checkResponseTime passes it to the host as
     * is.
     */
    private String device_mac = "";
    /**
     * Connection history with the most recently chosen device first, as arranged in
     * onActivityResult. It is persisted under "Key.BleDevice" and handed to the selection dialog.
     */
    private List<PeripheralModel> device_list = new ArrayList<>();
    /**
     * dispUtilInfo draws the connected look only for 1; checkResponseTime treats 0 as a lost link
     * and retries. It is refreshed from the host on every tick, so values set by the handler last
     * only until the next tick.
     */
    public int connected_gatt = 0;
    /**
     * Wall-clock milliseconds of the last reconnect attempt. It starts at 0, so the first tick
     * that finds the link down retries at once.
     */
    private long retryTime = 0;
    /**
     * Set to 1 while the device selection dialog is open, which keeps checkResponseTime from
     * restarting the GATT link under it.
     */
    private int open_window = 0;
    //===============================================================================================================================
    private NoLeakHandler mHandler;
    //===============================================================================================================================
    private PreferenceManage preferenceMng;
    //===============================================================================================================================
    private TCPNetManage tcpManage;
    //===============================================================================================================================
    private Timer update_timer;
    //===============================================================================================================================
    //-------------------------------------------------------------------------------
    //		オブジェクト生成
    //-------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Portrait is requested before inflating, so the layout is built for the orientation the
        // menu uses.
        mInterface.displayPortrait();	//画面を縦画面へ変更
        //画面レイアウトを読み込む
        binding = FragmentMenuBinding.inflate(inflater, container, false);
        // rootView is the base-class field that ClickEvener looks buttons up in and that the
        // toasts take their context from.
        rootView = binding.getRoot();

        String _ver = "Version:" + getVersionName(requireActivity());
        binding.blblVersion.setText(_ver);
        // Every listed view id reaches OnHandClick. The version label is included so tapping it
        // opens the license view.
        mClickManage = new ClickEvener(this);
        mClickManage.installListener(R.id.btnMenuRead250, rootView);
        mClickManage.installListener(R.id.btnMenuTransfer, rootView);
        mClickManage.installListener(R.id.btnMenuComparison, rootView);
        mClickManage.installListener(R.id.btnMenu250Util, rootView);
        mClickManage.installListener(R.id.btnAppEnd, rootView);
        mClickManage.installListener(R.id.blblVersion, rootView);
        mClickManage.installListener(R.id.btnSelectBle, rootView);
        mClickManage.installListener(R.id.btnMenuLogMail,rootView);
        mClickManage.installListener(R.id.btnDelBleLog,rootView);

        // The link state is read from the host right away, so the first dispUtilInfo below shows
        // the real state instead of waiting for the first tick.
        connected_gatt = mInterface.getConnectStatus();

        retryTime = 0;
        open_window = 0;

        //メッセージハンドラー生成
        mHandler = new NoLeakHandler(Looper.getMainLooper(), this);
        // The handler must be registered before BackTaskThread runs, because the thread reports
        // its result only when mHandler is non-null.
        mInterface.setNoticeBleHandler(mHandler);

        preferenceMng = new PreferenceManage();
        //保存した値の読み込み
        readPreference();
        // readPreference must run first, so the labels show the saved device name and MAC.
        dispUtilInfo();

        //TCP通信用クラス初期化呼び出し
        this.tcpManage = new TCPNetManage();
        tcpManage.setTcpUtilTime(60, 60, 60);
        // The TCP helper is configured here because BackTaskThread uses tcpManage directly and
        // does not check it for null.
        tcpManage.setNetworkDomain();

        if (!mInterface.isWakeUP()) {
            mInterface.wakeUpOn(0);    //スクリーンロック防止設定
        }
        // The boot flag lives on the host, so the version check runs once while the host keeps it
        // at 1, not every time the menu is rebuilt.
        if (mInterface.getBootFlg() == 0) {
            mInterface.setBootFlg(1);
            BackTaskThread();
        }

        // Any leftover countdown is cancelled before a new one starts, so only one chain of ticks
        // drives checkResponseTime.
        if (mCountDown != null) {
            mCountDown.cancel();
            mCountDown = null;
        }
        mCountDown = new CountTimer(1000, 1000, this, 1);
        mCountDown.start();

        return rootView;
    }
    //===============================================================================================================================
// 【戻るイベント】 戻るキーの取得
//===============================================================================================================================
    @Override
    public void onAttach(Context context) {
        // The callback is registered with this fragment as lifecycle owner, so the dispatcher
        // drops it when the fragment is destroyed. Back then takes the same teardown as the end
        // button, without stopping the GATT link.
        super.onAttach(context);
        //戻るキーコールバック
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                //接続オブジェクトにnullを設定
                if (tcpManage != null) {
                    tcpManage.disConnect();
                    tcpManage = null;
                }
                if (mCountDown != null) {
                    mCountDown.cancel();
                    mCountDown = null;
                }
                if(mHandler != null){
                    mHandler = null;
                }
                // Clearing the host's handler reference keeps BLE notices from being posted to
                // this menu after the app starts finishing.
                mInterface.setNoticeBleHandler(null);
                mInterface.finishApp();
            }
        };
        //コールバックを追加
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }
    //-------------------------------------------------------------------------------
    //		オブジェクト解放
    //-------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        // This repeats the back-key teardown, minus finishApp, so it also covers leaving the menu
        // by other routes. Calling it a second time is harmless because each step checks for null
        // first.
        super.onDestroy();

        if (tcpManage != null) {
            tcpManage.disConnect();
            tcpManage = null;
        }
        if (mCountDown != null) {
            mCountDown.cancel();
            mCountDown = null;
        }
        if(mHandler != null){
            mHandler = null;
        }
        mInterface.setNoticeBleHandler(null);
    }
    //-------------------------------------------------------------------------------
    //		ボタン押下通知
    //-------------------------------------------------------------------------------
    @Override
    public void OnHandClick(int id) {
        // Each case that leaves the menu disconnects TCP, cancels the countdown, drops the handler
        // and unregisters it from the host before swapFragment. Without that, a tick or notice
        // could call dispUtilInfo on a fragment whose view is gone.
        switch (id) {
            //-------------------------------------------------------------------------------------------------------------------------------
            //ID-250T選択
            //-------------------------------------------------------------------------------------------------------------------------------
            case R.id.btnSelectBle:
                // The countdown is stopped so no reconnect attempt runs while the user is
                // choosing. It restarts in onActivityResult when the dialog returns. The handler
                // stays registered because the menu remains on screen.
                if (tcpManage != null) {
                    tcpManage.disConnect();
                    tcpManage = null;
                }
                if (mCountDown != null) {
                    mCountDown.cancel();
                    mCountDown = null;
                }
                //子画面表示
                open_window = 1;
                mInterface.stopBLEScan();
                mInterface.stopBleGatt();
                // The link was just stopped, so the status label is redrawn as disconnected
                // without waiting for the host.
                connected_gatt = 0;
                dispUtilInfo();

                BluetoothSelectDialog dialog = new BluetoothSelectDialog();
                // The dialog gets this fragment's own list instance, and it answers through
                // onActivityResult with request code SELECT_DEVICE.
                dialog.setDevice_list(device_list);
                dialog.PostFromCall(this);
                dialog.show(getParentFragmentManager(), "ble_select");
                break;
            //-------------------------------------------------------------------------------------------------------------------------------
            //接続リスト削除
            //-------------------------------------------------------------------------------------------------------------------------------
            case R.id.btnDelBleLog:
                // The confirmation dialog is shown only when there is history to delete; with an
                // empty list a toast explains that there is none.
                if (device_list.size() > 0) {
                    var check_del_log_dialog = new DelLogCheckDialog();
                    // DEVICE_LOG_DEL_CHECK is the request code that onActivityResult handles as the
                    // history-delete confirmation.
                    check_del_log_dialog.PostFromCall(this, BaseDialog.DEVICE_LOG_DEL_CHECK);
                    check_del_log_dialog.setMessage("接続履歴を削除します。\nよろしいですか？");
                    check_del_log_dialog.show(getParentFragmentManager(), "check_agree");
                }else{
                    var styleableToast = new StyleableToast.Builder(rootView.getContext());
                    styleableToast.text("接続履歴がありません。");
                    styleableToast.backgroundColor(getResources().getColor(R.color.frame_250t));
                    styleableToast.textColor(getResources().getColor(R.color.colorWhite));
                    styleableToast.solidBackground();
                    styleableToast.length(Toast.LENGTH_SHORT).show();
                }
                break;
            //-------------------------------------------------------------------------------------------------------------------------------
            //文書転送画面へ移動
            //-------------------------------------------------------------------------------------------------------------------------------
            case R.id.btnMenuTransfer:
                // Transfer and Comparison open without a selected or connected device, unlike
                // Read, Util and Log Mail below.
                if (tcpManage != null) {
                    tcpManage.disConnect();
                    tcpManage = null;
                }
                if (mCountDown != null) {
                    mCountDown.cancel();
                    mCountDown = null;
                }
                if (mHandler != null) {
                    mHandler = null;
                }
                mInterface.setNoticeBleHandler(null);

                mInterface.swapFragment(TransferFragment.class, false, false);
                break;
            //-------------------------------------------------------------------------------------------------------------------------------
            case R.id.btnMenuRead250:
                // Two checks come before leaving: a device must be selected (non-empty MAC), and
                // the host must report a link (connected_gatt not 0). Each failure shows its own
                // toast and keeps the menu in place.
                if (device_mac.isEmpty()) {
                    //選択接続エラーメッセージ
                    var styleableToast = new StyleableToast.Builder(rootView.getContext());
                    styleableToast.text("接続するデバイスを選択してください");
                    styleableToast.backgroundColor(getResources().getColor(R.color.frame_250t));
                    styleableToast.textColor(getResources().getColor(R.color.colorWhite));
                    styleableToast.solidBackground();
                    styleableToast.length(Toast.LENGTH_SHORT).show();
                } else {
                    if (connected_gatt == 0) {
                        //Bluetooth機器未接続
                        var styleableToast = new StyleableToast.Builder(requireActivity());
                        styleableToast.text("機器と接続していません");
                        styleableToast.backgroundColor(getResources().getColor(R.color.frame_250t));
                        styleableToast.textColor(getResources().getColor(R.color.colorWhite));
                        styleableToast.solidBackground();
                        styleableToast.length(Toast.LENGTH_SHORT).show();
                    } else {
                        if (tcpManage != null) {
                            tcpManage.disConnect();
                            tcpManage = null;
                        }
                        if (mCountDown != null) {
                            mCountDown.cancel();
                            mCountDown = null;
                        }
                        if (mHandler != null) {
                            mHandler = null;
                        }
                        mInterface.setNoticeBleHandler(null);

                        // The teardown above runs only on the success path. After either toast the
                        // countdown and handler stay active and the menu keeps polling.
                        mInterface.swapFragment(BtTransferFragment.class, false, false);
                    }
                }
                break;
            //-------------------------------------------------------------------------------------------------------------------------------
            case R.id.btnMenuComparison:
                if (tcpManage != null) {
                    tcpManage.disConnect();
                    tcpManage = null;
                }
                if (mCountDown != null) {
                    mCountDown.cancel();
                    mCountDown = null;
                }
                if (mHandler != null) {
                    mHandler = null;
                }
                mInterface.setNoticeBleHandler(null);
                mInterface.swapFragment(ComparisonFragment.class, false, false);

                break;
            //-------------------------------------------------------------------------------------------------------------------------------
            case R.id.btnMenu250Util:
                //ユーティリティ処理へ遷移
                if (device_mac.isEmpty()) {
                    var styleableToast = new StyleableToast.Builder(rootView.getContext());
                    styleableToast.text("接続するデバイスを選択してください");
                    styleableToast.backgroundColor(getResources().getColor(R.color.frame_250t));
                    styleableToast.textColor(getResources().getColor(R.color.colorWhite));
                    styleableToast.solidBackground();
                    styleableToast.length(Toast.LENGTH_SHORT).show();
                } else {
                    if (connected_gatt == 0) {
                        //Bluetooth機器未接続
                        var styleableToast = new StyleableToast.Builder(requireActivity());
                        styleableToast.text("機器と接続していません");
                        styleableToast.backgroundColor(getResources().getColor(R.color.frame_250t));
                        styleableToast.textColor(getResources().getColor(R.color.colorWhite));
                        styleableToast.solidBackground();
                        styleableToast.length(Toast.LENGTH_SHORT).show();
                    } else {
                        if (tcpManage != null) {
                            tcpManage.disConnect();
                            tcpManage = null;
                        }
                        if (mCountDown != null) {
                            mCountDown.cancel();
                            mCountDown = null;
                        }
                        if (mHandler != null) {
                            mHandler = null;
                        }
                        mInterface.setNoticeBleHandler(null);
                        mInterface.swapFragment(Util250Fragment.class, false, false);
                    }
                }
                break;
            //-------------------------------------------------------------------------------------------------------------------------------
            case R.id.btnMenuLogMail:
                // Log Mail applies the same selection and link checks before switching screens.
                if (device_mac.isEmpty()) {
                    //選択接続エラーメッセージ
                    var styleableToast = new StyleableToast.Builder(rootView.getContext());
                    styleableToast.text("接続するデバイスを選択してください");
                    styleableToast.backgroundColor(getResources().getColor(R.color.frame_250t));
                    styleableToast.textColor(getResources().getColor(R.color.colorWhite));
                    styleableToast.solidBackground();
                    styleableToast.length(Toast.LENGTH_SHORT).show();
                } else {
                    if (connected_gatt == 0) {
                        //Bluetooth機器未接続
                        var styleableToast = new StyleableToast.Builder(requireActivity());
                        styleableToast.text("機器と接続していません");
                        styleableToast.backgroundColor(getResources().getColor(R.color.frame_250t));
                        styleableToast.textColor(getResources().getColor(R.color.colorWhite));
                        styleableToast.solidBackground();
                        styleableToast.length(Toast.LENGTH_SHORT).show();
                    } else {
                        if (tcpManage != null) {
                            tcpManage.disConnect();
                            tcpManage = null;
                        }
                        if (mCountDown != null) {
                            mCountDown.cancel();
                            mCountDown = null;
                        }
                        if (mHandler != null) {
                            mHandler = null;
                        }
                        mInterface.setNoticeBleHandler(null);
                        mInterface.swapFragment(LogMailFragment.class, false, false);
                    }
                }
                break;
            //-------------------------------------------------------------------------------------------------------------------------------
            case R.id.blblVersion:
                // Only TCP and the countdown are stopped here. The handler stays registered, and
                // this case does not restart the countdown.
                if (tcpManage != null) {
                    tcpManage.disConnect();
                    tcpManage = null;
                }
                if (mCountDown != null) {
                    mCountDown.cancel();
                    mCountDown = null;
                }
                //ライセンス表示
                mInterface.viewLicense();
                break;
            //-------------------------------------------------------------------------------------------------------------------------------
            case R.id.btnAppEnd:
                //for TCP Connection close
                if (tcpManage != null) {
                    tcpManage.disConnect();
                    tcpManage = null;
                }
                if (mCountDown != null) {
                    mCountDown.cancel();
                    mCountDown = null;
                }
                if(mHandler != null){
                    mHandler = null;
                }
                // The link is stopped and the label redrawn before finishApp, so the menu shows
                // the disconnected state while the app closes.
                mInterface.stopBleGatt();
                connected_gatt = 0;
                dispUtilInfo();

                mInterface.setNoticeBleHandler(null);
                mInterface.finishApp();

                break;
        }
    }
    //-------------------------------------------------------------------------------
    //		戻り値チェック
    //-------------------------------------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent skips every case. After the selection dialog that means open_window
        // stays 1 and the countdown it cancelled is not restarted.
        if (data != null) {
            try {
                switch (requestCode) {
                    case BaseDialog.SELECT_DEVICE:
                        //選択したデバイスがもらえる
                        if (resultCode == Activity.RESULT_OK) {
                            PeripheralModel dev_inf;
                            int ii;
                            // getStringExtra returns null when the extra is missing. That would
                            // make the equals calls below throw, and the catch at the end of this
                            // method absorbs it.
                            device_name = data.getStringExtra("device_name");
                            device_mac = data.getStringExtra("device_address");

                            //検索履歴保存
                            int chk = 0;
                            dev_inf = new PeripheralModel();
                            // This looks for an entry matching both name and MAC and, if found,
                            // takes it out so it can be put back at the front. For example, with
                            // [A, B, C] and B chosen, B is removed from index 1 and reinserted at
                            // 0, giving [B, A, C]. A new device is added at 0 without removing
                            // anything.
                            for (ii = 0; ii < device_list.size(); ii++) {
                                dev_inf = device_list.get(ii);
                                //既存
                                if (dev_inf.getDeviceName().equals(device_name) && dev_inf.getDeviceMac().equals(device_mac)) {
                                    device_list.remove(ii);
                                    chk = 1;
                                    break;
                                }
                            }
                            if (chk == 0) {
                                dev_inf = new PeripheralModel();
                                dev_inf.setDeviceName(device_name);
                                dev_inf.setDeviceMac(device_mac);
                            }
                            device_list.add(0, dev_inf);
                            // The reordered list, the chosen name and the chosen MAC are all saved
                            // before readPreference. That way the reload reads back this
                            // selection.
                            preferenceMng.setHistDeviceNameList(getActivity(), "Key.BleDevice", device_list);
                            //選択装置保存
                            preferenceMng.UserAddString(getActivity(), "Key.BleName", device_name);
                            preferenceMng.UserAddString(getActivity(), "Key.BleMac", device_mac);
                            //保存した値の読み込み
                            readPreference();
                            dispUtilInfo();
                        }

                        // Automatic reconnect is re-enabled and the countdown restarted whether
                        // the user picked a device or cancelled. The next tick then connects to
                        // the stored MAC.
                        open_window = 0;
                        if (mCountDown != null) {
                            mCountDown.cancel();
                            mCountDown = null;
                        }
                        mCountDown = new CountTimer(1000, 1000, this, 1);
                        mCountDown.start();
                        break;
                    //--------------------------------------------
                    // 接続履歴削除確認
                    //--------------------------------------------
                    case BaseDialog.DEVICE_LOG_DEL_CHECK:
                        if (resultCode == Activity.RESULT_OK) {
                            String check_agree = data.getStringExtra("Key.DelData");
                            // A missing "Key.DelData" extra throws here, and the catch below logs
                            // it. Only the value "1" clears the history.
                            Objects.requireNonNull(check_agree);
                            if (check_agree.equals("1")) {
                                device_list.clear();
                                // The cleared list is saved, so the next readPreference also sees
                                // an empty saved list. The current name and MAC are kept.
                                preferenceMng.setHistDeviceNameList(getActivity(), "Key.BleDevice", device_list);

                                var styleableToast = new StyleableToast.Builder(rootView.getContext());
                                styleableToast.text("接続履歴を削除しました。");
                                styleableToast.backgroundColor(getResources().getColor(R.color.frame_250t));
                                styleableToast.textColor(getResources().getColor(R.color.colorWhite));
                                styleableToast.solidBackground();
                                styleableToast.length(Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    //--------------------------------------------
                    // バージョンアップ確認
                    //--------------------------------------------
                    case BaseDialog.APP_VERSION_CHECK:
                        if (resultCode == Activity.RESULT_OK) {
                            String check_agree = data.getStringExtra("Key.VersionUp");
                            Objects.requireNonNull(check_agree);
                            // A "1" in "Key.VersionUp" opens the download page in whatever app
                            // handles ACTION_VIEW for the URI.
                            if (check_agree.equals("1")) {
                                Uri uri = Uri.parse("https://www.reader-vendor.example/user/id/download.html");
                                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(i);
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //===============================================================================================================================
// タイマー通知
//===============================================================================================================================
    @Override
    public void TimeOutFunction(int timid) {
        // Every countdown expiry runs the connection check, which starts the next countdown. This
        // keeps the check repeating until some teardown path cancels mCountDown.
        checkResponseTime();
    }

    @Override
    public void TimeInFunction(long millisUntilFinished, int timid) {
        //処理なし
    }
    //===============================================================================================================================
// 【バージョンチェック】 バージョンとチェックを行う
//===============================================================================================================================
    public void checkVersion(int vs) {
        //バージョン値を小数点１桁に変換
        float web_v = vs / 10.0f;
        // The fetched value is the version times ten. For example, 13 becomes 1.3. A value of 0,
        // which BackTaskThread sends when fetching or parsing fails, skips the comparison.
        if (web_v > 0.0f) {
            String version = getVersionName(requireActivity());
            // The app's version name must parse as one float. A name such as "1.2" becomes 1.2 and
            // is compared with the fetched value, while a name Float.parseFloat rejects throws,
            // and the handler's catch logs it.
            float now_v = Float.parseFloat(version);
            if (web_v > now_v) {
                // Any earlier pending timer is cancelled first, so repeated checks schedule at
                // most one dialog.
                if (update_timer != null) {
                    update_timer.cancel();
                    update_timer = null;
                }
                update_timer = new Timer();
                // The period is 1000 ms, but the task cancels its own Timer on the first run, so
                // the dialog is shown once, about one second after the check, unless the menu has
                // been left or put in the background by then.
                update_timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (update_timer != null) {
                            update_timer.cancel();
                            update_timer = null;
                        }
                        // Showing a dialog after the fragment is detached or its state is saved
                        // would throw, so the task returns without showing anything.
                        if (!isAdded() || isStateSaved()) return;
                        VersionCheckDialog check_dialog = new VersionCheckDialog();
                        check_dialog.PostFromCall(MenuFragment.this);
                        check_dialog.show(getParentFragmentManager(), "version_check");
                    }
                }, 1000, 1000);
            }
        }

        // wakeUpOff runs whether or not an update was found. It undoes the wake setting
        // onCreateView may have turned on once the version check is done.
        mInterface.wakeUpOff();
    }
    //===============================================================================================================================
    //		接続状態チェック(1秒タイマー処理)
    //===============================================================================================================================
    private void checkResponseTime() {
        // The host's status overrides anything the handler set since the last tick. The view is
        // redrawn only while attached, because dispUtilInfo uses binding and resources.
        connected_gatt = mInterface.getConnectStatus();
        if(isAdded()){
            dispUtilInfo();
        }
        try {
            if (connected_gatt == 0) {
                //前回の再接続から5秒以上経過していれば再接続
                if ((System.currentTimeMillis() - retryTime) > 5000) {
                    retryTime = System.currentTimeMillis();
                    //子画面が開いているときは無視
                    if (open_window == 0) {
                        // The old GATT session is stopped before the host gets the MAC and a new
                        // session starts. With no device selected, the empty MAC is passed as is.
                        mInterface.stopBleGatt();
                        mInterface.setDeviceInfo(device_mac);
                        mInterface.startBleGatt();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The countdown is restarted even after an exception above, so a failed attempt does not
        // stop later checks.
        if (mCountDown != null) {
            mCountDown.cancel();
            mCountDown = null;
        }
        mCountDown = new CountTimer(1000, 1000, this, 1);
        mCountDown.start();
    }
    //===============================================================================================================================
// バックグランド処理
//===============================================================================================================================
    private void BackTaskThread() {
        //-----------------------------------
        //バックグラウンドタスク処理
        //-----------------------------------
        Thread thread = new Thread() {
            public void run() {
                // res and version keep their defaults when the fetch fails, so the handler then
                // receives version 0 and checkVersion makes no comparison.
                String res = "";
                int version = 0;
                // One Message serves both send paths. The return in the inner catch keeps it from
                // being sent a second time below.
                Message msg = Message.obtain();
                try {
                    //最新バージョン取得
                    res = tcpManage.getConnect("https://www.reader-vendor.example/user/id250t_update.html");
                    if (!res.isEmpty()) {
                        String cvt = res;
                        // The two replacements strip the comment markers around the number. For
                        // example, a body consisting only of the marker comment wrapped around 12
                        // becomes "12", then 12, which checkVersion reads as 1.2.
                        cvt = cvt.replace("<!--ID-250T:", "");
                        cvt = cvt.replace("-->", "");
                        //バージョンチェック
                        if (GenericFunction.isNumChk(cvt)) {
                            // A string that passes isNumChk but is too large for an int makes
                            // parseInt throw. That falls into the catch, which still reports
                            // version 0.
                            version = Integer.parseInt(cvt);
                        }
                    }
                } catch(Throwable e) {
                    //結果を通知した後、Errorは再送出、例外は出力のみ
                    try {
                        // arg1 25 and what DIP_MENU_FRAGMENT are the values NoLeakHandler
                        // dispatches to checkVersion. arg2 carries the version times ten.
                        msg.arg1 = 25;
                        msg.arg2 = version;
                        msg.obj = res;
                        msg.what = DIP_MENU_FRAGMENT;
                        // mHandler is read from this worker thread. When a teardown path has
                        // already set it to null, the result is dropped.
                        if (mHandler != null) {
                            mHandler.sendMessage(msg);
                        }
                        throw e;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return;
                    }
                }
                try {
                    msg.arg1 = 25;
                    msg.arg2 = version;
                    msg.obj =res;
                    msg.what = DIP_MENU_FRAGMENT;
                    if (mHandler != null) {
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
    //===============================================================================================================================
// 【保存値の読み込み】 保存値を読み込む
//===============================================================================================================================
    private void readPreference() {
        // The defaults are empty strings, so with nothing saved the menu shows blank name and MAC,
        // and the selection checks in OnHandClick refuse to proceed.
        device_name = preferenceMng.UserGetString(getActivity(), "Key.BleName", "");
        device_mac = preferenceMng.UserGetString(getActivity(), "Key.BleMac", "");
        List<PeripheralModel> dev_lst = preferenceMng.getHistDeviceList(getActivity(), "Key.BleDevice");
        // A null saved list differs from an empty one. With null, the history is rebuilt from the
        // saved selection, if both its name and MAC are present. An empty saved list leaves
        // device_list as it was.
        if (dev_lst == null) {
            device_list = new ArrayList<>();
            if (!device_name.isEmpty() && !device_mac.isEmpty()) {
                PeripheralModel pm = new PeripheralModel();
                pm.setDeviceName(device_name);
                pm.setDeviceMac(device_mac);
                device_list.add(pm);
            }
        } else {
            PeripheralModel dev_inf;
            PeripheralModel pm;
            int ii, xx;
            int hit;
            //既存データ
            for (ii = 0; ii < dev_lst.size(); ii++) {
                hit = 0;
                dev_inf = dev_lst.get(ii);
                for (xx = 0; xx < device_list.size(); xx++) {
                    pm = device_list.get(xx);
                    if (pm.getDeviceMac().equals(dev_inf.getDeviceMac())) {
                        hit = 1;
                        break;
                    }
                }
                if (hit == 0) {
                    device_list.add(dev_inf);
                }
            }
        }
    }
    //===============================================================================================================================
// 選択デバイス表示
//===============================================================================================================================
    public void dispUtilInfo() {
        // This method uses binding, so callers must only run it while the view exists.
        // checkResponseTime checks isAdded, and the handler calls it on the main looper.
        String dev_inf = "NAME:" + device_name + "\nMAC:" + device_mac;
        binding.txtSelectBle.setText(dev_inf);
        Drawable drawable;
        // Only 1 gets the connected styling; 0 and any other value show the disconnected look.
        if(connected_gatt==1){
            binding.txtSelectBle.setTextColor(getResources().getColor(R.color.colorWhite));
            binding.txtSelectBleStatus.setTextColor(Color.RED);
            binding.txtSelectBleStatus.setText(R.string.connect);
            drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.border_base_console, null);
        }else{
            binding.txtSelectBle.setTextColor(getResources().getColor(R.color.base_250t));
            binding.txtSelectBleStatus.setTextColor(Color.BLUE);
            binding.txtSelectBleStatus.setText(R.string.disconnect);
            drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.border_base_label, null);
        }
        binding.txtSelectBle.setBackground(drawable);
    }
    //===============================================================================================================================
// ハンドラー受信処理
//===============================================================================================================================
    public static class NoLeakHandler extends Handler {
        /**
         * A weak reference lets a pending message not keep a destroyed fragment alive. If the
         * fragment has been collected, handleMessage does nothing.
         */
        private final WeakReference<MenuFragment> mFragment;

        NoLeakHandler(Looper looper, MenuFragment fragment) {
            super(looper);
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages whose what is not DIP_MENU_FRAGMENT are ignored, and so are arg1 values not
            // listed below.
            if (msg != null && msg.what == DIP_MENU_FRAGMENT) {
                MenuFragment fragment = mFragment.get();
                if (fragment != null) {
                    try {
                        switch (msg.arg1) {
                            case 1:
                            case 4:
                            case 6:
                                // Codes 1, 4 and 6 mark the link as down at once, before the next
                                // tick polls the host.
                                fragment.connected_gatt = 0;
                                fragment.dispUtilInfo();
                                break;
                            case 2:
                            case 3:
                            case 5:
                                // Of 2, 3 and 5, only 5 sets the connected flag; 2 and 3 just
                                // redraw with the current flag.
                                if (msg.arg1 == 5) {
                                    fragment.connected_gatt = 1;
                                }
                                fragment.dispUtilInfo();
                                break;
                            case 25:
                                //バージョンチェック
                                fragment.checkVersion(msg.arg2);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    //===============================================================================================================================
}
