/*
 * Runs a settings screen for a BLE data logger. It reads the device status and the stored
 * measurement interval, lets the user edit that interval in days, hours or minutes, and writes
 * either the interval or the phone's clock back to the device. Commands go out through
 * mInterface.writeCmdGatt with a task number (19 RI, 20 RS, 21 WS, 22 WR), and replies come back
 * as Messages to NoLeakHandler, which hands each task number to its matching bufferID250T reader.
 * Two CountTimer instances run side by side: id 1 drives checkResponseTime, which watches for
 * stalled commands and reconnects, and id 2 drives getCycle250Status, which sends RI once 10
 * seconds have passed since the last one. gatt_task_flg is the shared busy flag, and polling and
 * the save, reload and sync buttons all refuse to start while it is 1. Fields named sel_ hold what
 * is on screen and fields named set_ hold the last value the device confirmed; comparing them
 * decides whether leaving the screen needs a confirmation.
 */
package co.fenvadex.id250t_reader.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import co.fenvadex.id250t_reader.GenericFunction;
import co.fenvadex.id250t_reader.R;
import co.fenvadex.id250t_reader.databinding.Fragment250utilBinding;
import co.fenvadex.id250t_reader.dialog.BaseDialog;
import co.fenvadex.id250t_reader.dialog.MyProgressDialog;
import co.fenvadex.id250t_reader.dialog.SaveCheckDialog;
import co.fenvadex.id250t_reader.dialog.SelTimeTaniDialog;
import co.fenvadex.id250t_reader.system.PreferenceManage;
import co.fenvadex.id250t_reader.timer.CountTimer;
import co.fenvadex.id250t_reader.view.ClickEvener;

import com.muddzdev.styleabletoast.StyleableToast;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Objects;

/**
 * Implements ClickInterface so that buttons registered through ClickEvener arrive in OnHandClick,
 * and CountTimerInterface so that timer expiries arrive in TimeOutFunction with the id the timer
 * was created with.
 */
public class Util250Fragment extends BaseFragment implements ClickEvener.ClickInterface, CountTimer.CountTimerInterface {

    /**
     * The Message.what value NoLeakHandler accepts; messages carrying any other what value are
     * dropped without touching the fragment.
     */
    public static final int DIP_UTIL250_FRAGMENT = 5;

    private Fragment250utilBinding binding;

    /**
     * Filled from the "Key.BleName" preference in onCreateView and shown by updateSystemView; an
     * empty string shows a blank name.
     */
    private String device_name = "";                                    //デバイス情報
    /**
     * Holds the last command that was built. checkResponseTime and the two write readers resend
     * exactly these bytes together with last_gatt_task, so any new command must overwrite both
     * fields before it is sent.
     */
    private byte[] cmd_bytes;
    /**
     * Stays null until the first RI reply has been parsed; updateSystemView leaves the sync time
     * text alone while it is null.
     */
    private Calendar device_time;

    /**
     * The unit codes are compared as strings in every switch and passed to SelTimeTaniDialog, and
     * the same strings come back under Key.TaniData, so the switches depend on these exact values.
     */
    private final String UNIT_DAY = "1";
    private final String UNIT_HOUR = "2";
    private final String UNIT_MIN = "3";
    /**
     * The sel_ pair follows the field and the unit button as the user edits them, while the set_
     * pair is what the device last confirmed. moveDipSaveCheck reports unsaved work whenever the
     * two pairs differ.
     */
    private String sel_sk_span_tn = UNIT_MIN;                           //選択してる時間
    private String sel_input_span = "10";
    private String set_sk_span_tn = UNIT_MIN;                           //設定完了時間単位
    /**
     * Starts empty, and onCreateView treats empty as "nothing loaded yet" and seeds 10 minutes. On
     * entry to updateUtilView it must hold a whole number of minutes; on return it holds the value
     * in the displayed unit.
     */
    private String set_input_span = "";

    /**
     * Byte 0 of the RI reply. 1 means the logger is measuring, which disables the save button in
     * updateSystemView.
     */
    private int keisoku_flg = 0;                                        //計測状態
    /**
     * Byte 1 of the RI reply. The values 1 to 3 choose a matching icon, and any other value,
     * negative ones included, shows bat_0.
     */
    private int bat_info = 0;                                           //電池レベル
    /**
     * Do and Temp show 99.99 until the first RI reply replaces them.
     */
    private float Do = 99.99f;
    private float Temp = 99.99f;
    private int point_cnt = 0;                                          //現在データ数
    /**
     * Shown as the capacity, and the points the recording-period math counts on.
     */
    final int point_max_cnt = 2000;
    /**
     * Set from mInterface.getConnectStatus() on every id-1 tick, and also from NoLeakHandler; the
     * save, reload and sync buttons refuse to send while it is 0.
     */
    private int connected_gatt = 0;                                     //0=未接続 1=接続済み
    /**
     * Counts resends of the current command. The timeout path and the failure paths of the write
     * readers share it, so resends from both paths add up toward the limit of 3.
     */
    public int gatt_error_cnt = 0;                                      //Gattの失敗回数
    /**
     * Holds the task number of the command in flight (19 to 22), which is also the arg1 that
     * NoLeakHandler uses to route its reply.
     */
    public int last_gatt_task = 0;
    private CountTimer cycle_timer = null;                              // cycleタイマー
    /**
     * Set to 1 when a command goes out and back to 0 when its reply finishes the task or retries
     * are given up; while it is 1, getCycle250Status sends nothing.
     */
    public int gatt_task_flg = 0;                                       //0 通信可、1 通信中
    /**
     * A value of 0 makes the next idle, connected poll send RI at once, because the elapsed time
     * then far exceeds 10000 ms.
     */
    public long last_read_time = 0;                                     // 最後に読込を要求した時間
    /**
     * Because it starts at 0, the first tick that finds the device disconnected restarts the
     * connection immediately instead of waiting 5 seconds.
     */
    private long retryTime = 0;
    private final int isDebug = 0;

    EditEventListener edtSpanEventListener;

