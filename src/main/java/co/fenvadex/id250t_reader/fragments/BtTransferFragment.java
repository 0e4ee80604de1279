/*
 * Lists the measurement logs held by a Bluetooth logger, transfers one chosen log, charts its DO
 * and water temperature and saves it as CSV, or deletes chosen logs on the device. Commands go out
 * through mInterface.writeCmdGatt, and replies arrive as Messages to NoLeakHandler, whose arg1
 * cases 7, 8, 9, 16, 17 and 18 match the task numbers sent with each command. Each reply method
 * parses its data and sends the next command, so every flow is a chain: RN then one RH per log for
 * the list, WN then RD for a transfer, and WN then DD per selected log for deletion. A one-second
 * CountTimer calls checkResponseTime, which resends the last cmd_bytes while gatt_task_flg is 1
 * and no reply has come for five seconds, and restarts the link when idle and disconnected. The
 * instance is retained across activity re-creation, so onCreateView uses
 * selectLoggerData.StartTime and chart_trn to choose between a fresh list fetch and restoring a
 * screen, while chart preparation and CSV writing run in AsyncBackTask.
 */
package co.fenvadex.id250t_reader.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import co.fenvadex.id250t_reader.GenericFunction;
import co.fenvadex.id250t_reader.R;
import co.fenvadex.id250t_reader.adapter.KeisokuListAdapter;
import co.fenvadex.id250t_reader.databinding.FragmentBtReadBinding;
import co.fenvadex.id250t_reader.dialog.BaseDialog;
import co.fenvadex.id250t_reader.dialog.DelLogCheckDialog;
import co.fenvadex.id250t_reader.dialog.MyProgressDialog;
import co.fenvadex.id250t_reader.file.CsvManage;
import co.fenvadex.id250t_reader.model.CsvModel;
import co.fenvadex.id250t_reader.model.LoggerHeaderModel;
import co.fenvadex.id250t_reader.model.MeasDataModel;
import co.fenvadex.id250t_reader.model.PeripheralModel;
import co.fenvadex.id250t_reader.sort.DataListSortOverComparator;
import co.fenvadex.id250t_reader.sound.SoundPlayerManage;
import co.fenvadex.id250t_reader.system.PreferenceManage;
import co.fenvadex.id250t_reader.timer.CountTimer;
import co.fenvadex.id250t_reader.view.ClickEvener;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.muddzdev.styleabletoast.StyleableToast;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Implements ClickEvener.ClickInterface so OnHandClick receives the button taps installed in
 * onCreateView, and CountTimer.CountTimerInterface so TimeOutFunction drives the one-second
 * response check. Which panel is visible is kept in task_status, and chart_trn records how the
 * chart was reached or left so that a re-created view can be put back on the right screen.
 */
public class BtTransferFragment extends BaseFragment implements ClickEvener.ClickInterface, CountTimer.CountTimerInterface {

    /**
     * Recreated in every onCreateView, so after re-creation all view access goes to the current
     * layout even though the other fields keep their values.
     */
    private FragmentBtReadBinding binding;

    // 非同期タスク処理用
    private AsyncBackTask BackTaskLoder = null;

    /**
     * Job ids for AsyncBackTask; doInBackground switches on them to pick the work and
     * onPostExecute uses the same id to pick the UI follow-up.
     */
    public static final int TASK_LOGGER_CSV_SAVE = 1;
    public static final int TASK_CHART_CAL = 2;

    /**
     * Results of the CSV job; the values differ from CHART_OK, CHART_NG, -1 (exception) and 0
     * (unknown job), so one Integer tells all outcomes apart.
     */
    public static final int CSV_SAVE_OK = 3;
    public static final int CSV_SAVE_NG = 4;

    /**
     * Results of the chart job; onPostExecute draws the chart only on CHART_OK and shows an error
     * toast otherwise.
     */
    public static final int CHART_OK = 5;
    public static final int CHART_NG = 6;

    /**
     * Axis bounds computed and padded by setViewChart, then read by initChart and the scale
     * gesture listener; the doYAxis pair drives the left axis and the waterYAxis pair the right
     * one.
     */
    private float doYAxisMax = 0;
    private float doYAxisMin = 0;
    private float waterYAxisMax = 0;
    private float waterYAxisMin = 0;

    /**
     * Chart zoom last read in onChartScale; changeViewChart resets both to 1 so a new chart starts
     * under the unzoomed rule for the left axis floor.
     */
    private float scale_x;  //拡大率X軸
    private float scale_y;  //拡大率Y軸

    /**
     * One DateTimeStr per DataList entry, indexed by the same position used as each Entry's x
     * value, so label and point line up.
     */
    private String[] xLabel;

    /**
     * The transferred log. Its StartTime stays null until an RD reply is parsed, and onCreateView
     * treats null as the signal to start a fresh list fetch.
     */
    CsvModel selectLoggerData = new CsvModel();
    /**
     * Chart series rebuilt by setViewChart on the worker thread and handed to LineDataSet in
     * updateGraph on the main thread.
     */
    ArrayList<Entry> valuesDo = new ArrayList<>();
    ArrayList<Entry> valuesWater = new ArrayList<>();
    // 端末/機器情報
    PeripheralModel peripheralDevice = new PeripheralModel();

    /**
     * The only Message.what value NoLeakHandler acts on; messages with any other what are ignored.
     */
    public static final int DIP_BTTRANSFER_FRAGMENT = 2;
    /**
     * Orientation value last returned by displayPortrait or displayLandScape; compared with
     * SCREEN_ORIENTATION_PORTRAIT to decide which way btnTrnChart switches and whether going back
     * restarts the link.
     */
    private int display_type = 0;

    /**
     * 0 means no chart hand-off; 1 is set by btnTrnChart, 2 by btnBackChart or the back key on the
     * chart, and 3 after a CSV save when it was not 0. onCreateView's restore branch shows the
     * chart, reader or list screen from it.
     */
    private int chart_trn = 0;
    /**
     * 1 when the link is up, 0 otherwise; set by checkResponseTime from getConnectStatus and by
     * NoLeakHandler connection notices, and checked before a transfer or delete is allowed.
     */
    private int connected_gatt = 0;
    /**
     * read_log_cnt is taken from the first byte of the RN reply; read_log_no is the header index
     * currently requested with RH.
     */
    private int read_log_cnt = 0;
    private int read_log_no = 0;
    /**
     * Only headers with at least one record are kept here and shown by keisokuAdpt; each entry's
     * select flag mirrors whether it is in select_log_list.
     */
    private final List<LoggerHeaderModel> read_log_list = new ArrayList<LoggerHeaderModel>();
    private KeisokuListAdapter keisokuAdpt;
    /**
     * Copy of the single header chosen for transfer; its dataByte sets the progress bar range and
     * the remaining-time estimate.
     */
    private LoggerHeaderModel select_log_inf = new LoggerHeaderModel();
    /**
     * Headers ticked in the list, in tap order and without duplicate dataNo; deletion works from
     * index 0 onward and removes each entry as its DD succeeds.
     */
    List<LoggerHeaderModel> select_log_list = new ArrayList<LoggerHeaderModel>();
    /**
     * Retries of the current command, reset on each good reply or new command; three retries are
     * allowed before the command is abandoned.
     */
    public int gatt_error_cnt = 0;
    /**
     * Total retries during one transfer, reset only in startTransBle and shown in the retry log
     * line.
     */
    public int gatt_error_all_cnt = 0;
    /**
     * Task number of the last command, resent with cmd_bytes on retry and used to choose the
     * follow-up when checkResponseTime gives up.
     */
    public int last_gatt_task = 0;
    /**
     * 1 while a command awaits its reply, which lets checkResponseTime time it out; 0 when idle,
     * which allows idle reconnect attempts instead.
     */
    public int gatt_task_flg = 0;
    /**
     * Last command buffer, kept so retries resend the same bytes and so RH requests can change
     * only the index byte in place.
     */
    private byte[] cmd_bytes;
    /**
     * Time of the last idle reconnect attempt, limiting them to one per 5000 ms.
     */
    private long retryTime = 0;
    /**
     * Set when a transfer is requested; updateTrnSize divides the elapsed time since it by the
     * bytes received to estimate the remainder.
     */
    private long trn_start_time = 0;
    private PreferenceManage preferenceMng;
    /**
     * Reader log text saved by btnTrnChart and written back by the restore paths after the view is
     * re-created.
     */
    private String consol_backup = "";
    /**
     * Created only in the fresh-start branch of onCreateView and kept by the retained instance, so
     * the restore branches re-register the same handler.
     */
    public NoLeakHandler mHandler = null;

    /**
     * Visible panel: 0 list, 1 reader, 2 chart; set by the changeView methods and read by the
     * back-key callback.
     */
    private int task_status = 0;

    /**
     * Builds the view and then either starts a fresh session or restores a screen. Because the
     * instance is retained, StartTime is null only before any log has been parsed or after the
     * data was discarded, which sends a new RN request; otherwise chart_trn picks the screen, the
     * reader panel is redrawn as a finished transfer, and startBleGatt is called with the saved
     * handler and device MAC.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentBtReadBinding.inflate(inflater, container, false);
        rootView = binding.getRoot();
        mCsvManage = new CsvManage(rootView.getContext());
        mSoundPlayer = new SoundPlayerManage();
        mSoundPlayer.initializeSoundPlayer(getActivity(), 1);
        preferenceMng = new PreferenceManage();
        // Loads the device name and MAC from preferences; the MAC is what the restore branches
        // pass to setDeviceInfo.
        readPreference();

        // Routes taps on these seven buttons to OnHandClick.
        mClickManage = new ClickEvener(this);
        mClickManage.installListener(R.id.btnReaderCancel, rootView);
        mClickManage.installListener(R.id.btnCsvSave, rootView);
        mClickManage.installListener(R.id.btnBackChart, rootView);
        mClickManage.installListener(R.id.btnAddEditData, rootView);
        mClickManage.installListener(R.id.btnDelEditData, rootView);
        mClickManage.installListener(R.id.btnSelDataBack, rootView);
        mClickManage.installListener(R.id.btnTrnChart, rootView);

        // Enter on the CSV name field hides the keyboard and returns true so the key is consumed;
        // any other key or action returns false and is handled normally.
        binding.incCntChart.edtCsvName.setOnKeyListener((v, keyCode, event) -> {
            if(event.getAction() == KeyEvent.ACTION_DOWN){
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    //キーボードを隠す
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
            }
            return false;
        });

        // Tapping empty space in these layouts hides the keyboard and moves focus off the name
        // field by focusing the tapped layout itself.
        binding.incCntChart.layoutCahrt.setOnClickListener(view ->  {
            //キーボードを隠す
            InputMethodManager inputMethodManager =
                    (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binding.incCntChart.layoutCahrt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            binding.incCntChart.layoutCahrt.requestFocus();
        });
        binding.incCntDatlist.layoutDataList.setOnClickListener(view -> {
            //キーボードを隠す
            InputMethodManager inputMethodManager =
                    (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binding.incCntDatlist.layoutDataList.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            binding.incCntDatlist.layoutDataList.requestFocus();
        });
        binding.incCntDatlist.linearList.setOnClickListener(view -> {
            //キーボードを隠す
            InputMethodManager inputMethodManager =
                    (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binding.incCntDatlist.linearList.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            binding.incCntDatlist.linearList.requestFocus();
        });
        binding.incCntChart.linearCsvTittle.setOnClickListener(view -> {
            //キーボードを隠す
            InputMethodManager inputMethodManager =
                    (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binding.incCntChart.linearCsvTittle.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            binding.incCntChart.linearCsvTittle.requestFocus();
        });

//-----------------------------------------------------------------
        if (selectLoggerData.StartTime == null) {
            consol_backup = "";
            changeViewList();
            gatt_error_cnt = 0;
            mInterface.setTranTask(0);
            if (mCountDown != null){
                mCountDown.cancel();
                mCountDown = null;
            }
            // Any earlier timer is cancelled first so only one check cycle runs at a time.
            mCountDown = new CountTimer(1000,1000,this,1);
            mCountDown.start();

            read_log_list.clear();
            select_log_list.clear();
            select_log_inf =  new LoggerHeaderModel();
            binding.incCntDatlist.btnDelEditData.setEnabled(false);
            binding.incCntDatlist.btnAddEditData.setEnabled(false);

            // Bound to the main looper, so every reply method runs on the UI thread and may touch
            // views.
            mHandler = new NoLeakHandler(Looper.getMainLooper(),this);

            // The dialog stays up until the last RH reply is handled or checkResponseTime gives
            // up.
            loadDialog = MyProgressDialog.newInstance();
            loadDialog.setTittle("ロガー情報一覧取得");
            loadDialog.show(getParentFragmentManager(), "logger_list");

            // Marks RN as pending under task 7 so the timer check can retry it; case 7 of
            // NoLeakHandler hands its reply to bufferLoggerCntReader.
            gatt_task_flg = 1;
            last_gatt_task = 7;
            mInterface.setNoticeBleHandler(mHandler);
            cmd_bytes = sendCmd2Bin("RN");
            mInterface.writeCmdGatt(last_gatt_task,cmd_bytes,0);
        }
        else
        {
            // Each restore case redraws the reader panel from consol_backup and select_log_inf,
            // re-registers the handler and calls startBleGatt, then shows the chart (1), reader
            // (2) or list (3); case 0 leaves the views as inflated.
            switch (chart_trn) {
                case 0:
                    break;
                case 1:
                    String trn_status = "転送完了";
                    binding.incBtRead.txtTranStatus.setText(trn_status);
                    binding.incBtRead.txtReadDebug.setText(consol_backup);
                    binding.incBtRead.progressBar.setMax(select_log_inf.dataByte);
                    binding.incBtRead.progressBar.setProgress(select_log_inf.dataByte);
                    binding.incBtRead.imgOk.setVisibility(View.VISIBLE);
                    binding.incBtRead.imgNg.setVisibility(View.GONE);
                    mInterface.setDipName("BtTransferFragment");
                    mInterface.setNoticeBleHandler(mHandler);
                    mInterface.setDeviceInfo(peripheralDevice.getDeviceMac());
                    mInterface.startBleGatt();
                    changeViewChart();
                    break;
                case 2:
                    trn_status = "転送完了";
                    binding.incBtRead.txtTranStatus.setText(trn_status);
                    binding.incBtRead.txtReadDebug.setText(consol_backup);
                    binding.incBtRead.progressBar.setMax(select_log_inf.dataByte);
                    binding.incBtRead.progressBar.setProgress(select_log_inf.dataByte);
                    binding.incBtRead.imgOk.setVisibility(View.VISIBLE);
                    binding.incBtRead.imgNg.setVisibility(View.GONE);
                    mInterface.setDipName("BtTransferFragment");
                    mInterface.setNoticeBleHandler(mHandler);
                    mInterface.setDeviceInfo(peripheralDevice.getDeviceMac());
                    mInterface.startBleGatt();
                    changeViewBTReader();
                    break;
                case 3:
                    trn_status = "転送完了";
                    binding.incBtRead.txtTranStatus.setText(trn_status);
                    binding.incBtRead.txtReadDebug.setText(consol_backup);
                    binding.incBtRead.progressBar.setMax(select_log_inf.dataByte);
                    binding.incBtRead.progressBar.setProgress(select_log_inf.dataByte);
                    binding.incBtRead.imgOk.setVisibility(View.VISIBLE);
                    binding.incBtRead.imgNg.setVisibility(View.GONE);
                    mInterface.setDipName("BtTransferFragment");
                    mInterface.setNoticeBleHandler(mHandler);
                    mInterface.setDeviceInfo(peripheralDevice.getDeviceMac());
                    mInterface.startBleGatt();
                    changeViewList();
                    break;
            }
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance when the activity is re-created, so the log list, selection,
        // transferred data and handler survive and onCreateView can restore from them.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //---------
        // 戻るキー操作設定
        //---------
        OnBackPressedCallback callback = new OnBackPressedCallback(true ) {
            @Override
            public void handleOnBackPressed() {
                switch(task_status){
                    case 0:
                        if (mCountDown != null){
                            mCountDown.cancel();
                            mCountDown = null;
                        }
                        mInterface.setTranTask(0);
                        mInterface.swapFragment(MenuFragment.class, false, false);
                        break;
                    case 1:
                        // 転送停止
                        chart_trn = 0;
                        gatt_task_flg = 0;
                        mInterface.pauseBleGatt();
                        mInterface.wakeUpOff();
                        updateLog(GenericFunction.GetHMSms() + " 転送手動停止");
                        selectLoggerData = new CsvModel();
                        changeViewList();
                        break;
                    case 2:
                        // 転送画面に移動
                        if (chart_trn == 1 && display_type == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            String trn_status = "転送完了";
                            binding.incBtRead.txtTranStatus.setText(trn_status);
                            binding.incBtRead.txtReadDebug.setText(consol_backup);
                            binding.incBtRead.progressBar.setMax(select_log_inf.dataByte);
                            binding.incBtRead.progressBar.setProgress(select_log_inf.dataByte);
                            binding.incBtRead.imgOk.setVisibility(View.VISIBLE);
                            binding.incBtRead.imgNg.setVisibility(View.GONE);
                            mInterface.setDipName("BtTransferFragment");
                            mInterface.setNoticeBleHandler(mHandler);
                            mInterface.setDeviceInfo(peripheralDevice.getDeviceMac());
                            mInterface.startBleGatt();
                        }
                        chart_trn = 2;
                        gatt_error_cnt = 0;
                        changeViewBTReader();
                        break;

                }
            }
        };
        // Registered with the fragment as lifecycle owner, so the callback is removed when the
        // fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    //-------------------------------------------------------------------------------------------------
    // プリファレンスから設定情報取得
    //-------------------------------------------------------------------------------------------------
    private void readPreference(){
        // A missing key gives an empty name or MAC.
        peripheralDevice.setDeviceName(preferenceMng.UserGetString(getActivity(),"Key.BleName",""));
        peripheralDevice.setDeviceMac(preferenceMng.UserGetString(getActivity(),"Key.BleMac",""));
    }

    /**
     * connectView hides the device status text on both the reader and list panels while linked;
     * closeView shows it again.
     */
    public void connectView(){
        binding.incBtRead.txtDeviceStatus.setVisibility(View.INVISIBLE);
        binding.incCntDatlist.txtDeviceStatus.setVisibility(View.INVISIBLE);
    }
    public void closeView(){
        binding.incBtRead.txtDeviceStatus.setVisibility(View.VISIBLE);
        binding.incCntDatlist.txtDeviceStatus.setVisibility(View.VISIBLE);
    }