    /**
     * Runs on every expiry of timer id 1. It refreshes connected_gatt, toggles the disconnected
     * notice, handles a stalled command or a lost link, and then creates a new id-1 timer so the
     * check keeps repeating.
     */
    private void checkResponseTime() {
        connected_gatt = mInterface.getConnectStatus();
        if (connected_gatt == 1) {
            connectView();
        } else {
            closeView();
        }
        // When a command is in flight the stall check runs; otherwise a disconnected link is
        // restarted. When the device is connected and idle, only the view is refreshed.
        if (gatt_task_flg == 1) {                                       //通信中
            //通信時間チェック
            long last_time = mInterface.getGattProcTime();
            // The 5000 ms are measured from the time mInterface.getGattProcTime() reports, not
            // from when this fragment sent the command.
            if (System.currentTimeMillis() - last_time > 5 * 1000) {        //5秒経過したら
                //Gatt失敗回数判断
                if (gatt_error_cnt >= 3) {
                    // The foreground check keeps the dismiss away from a stopped host, where a
                    // fragment transaction after the state is saved can throw; onPause dismisses
                    // the loader in that case.
                    if(loadDialog != null) {
                        if(loadDialog.getShowsDialog() && mInterface.isForeground()) {
                            loadDialog.dismiss();
                            loadDialog = null;
                        }
                    }

                    new StyleableToast.Builder(rootView.getContext())
                            .text("一定時間機器と通信できていません")
                            .backgroundColor(getResources().getColor(R.color.frame_250t))
                            .textColor(getResources().getColor(R.color.colorWhite))
                            .solidBackground()
                            .length(Toast.LENGTH_SHORT)
                            .show();
                    // Clearing the flag lets getCycle250Status poll again once a link is
                    // available.
                    gatt_task_flg = 0;
                    mInterface.pauseBleGatt();
                } else {
                    gatt_error_cnt++;
                    //まだ3回失敗していない場合コマンドを送信

                    mInterface.writeCmdGatt(last_gatt_task, cmd_bytes, 0);
                }
            }
        } else if (connected_gatt == 0) {
            // Gatt再接続時間チェック
            if (System.currentTimeMillis() - retryTime > 5 * 1000) {       //5秒以上来なければ接続しなおす
                if(loadDialog != null) {
                    if(loadDialog.getShowsDialog() && mInterface.isForeground()) {
                        loadDialog.dismiss();
                        loadDialog = null;
                    }
                }

                // Stamping retryTime before the restart means the next reconnect can happen no
                // sooner than 5 seconds later, even if the link stays down.
                retryTime = System.currentTimeMillis();
                gatt_task_flg = 0;                                      //未接続の時は０
                // The link is stopped before it is started, so a half-open connection is torn down
                // rather than stacked under a new one.
                mInterface.stopBleGatt();
                mInterface.startBleGatt();
            }
        }
        //タイマーリセット
        if (mCountDown != null) {
            mCountDown.cancel();
            mCountDown = null;
        }
        mCountDown = new CountTimer(1000, 1000, this, 1);
        mCountDown.start();
    }

    /**
     * Runs on every expiry of timer id 2 and sends RI only when nothing is in flight, the device
     * is connected and more than 10000 ms have passed; for example, with last_read_time 4000 ms
     * ago nothing is sent on that tick.
     */
    private void getCycle250Status() {
        if (gatt_task_flg == 0 && connected_gatt == 1) { // 他の処理が通信中でないか接続されているか
            if (System.currentTimeMillis() - last_read_time > 10000) { // 10秒以上読み込んでいなければ読み込む
                //最終読込時間の更新
                last_read_time = System.currentTimeMillis();

                //ID250T情報取得
                gatt_task_flg = 1;                                      //通信中にする
                // 19 routes the reply to case 19 of NoLeakHandler and from there to
                // bufferID250TReadInfoReader.
                last_gatt_task = 19;                                    //RI
                cmd_bytes = sendCmd2Bin("RI");
                mInterface.writeCmdGatt(last_gatt_task, cmd_bytes, 0);
            }
        }
        // The timer is rebuilt whether or not RI was sent, so polling continues while the link is
        // busy or down and resumes as soon as both conditions allow it.
        if(cycle_timer != null) {
            cycle_timer.cancel();
            cycle_timer = null;
        }
        cycle_timer = new CountTimer(1000, 1000, this, 2);
        cycle_timer.start();
    }

    /**
     * Only the final expiry matters to this screen, so the per-tick callback is left empty.
     */
    @Override
    public void TimeInFunction(long time, int id) {
    }

    /**
     * The id passed when each CountTimer was created selects the routine: 1 goes to the response
     * and connection watchdog, 2 to the status poll, and other ids are ignored.
     */
    @Override
    public void TimeOutFunction(int id) {
        switch (id) {
            case 1:
                checkResponseTime();
                break;
            case 2:
                getCycle250Status();
                break;
        }
    }