    // タイマーコールバック
    @Override
    public void TimeOutFunction(int sw) {
        checkResponseTime();
    }

    @Override
    public void TimeInFunction(long l, int sw) {

    }
    //----------------------------------------------
    // 応答遅れチェック
    //----------------------------------------------
    private void checkResponseTime(){
        try {
            long last_time;
            connected_gatt = mInterface.getConnectStatus();
            if (connected_gatt == 1) connectView();
            else closeView();
            if (gatt_task_flg == 1){
                // getGattProcTime gives the time of the last GATT activity; a gap above 5000 ms
                // counts as no response.
                last_time = mInterface.getGattProcTime();

                if (System.currentTimeMillis()-last_time > 5000){
                    // After three retries the command is dropped: gatt_error_cnt goes 0 to 1, 1 to
                    // 2 and 2 to 3 with a resend each time, and the fourth stale check lands here.
                    if (gatt_error_cnt >= 3){
                        // Puts the list controls back and closes the progress dialog if it is
                        // showing and the app is in the foreground.
                        binding.incCntDatlist.txtDelTaskLogger.setVisibility(View.GONE);
                        binding.incCntDatlist.btnAddEditData.setEnabled(true);
                        binding.incCntDatlist.btnDelEditData.setEnabled(true);
                        if (loadDialog != null) {
                            if (loadDialog.getShowsDialog() && mInterface.isForeground()) {
                                loadDialog.dismiss();
                                loadDialog = null;
                            }
                        }
                        new StyleableToast
                                .Builder(rootView.getContext())
                                .text("一定時間機器と通信できていません")
                                .backgroundColor(getResources().getColor(R.color.frame_250t))
                                .textColor(getResources().getColor(R.color.colorWhite))
                                .solidBackground()
                                .length(Toast.LENGTH_SHORT)
                                .show();

                        // Follow-up per task: a failed list fetch (7 RN, 8 RH) disables the
                        // buttons again, a failed transfer (17) is logged and marked NG, and other
                        // tasks keep the buttons enabled.
                        switch (last_gatt_task){
                            case 7:
                            case 8:
                                binding.incCntDatlist.btnDelEditData.setEnabled(false);
                                binding.incCntDatlist.btnAddEditData.setEnabled(false);
                                break;
                            case 16:
                                break;
                            case 17:
                                updateLog(GenericFunction.GetHMSms()+ " 無応答通信エラー");
                                ngStatusOn();
                                break;
                            default:
                                break;
                        }
                        // Clearing the pending flag stops further retries on later ticks.
                        gatt_task_flg = 0;
                        mInterface.pauseBleGatt();
                    }
                    else{
                        // Both the per-command and transfer-wide counts grow; the resend reuses
                        // last_gatt_task and cmd_bytes with 1 as the last argument, where first
                        // sends pass 0.
                        gatt_error_cnt++;
                        gatt_error_all_cnt++;
                        if (last_gatt_task == 17){
                            updateLog(GenericFunction.GetHMSms()+ " 無応答からの通信リトライ(" + gatt_error_all_cnt + "回目)");
                        }
                        mInterface.writeCmdGatt(last_gatt_task,cmd_bytes,1);
                    }
                }
            }
            else{
                // Idle and disconnected: reconnects by stopping and starting the link, throttled
                // by retryTime to one attempt per 5000 ms.
                if (connected_gatt == 0){
                    if (System.currentTimeMillis()-retryTime > 5000){
                        binding.incCntDatlist.txtDelTaskLogger.setVisibility(View.GONE);
                        binding.incCntDatlist.btnAddEditData.setEnabled(true);
                        binding.incCntDatlist.btnDelEditData.setEnabled(true);
                        if (loadDialog != null) {
                            if (loadDialog.getShowsDialog() && mInterface.isForeground()) {
                                loadDialog.dismiss();
                                loadDialog = null;
                            }
                        }
                        retryTime = System.currentTimeMillis();
                        gatt_task_flg = 0;
                        mInterface.stopBleGatt();
                        mInterface.startBleGatt();
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rescheduling after the try block keeps the check running even when its body throws.
        if (mCountDown != null){
            mCountDown.cancel();
            mCountDown = null;
        }
        mCountDown = new CountTimer(1000,1000,this,1);
        mCountDown.start();
    }

    //----------------------------------------------
    // ログData読み取り処理( RN 個別データ取得問い合わせ )
    //----------------------------------------------
    public void bufferLoggerCntReader(byte[] scanRecord){
        Log.d("Logger Count Read Byte", bytesToHex(scanRecord));
        read_log_cnt = scanRecord[0];
        read_log_no = 0;
        gatt_error_cnt = 0;
        read_log_list.clear();
        last_gatt_task = 8;
        cmd_bytes = sendCmd2Bin("RH");
        // RH carries the header index in byte 2; the cast keeps the low eight bits of read_log_no.
        cmd_bytes[2] = (byte) read_log_no;
        mInterface.writeCmdGatt(last_gatt_task,cmd_bytes,0);
    }
    //----------------------------------------------
    // ロガーHeader読み取り処理( RH 個別データ取得問い合わせ )
    //----------------------------------------------
    public void bufferLoggerHeaderReader(byte[] scanRecord){
        Log.d("Logger Header Read Byte", bytesToHex(scanRecord));
        LoggerHeaderModel header_info = new LoggerHeaderModel();
        header_info.dataNo = read_log_no;
        header_info.StartTime = getLoggerCalender(scanRecord, 0);
        header_info.CycleTime = get2ByteToData(scanRecord,5);
        header_info.dataCount = get2ByteToData(scanRecord,7);
        if (header_info.dataCount > 0) read_log_list.add(header_info);
        if (read_log_no == read_log_cnt) {
            try {
                // The sort runs on its own thread but join waits for it, so read_log_list is fully
                // sorted before the adapter sees it.
                Thread thSort = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Collections.sort(read_log_list, new DataListSortOverComparator());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                thSort.start();
                thSort.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Ends the task after the list is shown, so the timer no longer waits for a reply.
            keisokuAdpt.DataSetChanged(read_log_list);

            gatt_task_flg = 0;
            mInterface.setTranTask(gatt_task_flg);
            gatt_error_cnt = 0;
            if (loadDialog != null) {
                // The dialog reference is dropped whenever it was showing, even when the app is in
                // the background and the dismiss is skipped.
                if (loadDialog.getShowsDialog()) {
                    if (mInterface.isForeground()) loadDialog.dismiss();
                    loadDialog = null;
                }
            }
            if (read_log_list.size() == 0) {
                new StyleableToast
                        .Builder(rootView.getContext())
                        .text("履歴データが存在しません")
                        .backgroundColor(getResources().getColor(R.color.frame_250t))
                        .textColor(getResources().getColor(R.color.colorWhite))
                        .solidBackground()
                        .length(Toast.LENGTH_LONG)
                        .show();
            }
        }
        else
        {
            // Reuses the RH buffer in cmd_bytes and changes only the index byte.
            read_log_no++;
            last_gatt_task = 8;
            cmd_bytes[2] = (byte) read_log_no;
            mInterface.writeCmdGatt(last_gatt_task,cmd_bytes,0);
        }
    }
    //----------------------------------------------
    // ロガーデータ 選択 処理( WN 個別データ設定 問い合わせ )
    //----------------------------------------------
    public void bufferLoggerNoSetReader(byte[] scanRecord,int flg){
        Log.d("Logger No Set Byte", bytesToHex(scanRecord));
        if (scanRecord[0] == 0x4F && scanRecord[1] == 0x4B){
            // Success ends the WN task; for a delete it is reopened at once for DD.
            gatt_task_flg = 0;
            mInterface.setTranTask(gatt_task_flg);
            gatt_error_cnt = 0;
            if (loadDialog != null) {
                if (loadDialog.getShowsDialog() &&  mInterface.isForeground()) {
                    loadDialog.dismiss();
                    loadDialog = null;
                }
            }
            if (flg == 9)//データ転送
            {
                startTransBle();
            }
            else{
                gatt_task_flg = 1;
                cmd_bytes = sendCmd2Bin("DD");
                last_gatt_task = 18;
                mInterface.writeCmdGatt(last_gatt_task,cmd_bytes,0);
            }
        }
        else{
            if (gatt_error_cnt >= 3){
                if (loadDialog != null) {
                    if (loadDialog.getShowsDialog() && mInterface.isForeground()) {
                        loadDialog.dismiss();
                        loadDialog = null;
                    }
                }
                // As when a delete is refused: the delete label goes, and with every row
                // unselected the selection and its buttons are cleared too.
                binding.incCntDatlist.txtDelTaskLogger.setVisibility(View.GONE);
                binding.incCntDatlist.btnAddEditData.setEnabled(false);
                binding.incCntDatlist.btnDelEditData.setEnabled(false);
                for (int ii=0;ii<read_log_list.size();ii++) {
                    read_log_list.get(ii).select = 0;
                }
                keisokuAdpt.DataSetChanged(read_log_list);
                select_log_list.clear();
                select_log_inf =  new LoggerHeaderModel();
                new StyleableToast
                        .Builder(rootView.getContext())
                        .text("選択情報を設定できませんでした")
                        .backgroundColor(getResources().getColor(R.color.frame_250t))
                        .textColor(getResources().getColor(R.color.colorWhite))
                        .solidBackground()
                        .length(Toast.LENGTH_SHORT)
                        .show();

                gatt_task_flg = 0;
                mInterface.setTranTask(gatt_task_flg);
            }
            else{
                gatt_error_cnt++;
                // Resends immediately instead of waiting for the timer; the retry count limits
                // this to three extra attempts.
                mInterface.writeCmdGatt(last_gatt_task,cmd_bytes,0);
            }
        }
    }

    //----------------------------------------------
    // ロガーデータ 削除 処理( DD 問い合わせ )
    //----------------------------------------------
    public void bufferLoggerNoDelReader(byte[] scanRecord){
        Log.d("Logger No Del Byte", bytesToHex(scanRecord));
        int ii;
        if (scanRecord[0] == 0x4F && scanRecord[1] == 0x4B){//OK
            // Finds the deleted log by dataNo; ii is then its index in read_log_list.
            for (ii=0;ii<read_log_list.size();ii++){
                if (read_log_list.get(ii).dataNo == select_log_list.get(0).dataNo)  break;
            }
            read_log_list.remove(ii);
            keisokuAdpt.DataSetChanged(read_log_list);
            select_log_list.remove(0);
            if (select_log_list.size() > 0){

                gatt_error_cnt = 0;
                cmd_bytes = sendCmd2Bin("WN");
                cmd_bytes[2] = (byte) select_log_list.get(0).dataNo;
                cmd_bytes[3] = 0;
                last_gatt_task = 16;
                mInterface.writeCmdGatt(last_gatt_task,cmd_bytes,0);
            }
            else{
                // Last deletion done: resets the selection and buttons and shows the deleted label
                // for 1500 ms through a handler on the main thread's looper, since this runs
                // inside NoLeakHandler.
                binding.incCntDatlist.txtDelTaskLogger.setVisibility(View.GONE);
                binding.incCntDatlist.btnAddEditData.setEnabled(false);
                binding.incCntDatlist.btnDelEditData.setEnabled(false);
                select_log_list.clear();
                select_log_inf =  new LoggerHeaderModel();
                binding.incCntDatlist.txtDelLogger.setVisibility(View.VISIBLE);
                final Handler handler = new Handler();
                handler.postDelayed(() -> {
                    binding.incCntDatlist.txtDelLogger.setVisibility(View.GONE);
                }, 1500);
                gatt_task_flg = 0;
                mInterface.setTranTask(gatt_task_flg);
                gatt_error_cnt = 0;
            }
        }
        else if (scanRecord[0] == 0x4E && scanRecord[1] == 0x47){//NG
            // A refused delete clears every row's select flag and the selection, and ends the task
            // so the chain stops.
            binding.incCntDatlist.txtDelTaskLogger.setVisibility(View.GONE);
            binding.incCntDatlist.btnAddEditData.setEnabled(false);
            binding.incCntDatlist.btnDelEditData.setEnabled(false);
            for (ii=0;ii<read_log_list.size();ii++) {
                read_log_list.get(ii).select = 0;
            }
            keisokuAdpt.DataSetChanged(read_log_list);
            select_log_list.clear();
            select_log_inf =  new LoggerHeaderModel();
            new StyleableToast
                    .Builder(rootView.getContext())
                    .text("選択情報を削除できませんでした")
                    .backgroundColor(getResources().getColor(R.color.frame_250t))
                    .textColor(getResources().getColor(R.color.colorWhite))
                    .solidBackground()
                    .length(Toast.LENGTH_SHORT)
                    .show();

            gatt_task_flg = 0;
            mInterface.setTranTask(gatt_task_flg);
        }
        else{
            if (gatt_error_cnt >= 3){
                binding.incCntDatlist.txtDelTaskLogger.setVisibility(View.GONE);
                binding.incCntDatlist.btnAddEditData.setEnabled(false);
                binding.incCntDatlist.btnDelEditData.setEnabled(false);
                for (ii=0;ii<read_log_list.size();ii++) {
                    read_log_list.get(ii).select = 0;
                }
                keisokuAdpt.DataSetChanged(read_log_list);
                select_log_list.clear();
                select_log_inf =  new LoggerHeaderModel();
                new StyleableToast
                        .Builder(rootView.getContext())
                        .text("選択情報を削除できませんでした")
                        .backgroundColor(getResources().getColor(R.color.frame_250t))
                        .textColor(getResources().getColor(R.color.colorWhite))
                        .solidBackground()
                        .length(Toast.LENGTH_SHORT)
                        .show();
                gatt_task_flg = 0;
                mInterface.setTranTask(gatt_task_flg);
            }
            else{
                gatt_error_cnt++;
                mInterface.writeCmdGatt(last_gatt_task,cmd_bytes,0);
            }
        }
    }

    //----------------------------------------------
    // ロガーデータ読み取り処理( RD データ取得問い合わせ )
    //----------------------------------------------
    public void bufferLoggerReader(byte[] scanRecord){
        Log.d("Logger Read Byte", bytesToHex(scanRecord));
        short trnDo;
        short trnTemp;
        gatt_task_flg = 0;
        mInterface.pauseBleGatt();
        mInterface.wakeUpOff();
        StringBuilder debugRead = new StringBuilder(0);
        // Starts from the current log text so the trace is appended after it.
        String debugLog = binding.incBtRead.txtReadDebug.getText().toString().trim();
        debugRead.append(debugLog);
        //空バイトの場合
        if (scanRecord.length == 0){
            debugRead.append("\n");
            debugRead.append("通信エラー");
            debugRead.append("\n");
            updateLog(GenericFunction.GetHMSms() + " " + debugRead);
            if (loadDialog != null) {
                if (loadDialog.getShowsDialog() &&  mInterface.isForeground()) {
                    loadDialog.dismiss();
                    loadDialog = null;
                }
            }
            ngStatusOn();
            return;
        }

        // A non-empty reply fills the progress bar to the full dataByte.
        binding.incBtRead.progressBar.setProgress(select_log_inf.dataByte);
        debugRead.append("\n");
        debugRead.append("----------受信データ解析開始----------");
        debugRead.append("\n");
        try {
            if (scanRecord[0] == 0x44) { // Logger Data
                debugRead.append("ロガーデータ取得");
                debugRead.append("\n");
                // Both lists are cleared so a repeated transfer does not append to earlier data.
                selectLoggerData.LoggerList.clear();
                selectLoggerData.DataList.clear();
                selectLoggerData.StartTime = getLoggerCalender(scanRecord, 1);
                selectLoggerData.CycleTime = get2ByteToData(scanRecord, 6);

                debugRead.append("計測開始日時:");
                debugRead.append(GenericFunction.cvtCalToStrDate(selectLoggerData.StartTime));
                debugRead.append("\n");
                debugRead.append("計測間隔:");
                debugRead.append(selectLoggerData.CycleTime);
                debugRead.append("\n");

                int len = scanRecord.length;
                byte[] entry = new byte[4];
                // Record count is the smaller of what the reply holds and the header's dataCount;
                // a 208-byte reply holds (208-8)/4 = 50 records, and with dataCount 48 only 48 are
                // read.
                for (int idx = 0; idx < (len - 8) / 4; idx++) {
                    if (idx >= select_log_inf.dataCount) break;
                    // Record idx starts at byte idx*4+8.
                    System.arraycopy(scanRecord, idx * 4 + 8, entry, 0, 4);
                    //読み込んだバイト配列をByteBufferに読み込ませる
                    ByteBuffer bb = ByteBuffer.wrap(entry);
                    //リトルエンディアン
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    //インデックス0~1の数値（Short型。2Byte）
                    ((Buffer) bb).position(0);
                    // Each record is two little-endian signed shorts, DO in hundredths and
                    // temperature in tenths: bytes 20 03 give 800, so DO 8.00, and FA 00 give 250,
                    // so 25.0; a negative raw value gives a negative reading.
                    trnDo = bb.getShort();
                    //インデックス2~3の数値（Short型。2Byte）
                    trnTemp = bb.getShort();

                    MeasDataModel loggerDat = new MeasDataModel();
                    loggerDat.Do = ((float) trnDo / 100);
                    loggerDat.Temp = ((float) trnTemp / 10);
                    selectLoggerData.LoggerList.add(new MeasDataModel(loggerDat));

                    debugRead.append("No:");
                    debugRead.append(idx + 1);
                    debugRead.append(",");
                    debugRead.append("DO:");
                    debugRead.append(loggerDat.Do);
                    debugRead.append(",");
                    debugRead.append("温度:");
                    debugRead.append(loggerDat.Temp);
                    debugRead.append("\n");
                }
                debugRead.append("読み込み件数:");
                debugRead.append(selectLoggerData.LoggerList.size());
                debugRead.append("\n");

                // Timestamps are derived, not received: each record gets StartTime plus its index
                // times CycleTime minutes, so a 10:00 start with cycle 15 gives 10:00, 10:15,
                // 10:30 and so on. StartTime is cloned so stepping loggerTime leaves it unchanged.
                Calendar loggerTime = (Calendar) selectLoggerData.StartTime.clone();
                for (MeasDataModel dat : selectLoggerData.LoggerList) {
                    MeasDataModel chartDat = new MeasDataModel(dat);
                    chartDat.DateTime = (Calendar) loggerTime.clone();
                    chartDat.DateTimeStr = GenericFunction.cvtCalToStrChart(chartDat.DateTime);
                    selectLoggerData.DataList.add(chartDat);
                    loggerTime.add(Calendar.MINUTE, selectLoggerData.CycleTime);
                }
                // Starts the chart calculation from the DataList just built; drawing happens later
                // in onPostExecute.
                changeViewChart();
                gatt_error_cnt = 0;
                debugRead.append("----------受信データ解析終了----------");
                debugRead.append("\n");
                updateLog(GenericFunction.GetHMSms()+ " " + debugRead);
                if (loadDialog != null) {
                    if (loadDialog.getShowsDialog() &&  mInterface.isForeground()) {
                        loadDialog.dismiss();
                        loadDialog = null;
                    }
                }
                okStatusOn();
            }
            else {
                // フォーマット不正
                debugRead.append("----------受信データフォーマットNG----");
                // A reply with any other first byte is logged as a format error and marked NG.
                debugRead.append("\n");
                debugRead.append("----------受信データ解析終了----------");
                debugRead.append("\n");
                updateLog(GenericFunction.GetHMSms()+ " " + debugRead);
                if (loadDialog != null) {
                    if (loadDialog.getShowsDialog() &&  mInterface.isForeground()) {
                        loadDialog.dismiss();
                        loadDialog = null;
                    }
                }
                ngStatusOn();
            }
        }
        catch (Exception e){
            // Any exception during parsing is logged with its message, the dialog is closed and
            // the transfer marked NG.
            e.printStackTrace();
            debugRead.append("----------受信データ解析エラー----");
            debugRead.append("\n");
            debugRead.append(e.getMessage());
            debugRead.append("\n");
            debugRead.append("----------受信データ解析終了----------");
            debugRead.append("\n");
            updateLog(GenericFunction.GetHMSms()+ " " + debugRead);
            if (loadDialog != null) {
                if (loadDialog.getShowsDialog() &&  mInterface.isForeground()) {
                    loadDialog.dismiss();
                    loadDialog = null;
                }
            }
            ngStatusOn();
        }
    }
    /**
     * okStatusOn shows the OK mark, plays R.raw.ok and sets the status text to transfer complete;
     * ngStatusOn below is the failure counterpart with R.raw.ng.
     */
    public void okStatusOn(){
        binding.incBtRead.imgOk.setVisibility(View.VISIBLE);
        binding.incBtRead.imgNg.setVisibility(View.GONE);
        mSoundPlayer.playBGM(R.raw.ok,0,false);
        String trn_status = "転送完了";
        binding.incBtRead.txtTranStatus.setText(trn_status);
    }
    public void ngStatusOn(){
        binding.incBtRead.imgOk.setVisibility(View.GONE);
        binding.incBtRead.imgNg.setVisibility(View.VISIBLE);
        mSoundPlayer.playBGM(R.raw.ng,0,false);
        String trn_status = "転送失敗";
        binding.incBtRead.txtTranStatus.setText(trn_status);
    }

    /**
     * Resets the reader screen and transfer state and sends RD as task 17, with getDataTo2Byte(0)
     * in bytes 2 and 3 and getDataTo2Byte(200) in bytes 4 and 5. StartTime becomes null, so a view
     * re-created before the RD reply is parsed starts a fresh list fetch. Progress, data and log
     * notices then arrive in case 17 of NoLeakHandler.
     */
    public void startTransBle(){
        binding.incBtRead.imgOk.setVisibility(View.GONE);
        binding.incBtRead.imgNg.setVisibility(View.GONE);
        binding.incBtRead.txtReadDebug.setText("データ転送開始");
        gatt_error_cnt = 0;
        gatt_error_all_cnt = 0;

        chart_trn = 0;
        selectLoggerData.StartTime = null;
        selectLoggerData.CycleTime = 0;
        selectLoggerData.LoggerList.clear();
        // ProgressBar.setMin exists only from API 26; older versions keep their default minimum of
        // 0.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            binding.incBtRead.progressBar.setMin(0);
        }
        binding.incBtRead.progressBar.setMax(select_log_inf.dataByte);
        binding.incBtRead.progressBar.setProgress(0);
        binding.incBtRead.progressBar.setSecondaryProgress(0);
        binding.incBtRead.txtReadDebug.setText("");
        updateLog(GenericFunction.GetHMSms()+ " データ転送開始");
        mInterface.setTranTask(0);
        gatt_task_flg = 1;
        cmd_bytes = sendCmd2Bin("RD");
        last_gatt_task = 17;
        byte[] bin_offset = getDataTo2Byte(0);
        byte[] bin_data = getDataTo2Byte(200);
        cmd_bytes[2] = bin_offset[0];
        cmd_bytes[3] = bin_offset[1];
        cmd_bytes[4] = bin_data[0];
        cmd_bytes[5] = bin_data[1];
        mInterface.writeCmdGatt(last_gatt_task,cmd_bytes,0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mInterface.wakeUpOff();
        if (mCountDown != null){
            mCountDown.cancel();
            mCountDown = null;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (loadDialog != null) {
            if (loadDialog.getShowsDialog()) {
                loadDialog.dismiss();
                loadDialog = null;
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows only the reader panel and records task_status 1; display_type is taken from
     * displayPortrait().
     */
    private void changeViewBTReader(){
        task_status = 1;
        display_type = mInterface.displayPortrait();
        binding.incBtRead.layoutBTReader.setVisibility(View.VISIBLE);
        binding.incCntChart.layoutCahrt.setVisibility(View.GONE);
        binding.incCntDatlist.layoutDataList.setVisibility(View.GONE);
    }

    /**
     * Shows only the list panel with its transfer button hidden and attaches a new adapter over
     * read_log_list. Tapping a row toggles its select flag and adds or removes it in
     * select_log_list by dataNo, and both action buttons are enabled exactly when the selection is
     * not empty. Exceptions are written to the app log.
     */
    private void changeViewList(){
        try {
            task_status = 0;
            binding.incBtRead.layoutBTReader.setVisibility(View.GONE);
            binding.incCntChart.layoutCahrt.setVisibility(View.GONE);
            binding.incCntDatlist.layoutDataList.setVisibility(View.VISIBLE);
            binding.incCntDatlist.btnDataTransfer.setVisibility(View.GONE);
            binding.incCntDatlist.btnAddEditData.setVisibility(View.VISIBLE);
            binding.incCntDatlist.btnDelEditData.setVisibility(View.VISIBLE);
            binding.incCntDatlist.btnSelDataBack.setVisibility(View.VISIBLE);
            keisokuAdpt = new KeisokuListAdapter(getActivity(), read_log_list);
            binding.incCntDatlist.listDataList.setAdapter(keisokuAdpt);
            binding.incCntDatlist.listDataList.setOnItemClickListener((parent, view, position, id) -> {
                // The tapped header is matched in read_log_list by dataNo, not by position.
                LoggerHeaderModel log_inf = (LoggerHeaderModel) keisokuAdpt.getItem(position);
                int ii;
                for (ii = 0; ii < read_log_list.size(); ii++) {
                    if (read_log_list.get(ii).dataNo == log_inf.dataNo) {
                        if (read_log_list.get(ii).select == 0) {
                            read_log_list.get(ii).select = 1;
                            int chk = 0;
                            for (int i = 0; i < select_log_list.size(); i++) {
                                if (select_log_list.get(i).dataNo == log_inf.dataNo) {
                                    chk = 1;
                                    break;
                                }
                            }
                            if (chk == 0) {
                                // Expected reply size: 8 bytes plus 4 per record, so 50 records
                                // give 208 bytes; this becomes the transfer's progress range and
                                // the size passed to setTrnDataSize.
                                log_inf.dataByte = (log_inf.dataCount * 4) + 8;
                                select_log_list.add(log_inf);
                            }
                        } else {
                            read_log_list.get(ii).select = 0;
                            for (int i = 0; i < select_log_list.size(); i++) {
                                if (select_log_list.get(i).dataNo == log_inf.dataNo) {
                                    select_log_list.remove(i);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
                if (select_log_list.size() > 0) {
                    binding.incCntDatlist.btnAddEditData.setEnabled(true);
                    binding.incCntDatlist.btnDelEditData.setEnabled(true);
                } else {
                    binding.incCntDatlist.btnAddEditData.setEnabled(false);
                    binding.incCntDatlist.btnDelEditData.setEnabled(false);
                }
                keisokuAdpt.DataSetChanged(read_log_list);
            });
        }
        catch (Exception e){
            e.printStackTrace();
            mCsvManage.PutAppLog("【changeViewList】");
            mCsvManage.PutAppLog(e.getMessage());
        }
    }

    /**
     * Shows only the chart panel with the transfer-result controls (save, back, name field), fills
     * the CSV name from StartTime and starts TASK_CHART_CAL on a worker thread; the chart is drawn
     * in onPostExecute. Zoom is reset to 1 for the first draw.
     */
    private void changeViewChart(){
        try {
            task_status = 2;
            binding.incBtRead.layoutBTReader.setVisibility(View.GONE);
            binding.incCntChart.layoutCahrt.setVisibility(View.VISIBLE);
            binding.incCntDatlist.layoutDataList.setVisibility(View.GONE);
            binding.incCntChart.lineReadCsvGroup.setVisibility(View.GONE);
            binding.incCntChart.btnStepDownChart.setVisibility(View.GONE);
            binding.incCntChart.btnStepUpChart.setVisibility(View.GONE);
            binding.incCntChart.spinStepKeisu.setVisibility(View.GONE);
            binding.incCntChart.txtBackReadChart.setVisibility(View.GONE);
            binding.incCntChart.txtNextReadChart.setVisibility(View.GONE);
            binding.incCntChart.txtHeaderReadChart.setVisibility(View.GONE);
            binding.incCntChart.btnCsvTransfer.setVisibility(View.GONE);
            binding.incCntChart.btnCsvDel.setVisibility(View.GONE);
            binding.incCntChart.btnCsvSave.setVisibility(View.VISIBLE);
            binding.incCntChart.btnBackChart.setVisibility(View.VISIBLE);
            binding.incCntChart.linearCsvTittle.setVisibility(View.VISIBLE);

            binding.incCntChart.lblCsvTyp.setText(getResources().getString(R.string.bt_typ_tag_d));
            binding.incCntChart.edtCsvName.setText(GenericFunction.getCsvNowDate(selectLoggerData.StartTime));
            scale_x = 1;
            scale_y = 1;

            // The previous task reference is dropped, not cancelled; a new task is created each
            // time because an AsyncTask can be executed only once.
            if (BackTaskLoder != null) {
                BackTaskLoder = null;
            }
            BackTaskLoder = new AsyncBackTask(TASK_CHART_CAL);
            BackTaskLoder.execute((Void) null);
        } catch (Exception e) {
            e.printStackTrace();
            mCsvManage.PutAppLog("【changeViewChart】");
            mCsvManage.PutAppLog(e.getMessage());
        }
    }
    //--------------------------------------------------------------
    // ＤＯグラフ表示データ作成
    //--------------------------------------------------------------
    private boolean setViewChart(){
        try {
            doYAxisMax = 0;
            doYAxisMin = 0;
            waterYAxisMax = 0;
            waterYAxisMin = 0;

            xLabel = new String[selectLoggerData.DataList.size()];
            int ii = 0;
            for (MeasDataModel dat : selectLoggerData.DataList) {
                // The first record seeds all four extremes, so the bounds are not pulled toward
                // the initial 0.
                if (ii == 0){
                    doYAxisMax = dat.Do;
                    doYAxisMin = dat.Do;
                    waterYAxisMax = dat.Temp;
                    waterYAxisMin = dat.Temp;
                }
                else{
                    if (doYAxisMax < dat.Do)  doYAxisMax = dat.Do;
                    if (doYAxisMin > dat.Do)  doYAxisMin = dat.Do;
                    if (waterYAxisMax < dat.Temp)  waterYAxisMax = dat.Temp;
                    if (waterYAxisMin > dat.Temp)  waterYAxisMin = dat.Temp;
                }
                xLabel[ii] = dat.DateTimeStr;
                ii++;
            }
            // Pads the axes by 10%, outwards for negative values too. For example, a DO maximum of
            // 8.0 becomes 8.8 and a minimum of 5.5 becomes 5.0; a temperature minimum of -2.0
            // becomes -2.2.
            doYAxisMax = (float) (doYAxisMax >= 0 ? doYAxisMax * 1.1 : doYAxisMax / 1.1);
            waterYAxisMax = (float) (waterYAxisMax >= 0 ? waterYAxisMax * 1.1 : waterYAxisMax / 1.1);
            doYAxisMin = (float) (doYAxisMin >= 0 ? doYAxisMin / 1.1 : doYAxisMin * 1.1);
            waterYAxisMin = (float) (waterYAxisMin >= 0 ? waterYAxisMin / 1.1 : waterYAxisMin * 1.1);

            ii = 0;
            valuesDo.clear();
            valuesWater.clear();
            for (MeasDataModel data : selectLoggerData.DataList) {
                // Rounds temperature to one decimal and DO to two before plotting, so a DO of
                // 7.456 is drawn as 7.46.
                float bdTemp = (float) (Math.round(data.Temp * 10.0) / 10.0);
                float bdDo = (float) (Math.round(data.Do * 100.0) / 100.0);
                valuesDo.add(new Entry(ii, bdDo));
                valuesWater.add(new Entry(ii, bdTemp));
                ii++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Resets and configures the chart on the main thread after setViewChart: touch, drag and pinch
     * zoom on, double-tap zoom off, an empty LineData for updateGraph to fill, a double-tap
     * handler that toggles pinch zoom, and the left, right and X axes from the computed bounds and
     * labels.
     */
    private void initChart() {

        binding.incCntChart.chartDynamicMultiLineGraph.clear();
        Description desc = binding.incCntChart.chartDynamicMultiLineGraph.getDescription();
        desc.setEnabled(true);
        desc.setText(getResources().getString(R.string.chart_Description));
        desc.setTextColor(Color.BLACK);
        desc.setTextSize(10);
        desc.setPosition(0, 0);
        binding.incCntChart.chartDynamicMultiLineGraph.setTouchEnabled(true);
        binding.incCntChart.chartDynamicMultiLineGraph.setScaleEnabled(true);
        binding.incCntChart.chartDynamicMultiLineGraph.setDragEnabled(true);
        //ダブルタップでのズームは無効
        binding.incCntChart.chartDynamicMultiLineGraph.setDoubleTapToZoomEnabled(false);

        // X - Y 同時ピンチズーム
        binding.incCntChart.chartDynamicMultiLineGraph.setPinchZoom(true);

        // 背面色
        binding.incCntChart.chartDynamicMultiLineGraph.setBackgroundColor(Color.WHITE);
        LineData data = new LineData();
        binding.incCntChart.chartDynamicMultiLineGraph.setData(data);

        binding.incCntChart.chartDynamicMultiLineGraph.setOnChartGestureListener(new OnChartGestureListener() {
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture){}
            public  void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture){}
            public void onChartLongPressed(MotionEvent me){}
            // The backing view turns green while pinch zoom is off and white while it is on, and a
            // toast names the new state.
            public  void onChartDoubleTapped(MotionEvent me){
                //  double-tapでピンチズーム切替
                if (binding.incCntChart.chartDynamicMultiLineGraph.isPinchZoomEnabled()) {
                    binding.incCntChart.chartDynamicMultiLineGraph.setPinchZoom(false);
                    binding.incCntChart.viewChartBack.setBackgroundColor(getResources().getColor(R.color.colorBootstarpGreen));
                    new StyleableToast
                            .Builder(rootView.getContext())
                            .text("全ピンチオフ")
                            .backgroundColor(getResources().getColor(R.color.frame_250t))
                            .textColor(getResources().getColor(R.color.colorWhite))
                            .solidBackground()
                            .length(Toast.LENGTH_SHORT)
                            .show();
                }
                else {
                    binding.incCntChart.chartDynamicMultiLineGraph.setPinchZoom(true);
                    binding.incCntChart.viewChartBack.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    new StyleableToast
                            .Builder(rootView.getContext())
                            .text("全ピンチオン")
                            .backgroundColor(getResources().getColor(R.color.frame_250t))
                            .textColor(getResources().getColor(R.color.colorWhite))
                            .solidBackground()
                            .length(Toast.LENGTH_SHORT)
                            .show();
                }
            }
            public void onChartSingleTapped(MotionEvent me){}
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY){}
            // Each scale gesture saves the current zoom and recomputes the left axis floor with
            // the same rule used in initChart.
            public  void onChartScale(MotionEvent me, float scaleX, float scaleY){
                Log.d("onChartScale_scaleX",String.valueOf(scaleX));
                Log.d("onChartScale_scaleY",String.valueOf(scaleY));
                Log.d("onChartScale_getX",String.valueOf(binding.incCntChart.chartDynamicMultiLineGraph.getScaleX()));
                Log.d("onChartScale_getY",String.valueOf(binding.incCntChart.chartDynamicMultiLineGraph.getScaleY()));
                scale_x = binding.incCntChart.chartDynamicMultiLineGraph.getScaleX();
                scale_y = binding.incCntChart.chartDynamicMultiLineGraph.getScaleY();

                YAxis leftYAxis = binding.incCntChart.chartDynamicMultiLineGraph.getAxisLeft();
                // While zoom is below 1.2 on both axes and the DO minimum is positive the floor is
                // 0, otherwise the padded minimum; a minimum of 5.0 shows from 0 at first and from
                // 5.0 once zoomed to 1.5.
                if (scale_x < 1.2 && scale_y < 1.2){
                    if (doYAxisMin > 0){
                        leftYAxis.setAxisMinimum(0f);
                    }
                    else {
                        leftYAxis.setAxisMinimum(doYAxisMin);
                    }
                }
                else {
                    leftYAxis.setAxisMinimum(doYAxisMin);
                }
            }
            public  void onChartTranslate(MotionEvent me, float dX, float dY){}
        });

        binding.incCntChart.viewChartBack.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        // Y軸の左右設定 Mode
        YAxis leftYAxis = binding.incCntChart.chartDynamicMultiLineGraph.getAxisLeft();
        leftYAxis.setAxisMaximum(doYAxisMax);
        if (scale_x < 1.2 && scale_y < 1.2){
            if (doYAxisMin > 0){
                leftYAxis.setAxisMinimum(0f);
            }
            else {
                leftYAxis.setAxisMinimum(doYAxisMin);
            }
        }
        else {
            leftYAxis.setAxisMinimum(doYAxisMin);
        }

        //Y軸のラベル
        leftYAxis.setTextColor(Color.rgb(156, 39, 176));

        YAxis rightYAxis = binding.incCntChart.chartDynamicMultiLineGraph.getAxisRight();
        // The temperature axis uses the padded bounds directly, with no zero floor.
        rightYAxis.setAxisMaximum(waterYAxisMax);
        rightYAxis.setAxisMinimum(waterYAxisMin);
        //Y軸のラベル
        rightYAxis.setTextColor(Color.rgb(0, 54, 158));

        // X軸設定
        XAxis xAxis = binding.incCntChart.chartDynamicMultiLineGraph.getXAxis();
        // One unit of space on each side keeps the first and last points off the edges;
        // granularity 1 allows at most one label per record index.
        xAxis.setSpaceMin(1f);
        xAxis.setSpaceMax(1f);
        xAxis.setLabelRotationAngle(20f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //横幅
        xAxis.setGranularity(1f);
        // Maps each integer x value to xLabel at that index, so labels show the record times.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(xLabel));

    } // initChart

    /**
     * Adds the DO set on the left axis and the temperature set on the right to the LineData that
     * initChart installed, then redraws; it returns early if no data object is present, so
     * initChart must run first.
     */
    private void updateGraph() {
        // add the datas
        LineData data = binding.incCntChart.chartDynamicMultiLineGraph.getData();
        if (data == null) {
            return;
        }

        LineDataSet set1 = new LineDataSet(valuesDo, "DO値(mg/L)");
        // set color of the dataset
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(Color.rgb(156, 39, 176));
        set1.setDrawCircles(false);
        set1.setDrawValues(false);
        data.addDataSet(set1);

        LineDataSet set2 = new LineDataSet(valuesWater, "水温(℃)");
        // set color of the dataset
        set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set2.setColor(Color.rgb(0, 54, 158));
        set2.setDrawCircles(false);
        set2.setDrawValues(false);
        data.addDataSet(set2);

        data.setValueTextColor(Color.WHITE);
        data.setValueTextSize(9f);

        binding.incCntChart.chartDynamicMultiLineGraph.setData(data);

        // redraw the new data
        binding.incCntChart.chartDynamicMultiLineGraph.invalidate();

    } // updateGraph

    /**
     * Handles the progress notice mes as two colon-separated integers: the secondary progress is
     * the first value capped at dataByte, and the main progress is that minus the second.
     * Remaining time is estimated linearly: with dataByte 208, mes "120:20" and 6000 ms elapsed,
     * progress is 100 of 208, 88 bytes remain, and 88*6000/120 gives 4400 ms, shown as 4 seconds.
     */
    public void updateTrnSize(String mes){
        int total_sz;
        int trn_sz;
        gatt_error_cnt = 0;
        // A progress notice counts as activity: the retry count is cleared and wakeUpOn(1) is
        // called if isWakeUP is false.
        if (!mInterface.isWakeUP())  mInterface.wakeUpOn(1);
        String[] spltMes = mes.split(":");
        updateLog(GenericFunction.GetHMSms()+ " 総転送量:" + spltMes[0] + " 転送量:"  + spltMes[1]);
        total_sz = Integer.parseInt(spltMes[0]);
        trn_sz = Integer.parseInt(spltMes[1]);
        // A reported 250 with dataByte 208 is capped to 208, leaving 0 bytes and so 0 seconds.
        if (total_sz > select_log_inf.dataByte)  total_sz = select_log_inf.dataByte;
        binding.incBtRead.progressBar.setProgress(total_sz - trn_sz);
        binding.incBtRead.progressBar.setSecondaryProgress(total_sz);
        long pass_time = System.currentTimeMillis() - trn_start_time;
        int rem_size = select_log_inf.dataByte - total_sz;
        long rem_time = (rem_size * pass_time) / total_sz;
        String trn_status = "残り" + (rem_time / 1000) + "秒";
        binding.incBtRead.txtTranStatus.setText(trn_status);
    }

    // ログ更新
    public void updateLog(String lg){

        String strText = binding.incBtRead.txtReadDebug.getText().toString().trim();
        if (strText.length() > 0) strText = strText + "\n";
        strText = strText + lg;
        binding.incBtRead.txtReadDebug.setText(strText);
    }

    /**
     * Cross-fades the main body against the progress views over the platform short animation time,
     * or 200 ms when not attached. Visibility is set before the fade and again in onAnimationEnd,
     * so the final state holds however the alpha animation ends.
     */
    public void showProgress(final boolean show) {
        int shortAnimTime = 200;
        if (isAdded()) {
            shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        }
        binding.linearBaseBody.setVisibility(show ? View.GONE : View.VISIBLE);
        binding.linearBaseBody.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                binding.linearBaseBody.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
        binding.linearProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.linearProgress.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                binding.linearProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
        binding.TaskProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.TaskProgress.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                binding.TaskProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    //-----------------------------------------------
    //  画面復帰応答
    //-----------------------------------------------
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LOGGER_DEL_CHECK is the request code given to DelLogCheckDialog. Deletion starts only
        // when "Key.DelData" is "1".
        if (data != null) {
            switch (requestCode) {
                case BaseDialog.LOGGER_DEL_CHECK:
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            String check_agree = data.getStringExtra("Key.DelData");
                            Objects.requireNonNull(check_agree);
                            if (check_agree.equals("1")) {
                                binding.incCntDatlist.txtDelTaskLogger.setVisibility(View.VISIBLE);
                                binding.incCntDatlist.btnAddEditData.setEnabled(false);
                                binding.incCntDatlist.btnDelEditData.setEnabled(false);
                                gatt_task_flg = 1;
                                gatt_error_cnt = 0;
                                cmd_bytes = sendCmd2Bin("WN");
                                cmd_bytes[2] = (byte) select_log_list.get(0).dataNo;
                                cmd_bytes[3] = 0;
                                last_gatt_task = 16;
                                mInterface.writeCmdGatt(last_gatt_task,cmd_bytes,0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }


    //-----------------------------------------------
    // 各ボタンクリック処理
    //-----------------------------------------------
    @Override
    public void OnHandClick(int id){
        switch (id) {
            case R.id.btnReaderCancel:
                // 転送停止
                chart_trn = 0;
                gatt_task_flg = 0;
                mInterface.pauseBleGatt();
                mInterface.wakeUpOff();
                updateLog(GenericFunction.GetHMSms() + " 転送手動停止");
                selectLoggerData = new CsvModel();
                changeViewList();
                break;
            case R.id.btnCsvSave:
                // CSV保存
                if (selectLoggerData.DataList.size() > 0){
                    String tittle = binding.incCntChart.edtCsvName.getText().toString().trim();
                    if (!tittle.isEmpty()) {
                        showProgress(true);
                        selectLoggerData.putFileName = tittle;
                        BackTaskLoder = new AsyncBackTask(TASK_LOGGER_CSV_SAVE);
                        BackTaskLoder.execute((Void) null);
                    }
                    else{
                        new StyleableToast
                                .Builder(rootView.getContext())
                                .text("ファイル名が未入力です")
                                .backgroundColor(getResources().getColor(R.color.frame_250t))
                                .textColor(getResources().getColor(R.color.colorWhite))
                                .solidBackground()
                                .length(Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                else{
                    new StyleableToast
                            .Builder(rootView.getContext())
                            .text("出力できる情報がありません")
                            .backgroundColor(getResources().getColor(R.color.frame_250t))
                            .textColor(getResources().getColor(R.color.colorWhite))
                            .solidBackground()
                            .length(Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.btnBackChart:
                // 転送画面に移動
                if (chart_trn == 1 && display_type == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    String trn_status = "転送完了";
                    binding.incBtRead.txtTranStatus.setText(trn_status);
                    binding.incBtRead.txtReadDebug.setText(consol_backup);
                    binding.incBtRead.progressBar.setMax(select_log_inf.dataByte);
                    binding.incBtRead.progressBar.setProgress(select_log_inf.dataByte);
                    binding.incBtRead.imgOk.setVisibility(View.VISIBLE);
                    binding.incBtRead.imgNg.setVisibility(View.GONE);
                    mInterface.setDipName("BtTransferFragment");
                    mInterface.setNoticeBleHandler(mHandler);
                    mInterface.setDeviceInfo(peripheralDevice.getDeviceMac());
                    mInterface.startBleGatt();
                }
                chart_trn = 2;
                gatt_error_cnt = 0;
                changeViewBTReader();
                break;
            case R.id.btnAddEditData:
                // Transfer needs exactly one selected log and a live link; it then shows the
                // dialog and reader screen and sends WN as task 9, whose OK reply starts RD
                // through startTransBle.
                if (select_log_list.size() == 0){
                    new StyleableToast
                            .Builder(rootView.getContext())
                            .text("データを選択してください")
                            .backgroundColor(getResources().getColor(R.color.frame_250t))
                            .textColor(getResources().getColor(R.color.colorWhite))
                            .solidBackground()
                            .length(Toast.LENGTH_SHORT)
                            .show();
                }
                else
                {
                    if (connected_gatt == 0){
                        new StyleableToast
                                .Builder(rootView.getContext())
                                .text("機器との通信が切断されています")
                                .backgroundColor(getResources().getColor(R.color.frame_250t))
                                .textColor(getResources().getColor(R.color.colorWhite))
                                .solidBackground()
                                .length(Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }

                    if (select_log_list.size() > 1){
                        new StyleableToast
                                .Builder(rootView.getContext())
                                .text("読込は1ファイルのみ選択してください。")
                                .backgroundColor(getResources().getColor(R.color.frame_250t))
                                .textColor(getResources().getColor(R.color.colorWhite))
                                .solidBackground()
                                .length(Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    if (!mInterface.isWakeUP())  mInterface.wakeUpOn(1);

                    // Works on a copy of the selected header, so later list changes do not alter
                    // the transfer's dataByte.
                    select_log_inf =  new LoggerHeaderModel(select_log_list.get(0));
                    loadDialog = MyProgressDialog.newInstance();
                    loadDialog.setTittle("選択ロガー設定");
                    loadDialog.show(getParentFragmentManager(), "logger_select");
                    String trn_status = "残り****秒";
                    binding.incBtRead.txtTranStatus.setText(trn_status);

                    // Start time for the remaining-time estimate in updateTrnSize.
                    trn_start_time = System.currentTimeMillis();
                    changeViewBTReader();
                    mInterface.setTrnDataSize(select_log_inf.dataByte);
                    gatt_task_flg = 1;
                    gatt_error_cnt = 0;
                    cmd_bytes = sendCmd2Bin("WN");
                    cmd_bytes[2] = (byte) select_log_inf.dataNo;
                    cmd_bytes[3] = 0;
                    last_gatt_task = 9;
                    mInterface.writeCmdGatt(last_gatt_task,cmd_bytes,0);
                }
                break;
            case R.id.btnDelEditData:
                if (select_log_list.size() == 0){
                    new StyleableToast
                            .Builder(rootView.getContext())
                            .text("データを選択してください")
                            .backgroundColor(getResources().getColor(R.color.frame_250t))
                            .textColor(getResources().getColor(R.color.colorWhite))
                            .solidBackground()
                            .length(Toast.LENGTH_SHORT)
                            .show();
                }
                else
                {
                    if (connected_gatt == 0){
                        new StyleableToast
                                .Builder(rootView.getContext())
                                .text("機器との通信が切断されています")
                                .backgroundColor(getResources().getColor(R.color.frame_250t))
                                .textColor(getResources().getColor(R.color.colorWhite))
                                .solidBackground()
                                .length(Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    // Deletion asks for confirmation first; the answer returns through
                    // onActivityResult with LOGGER_DEL_CHECK as request code.
                    DelLogCheckDialog check_dialog = new DelLogCheckDialog();
                    check_dialog.PostFromCall(this, BaseDialog.LOGGER_DEL_CHECK);
                    check_dialog.setMessage("選択したデータを削除します。\nよろしいですか？");
                    check_dialog.show(getParentFragmentManager(), "check_agree");
                }
                break;
            case R.id.btnSelDataBack:
                // Same exit as the back key on the list screen.
                if (mCountDown != null){
                    mCountDown.cancel();
                    mCountDown = null;
                }
                mInterface.setTranTask(0);
                mInterface.swapFragment(MenuFragment.class, false, false);
                break;
            case R.id.btnTrnChart:
                // 転送画面からグラフ画面に移動
                chart_trn = 1;
                mInterface.stopBleGatt();
                consol_backup = binding.incBtRead.txtReadDebug.getText().toString();
                if (display_type == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) display_type = mInterface.displayLandScape();
                else  display_type = mInterface.displayPortrait();
                break;

        }
    }

    /**
     * Static and holding the fragment only through a WeakReference, so queued messages do not keep
     * a destroyed fragment alive, and messages arriving after it is collected are dropped.
     * Messages are filtered by what and routed by arg1; reply cases act only when arg2 is 0.
     * Exceptions from the called methods are caught and printed so one bad message does not stop
     * later ones.
     */
    public static class NoLeakHandler extends Handler {
        private final WeakReference<BtTransferFragment> mFragment;

        NoLeakHandler(Looper looper, BtTransferFragment fragment) {
            super(looper);
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null || msg.what != DIP_BTTRANSFER_FRAGMENT) return;
            BtTransferFragment fragment = mFragment.get();
            if (fragment == null) return;
            try {
                // arg1 1, 4 and 6 mark the link down; 2, 3 and 5 show it as up, but only 5 sets
                // connected_gatt to 1.
                switch (msg.arg1) {
                    case 1:
                    case 4:
                    case 6:
                        // 未接続
                        fragment.connected_gatt = 0;
                        fragment.closeView();
                        break;

                    case 2:
                    case 3:
                    case 5:
                        if (msg.arg1 == 5) {
                            fragment.connected_gatt = 1;
                        }
                        fragment.connectView();
                        break;
                    case 7: // ロガー件数受信
                        if (msg.arg2 == 0) fragment.bufferLoggerCntReader((byte[]) msg.obj);
                        break;
                    case 8: // ロガーHeader受信
                        if (msg.arg2 == 0) fragment.bufferLoggerHeaderReader((byte[]) msg.obj);
                        break;
                    case 9: // ロガー選択応答(転送)
                        if (msg.arg2 == 0) fragment.bufferLoggerNoSetReader((byte[]) msg.obj, 9);
                        break;
                    case 16: // ロガー選択応答(削除)
                        if (msg.arg2 == 0) fragment.bufferLoggerNoSetReader((byte[]) msg.obj, 16);
                        break;
                    // Task 17 carries several kinds of notice, told apart by arg2.
                    case 17:
                        //--------------------------------
                        // Gatt 情報受取
                        //--------------------------------
                        switch (msg.arg2) {
                            case -1: // Gatt通信エラー
                                // A GATT error is passed on as an empty reply, which
                                // bufferLoggerReader reports as a communication error and marks
                                // NG.
                                byte[] dat = new byte[0];
                                fragment.bufferLoggerReader(dat);
                                break;
                            case 0: // 転送量通知
                                fragment.updateTrnSize((String) msg.obj);
                                break;
                            case 1: // ロガーデータ受信
                                fragment.bufferLoggerReader((byte[]) msg.obj);
                                break;
                            case 2: // ログ通知
                                fragment.updateLog((String) msg.obj);
                                break;
                        }
                        break;
                    case 18: // ロガー削除応答
                        if (msg.arg2 == 0) fragment.bufferLoggerNoDelReader((byte[]) msg.obj);
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Inner, non-static task so it can reach the fragment's fields; doInBackground runs the chosen
     * job off the main thread and onPostExecute applies the result on it.
     */
    public class AsyncBackTask extends AsyncTask<Void, Void, Integer> {
        int TaskId;
        AsyncBackTask(int sel) {
            TaskId = sel;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                switch (TaskId)
                {
                    case TASK_LOGGER_CSV_SAVE:
                        boolean isTASK = mCsvManage.putWorkCsv(selectLoggerData);
                        if (isTASK) return CSV_SAVE_OK;
                        else return CSV_SAVE_NG;

                    case TASK_CHART_CAL:
                        isTASK = setViewChart();
                        if (isTASK) return CHART_OK;
                        else return CHART_NG;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            return 0;
        }
        @Override
        protected void onPostExecute(final Integer TASK_STATUS) {
            BackTaskLoder = null;
            switch (TaskId)
            {
                case TASK_LOGGER_CSV_SAVE:
                    if (TASK_STATUS == CSV_SAVE_OK)
                    {
                        new StyleableToast
                                .Builder(rootView.getContext())
                                .text("CSV出力しました")
                                .backgroundColor(getResources().getColor(R.color.frame_250t))
                                .textColor(getResources().getColor(R.color.colorWhite))
                                .solidBackground()
                                .length(Toast.LENGTH_SHORT)
                                .show();
                        if (chart_trn == 0) {
                            mInterface.pauseBleGatt();
                            updateLog(GenericFunction.GetHMSms() + " 転送手動停止");
                            selectLoggerData = new CsvModel();
                        }
                        else {
                            chart_trn = 3;
                            display_type = mInterface.displayPortrait();
                        }
                        gatt_task_flg = 0;
                        changeViewList();
                    }
                    else{
                        new StyleableToast
                        .Builder(rootView.getContext())
                        .text("CSV出力失敗")
                        .backgroundColor(getResources().getColor(R.color.frame_250t))
                        .textColor(getResources().getColor(R.color.colorWhite))
                        .solidBackground()
                        .length(Toast.LENGTH_SHORT)
                        .show();
                    }
                    break;
                case TASK_CHART_CAL:
                    if (TASK_STATUS == CHART_OK)
                    {
                        initChart();
                        updateGraph();
                    }
                    else{
                        new StyleableToast
                                .Builder(rootView.getContext())
                                .text("グラフを作成できませんでした")
                                .backgroundColor(getResources().getColor(R.color.frame_250t))
                                .textColor(getResources().getColor(R.color.colorWhite))
                                .solidBackground()
                                .length(Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
            }
            showProgress(false);
        }
        @Override
        protected void onCancelled() {
            BackTaskLoder = null;
            if (isAdded()) {
                showProgress(false);
            }
        }
    }
}