    /**
     * Builds the view and its listeners, registers the reply handler with mInterface, draws cached
     * values, starts the watchdog timer and sends RS under a loader. The order matters because the
     * handler must be set before any command can be answered.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = Fragment250utilBinding.inflate(inflater, container, false);
        rootView = binding.getRoot();

        // Clicks on these five buttons arrive in OnHandClick; other views get their own listeners
        // below.
        mClickManage = new ClickEvener(this);
        mClickManage.installListener(R.id.btnSync250, rootView);
        mClickManage.installListener(R.id.btn250UtilSave, rootView);
        mClickManage.installListener(R.id.btn250UtilBack, rootView);
        mClickManage.installListener(R.id.btnReload, rootView);
        mClickManage.installListener(R.id.btnSokuteiKankakuTani, rootView);

        edtSpanEventListener = new EditEventListener(binding.edtSokuteiKankaku);
        // テキスト変更リスナーを登録
        binding.edtSokuteiKankaku.addTextChangedListener(edtSpanEventListener);

        // Below API 26 the field asks for the soft keyboard itself, both when it gains focus and
        // when it is tapped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            binding.edtSokuteiKankaku.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    showSoftInput(requireContext(), v, 0);
                }
            });

            binding.edtSokuteiKankaku.setOnClickListener(v -> {
                showSoftInput(requireContext(), v, 0);
            });
        }

        // Enter hides the keyboard and returns true so the EditText does not handle the key any
        // further; every other key and every key-up falls through.
        binding.edtSokuteiKankaku.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) requireActivity().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    return true; // エンターキーが押された場合、イベントを消費する
                }
            }
            return false; // エンターキー以外の場合、通常の処理を続行する
        });

        // This listener and the ones after it on labels and layouts hide the keyboard and take
        // focus, so a tap anywhere outside the field closes the keyboard and ends editing.
        binding.rel250System.setOnClickListener(view -> {
            InputMethodManager imm = (InputMethodManager) requireActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binding.rel250System.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            binding.rel250System.requestFocus();
        });

        binding.txtHeaderDevStatus.setOnClickListener(view -> {
            InputMethodManager imm = (InputMethodManager) requireActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binding.txtHeaderDevStatus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            binding.txtHeaderDevStatus.requestFocus();
        });

        binding.img250Power.setOnClickListener(view -> {
            InputMethodManager imm = (InputMethodManager) requireActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binding.img250Power.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            binding.img250Power.requestFocus();
        });

        binding.txtHeaderDevName.setOnClickListener(view -> {
            InputMethodManager imm = (InputMethodManager) requireActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binding.txtHeaderDevName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            binding.txtHeaderDevName.requestFocus();
        });

        binding.txtSyncTime.setOnClickListener(view -> {
            InputMethodManager imm = (InputMethodManager) requireActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binding.txtSyncTime.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            binding.txtSyncTime.requestFocus();
        });

        binding.rel250Util.setOnClickListener(view -> {
            InputMethodManager imm = (InputMethodManager) requireActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binding.rel250Util.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            binding.rel250Util.requestFocus();
        });

        binding.txtHeaderDevUtil.setOnClickListener(view -> {
            InputMethodManager imm = (InputMethodManager) requireActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binding.txtHeaderDevUtil.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            binding.txtHeaderDevUtil.requestFocus();
        });

        binding.txtHeaderSokuteiKankaku.setOnClickListener(view -> {
            InputMethodManager imm = (InputMethodManager) requireActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binding.txtHeaderSokuteiKankaku.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            binding.txtHeaderSokuteiKankaku.requestFocus();
        });

        //呼び出し元設定
        Handler mHandler = new NoLeakHandler(Looper.getMainLooper(), this);
        mInterface.setNoticeBleHandler(mHandler);       //呼出元を設定

        //初期設定
        if (set_input_span.isEmpty()) {
            set_sk_span_tn = UNIT_MIN;
            set_input_span = "10";
            sel_sk_span_tn = UNIT_MIN;
            sel_input_span = "10";
        }
        PreferenceManage prefMng = new PreferenceManage();
        device_name = prefMng.UserGetString(getActivity(), "Key.BleName", "");
        updateUtilView();
        updateSystemView();

        //最終読込時間を0で初期化、ローダー表示して通信準備
        gatt_error_cnt = 0;
        // Resetting the read time lets the first poll go out as soon as the RS exchange leaves the
        // link idle.
        last_read_time = 0;

        //タイマー稼働前処理
        if (mCountDown != null) {
            mCountDown.cancel();
            mCountDown = null;
        }

        //タイマー起動
        mCountDown = new CountTimer(1000, 1000, this, 1);
        mCountDown.start();

        //ローダー起動
        loadDialog = MyProgressDialog.newInstance();
        loadDialog.setTittle("機器情報取得");
        loadDialog.show(getParentFragmentManager(), "device_info");

        //ID250T設定取得
        gatt_task_flg = 1;                                      //通信中にする
        last_gatt_task = 20;                                    //RS
        cmd_bytes = sendCmd2Bin("RS");
        mInterface.writeCmdGatt(last_gatt_task, cmd_bytes, 0);
        getCycle250Status(); // 初期処理を即実行

        return rootView;
    }

    /**
     * Cancelling both timers here stops their callbacks from reaching a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        //タイマー周期処理の解除
        if(cycle_timer != null) {
            cycle_timer.cancel();
            cycle_timer = null;
        }

        // タイマー解除
        if (mCountDown != null) {
            mCountDown.cancel();
            mCountDown = null;
        }
    }

    /**
     * Registers a back-press handler tied to this fragment's lifecycle, so the dispatcher drops it
     * when the fragment is destroyed.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                int dat_sl_chg = moveDipSaveCheck();
                // While txtSetteiAlert is visible the logger is measuring and saving is disabled,
                // so the confirmation is skipped and the user goes straight back to the menu.
                if (dat_sl_chg != 0 && binding.txtSetteiAlert.getVisibility() != View.VISIBLE) {
                    SaveCheckDialog check_dialog = new SaveCheckDialog();
                    check_dialog.PostFromCall(Util250Fragment.this, BaseDialog.UTIL_SAVE_CHECK);
                    check_dialog.setMessage("設定していませんがこのままメニューに戻ってもよろしいですか？");
                    check_dialog.show(getParentFragmentManager(), "check_agree");
                } else {
                    // タイマー周期処理の解除
                    if (cycle_timer != null) {
                        cycle_timer.cancel();
                        cycle_timer = null;
                    }

                    //通信処理も強制OFFにする
                    mInterface.setTranTask(0);
                    mInterface.swapFragment(MenuFragment.class,false,false);
                }
            }
        };

        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Parses an RI reply: byte 0 is the measuring flag, byte 1 the battery level, bytes 2 to 5 are
     * two little-endian shorts, offset 6 holds the point count and offset 8 holds the logger
     * clock.
     */
    public void bufferID250TReadInfoReader(byte[] byte_data) {
        Log.d("ID250T Info Read Byte", bytesToHex(byte_data));
        keisoku_flg = byte_data[0];
        bat_info = byte_data[1];

        // Doと水温を取得
        byte[] master_data = new byte[4];
        // Bytes 2 to 5 are copied into their own buffer so the two shorts can be read from
        // position 0.
        System.arraycopy(byte_data, 2, master_data, 0, 4);
        ByteBuffer bb = ByteBuffer.wrap(master_data);
        // Little-endian order means the low byte comes first. The Buffer cast on the next line
        // makes position link against Buffer's own method, which avoids a missing-method error on
        // runtimes older than Java 9.
        bb.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) bb).position(0);

        // Example: bytes D2 02 form 0x02D2 = 722, which gives Do 7.22; bytes F5 00 form 245, which
        // gives Temp 24.5. A short with the high bit set comes out negative.
        short trnDo = bb.getShort();
        short trnTemp = bb.getShort();
        Do = (float) trnDo / 100;
        Temp = (float) trnTemp / 10;

        point_cnt = get2ByteToData(byte_data, 6);
        device_time = getLoggerCalender(byte_data, 8);

        // This dismissal closes the loaders opened by onCreateView, by the reload button and by
        // the sync chain.
        if(loadDialog != null) {
            if(loadDialog.getShowsDialog() && mInterface.isForeground()) {
                loadDialog.dismiss();
                loadDialog = null;
            }
        }

        updateSystemView();                                         //画面更新

        // Clearing the flag and reporting it to mInterface, then calling getCycle250Status,
        // rebuilds the poll timer; the 10-second gap now counts from when this RI was sent.
        gatt_task_flg = 0;
        mInterface.setTranTask(gatt_task_flg);
        gatt_error_cnt = 0;

        //通信周期処理の開始
        getCycle250Status();
    }

    /**
     * Parses an RS reply and reads the stored interval as a two-byte value at offset 6.
     * updateUtilView treats that value as minutes and converts it to the displayed unit.
     */
    public void bufferID250TReadUtilReader(byte[] byte_data) {
        Log.d("ID250T Util Read Byte", bytesToHex(byte_data));
        int rd_span = get2ByteToData(byte_data, 6);
        set_input_span = String.valueOf(rd_span);
        updateUtilView();

        gatt_task_flg = 0;
        gatt_error_cnt = 0;
        mInterface.setTranTask(gatt_task_flg);
    }

    /**
     * Handles a WS reply. Only a reply whose first two bytes are 'O' and 'K' in ASCII counts as
     * success.
     */
    public void bufferID250TWriteUtilReader(byte[] byte_data) {
        Log.d("ID250T Util Write Byte", bytesToHex(byte_data));

        getSetDataRes(byte_data);

        if (byte_data[0] == 0x4F && byte_data[1] == 0x4B) {                     //OKが返ってきた
            //終了
            if(loadDialog != null) {
                if(loadDialog.getShowsDialog() && mInterface.isForeground()) {
                    loadDialog.dismiss();
                    loadDialog = null;
                }
            }

            binding.txtSaveComp.setVisibility(View.VISIBLE);

            gatt_task_flg = 0;
            mInterface.setTranTask(gatt_task_flg);
            gatt_error_cnt = 0;

            // The on-screen choice is turned back into minutes. Examples: 2 hours gives "120", 3
            // days gives "4320", and 90 minutes stays "90".
            switch (sel_sk_span_tn) {
                case UNIT_HOUR:
                    // 1時間～999時間 は1～59940分　入力値を分に変換
                    set_input_span = String.valueOf(Integer.parseInt(sel_input_span) * 60);
                    break;
                case UNIT_MIN:
                    // 10分～999分 分のまま設定
                    set_input_span = String.valueOf(Integer.parseInt(sel_input_span));
                    break;
                case UNIT_DAY:
                    // 1日～45日は1～45 入力値を1440倍して分に変換
                    set_input_span = String.valueOf(Integer.parseInt(sel_input_span) * 1440);
                    break;
            }
            // The unit is worked out again from the minutes, so a choice of 60 minutes comes back
            // showing 1 in hours, and sel_ is synced to set_ so leaving needs no confirmation.
            updateUtilView();

            // The "saved" notice is hidden again after 1000 ms.
            new Handler().postDelayed(() -> binding.txtSaveComp.setVisibility(View.GONE), 1000);
        } else {
            // A reply other than OK resends the same cmd_bytes while fewer than 3 resends have
            // been made; after that the toast is shown and the task is released.
            if (gatt_error_cnt >= 3) {
                //ローダー非表示
                if(loadDialog != null) {
                    if(loadDialog.getShowsDialog() && mInterface.isForeground()) {
                        loadDialog.dismiss();
                        loadDialog = null;
                    }
                }

                new StyleableToast.Builder(rootView.getContext())
                        .text("機器設定を登録できませんでした")
                        .backgroundColor(getResources().getColor(R.color.frame_250t))
                        .textColor(getResources().getColor(R.color.colorWhite))
                        .solidBackground()
                        .length(Toast.LENGTH_SHORT)
                        .show();
                gatt_task_flg = 0;
                mInterface.setTranTask(gatt_task_flg);
            } else {
                gatt_error_cnt++;
                mInterface.writeCmdGatt(last_gatt_task, cmd_bytes, 0);
            }
        }
    }

    /**
     * Handles a WR reply with the same OK test and resend rule that the WS reply uses.
     */
    public void bufferID250TWriteTimeReader(byte[] byte_data) {
        Log.d("ID250T Time Write Byte", bytesToHex(byte_data));

        getSetDataRes(byte_data);
        if (byte_data[0] == 0x4F && byte_data[1] == 0x4B) {                     //OKが返ってきた
            //再読込
            gatt_error_cnt = 0;
            gatt_task_flg = 1;
            last_gatt_task = 19;                                                //RI
            cmd_bytes = sendCmd2Bin("RI");
            mInterface.writeCmdGatt(last_gatt_task, cmd_bytes, 0);
        } else {
            if (gatt_error_cnt >= 3) {
                //ローダー非表示
                if(loadDialog != null) {
                    if(loadDialog.getShowsDialog() && mInterface.isForeground()) {
                        loadDialog.dismiss();
                        loadDialog = null;
                    }
                }

                new StyleableToast.Builder(rootView.getContext())
                        .text("時刻の同期ができませんでした")
                        .backgroundColor(getResources().getColor(R.color.frame_250t))
                        .textColor(getResources().getColor(R.color.colorWhite))
                        .solidBackground()
                        .length(Toast.LENGTH_SHORT)
                        .show();
                gatt_task_flg = 0;
                mInterface.setTranTask(gatt_task_flg);
            } else {
                gatt_error_cnt++;
                mInterface.writeCmdGatt(last_gatt_task, cmd_bytes, 0);
            }
        }
    }

    /**
     * At onPause the state has not been saved yet, so the loader can be dismissed here without the
     * foreground check used elsewhere.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(loadDialog != null) {
            if(loadDialog.getShowsDialog()) {
                loadDialog.dismiss();
                loadDialog = null;
            }
        }
    }

    /**
     * Holds the fragment through a WeakReference, so a queued message neither keeps a finished
     * fragment in memory nor runs once it is gone.
     */
    public static class NoLeakHandler extends Handler {
        private final WeakReference<Util250Fragment> mFragment;

        NoLeakHandler(Looper looper, Util250Fragment fragment) {
            super(looper);
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            // Only messages whose what is DIP_UTIL250_FRAGMENT are handled.
            if (inputMessage != null && inputMessage.what == DIP_UTIL250_FRAGMENT) {
                Util250Fragment fragment = mFragment.get();
                if (fragment != null) {
                    try {
                        // arg1 values 1, 4 and 6 mark the device disconnected and 2, 3 and 5 hide
                        // the notice, but only 5 also sets connected_gatt to 1; otherwise
                        // connected_gatt changes on the next watchdog tick.
                        switch (inputMessage.arg1) {
                            case 1:
                            case 4:
                            case 6:
                                fragment.connected_gatt = 0;    //ステータスを未接続にする
                                fragment.closeView();
                                break;
                            case 2:
                            case 3:
                            case 5:
                                if (inputMessage.arg1 == 5) {
                                    fragment.connected_gatt = 1;    //ステータスを接続済みにする
                                }
                                fragment.connectView();
                                break;
                            case 19:               //RI結果
                                // A nonzero arg2 is ignored, which leaves the busy flag at 1, so
                                // the watchdog later treats the command as stalled and resends it.
                                if (inputMessage.arg2 == 0) {
                                    byte[] byte_data = (byte[]) inputMessage.obj;
                                    fragment.bufferID250TReadInfoReader(byte_data);
                                }
                                break;
                            case 20:               //RS結果
                                if (inputMessage.arg2 == 0) {
                                    byte[] byte_data = (byte[]) inputMessage.obj;
                                    fragment.bufferID250TReadUtilReader(byte_data);
                                }
                                break;
                            case 21:               //WS結果
                                if (inputMessage.arg2 == 0) {
                                    byte[] byte_data = (byte[]) inputMessage.obj;
                                    fragment.bufferID250TWriteUtilReader(byte_data);
                                }
                                break;
                            case 22:               //WR結果
                                if (inputMessage.arg2 == 0) {
                                    byte[] byte_data = (byte[]) inputMessage.obj;
                                    fragment.bufferID250TWriteTimeReader(byte_data);
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The notice is hidden with INVISIBLE, so it keeps its space in the layout.
     */
    public void connectView() {
        binding.txtDeviceStatus.setVisibility(View.INVISIBLE);
    }

    public void closeView() {
        binding.txtDeviceStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the RI-derived fields. It runs in onCreateView with placeholder values and again after
     * each RI reply.
     */
    private void updateSystemView() {
        binding.txtDevName.setText(device_name);

        // While measuring, the alert is shown again on every RI reply and hidden 5000 ms later, so
        // with polling every 10 seconds it blinks on and off.
        if (keisoku_flg == 1) {
            binding.txtHeaderKeisokuwork.setText(R.string.keisoku_work);
            binding.txtHeaderKeisokuwork.setTextColor(getResources().getColor(R.color.colorRed));
            binding.btn250UtilSave.setEnabled(false);  //設定ボタンのOFF
            binding.txtSetteiAlert.setVisibility(View.VISIBLE);
            new Handler().postDelayed(() -> binding.txtSetteiAlert.setVisibility(View.GONE), 5000);
        } else {
            binding.txtHeaderKeisokuwork.setText(R.string.keisoku_stop);
            binding.txtHeaderKeisokuwork.setTextColor(getResources().getColor(R.color.colorBlue));
            binding.btn250UtilSave.setEnabled(true);
            binding.txtSetteiAlert.setVisibility(View.GONE);
        }

        Drawable icon;
        // Example: bat_info 2 shows bat_2; 0, 4 or a negative byte all show bat_0.
        switch (bat_info) {
            case 3:
                icon = ResourcesCompat.getDrawable(getResources(), R.drawable.bat_3, null);
                break;
            case 2:
                icon = ResourcesCompat.getDrawable(getResources(), R.drawable.bat_2, null);
                break;
            case 1:
                icon = ResourcesCompat.getDrawable(getResources(), R.drawable.bat_1, null);
                break;
            default:
                icon = ResourcesCompat.getDrawable(getResources(), R.drawable.bat_0, null);
                break;
        }
        binding.img250Power.setImageDrawable(icon);
        // String.valueOf prints the float as is, for example 7.22 or the placeholder 99.99.
        binding.txtNowData.setText(String.valueOf(Do));
        binding.txtSuion.setText(String.valueOf(Temp));
        binding.txtNowPoint.setText(String.valueOf(point_cnt));
        binding.txtMaxPoint.setText(String.valueOf(point_max_cnt));
        if (device_time != null) {
            binding.txtSyncTime.setText(GenericFunction.cvtCalToStrDate(device_time));
        }
    }

    /**
     * 設定時間の表示を行います
     *
     */
    private void updateUtilView() {
        //記録期間計算をして反映する
        double cal_time = Double.parseDouble(set_input_span) * point_max_cnt;
        // The period in days is minutes times 2000 divided by 1440, rounded to one decimal.
        // Example: 10 minutes gives 20000 / 60 / 24 = 13.888, which times 10 rounds to 139, so
        // 13.9 days is shown; this must run before set_input_span is rewritten into another unit.
        cal_time = cal_time / 60 / 24 * 10;
        cal_time = Math.round(cal_time);
        cal_time = cal_time / 10;
        String kikan = getResources().getString(R.string.sokutei_kikan) + ":" + cal_time + "日";
        binding.txtSokuteiKikan.setText(kikan);

        // Examples: 120 becomes 2 hours and 45 stays 45 minutes; 2880 becomes 2 days; 1500 becomes
        // 25 hours, using integer division so the text holds whole hours; above 59940 the value is
        // always shown in days.
        int read_span = Integer.parseInt(set_input_span);
        //インターバールを判断して単位を区切る
        if (read_span <= 999) {
            if ((read_span % 60) == 0) {
                //60の倍数なら時間表示にする
                set_input_span = String.valueOf(read_span / 60);
                sel_sk_span_tn = UNIT_HOUR;
                set_sk_span_tn = UNIT_HOUR;
            } else {
                //分表示にする
                sel_sk_span_tn = UNIT_MIN;
                set_sk_span_tn = UNIT_MIN;
            }
        } else {
            if (read_span <= 59940) {
                if ((read_span % 1440) == 0) {
                    //1440(24時間)の倍数なら日表示にする
                    set_input_span = String.valueOf(read_span / 1440);
                    sel_sk_span_tn = UNIT_DAY;
                    set_sk_span_tn = UNIT_DAY;
                } else {
                    //時間表示にする
                    set_input_span = String.valueOf(read_span / 60);
                    sel_sk_span_tn = UNIT_HOUR;
                    set_sk_span_tn = UNIT_HOUR;
                }
            } else {
                sel_sk_span_tn = UNIT_DAY;
                set_sk_span_tn = UNIT_DAY;
                set_input_span = String.valueOf(read_span / 1440);
            }
        }

        // setText fires afterTextChanged, and because the unit fields were already updated above,
        // the watcher recomputes the period in the matching unit.
        binding.edtSokuteiKankaku.setText(set_input_span);

        // The button label follows the unit that was just chosen; any other code leaves the label
        // unchanged.
        switch (set_sk_span_tn) {
            case UNIT_DAY:
                binding.btnSokuteiKankakuTani.setText(R.string.niti);
                break;
            case UNIT_HOUR:
                binding.btnSokuteiKankakuTani.setText(R.string.ji);
                break;
            case UNIT_MIN:
                binding.btnSokuteiKankakuTani.setText(R.string.fun);
                break;
        }
        // Copying set_ into sel_ makes moveDipSaveCheck return 0 until the user edits again.
        sel_sk_span_tn = set_sk_span_tn;
        sel_input_span = set_input_span;
    }

    /**
     * Returns 1 when either the unit or the typed value differs from the last confirmed pair, and
     * 0 otherwise.
     */
    private int moveDipSaveCheck() {
        if (!sel_sk_span_tn.equals(set_sk_span_tn)) {
            return 1;
        } else if (!sel_input_span.equals(set_input_span)) {
            return 1;
        }
        return 0;
    }

    /**
     * Checks run in a fixed order (empty, exactly "0", not numeric), and the first failure shows
     * its toast and returns 1.
     */
    private int prcSaveCheck() {
        //測定期間が入っているか？
        if (sel_input_span.isEmpty()) {
            new StyleableToast.Builder(rootView.getContext())
                    .text("測定期間が未入力です")
                    .backgroundColor(getResources().getColor(R.color.frame_250t))
                    .textColor(getResources().getColor(R.color.colorWhite))
                    .solidBackground()
                    .length(Toast.LENGTH_SHORT)
                    .show();
            return 1;
        }

        //測定期間が０ではないか？
        if (sel_input_span.equals("0")) {
            new StyleableToast.Builder(rootView.getContext())
                    .text("測定期間が設定されていません")
                    .backgroundColor(getResources().getColor(R.color.frame_250t))
                    .textColor(getResources().getColor(R.color.colorWhite))
                    .solidBackground()
                    .length(Toast.LENGTH_SHORT)
                    .show();
            return 1;
        }

        //測定期間が数値か？
        if (!GenericFunction.isNumChk(sel_input_span)) {
            new StyleableToast.Builder(rootView.getContext())
                    .text("測定期間に数値以外が入力されています")
                    .backgroundColor(getResources().getColor(R.color.frame_250t))
                    .textColor(getResources().getColor(R.color.colorWhite))
                    .solidBackground()
                    .length(Toast.LENGTH_SHORT)
                    .show();
            return 1;
        }
        return 0;
    }

    /**
     * Handles the five buttons registered in onCreateView; the save, reload and sync buttons each
     * need a connected link and a clear busy flag before they send anything.
     */
    @Override
    public void OnHandClick(int view_id) {
        switch (view_id) {
            case R.id.btn250UtilBack:
                int dat_sl_chg = moveDipSaveCheck();
                // This is the same test the back-press callback uses, so the button and the system
                // back key behave alike.
                if (dat_sl_chg != 0 && binding.txtSetteiAlert.getVisibility() != View.VISIBLE) {
                    SaveCheckDialog check_dialog = new SaveCheckDialog();
                    check_dialog.PostFromCall(this, BaseDialog.UTIL_SAVE_CHECK);
                    check_dialog.setMessage("設定していませんがこのままメニューに戻りますか？");
                    check_dialog.show(getParentFragmentManager(), "check_agree");
                } else {
                    // タイマー周期処理の解除
                    if (cycle_timer != null) {
                        cycle_timer.cancel();
                        cycle_timer = null;
                    }
                    // Unlike the back-press path, both timers are cancelled here before leaving.
                    if (mCountDown != null) {
                        mCountDown.cancel();
                        mCountDown = null;
                    }

                    //通信処理も強制OFFにする
                    mInterface.setTranTask(0);
                    mInterface.swapFragment(MenuFragment.class,false,false);
                }
                break;
            case R.id.btn250UtilSave:
                // A disconnected device or a command in flight aborts the save with a toast and
                // leaves the loader unopened.
                if(connected_gatt == 0) {
                    new StyleableToast.Builder(rootView.getContext())
                            .text("機器との通信が切断されています")
                            .backgroundColor(getResources().getColor(R.color.frame_250t))
                            .textColor(getResources().getColor(R.color.colorWhite))
                            .solidBackground()
                            .length(Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if(gatt_task_flg == 1) {
                    new StyleableToast.Builder(rootView.getContext())
                            .text("現在通信中です\n時間を置いてリトライしてください")
                            .backgroundColor(getResources().getColor(R.color.frame_250t))
                            .textColor(getResources().getColor(R.color.colorWhite))
                            .solidBackground()
                            .length(Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                int dat_check = prcSaveCheck();
                if (dat_check == 1) {
                    return;
                }
                //ローダー表示
                loadDialog = MyProgressDialog.newInstance();
                loadDialog.setTittle("機器設定登録");
                loadDialog.show(getParentFragmentManager(), "set_device_util");

                gatt_task_flg = 1;                                      //通信中にする
                last_gatt_task = 21;                                    //WS
                // The command array must hold at least 10 bytes, because indexes 2 to 9 are
                // written below; bytes 2 to 7 are zeroed and only 8 and 9 carry the interval.
                cmd_bytes = sendCmd2Bin("WS");

                //初期化
                cmd_bytes[2] = 0;
                cmd_bytes[3] = 0;
                cmd_bytes[4] = 0;
                cmd_bytes[5] = 0;
                cmd_bytes[6] = 0;
                cmd_bytes[7] = 0;

                byte[] spn_bin = new byte[2];

                // The value is sent in minutes. Example: 3 days gives 4320. The largest value the
                // input caps allow is 45 days, or 64800, which still fits in two unsigned bytes.
                switch (sel_sk_span_tn) {
                    case UNIT_HOUR:
                        int it_hour = Integer.parseInt(sel_input_span);
                        it_hour *= 60;
                        spn_bin = getDataTo2Byte(it_hour);
                        break;
                    case UNIT_MIN:
                        spn_bin = getDataTo2Byte(Integer.parseInt(sel_input_span));
                        break;
                    case UNIT_DAY:
                        int it_day = Integer.parseInt(sel_input_span);
                        it_day *= 1440;
                        spn_bin = getDataTo2Byte(it_day);
                        break;
                }

                cmd_bytes[8] = spn_bin[0];
                cmd_bytes[9] = spn_bin[1];
                mInterface.writeCmdGatt(last_gatt_task, cmd_bytes, 0);

                break;
            // Reload sends a single RI under its own loader; the reply refreshes the status fields
            // and closes the loader.
            case R.id.btnReload:            //画面上の情報を最新にする
                if(connected_gatt == 0) {
                    new StyleableToast.Builder(requireActivity())
                            .text("機器との通信が切断されています")
                            .backgroundColor(getResources().getColor(R.color.frame_250t))
                            .textColor(getResources().getColor(R.color.colorWhite))
                            .solidBackground()
                            .length(Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if(gatt_task_flg == 1) {
                    new StyleableToast.Builder(rootView.getContext())
                            .text("現在他の処理で通信中です\n時間を置いてリトライしてください")
                            .backgroundColor(getResources().getColor(R.color.frame_250t))
                            .textColor(getResources().getColor(R.color.colorWhite))
                            .solidBackground()
                            .length(Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                //ローダー表示
                loadDialog = MyProgressDialog.newInstance();
                loadDialog.setTittle("機器情報取得");
                loadDialog.show(getParentFragmentManager(), "device_update");

                //再読込
                gatt_task_flg = 1;
                last_gatt_task = 19;                                    //RI
                cmd_bytes = sendCmd2Bin("RI");
                mInterface.writeCmdGatt(last_gatt_task, cmd_bytes, 0);
                break;
            case R.id.btnSokuteiKankakuTani: //測定間隔が選択された
                // The dialog starts on the current unit, and its choice comes back through
                // onActivityResult under SELECT_TIME_TANI.
                SelTimeTaniDialog tani_dialog = new SelTimeTaniDialog();
                tani_dialog.setNow_tani(sel_sk_span_tn);
                tani_dialog.PostFromCall(this);
                tani_dialog.show(getParentFragmentManager(), "time_tani");
                break;
            // Sync writes the phone's local time, read from Calendar.getInstance, into bytes 2 to
            // 7 of a WR command.
            case R.id.btnSync250:
                //接続チェック
                if(connected_gatt == 0) {
                    new StyleableToast.Builder(rootView.getContext())
                            .text("機器との通信が切断されています")
                            .backgroundColor(getResources().getColor(R.color.frame_250t))
                            .textColor(getResources().getColor(R.color.colorWhite))
                            .solidBackground()
                            .length(Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if(gatt_task_flg == 1) {
                    new StyleableToast.Builder(rootView.getContext())
                            .text("現在他の処理で通信中です\n時間を置いてリトライしてください")
                            .backgroundColor(getResources().getColor(R.color.frame_250t))
                            .textColor(getResources().getColor(R.color.colorWhite))
                            .solidBackground()
                            .length(Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                //ローダー表示
                loadDialog = MyProgressDialog.newInstance();
                loadDialog.setTittle("時刻登録");
                loadDialog.show(getParentFragmentManager(), "set_device_time");

                gatt_task_flg = 1;                                      //通信中にする
                last_gatt_task = 22;                                    //WR

                cmd_bytes = sendCmd2Bin("WR");

                Calendar now = Calendar.getInstance();                  //一旦格納

                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH);
                int date = now.get(Calendar.DAY_OF_MONTH);
                int hour = now.get(Calendar.HOUR_OF_DAY);
                int min = now.get(Calendar.MINUTE);
                int sec = now.get(Calendar.SECOND);

                // The year is sent as an offset from 2000, and Calendar.MONTH counts from 0, so
                // adding 1 gives 1 to 12.
                cmd_bytes[2] = (byte) (year - 2000);
                cmd_bytes[3] = (byte) (month + 1);
                cmd_bytes[4] = (byte) date;
                cmd_bytes[5] = (byte) hour;
                cmd_bytes[6] = (byte) min;
                cmd_bytes[7] = (byte) sec;
                mInterface.writeCmdGatt(last_gatt_task, cmd_bytes, 0);
                break;
        }
    }

    /**
     * Handles the results of the two dialogs this screen opens. Any exception, including a missing
     * extra, is printed and the result is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String tani_data;
        try {
            switch (requestCode) {
                // UTIL_SAVE_CHECK is the SaveCheckDialog result. "1" confirms leaving without saving,
                // so the timers are cancelled and the menu is shown.
                case BaseDialog.UTIL_SAVE_CHECK:
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        String check_agree = data.getStringExtra("Key.SaveData");
                        // A missing "Key.SaveData" extra makes requireNonNull throw, and the outer
                        // catch then drops the result.
                        Objects.requireNonNull(check_agree);
                        if (check_agree.equals("1")) {
                            // タイマー周期処理の解除
                            if (cycle_timer != null) {
                                cycle_timer.cancel();
                                cycle_timer = null;
                            }
                            if (mCountDown != null) {
                                mCountDown.cancel();
                                mCountDown = null;
                            }

                            //通信処理も強制OFFにする
                            mInterface.setTranTask(0);
                            mInterface.swapFragment(MenuFragment.class,false,false);
                        }
                    }
                    break;
                // SELECT_TIME_TANI carries a unit code under Key.TaniData, and "0" leaves the unit
                // unchanged. The typed value is checked against the new unit's cap below.
                case BaseDialog.SELECT_TIME_TANI:
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        tani_data = data.getStringExtra("Key.TaniData");
                        if (!tani_data.equals("0")) {
                            sel_sk_span_tn = tani_data;
                            //選択されていたインターバルで記録時間を再計算する
                            String span = binding.edtSokuteiKankaku.getText().toString().trim();
                            if (span.isEmpty() || !GenericFunction.isNumChk(span)) {
                                //初期状態で値なし、数値以外の場合は設定時間から再計算する。
                                span = sel_input_span;
                            }
                            int it_span = Integer.parseInt(span);
                            double cal_time = Double.parseDouble(span) * point_max_cnt;
                            switch (sel_sk_span_tn) {
                                case UNIT_HOUR:
                                    //時間表示にする
                                    binding.btnSokuteiKankakuTani.setText(R.string.ji);

                                    // An over-cap value is replaced with the cap and the method
                                    // returns early; setText then fires the watcher, which
                                    // computes the period for 999 in the unit that was just set.
                                    if (it_span > 999) {
                                        //1～999にセットし直し
                                        sel_input_span = "999";
                                        binding.edtSokuteiKankaku.setText(sel_input_span);
                                        return;
                                    }
                                    sel_input_span = span;
                                    // 先頭0を削除
                                    if (2 <= span.length() && span.charAt(0) == '0') {
                                        sel_input_span = trimLeftZero(span);
                                        binding.edtSokuteiKankaku.setText(sel_input_span);
                                    }
                                    //記録期間計算をして反映する
                                    cal_time = cal_time / 24 * 10;
                                    cal_time = Math.round(cal_time);
                                    cal_time = cal_time / 10;
                                    break;
                                case UNIT_MIN:
                                    //分表示にする
                                    binding.btnSokuteiKankakuTani.setText(R.string.fun);

                                    if (it_span > 999) {
                                        //1～999にセットし直し
                                        sel_input_span = "999";
                                        binding.edtSokuteiKankaku.setText(sel_input_span);
                                        return;
                                    }
                                    sel_input_span = span;
                                    // 先頭0を削除
                                    if (2 <= span.length() && span.charAt(0) == '0') {
                                        sel_input_span = trimLeftZero(span);
                                        binding.edtSokuteiKankaku.setText(sel_input_span);
                                    }
                                    //記録期間計算をして反映する
                                    cal_time = cal_time / 60 / 24 * 10;
                                    cal_time = Math.round(cal_time);
                                    cal_time = cal_time / 10;
                                    break;
                                case UNIT_DAY:
                                    //日表示にする
                                    binding.btnSokuteiKankakuTani.setText(R.string.niti);
                                    // Days are capped at 45, and the same re-entry through the
                                    // watcher fills in the period.
                                    if (it_span > 45) {
                                        //1～45にセットし直し
                                        sel_input_span = "45";
                                        binding.edtSokuteiKankaku.setText(sel_input_span);
                                        return;
                                    }
                                    sel_input_span = span;
                                    if (2 <= span.length() && span.charAt(0) == '0') {
                                        sel_input_span = trimLeftZero(span);
                                        binding.edtSokuteiKankaku.setText(sel_input_span);
                                    }
                            }

                            // The period label is written only on paths that did not return early.
                            String kikan = getResources().getString(R.string.sokutei_kikan) + ":" + cal_time + "日";
                            binding.txtSokuteiKikan.setText(kikan);
                        }
                    }
                    break;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Watches the interval field. It keeps sel_input_span in step with the text, applies the
     * unit's cap, strips leading zeros and updates the period label, all based on the current
     * sel_sk_span_tn.
     */
    private class EditEventListener implements TextWatcher {
        View target_View;

        EditEventListener(View tagert_View) {
            target_View = tagert_View;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            String word = s.toString();
            // Only the interval field is handled; an empty or non-numeric text leaves
            // sel_input_span and the label as they were.
            if (target_View.getId() == R.id.edtSokuteiKankaku) {
                if (!word.isEmpty()) {
                    if (GenericFunction.isNumChk(word)) {
                        //数値の場合処理
                        int it_span = Integer.parseInt(word);
                        double cal_time = Double.parseDouble(word) * point_max_cnt;
                        switch (sel_sk_span_tn) {
                            // Example: typing 1200 in minutes sets the text to 999, which calls
                            // this method again. That second pass finds no cap to apply and shows
                            // 999 × 2000 / 1440 = 1387.5 days, and the first pass returns early.
                            case UNIT_HOUR:
                                //時間表示にする
                                if (it_span > 999) {
                                    //1～999にセットし直し
                                    sel_input_span = "999";
                                    ((EditText) target_View).setText(sel_input_span);
                                    return;
                                }
                                // Text of two or more characters that starts with '0' goes through
                                // trimLeftZero, and the result is written back; this re-enters the
                                // watcher with the trimmed text.
                                sel_input_span = word;
                                // 先頭0を削除
                                if (2 <= word.length() && word.charAt(0) == '0') {
                                    sel_input_span = trimLeftZero(word);
                                    ((EditText) target_View).setText(sel_input_span);
                                }
                                //記録期間計算をして反映する
                                cal_time = cal_time / 24 * 10;
                                // Example: 5 hours gives 5 × 2000 / 24 = 416.67, which times 10
                                // rounds to 4167, so 416.7 days is shown.
                                cal_time = Math.round(cal_time);
                                cal_time = cal_time / 10;
                                break;
                            case UNIT_MIN:
                                //分表示にする
                                if (it_span > 999) {
                                    //1～999にセットし直し
                                    sel_input_span = "999";
                                    ((EditText) target_View).setText(sel_input_span);
                                    return;
                                }
                                sel_input_span = word;
                                // 先頭0を削除
                                if (2 <= word.length() && word.charAt(0) == '0') {
                                    sel_input_span = trimLeftZero(word);
                                    ((EditText) target_View).setText(sel_input_span);
                                }
                                //記録期間計算をして反映する
                                cal_time = cal_time / 60 / 24 * 10;
                                cal_time = Math.round(cal_time);
                                cal_time = cal_time / 10;
                                break;
                            // Days use a cap of 45, and the cap is applied in the same way as for
                            // hours and minutes.
                            case UNIT_DAY:
                                //日表示にする
                                if (it_span > 45) {
                                    //1～45にセットし直し
                                    sel_input_span = "45";
                                    ((EditText) target_View).setText(sel_input_span);
                                    return;
                                }
                                sel_input_span = word;
                                // 先頭0を削除
                                if (2 <= word.length() && word.charAt(0) == '0') {
                                    sel_input_span = trimLeftZero(word);
                                    ((EditText) target_View).setText(sel_input_span);
                                }
                                break;
                        }
                        // The label shows the cal_time left by the branch that ran; early returns
                        // skip it because the re-entered pass writes the label instead.
                        String kikan = getResources().getString(R.string.sokutei_kikan) + ":" + cal_time + "日";
                        binding.txtSokuteiKikan.setText(kikan);
                    }
                }
            }
        }
    }}
