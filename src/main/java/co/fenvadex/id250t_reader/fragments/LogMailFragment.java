/*
 * Runs a screen that watches an ID-250T logger over BLE and reports on it by mail. While idle it
 * polls the device status about every ten seconds. Once monitoring starts, it wakes at an interval
 * entered in hours to read the status, fetch the newest logger record, draw it as a chart image
 * and mail a report with CSV and chart attachments. An optional shorter alert cycle mails when DO
 * crosses user-set bounds. CountTimer callbacks lead to the cycle checks and then to CycleProcess,
 * which writes the pending command; replies return through NoLeakHandler to the buffer...Reader
 * methods, each sending the next command. Both cycles share one LockManage lock and the
 * mTaskCycle/mAlertCycle flags, and mail results return through the same handler to afterLogMail
 * or afterAlertMail, which schedule the next run.
 */
package co.fenvadex.id250t_reader.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.res.ResourcesCompat;

import co.fenvadex.id250t_reader.GenericFunction;
import co.fenvadex.id250t_reader.R;
import co.fenvadex.id250t_reader.adapter.SendToMailListAdapter;
import co.fenvadex.id250t_reader.databinding.FragmentLogMailBinding;
import co.fenvadex.id250t_reader.dialog.BaseDialog;
import co.fenvadex.id250t_reader.dialog.DelLogCheckDialog;
import co.fenvadex.id250t_reader.dialog.FromMailDialog;
import co.fenvadex.id250t_reader.dialog.KeisokuStartDialog;
import co.fenvadex.id250t_reader.dialog.SaveCheckDialog;
import co.fenvadex.id250t_reader.dialog.SelectBorderDialog;
import co.fenvadex.id250t_reader.dialog.SendMailHistoryDialog;
import co.fenvadex.id250t_reader.dialog.ToMailDialog;
import co.fenvadex.id250t_reader.file.CsvManage;
import co.fenvadex.id250t_reader.file.LockManage;
import co.fenvadex.id250t_reader.mail.SendGmailManage;
import co.fenvadex.id250t_reader.model.CsvModel;
import co.fenvadex.id250t_reader.model.LoggerHeaderModel;
import co.fenvadex.id250t_reader.model.MeasDataModel;
import co.fenvadex.id250t_reader.model.SendToAdrModel;
import co.fenvadex.id250t_reader.sort.DataListSortOverComparator;
import co.fenvadex.id250t_reader.system.PreferenceManage;
import co.fenvadex.id250t_reader.timer.CountTimer;
import co.fenvadex.id250t_reader.view.ClickEvener;
import co.fenvadex.id250t_reader.view.DecimalInputTextWatcher;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.muddzdev.styleabletoast.StyleableToast;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Three callback sets meet here. ClickEvener sends clicks on the installed views to OnHandClick.
 * CountTimer reports ticks and expiry to TimeInFunction and TimeOutFunction, together with the
 * type tag each timer was built with. SelectBorderDialog returns a chosen DO bound to
 * onClickBorderSelectButton. The other dialogs are posted with a BaseDialog request code, and
 * onActivityResult switches on those codes to apply what they return.
 */
public class LogMailFragment extends BaseFragment implements ClickEvener.ClickInterface, CountTimer.CountTimerInterface, SelectBorderDialog.OnDialogListener {
    private static final String TAG = LogMailFragment.class.getSimpleName();
    /**
     * Message.what value that NoLeakHandler accepts; the mail threads stamp it on their result
     * messages, and messages carrying any other what value are ignored.
     */
    public static final int DIP_LOG_MAIL_FRAGMENT = 6;
    /**
     * Device clock from the last status reply; it stays null until one arrives and is cleared by
     * the five-minute timeout, so reports then carry the 未計測 line instead of a time.
     */
    private Calendar device_time = null;
    private String device_name = "";                //接続デバイスの割り付け名
    /**
     * Monitoring interval as typed, in hours. It stays a string so moveDipSaveCheck can compare it
     * with the edit text; start_keisoku turns it into cycle_time.
     */
    private String sel_input_span = "1";            //選択された送信周期(時間)
    private long cycle_time = 0;                    //送信周期(ミリ秒)
    /**
     * Scheduled time of the current monitoring run, on a whole minute; afterLogMail adds
     * cycle_time to it to find the next run.
     */
    private long next_time = 0;                     //次回送信時間(ミリ秒)
    private long cycle_alert_time = 0;              //警報確認周期(ミリ秒)
    /**
     * Scheduled time of the current alert check, on a whole minute; afterLogMail and
     * afterAlertMail step it forward by cycle_alert_time.
     */
    private long next_alert_time = 0;               //次回警報確認時間(ミリ秒)
    /**
     * Measurement state byte from the status reply; the value 1 is treated as measuring wherever
     * it is read, anything else as waiting.
     */
    private int keisoku_flg = 0;
    /**
     * Battery level byte from the status reply; updateSystemView shows icons for 1 to 3 and the
     * empty icon for any other value.
     */
    private int bat_info = 0;
    /**
     * Latest DO and water temperature from the status reply; 99.99 is only the value shown before
     * the first reply arrives.
     */
    private float Do = 99.99f;
    private float Temp = 99.99f;
    private int point_cnt = 0;
    /**
     * Reaching 2000 points ends monitoring unless isEndKeep is set, and the same limit decides the
     * flag sent with the WN command.
     */
    final int point_max_cnt = 2000;
    /**
     * Null after the screen has been left; the mail threads test it before posting, so results
     * produced after that are never handled.
     */
    private NoLeakHandler mHandler;
    /**
     * Bytes that CycleProcess writes and rewrites on retry. Each step of the read chain replaces
     * them with its next command, so they always belong to last_gatt_task.
     */
    byte[] cmd_bytes;
    private FragmentLogMailBinding binding;
    private SendToMailListAdapter mToMailAdapter;
    private PreferenceManage preferenceMng;
    private SendGmailManage sendMailMng;
    /**
     * 1 while connected. Refreshed from mInterface.getConnectStatus on each CycleProcess pass and
     * timer tick, and set to 0 by disconnect notices in the handler.
     */
    private int connected_gatt = 0;                 //ble接続状態
    /**
     * Task number of the command in cmd_bytes: 19 with RI, 7 with RN, 8 with RH, 9 with WN and 17
     * with RD. Replies come back to the handler with the same number in arg1.
     */
    public int last_gatt_task = 0;                  //ble処理命令補完
    /**
     * Worker threads for the monitoring report and the alert mail; only the references are kept
     * here.
     */
    private Thread log_thread;
    private Thread alert_thread;
    /**
     * Checks every 100 ms until the idle status exchange has ended (isWaitTask 0), then switches
     * monitoring on; stop_keisoku cancels it if stop is pressed before that.
     */
    private Timer work_start_timer;                 //作業開始のDLY要
    /**
     * Built with type 3 to count down to the next run, or type 6 for a 10-second wait while the
     * device is busy; both end in checkLogMailCycle.
     */
    private CountTimer log_timer = null;            //送信のwaitカウンター関連
    /**
     * Built with type 4 to count down to the next alert check, or type 5 for a 10-second wait;
     * both end in checkAlertCycle.
     */
    private CountTimer alert_timer = null;          //警報確認関連
    /**
     * 1 while a written command awaits its reply. CycleProcess writes only when it is 0 and clears
     * it after rewrite_time; it is mirrored to mInterface.setTranTask at several points.
     */
    public int gatt_task_flg = 0;
    /**
     * Checks every second after a monitoring mail, until the transfer reports finished or three
     * minutes pass, before the next run is scheduled.
     */
    private Timer mail_affter_timer;
    /**
     * Time of the last write, reply or reconnect. CycleProcess measures the write delay, the reply
     * timeout and the 10-second reconnect interval from it.
     */
    private long retryTime = 0;
    /**
     * Start of the current step. Every reply refreshes it, and once five minutes pass without one,
     * CycleProcess abandons the run and mails what it has.
     */
    private long start_log_time = 0;
    /**
     * 0 idle, 1 monitoring. Each timer callback checks it to choose between the idle status poll
     * and the scheduled cycles.
     */
    private int en_cycle = 0;
    /**
     * Recipient rows shown in the list. One placeholder row is inserted when none are stored, and
     * the senders and save checks skip empty and placeholder entries.
     */
    private List<SendToAdrModel> to_mail_list = new ArrayList<>();
    /**
     * Addresses used before, most recent first; save_util and start_keisoku keep it at no more
     * than 50 entries.
     */
    private List<String> mail_log_list = new ArrayList<>();
    private String from_mail_adr = "";
    private String from_mail_adr_pass = "";
    private String sel_alert_input_span = "0.1";    //選択された警報送信周期
    /**
     * 999.99 means the bound is not set: the screen shows 無し for it, the alert check skips it, and
     * the alert timer starts only when at least one bound differs from it.
     */
    private float mDoAlertOver = 999.99f;              //上限の値
    private float mDoAlertUnder = 999.99f;             //下限の値
    /**
     * 1 while a monitoring report is being prepared or sent. send_log_mail refuses a second one,
     * and bufferLoggerReader and updateTrnSize ignore late transfer data, until afterLogMail or
     * start/stop sets it back to 0.
     */
    private int is_lock = 0;
    /**
     * Record decoded by bufferLoggerReader; its DataList drives the chart, and send_log_mail
     * copies it into the CSV attachment.
     */
    CsvModel selectLoggerData = new CsvModel();
    /**
     * Header of the record chosen for transfer; its dataCount limits decoding, and its dataByte
     * sizes the transfer and the progress estimate.
     */
    private LoggerHeaderModel select_log_inf = new LoggerHeaderModel();
    /**
     * Headers with data collected during one header loop; they are sorted before the first one is
     * chosen.
     */
    private final List<LoggerHeaderModel> read_log_list = new ArrayList<>();
    private String[] xLabel;
    /**
     * Record count from the RN reply, and the index of the header currently requested.
     */
    private int read_log_cnt = 0;
    private int read_log_no = 0;
    public int gatt_error_cnt = 0;
    public int gatt_error_all_cnt = 0;
    /**
     * Start of the RD transfer; updateTrnSize measures elapsed time from it.
     */
    private long trn_start_time = 0;
    /**
     * Delay before CycleProcess writes a pending command, and the wait for its reply before a
     * rewrite. The defaults 5000/15000 apply to the status read; the logger read chain shortens
     * them to 4000/3000.
     */
    private long last_pass_time = 5000;
    private long rewrite_time = 15000;
    /**
     * Set to 1 once the status has been read in the current run. On the five-minute timeout it
     * chooses between a report with the values read (connect 0) and a connection-failure report
     * (connect 1).
     */
    private int read_device_inf = 0;
    /**
     * Brightness mode and level to restore after a run has dimmed the screen; captured when the
     * screen opens and again when monitoring starts.
     */
    private int brightness_mode = 0;
    private int brightness = 255;
    /**
     * Run phase: 0 until the first status read, 1 after it, 2 once the first report text (the
     * start notice) is built, 3 once afterLogMail has armed the alert timer after that report.
     */
    private long boot_flg = 0;
    /**
     * Two decimal places, so 7.5 shows as 7.50; getBorderViewInfo and the save paths parse that
     * text back into a float.
     */
    public DecimalFormat mOvalFormat = new DecimalFormat("0.00");
    /**
     * Time of the last accepted click; OnHandClick and the recipient list drop clicks within 500
     * ms of it.
     */
    public long push_time = 0;
    /**
     * Set to 1 while a monitoring run (mTaskCycle) or an alert check (mAlertCycle) owns the
     * device; each cycle waits while the other one's flag is set.
     */
    public int mTaskCycle = 0;
    public int mAlertCycle = 0;
    /**
     * Remaining milliseconds from the latest tick of the alert or log countdown, or -1 before that
     * countdown has ticked in this run. A value of 5 s or less makes the other cycle hold back.
     */
    public long mAlertTaskTime = -1;
    public long mLogTaskTime = -1;
    /**
     * 1 while the idle status command has been written and not answered; start_keisoku waits for 0
     * before switching monitoring on.
     */
    public int isWaitTask = 0;
    /**
     * Handshake flags: an alert check (isAlertTaskEnd) or a monitoring run (isLogTaskEnd) that
     * ends within 5 s of the other cycle's due time sets one. The other cycle then clears it and
     * waits one more 10-second round before taking the lock.
     */
    public int isAlertTaskEnd = 0;
    public int isLogTaskEnd = 0;
    /**
     * 1 after the user starts measurement from the start dialog; it keeps monitoring going past
     * 2000 points and forces the WN flag to 1. stop_keisoku clears it.
     */
    public int isEndKeep = 0;
    private final int isDebug = 0;

    /**
     * setViewChart sets both to 1, which sends initChart down its first branch for the DO axis
     * minimum.
     */
    private float scale_x ;
    private float scale_y;
    /**
     * Padded axis bounds for DO (left axis) and temperature (right axis), recomputed for each
     * chart.
     */
    private float doYAxisMax = 0;
    private float doYAxisMin = 0;
    private float waterYAxisMax = 0;
    private float waterYAxisMin = 0;
    /**
     * Chart points indexed 0, 1, 2 … by position, cleared and refilled for each record.
     */
    ArrayList<Entry> valuesDo = new ArrayList<>();
    ArrayList<Entry> valuesWater = new ArrayList<>();
    /**
     * Chart drawn off screen for one record, saved as an image in updateGraph and then dropped.
     */
    LineChart view_chart = null;

    @Override
    public void TimeOutFunction(int type) {
        switch (type) {
            case 1:
                getInfoWaitCycle();
                break;
            case 3:
            case 6:
                checkLogMailCycle();
                break;
            case 4:
            case 5:
                checkAlertCycle();
                break;
        }
    }

    @Override
    public void TimeInFunction(long millisUntilFinished, int type) {
        String re_time;
        switch (type) {
            case 3:
                mLogTaskTime = millisUntilFinished;
                // Splits the remaining time into hours, minutes and seconds. For 5,400,000 ms that
                // is 5400 s, 90 min and 1 h; after the remainders it shows as 01:30:00.
                long seconds = millisUntilFinished / 1000;
                long minutes = seconds / 60;
                long hours = minutes / 60;
                seconds = seconds % 60;
                minutes = minutes % 60;

                Formatter formatter = new Formatter();
                re_time = "(次回監視まで：" + formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString() + ")";
                formatter.close();
                Log.d(GenericFunction.GetYMD_HMS() + " TimeInFunction_L_CYCLE", re_time);
                binding.txtKansiNextTime.setText(re_time);
                connected_gatt = mInterface.getConnectStatus();
                if (connected_gatt == 1)
                    connectView();
                else
                    closeView();
                break;
            case 4:
                mAlertTaskTime = millisUntilFinished;
                long seconds_al = millisUntilFinished / 1000;
                long minutes_al = seconds_al / 60;
                long hours_al = minutes_al / 60;
                seconds_al = seconds_al % 60;
                minutes_al = minutes_al % 60;

                Formatter formatter_al = new Formatter();
                re_time = "(次回確認まで：" + formatter_al.format("%02d:%02d:%02d", hours_al, minutes_al, seconds_al).toString() + ")";
                formatter_al.close();
                Log.d(GenericFunction.GetYMD_HMS() + " TimeInFunction_A_CYCLE", re_time);
                binding.txtkeihouNextTime.setText(re_time);
                connected_gatt = mInterface.getConnectStatus();
                if (connected_gatt == 1)
                    connectView();
                else
                    closeView();
                break;
            case 5:
                mAlertTaskTime = millisUntilFinished;
                binding.txtkeihouNextTime.setText("(通信待機中)");
                connected_gatt = mInterface.getConnectStatus();
                if (connected_gatt == 1)
                    connectView();
                else
                    closeView();
                mLockManage.isDeadLock();
                break;
            case 6:
                mLogTaskTime = millisUntilFinished;
                binding.txtKansiNextTime.setText("(通信待機中)");
                connected_gatt = mInterface.getConnectStatus();
                if (connected_gatt == 1)
                    connectView();
                else
                    closeView();
                mLockManage.isDeadLock();
                break;
        }
    }

    /**
     * Handler for timer type 1. While idle it queues the RI status command and lets CycleProcess
     * write it, unless the lock is held elsewhere, in which case it looks again after 10 s. While
     * monitoring it only runs CycleProcess, which keeps driving whatever command the current run
     * has pending.
     */
    private void getInfoWaitCycle() {
        if (en_cycle == 0) {
            boolean chk = false;
            // Only tests the lock here without taking it; the idle poll never holds it.
            if (mLockManage.isLock()) {
                chk = true;
            }
            if (!chk) {
                last_gatt_task = 19;
                cmd_bytes = sendCmd2Bin("RI");
                CycleProcess();
            } else {
                if (mCountDown != null) {
                    mCountDown.cancel();
                    mCountDown = null;
                }
                mCountDown = new CountTimer(10000, 100, this, 1);
                mCountDown.start();
            }
        } else {
            CycleProcess();
        }
    }

    /**
     * Starts a monitoring run when log_timer expires. The run may start only when no alert check
     * is running, the next alert is more than 5 s away or not yet counted, and the shared lock can
     * be taken; otherwise a 10-second type-6 wait is armed. A pending isAlertTaskEnd also forces
     * one wait.
     */
    private void checkLogMailCycle() {
        if (en_cycle == 1) {
            boolean chk = false;
            if (mAlertCycle == 1) {     //警報作業中
                chk = true;
            } else {
                if (mAlertTaskTime != -1) {
                    if ((mAlertTaskTime / 1000) <= 5) {
                        //次回警報作業まで後５秒以下(作業中)
                        chk = true;
                    }
                    else if (!mLockManage.lock()) {
                        //作業の封鎖確保
                        chk = true;
                    }
                }
                else if (!mLockManage.lock()) {
                    //作業の封鎖確保
                    chk = true;
                }
            }
            if (isAlertTaskEnd == 1) {
                isAlertTaskEnd = 0;
                chk = true;
            }
            if (chk) {
                if (log_timer != null) {
                    log_timer.cancel();
                    log_timer = null;
                }
                log_timer = new CountTimer(10000, 100, this, 6);
                log_timer.start();
            } else {
                // Claims the device for the run. mLogTaskTime is parked at 1000 ms, which
                // afterAlertMail counts as due within 5 s. The counters reset, and the run starts
                // with the same RI status command as the idle poll.
                mTaskCycle = 1;
                mLogTaskTime = 1000;
                binding.txtKansiNextTime.setText("(機器情報読込)");
                read_device_inf = 0;
                gatt_error_cnt = 0;
                retryTime = System.currentTimeMillis();
                // Restores the saved brightness, then overrides it with mode 0 at level 1 when the
                // app is not in the foreground, so a background run keeps the screen dark.
                mInterface.setScrBrightnessMode(brightness_mode);
                mInterface.setScrBrightness(brightness);
                if (!mInterface.isForeground()) {
                    mInterface.setScrBrightnessMode(0);
                    mInterface.setScrBrightness(1);
                }
                mInterface.wakeUpOn(0);
                // Starts the five-minute watchdog that CycleProcess checks on every tick.
                start_log_time = System.currentTimeMillis();
                last_gatt_task = 19;
                cmd_bytes = sendCmd2Bin("RI");
                CycleProcess();
            }
        }
    }

    /**
     * Same gate as checkLogMailCycle, but it checks only mTaskCycle and the lock, not the
     * monitoring countdown, and it waits with type 5.
     */
    private void checkAlertCycle() {
        if (en_cycle == 1) {
            boolean chk = false;
            if (mTaskCycle == 1) {      //メールトリガー作業中
                chk = true;
            } else {
                //作業の封鎖確保
                if (!mLockManage.lock())
                    chk = true;
            }
            if (isLogTaskEnd == 1) {
                isLogTaskEnd = 0;
                chk = true;
            }
            if (chk) {
                if (alert_timer != null) {
                    alert_timer.cancel();
                    alert_timer = null;
                }
                alert_timer = new CountTimer(10000, 100, this, 5);
                alert_timer.start();
            } else {
                // mAlertTaskTime is parked at 1000 ms, so checkLogMailCycle sees the alert as due
                // within 5 s and waits.
                mAlertCycle = 1;
                mAlertTaskTime = 1000;
                binding.txtkeihouNextTime.setText("(機器情報読込)");
                read_device_inf = 0;
                gatt_error_cnt = 0;
                retryTime = System.currentTimeMillis();
                mInterface.setScrBrightnessMode(brightness_mode);
                mInterface.setScrBrightness(brightness);
                if (!mInterface.isForeground()) {
                    mInterface.setScrBrightnessMode(0);
                    mInterface.setScrBrightness(1);
                }
                mInterface.wakeUpOn(0);
                start_log_time = System.currentTimeMillis();
                last_gatt_task = 19;
                cmd_bytes = sendCmd2Bin("RI");
                CycleProcess();
            }
        }
    }

    @Override
    public void onClickBorderCancelButton(int type) {

    }

    @Override
    public void onClickBorderSelectButton(float border,int id) {
        switch (id) {
            case R.id.txtDoAlertOver:
                if(border == 999.99f){
                    binding.txtDoAlertOver.setText("無し");
                }else{
                    binding.txtDoAlertOver.setText(mOvalFormat.format(border));
                }
                break;
            case R.id.txtDoAlertUnder:
                if(border==999.99f){
                    binding.txtDoAlertUnder.setText("無し");
                }else{
                    binding.txtDoAlertUnder.setText(mOvalFormat.format(border));
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentLogMailBinding.inflate(inflater, container, false);
        rootView = binding.getRoot();
        brightness_mode = mInterface.getScrBrightnessMode();
        brightness = mInterface.getScrBrightness();
        mInterface.setScrBaseBrightnessMode(brightness_mode);
        mInterface.setScrBaseBrightness(brightness);

        // Only these eight views go through ClickEvener and the 500 ms guard in OnHandClick; the
        // plain click listeners further down only dismiss the keyboard.
        mClickManage = new ClickEvener(this);
        mClickManage.installListener(R.id.btnFromMailUtil, rootView);
        mClickManage.installListener(R.id.btnCycleStart, rootView);
        mClickManage.installListener(R.id.btnLogMailBack, rootView);
        mClickManage.installListener(R.id.txtDoAlertOver, rootView);
        mClickManage.installListener(R.id.txtDoAlertUnder, rootView);
        mClickManage.installListener(R.id.txtAddMailList, rootView);
        mClickManage.installListener(R.id.btnInputEnable, rootView);
        mClickManage.installListener(R.id.txtDelMailLog, rootView);

        // Below Android O the keyboard is shown explicitly when the interval field gains focus or
        // is clicked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            binding.edtSokuteiKankaku.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    showSoftInput(requireContext(), v, 0);
                }
            });
            binding.edtSokuteiKankaku.setOnClickListener(v -> showSoftInput(requireContext(), v, 0));
        }
        // Enter hides the keyboard and is consumed, so no newline reaches the field.
        binding.edtSokuteiKankaku.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager inputMethodManager = (InputMethodManager) requireActivity()
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
            }
            return false;
        });
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            binding.edtKeihouKankaku.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    showSoftInput(requireContext(), v, 0);
                }
            });
            binding.edtKeihouKankaku.setOnClickListener(v -> showSoftInput(requireContext(), v, 0));
        }
        binding.edtKeihouKankaku.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager inputMethodManager = (InputMethodManager) requireActivity()
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
            }
            return false;
        });
        // Tapping the background or any label hides the keyboard and moves focus away from the
        // interval fields. While monitoring it also restores the saved brightness, undoing the
        // dimming a run applies in the background. The same listener repeats for each label below.
        binding.relLogMail.setOnClickListener(view -> {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binding.relLogMail.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            binding.relLogMail.requestFocus();
            if (en_cycle == 1) {
                mInterface.setScrBrightnessMode(brightness_mode);
                mInterface.setScrBrightness(brightness);
            }
        });
        binding.txtLogMailHeader.setOnClickListener(view -> {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binding.txtLogMailHeader.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            binding.txtLogMailHeader.requestFocus();
            if (en_cycle == 1) {
                mInterface.setScrBrightnessMode(brightness_mode);
                mInterface.setScrBrightness(brightness);
            }
        });
        binding.img250Power.setOnClickListener(view -> {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binding.img250Power.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            binding.img250Power.requestFocus();
            if (en_cycle == 1) {
                mInterface.setScrBrightnessMode(brightness_mode);
                mInterface.setScrBrightness(brightness);
            }
        });

        binding.txtHeaderDevName.setOnClickListener(view -> {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binding.txtHeaderDevName.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            binding.txtHeaderDevName.requestFocus();
            if (en_cycle == 1) {
                mInterface.setScrBrightnessMode(brightness_mode);
                mInterface.setScrBrightness(brightness);
            }
        });

        binding.txtLastTime.setOnClickListener(view -> {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binding.txtLastTime.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            binding.txtLastTime.requestFocus();
            if (en_cycle == 1) {
                mInterface.setScrBrightnessMode(brightness_mode);
                mInterface.setScrBrightness(brightness);
            }
        });

        binding.txtHeaderSendToMail.setOnClickListener(view -> {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binding.txtHeaderSendToMail.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            binding.txtHeaderSendToMail.requestFocus();
            if (en_cycle == 1) {
                mInterface.setScrBrightnessMode(brightness_mode);
                mInterface.setScrBrightness(brightness);
            }
        });

        binding.txtHeaderKansiWork.setOnClickListener(view -> {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binding.txtHeaderKansiWork.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            binding.txtHeaderKansiWork.requestFocus();
            if (en_cycle == 1) {
                mInterface.setScrBrightnessMode(brightness_mode);
                mInterface.setScrBrightness(brightness);
            }
        });

        binding.txtHeaderSokuteiKankaku.setOnClickListener(view -> {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binding.txtHeaderSokuteiKankaku.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            binding.txtHeaderSokuteiKankaku.requestFocus();
            if (en_cycle == 1) {
                mInterface.setScrBrightnessMode(brightness_mode);
                mInterface.setScrBrightness(brightness);
            }
        });

        binding.txtHeaderKkanshiKankaku.setOnClickListener(view -> {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binding.txtHeaderKkanshiKankaku.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            binding.txtHeaderKkanshiKankaku.requestFocus();
            if (en_cycle == 1) {
                mInterface.setScrBrightnessMode(brightness_mode);
                mInterface.setScrBrightness(brightness);
            }
        });

        binding.txtDoAlertOverHeader.setOnClickListener(view -> {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binding.txtDoAlertOverHeader.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            binding.txtDoAlertOverHeader.requestFocus();
            if (en_cycle == 1) {
                mInterface.setScrBrightnessMode(brightness_mode);
                mInterface.setScrBrightness(brightness);
            }
        });

        binding.txtDoAlertUnderHeader.setOnClickListener(view -> {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binding.txtDoAlertUnderHeader.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            binding.txtDoAlertUnderHeader.requestFocus();
            if (en_cycle == 1) {
                mInterface.setScrBrightnessMode(brightness_mode);
                mInterface.setScrBrightness(brightness);
            }
        });

        binding.txtKeihouKankaku.setOnClickListener(view -> {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binding.txtKeihouKankaku.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            binding.txtKeihouKankaku.requestFocus();
            if (en_cycle == 1) {
                mInterface.setScrBrightnessMode(brightness_mode);
                mInterface.setScrBrightness(brightness);
            }
        });

        binding.txtDoAlertOvertani.setOnClickListener(view -> {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binding.txtDoAlertOvertani.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            binding.txtDoAlertOvertani.requestFocus();
            if (en_cycle == 1) {
                mInterface.setScrBrightnessMode(brightness_mode);
                mInterface.setScrBrightness(brightness);
            }
        });

        binding.txtDoAlertUndertani.setOnClickListener(view -> {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binding.txtDoAlertUndertani.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            binding.txtDoAlertUndertani.requestFocus();
            if (en_cycle == 1) {
                mInterface.setScrBrightnessMode(brightness_mode);
                mInterface.setScrBrightness(brightness);
            }
        });

        binding.relScroll.setOnClickListener(view -> {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binding.relScroll.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            binding.relScroll.requestFocus();
            if (en_cycle == 1) {
                mInterface.setScrBrightnessMode(brightness_mode);
                mInterface.setScrBrightness(brightness);
            }
        });

        binding.scrKeisokuUtil.setOnClickListener(view -> {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binding.scrKeisokuUtil.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            binding.scrKeisokuUtil.requestFocus();
            if (en_cycle == 1) {
                mInterface.setScrBrightnessMode(brightness_mode);
                mInterface.setScrBrightness(brightness);
            }
        });

        // The CSV helper and the shared lock are created before any cycle can run, and isDeadLock
        // is called once on the new lock.
        mCsvManage = new CsvManage(rootView.getContext());
        mLockManage = new LockManage(rootView.getContext());
        mLockManage.isDeadLock();

        //Handler
        mHandler = new NoLeakHandler(Looper.getMainLooper(), this);
        mInterface.setNoticeBleHandler(mHandler);

        //データ受け取り
        preferenceMng = new PreferenceManage();
        // Loads settings with defaults: monitoring and alert intervals of 1 hour, and both DO
        // bounds at the unset value 999.99.
        device_name = preferenceMng.UserGetString(getActivity(), "Key.BleName", "");
        sel_input_span = preferenceMng.UserGetString(getActivity(), "Key.FromMailCycle", "1");
        to_mail_list = preferenceMng.getMailList(getActivity(), "Key.ToMailAdress");
        from_mail_adr = preferenceMng.UserGetString(getActivity(), "Key.FromMailAdr", "");
        from_mail_adr_pass = preferenceMng.UserGetString(getActivity(), "Key.FromMailPass", "");
        mail_log_list = preferenceMng.getHistMailList(getActivity(), "Key.ToMailHistory");
        sel_alert_input_span = preferenceMng.UserGetString(getActivity(), "Key.AlertCycle", "1");
        mDoAlertOver = preferenceMng.UserGetFloat(getActivity(), "Key.AlertDoOver", 999.99f);
        mDoAlertUnder = preferenceMng.UserGetFloat(getActivity(), "Key.AlertDoUnder", 999.99f);

        // An empty or missing list gets one placeholder row with no 0, so the list always shows at
        // least one row; the senders and checks skip that row.
        if (to_mail_list == null || to_mail_list.size() == 0) {
            to_mail_list = new ArrayList<>();
            SendToAdrModel sample = new SendToAdrModel();
            sample.no = 0;
            sample.mail_adress = "example@email.jp";
            to_mail_list.add(sample);
        }

        if (mail_log_list == null) {
            mail_log_list = new ArrayList<>();
        }
        updateSystemView();
        binding.edtSokuteiKankaku.addTextChangedListener(new DecimalInputTextWatcher(binding.edtSokuteiKankaku, 20));
        binding.edtKeihouKankaku.addTextChangedListener(new DecimalInputTextWatcher(binding.edtKeihouKankaku, 20));
        // Starts idle: monitoring off, no command outstanding, the mail guard free and boot_flg at
        // 0, so the next run is treated as a first run.
        en_cycle = 0;
        gatt_task_flg = 0;
        is_lock = 0;

        boot_flg = 0;
        isWaitTask = 0;
        updateUtilView();
        if (mCountDown != null) {
            mCountDown.cancel();
            mCountDown = null;
        }
        // The first status poll fires after 100 ms; from then on CycleProcess and
        // bufferID250TReadInfoReader keep rearming mCountDown.
        mCountDown = new CountTimer(100, 100, this, 1);
        mCountDown.start();

        return rootView;
    }

    /**
     * The status label is only visible while the device is disconnected.
     */
    public void connectView() {
        binding.txtDeviceStatus.setVisibility(View.INVISIBLE);
    }

    public void closeView() {
        binding.txtDeviceStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Back is refused during monitoring. Otherwise unsaved changes raise the LOG_MAIL_SAVE_CHECK
     * dialog, and leaving releases the lock, timers, handler and BLE.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // for "onBackPressed"
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // Handle the back button event
                if (en_cycle == 0) {
                    // moveDipSaveCheck returns 0 only when the screen matches the applied
                    // settings.
                    int datSaveCheck = moveDipSaveCheck();
                    if (datSaveCheck == 0) {
                        // Teardown shared with the back button and the save dialog. Dropping
                        // mHandler means the mail threads, which test it for null, post nothing
                        // afterwards; updateUtilView resets the controls before the menu is shown.
                        mLockManage.release();
                        gatt_task_flg = 0;
                        release_object();
                        if (mHandler != null) {
                            mHandler = null;
                        }
                        mInterface.stopBLEScan();
                        mInterface.stopBleGatt();
                        mInterface.wakeUpOff();
                        updateUtilView();

                        mInterface.setTranTask(gatt_task_flg);
                        mInterface.swapFragment(MenuFragment.class, false, false);
                    } else {
                        SaveCheckDialog check_dialog = new SaveCheckDialog();
                        check_dialog.PostFromCall(LogMailFragment.this, BaseDialog.LOG_MAIL_SAVE_CHECK);
                        check_dialog.setMessage("入力した設定を適用しますか？");
                        check_dialog.show(getParentFragmentManager(), "check_agree");
                    }
                } else {
                    new StyleableToast.Builder(rootView.getContext()).
                            text("現在監視中です。").
                            backgroundColor(getResources().getColor(R.color.frame_250t)).
                            textColor(getResources().getColor(R.color.colorWhite)).
                            solidBackground().
                            length(Toast.LENGTH_SHORT).
                            show();
                }
            }
        };
        // The callback is registered with this fragment as its lifecycle owner, so it is removed
        // when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this,callback);
    }

    /**
     * Handles the reply to RI (task 19) and decides what the current cycle does next. Layout: byte
     * 0 measuring flag, byte 1 battery, bytes 2–5 two little-endian shorts for DO in hundredths
     * and temperature in tenths, a two-byte point count at 6, and the device clock from byte 8 on.
     */
    public void bufferID250TReadInfoReader(byte[] scanRecord) {
        Log.d(GenericFunction.GetYMD_HMS() + " ID250T Info Read Byte", bytesToHex(scanRecord));
        keisoku_flg = scanRecord[0];
        bat_info = scanRecord[1];

        //DOの取得
        byte[] entry = new byte[4];
        System.arraycopy(scanRecord, 2, entry, 0, entry.length);
        ByteBuffer bb = ByteBuffer.wrap(entry);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.position(0);
        // Example: DO bytes 0x20 0x03 give 800, so 8.00 mg/L; temperature bytes 0xFA 0x00 give
        // 250, so 25.0 °C. A negative short gives a negative value.
        short trnDo = bb.getShort();
        short trnTemp = bb.getShort();
        Do = trnDo / 100.0f;
        Temp = trnTemp / 10.0f;
        point_cnt = get2ByteToData(scanRecord, 6);

        device_time = getLoggerCalender(scanRecord, 8);
        Log.d(GenericFunction.GetYMD_HMS() + " Reader_Keisoku", String.valueOf(keisoku_flg));
        Log.d(GenericFunction.GetYMD_HMS() + " Reader_Do", String.valueOf(Do));
        Log.d(GenericFunction.GetYMD_HMS() + " Reader_Temp", String.valueOf(Temp));
        Log.d(GenericFunction.GetYMD_HMS() + " Reader_PT_CNT", String.valueOf(point_cnt));
        Log.d(GenericFunction.GetYMD_HMS() + " Reader_DEV_TIME", GenericFunction.cvtCalToStrDate(device_time));
        Log.d(GenericFunction.GetYMD_HMS() + " Reader_BYTE", bytesToHex(scanRecord));
        updateSystemView();
        // The reply ends the outstanding command, so CycleProcess may write again.
        gatt_task_flg = 0;
        mInterface.setTranTask(gatt_task_flg);
        if (mCountDown != null) {
            mCountDown.cancel();
            mCountDown = null;
        }
        // This local hides the field cycle_time; it is only the delay of the next type-1 tick, 1 s
        // during a run and 10 s when idle, and the monitoring period is untouched.
        int cycle_time = 1000;
        if (en_cycle == 1) {
            if (mTaskCycle == 1) { //定期監視
                if (log_timer != null) {
                    log_timer.cancel();
                    log_timer = null;
                }
                if (boot_flg == 0) {
                    boot_flg = 1;
                    // This is only the first read of a run. If the device is not measuring, the
                    // start dialog is shown and the cycle waits for its result
                    // (KEISOKU_START_WAIT250) with no timer armed.
                    if (keisoku_flg != 1) {
                        //未計測の場合は開始ＤＩＰを表示する！
                        KeisokuStartDialog k_start_dialog = new KeisokuStartDialog();
                        k_start_dialog.PostFromCall(this);
                        k_start_dialog.show(getParentFragmentManager(), "k_start_dialog");
                        return;
                    } else {
                        if (!mInterface.isWakeUP())
                            mInterface.wakeUpOn(0);
                        gatt_error_cnt = 0;
                        read_device_inf = 1;
                        last_pass_time = 4000;
                        rewrite_time = 3000;
                        // Nothing recorded yet: the transfer side is told to stop with
                        // stop_trn(2), and a report goes out with trn 2, which has no attachments
                        // and no read-failure note.
                        if (point_cnt == 0) {
                            retryTime = System.currentTimeMillis();
                            start_log_time = System.currentTimeMillis();
                            mInterface.stop_trn(2);
                            send_log_mail(0, 2);    //未計測トリガー
                            return;
                        } else {
                            binding.txtKansiNextTime.setText("(ロガー件数確認)");
                            // Points exist: RN (task 7) is written directly with the shorter 4 s /
                            // 3 s timings. gatt_task_flg stays 0, so CycleProcess writes the same
                            // command again once last_pass_time passes without a reply.
                            last_gatt_task = 7;
                            cmd_bytes = sendCmd2Bin("RN");
                            start_log_time = System.currentTimeMillis();
                            retryTime = System.currentTimeMillis();
                            mInterface.writeCmdGatt(last_gatt_task, cmd_bytes,0);
                        }
                    }
                } else {
                    // Later runs skip the measuring check and go straight to the RN count request.
                    if (!mInterface.isWakeUP())
                        mInterface.wakeUpOn(0);
                    gatt_error_cnt = 0;
                    read_device_inf = 1;
                    last_pass_time = 4000;
                    rewrite_time = 3000;
                    binding.txtKansiNextTime.setText("(ロガー件数確認)");
                    last_gatt_task = 7;
                    cmd_bytes = sendCmd2Bin("RN");
                    start_log_time = System.currentTimeMillis();
                    retryTime = System.currentTimeMillis();
                    mInterface.writeCmdGatt(last_gatt_task, cmd_bytes,0);
                }
            } else if (mAlertCycle == 1) {
                 if (alert_timer != null) {
                    alert_timer.cancel();
                    alert_timer = null;
                }
                read_device_inf = 1;
                int flg = 0;
                if (mDoAlertOver != 999.99f && mDoAlertOver < Do) {
                    flg = 1;
                }
                if (mDoAlertUnder != 999.99f && mDoAlertUnder > Do) {
                    flg = 1;
                }
                if (flg == 1) {
                    send_alert_log_mail(0);
                } else {
                    String[] res = {"end"};
                    afterAlertMail(res);
                }
                // Returns without rearming mCountDown; the alert path continues through the mail
                // thread or afterAlertMail.
                return;
            }
        } else {
            // Idle: the reply also ends any wait in start_keisoku, frees the lock and cancels the
            // cycle timers, and the next status poll is 10 s away.
            cycle_time = 10000;
            isWaitTask = 0;
            mLockManage.release();
            if (log_timer != null) {
                log_timer.cancel();
                log_timer = null;
            }
            if (alert_timer != null) {
                alert_timer.cancel();
                alert_timer = null;
            }
        }
        mCountDown = new CountTimer(cycle_time, 100, this, 1);
        mCountDown.start();
    }

    /**
     * Builds and sends a monitoring report on a new thread and posts the result as arg1 23.
     * connect 1 reports a BLE failure with dashes for the values. trn 0 adds a read-failure note,
     * trn 1 attaches the CSV of selectLoggerData and the chart image, and trn 2 is the
     * nothing-recorded case.
     */
    private void send_log_mail(int connect, int trn) {
        if (is_lock == 0) {
            is_lock = 1;
            // Stops the type-1 poll so CycleProcess does not write to the device while the mail is
            // out.
            if (mCountDown != null) {
                mCountDown.cancel();
                mCountDown = null;
            }
            if (log_thread != null) {
                log_thread = null;
            }
            binding.txtKansiNextTime.setText("(監視メール送信)");
            log_thread = new Thread(() -> {
                //添付ファイルのパス
                String log_path = "";
                String chart_path = "";

                if (connect == 0 && trn == 1) {
                    // The record is copied before the CSV is written; the image path uses the
                    // putFileName that updateGraph set when it saved the chart.
                    CsvModel put_data = new CsvModel(selectLoggerData);
                    log_path = mCsvManage.mailTmpCsv(put_data);
                    chart_path = mCsvManage.getAppPath250() + selectLoggerData.putFileName + ".png";
                }

                String tittle = "ID-250T Reader 定期監視通知";
                //メール本文の作成
                StringBuilder mes = new StringBuilder(0);
                mes.append("発信日時：").append(GenericFunction.GetYMD_HMS()).append("\n");
                // The first report of a run (boot_flg 1) is worded as the start notice and
                // includes the interval. It moves boot_flg to 2, which afterLogMail uses to start
                // the alert timer once.
                if (boot_flg == 1) {
                    boot_flg = 2;
                    mes.append("ID-250T 定期監視機能が開始されました。").append("\n");
                    mes.append("機器状態送信間隔：").append(sel_input_span).append("時間").append("\n");
                    mes.append("\n");
                } else {
                    mes.append("ID-250T 定期監視結果を送信します。").append("\n");
                    mes.append("\n");
                }
                if (device_time != null) {
                    mes.append("計測日時:").append(GenericFunction.cvtCalToStrDate(device_time)).append("\n");
                } else {
                    mes.append("未計測").append("\n");
                }
                mes.append("機器名：").append(device_name).append("\n");
                if (connect == 1) {
                    mes.append("電池残量：-").append("\n");
                    mes.append("状態：BLE接続失敗").append("\n");
                    mes.append("-/2000").append("\n");
                    mes.append("DO：").append("-").append("mg/L\n");
                    mes.append("水温：").append("-").append("℃\n");
                    mes.append("\n");
                } else {
                    mes.append("電池残量：").append(bat_info).append("\n");
                    if (keisoku_flg == 1) {
                        mes.append("状態：測定中").append("\n");
                    } else {
                        mes.append("状態：待機中").append("\n");
                    }
                    mes.append(point_cnt).append("/2000").append("\n");
                    mes.append("DO：").append(Do).append("mg/L\n");
                    mes.append("水温：").append(Temp).append("℃\n");
                    mes.append("\n");

                    if (trn == 0) {
                        mes.append("※ロガーデータの読込に失敗しました。").append("\n");
                    }
                    // The 2000-point notice appears exactly when afterLogMail will call
                    // stop_keisoku under the same condition.
                    if (isEndKeep == 0 && point_cnt >= point_max_cnt) {
                        mes.append("2000点測定完了しました。定期監視動作を終了します。").append("\n");
                    }
                }
                //送信メールの取得
                StringBuilder mail_to = new StringBuilder();
                // Recipients are joined with commas, skipping empty and placeholder entries, with
                // a trailing comma left in place; a list of only such entries gives an empty
                // string.
                for (SendToAdrModel to : to_mail_list) {
                    if (!to.mail_adress.isEmpty() && !to.mail_adress.equals("example@email.jp")) {
                        mail_to.append(to.mail_adress).append(",");
                    }
                }
                Log.d(GenericFunction.GetYMD_HMS() + " Mail_TO", mail_to.toString());
                Log.d(GenericFunction.GetYMD_HMS() + " Mail_FROM", from_mail_adr);
                Log.d(GenericFunction.GetYMD_HMS() + " Mail", mes.toString());
                Log.d(GenericFunction.GetYMD_HMS() + " Mail_CsvPath", log_path);
                Log.d(GenericFunction.GetYMD_HMS() + " Mail_ChartPath", chart_path);
                sendMailMng = new SendGmailManage();
                // sendMail runs on this worker thread. Its String[] result travels in msg.obj, and
                // afterLogMail treats an empty first element as a failed send.
                String[] res = sendMailMng.sendMail(mail_to.toString(), from_mail_adr, from_mail_adr_pass, tittle, mes.toString(), log_path, chart_path);
                Message msg = Message.obtain();
                msg.what = DIP_LOG_MAIL_FRAGMENT;
                msg.arg1 = 23;
                msg.arg2 = connect;
                msg.obj = res;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            });
            log_thread.start();
        }
    }

    /**
     * Alert counterpart of send_log_mail, with no attachments and no is_lock guard; the result is
     * posted as arg1 24 to afterAlertMail. connect 1 reports that the alert could not be checked.
     */
    private void send_alert_log_mail(int connect) {
        if (mCountDown != null) {
            mCountDown.cancel();
            mCountDown = null;
        }
        if (alert_thread != null) {
            alert_thread = null;
        }

        binding.txtkeihouNextTime.setText("(確認通知メール送信)");
        alert_thread = new Thread(() -> {
            String tittle = "ID-250T Reader 警報通知";
            //メール本文の作成
            StringBuilder mes = new StringBuilder(0);
            mes.append("発信日時：").append(GenericFunction.GetYMD_HMS()).append("\n");
            mes.append("ID-250T 警報確認結果を通知します").append("\n");
            mes.append("\n");
            if (connect == 0) {
                // Lists each set bound that DO has reached or passed. When the mail comes from the
                // five-minute timeout after a status read, neither line may apply, and only the
                // status section follows.
                if (mDoAlertOver != 999.99f && mDoAlertOver <= Do) {
                    mes.append("DO値が上限を超えました").append("\n");
                    mes.append("上限値：").append(mDoAlertOver).append("\n");
                    mes.append("\n");
                }
                if (mDoAlertUnder != 999.99f && mDoAlertUnder >= Do) {
                    mes.append("DO値が下限を下回りました").append("\n");
                    mes.append("下限値：").append(mDoAlertUnder).append("\n");
                    mes.append("\n");
                }
            } else {
                mes.append("警報の確認ができませんでした").append("\n");
                mes.append("\n");
            }
            if (device_time != null) {
                mes.append("計測日時:").append(GenericFunction.cvtCalToStrDate(device_time)).append("\n");
            } else {
                mes.append("未計測").append("\n");
            }
            mes.append("機器名：").append(device_name).append("\n");
            if (connect == 1) {
                mes.append("電池残量：-").append("\n");
                mes.append("状態：BLE接続失敗").append("\n");
                mes.append("-/2000").append("\n");
                mes.append("DO：").append("-").append("mg/L\n");
                mes.append("水温：").append("-").append("℃\n");
                mes.append("\n");
            } else {
                mes.append("電池残量：").append(bat_info).append("\n");
                if (keisoku_flg == 1) {
                    mes.append("状態：測定中").append("\n");
                } else {
                    mes.append("状態：待機中").append("\n");
                }
                mes.append(point_cnt).append("/2000").append("\n");
                mes.append("DO：").append(Do).append("mg/L\n");
                mes.append("水温：").append(Temp).append("℃\n");
                mes.append("\n");
            }

            //送信メールの取得
            StringBuilder mail_to = new StringBuilder();
            for (SendToAdrModel to : to_mail_list) {
                if (!to.mail_adress.isEmpty() && !to.mail_adress.equals("example@email.jp")) {
                    mail_to.append(to.mail_adress).append(",");
                }
            }
            Log.d(GenericFunction.GetYMD_HMS() + " Alert Mail_TO", mail_to.toString());
            Log.d(GenericFunction.GetYMD_HMS() + " Alert Mail_FROM", from_mail_adr);
            Log.d(GenericFunction.GetYMD_HMS() + " Alert Mail", mes.toString());
            sendMailMng = new SendGmailManage();
            String[] res = sendMailMng.sendMail(mail_to.toString(), from_mail_adr, from_mail_adr_pass, tittle, mes.toString(), "", "");
            Message msg = Message.obtain();
            msg.what = DIP_LOG_MAIL_FRAGMENT;
            msg.arg1 = 24;  //警報送信
            msg.arg2 = connect;
            msg.obj = res;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }
        });
        alert_thread.start();

    }

    /**
     * Runs after each monitoring mail on the UI thread. Task 0 waits for the logger transfer to
     * finish before anything else uses the device; task 1 releases the device and schedules the
     * next run.
     */
    public void afterLogMail(String[] res, int coonect, long send_time, int task) {
        if (res[0].isEmpty()) {
            new StyleableToast.Builder(rootView.getContext()).
                    text("メール送信失敗").
                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                    textColor(getResources().getColor(R.color.colorWhite)).
                    solidBackground().
                    length(Toast.LENGTH_SHORT).
                    show();
        }
        switch (task) {
            case 0: //送信後のトランザクション待機
                if (mail_affter_timer != null) {
                    mail_affter_timer.cancel();
                    mail_affter_timer = null;
                }
                // Checks every second, starting after 100 ms. finish_trn() returning 2, or 180 s
                // after send_time, moves on to task 1 on the UI thread and stops the timer.
                mail_affter_timer = new Timer();
                mail_affter_timer.schedule(new TimerTask() {
                    public void run() {
                        if (mInterface.finish_trn() == 2 || (System.currentTimeMillis() - send_time) > 180000)  //転送終了または三分経過で次へ
                        {
                            requireActivity().runOnUiThread(() -> afterLogMail(res, coonect, send_time, 1));
                            mail_affter_timer.cancel();
                            mail_affter_timer = null;
                        }
                    }
                }, 100, 1000);
                break;
            case 1: //プログラム再トリガー
                Calendar now_cal = Calendar.getInstance();
                // The next run is next_time + cycle_time cut to the whole minute. A 1-hour cycle
                // started at 10:03:25 begins with next_time 09:03:00, so after the first report
                // the candidate 10:03:00 has passed; the else branch steps to 11:03:00, about 59
                // minutes away.
                now_cal.setTimeInMillis(next_time + cycle_time);
                now_cal.set(Calendar.SECOND, 0);
                now_cal.set(Calendar.MILLISECOND, 0);
                if (System.currentTimeMillis() < now_cal.getTimeInMillis()) {       //次回送信時間前ならワーク総指揮
                    next_time = now_cal.getTimeInMillis();
                    long ct_time = next_time - System.currentTimeMillis();
                    last_pass_time = 5000;
                    rewrite_time = 15000;
                    // If the alert check is due within 5 s, isLogTaskEnd makes it wait one extra
                    // round instead of starting on a device that is only now being released.
                    if (mAlertTaskTime != -1) {
                        if ((mAlertTaskTime / 1000) <= 5) {
                            //次回警報作業まで後５秒以下(作業中)
                            isLogTaskEnd = 1;
                        }
                    }
                    // Releases the BLE link, the mail guard and the wake hold, and restores
                    // brightness before the wait.
                    mInterface.stopBleGatt();
                    is_lock = 0;
                    mInterface.wakeUpOff();
                    mInterface.setScrBrightnessMode(brightness_mode);
                    mInterface.setScrBrightness(brightness);
                    // Only after the first report (boot_flg 2) is the alert timer armed, once per
                    // run and only if a bound is set. The loop moves next_alert_time forward one
                    // cycle at a time until it is in the future: with 6-minute checks, 10:09:00
                    // and now 10:16 step to 10:15:00, then 10:21:00.
                    if (boot_flg == 2) {
                        boot_flg = 3;
                        if (mDoAlertOver != 999.99f || mDoAlertUnder != 999.99f) {
                            Calendar now_cal1 = Calendar.getInstance();
                            now_cal1.setTimeInMillis(next_alert_time);
                            while (System.currentTimeMillis() > now_cal1.getTimeInMillis()) {       //次回送信時間前までループ
                                now_cal1.setTimeInMillis(next_alert_time + cycle_alert_time);
                                now_cal1.set(Calendar.SECOND, 0);
                                now_cal1.set(Calendar.MILLISECOND, 0);
                                next_alert_time = now_cal1.getTimeInMillis();
                            }
                            long al_item = next_alert_time - System.currentTimeMillis();
                            alert_timer = new CountTimer(al_item, 1000, this, 4);
                            alert_timer.start();
                            binding.txtHeaderKeihouWork.setVisibility(View.VISIBLE);
                            binding.txtkeihouNextTime.setVisibility(View.VISIBLE);
                        }
                    }
                    // A full logger ends monitoring here unless the user chose to keep going.
                    // Otherwise log_timer counts down to the next run, and the lock and mTaskCycle
                    // are freed for the alert side.
                    if (isEndKeep == 0 && point_cnt >= point_max_cnt) {
                        stop_keisoku();
                    } else {
                        if (log_timer != null) {
                            log_timer.cancel();
                            log_timer = null;
                        }
                        log_timer = new CountTimer(ct_time, 1000, this, 3);
                        log_timer.start();
                        mLockManage.release();
                        mTaskCycle = 0;
                    }
                }else{
                    //次回時刻を過ぎている場合は次の周期で再計算
                    next_time = now_cal.getTimeInMillis();
                    afterLogMail(res, coonect, send_time,1);
                }
                break;
        }
    }


    /**
     * Schedules the next alert check after each check, whether or not a mail was sent, in the same
     * way as afterLogMail task 1 but with no transfer to wait for. With a 6-minute cycle and
     * next_alert_time 10:21:00, at 10:21:30 the next check is 10:27:00, about 5.5 minutes away.
     */
    public void afterAlertMail(String[] res) {
        if (res[0].isEmpty()) {
            new StyleableToast.Builder(rootView.getContext()).
                    text("メール送信失敗").
                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                    textColor(getResources().getColor(R.color.colorWhite)).
                    solidBackground().
                    length(Toast.LENGTH_SHORT).
                    show();
        }
        /*****プログラム再トリガー    */
        Calendar now_cal = Calendar.getInstance();
        now_cal.setTimeInMillis(next_alert_time + cycle_alert_time);
        now_cal.set(Calendar.SECOND, 0);
        now_cal.set(Calendar.MILLISECOND, 0);
        if (System.currentTimeMillis() < now_cal.getTimeInMillis()) {       //次回送信時間前ならワーク総指揮
            next_alert_time = now_cal.getTimeInMillis();
            long ct_time = next_alert_time - System.currentTimeMillis();
            last_pass_time = 5000;
            rewrite_time = 15000;
            // mLogTaskTime at 5 s or less means a monitoring run is about to start; isAlertTaskEnd
            // then makes that run wait one round.
            if (mLogTaskTime != -1) {
                if ((mLogTaskTime / 1000) <= 5) {
                    //次回ログ作業まで後５秒以下(作業中)
                    isAlertTaskEnd = 1;
                }
            }
            mInterface.stopBleGatt();
            mInterface.wakeUpOff();
            mInterface.setScrBrightnessMode(brightness_mode);
            mInterface.setScrBrightness(brightness);
            if (alert_timer != null) {
                alert_timer.cancel();
                alert_timer = null;
            }
            alert_timer = new CountTimer(ct_time, 1000, this, 4);
            alert_timer.start();
            mLockManage.release();
            mAlertCycle = 0;
        }else{
            //次回時刻を過ぎている場合は次の周期で再計算
            next_alert_time = now_cal.getTimeInMillis();
            afterAlertMail(res);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mInterface.setScrBrightnessMode(brightness_mode);
        mInterface.setScrBrightness(brightness);
        gatt_task_flg = 0;
        mLockManage.release();
        release_object();
        if (mHandler != null) {
            mHandler = null;
        }
        mInterface.stopBLEScan();
        mInterface.stopBleGatt();
        mInterface.wakeUpOff();
    }

    /**
     * Heartbeat of every BLE exchange: runs on each type-1 tick and rearms itself for 1 s at the
     * end. It writes the pending command when nothing is outstanding, rewrites it after a timeout
     * and reconnects when disconnected; while monitoring it enforces the five-minute limit and a
     * reconnect after repeated rewrites. During a BT reboot it only moves retryTime forward.
     */
    private void CycleProcess() {
        connected_gatt = mInterface.getConnectStatus();
        if (connected_gatt == 1)
            connectView();
        else
            closeView();
        boolean retry_rbt = false;
        if (mInterface.isBtRebootTask() == 0) {   //BT再起動中は実行しない
            if (en_cycle == 1) {
                // Five minutes since start_log_time without progress: the run is abandoned but
                // still reported. read_device_inf chooses a report with the last values (connect
                // 0) or a connection-failure report (connect 1); device_time is cleared first, so
                // the report has no measurement time.
                if ((System.currentTimeMillis() - start_log_time) > 300000)        //作業開始から5分経過で強制終了しメール送信
                {
                    Log.d(GenericFunction.GetYMD_HMS() + " CycleProcess", "Time Over");
                    gatt_task_flg = 0;
                    mInterface.setTranTask(gatt_task_flg);
                    if (mCountDown != null) {
                        mCountDown.cancel();
                        mCountDown = null;
                    }
                    device_time = null;
                    if (mAlertCycle == 1) {
                        if (alert_timer != null) {
                            alert_timer.cancel();
                            alert_timer = null;
                        }
                        if (read_device_inf == 1) {
                            send_alert_log_mail(0);
                        } else {
                            send_alert_log_mail(1);
                        }
                    } else {

                        if (log_timer != null) {
                            log_timer.cancel();
                            log_timer = null;
                        }
                        if (read_device_inf == 1) {
                            send_log_mail(0, 0);
                        } else {
                            // A run that never read the status still counts as a first run, so its
                            // failure report is worded as the start notice.
                            if (boot_flg == 0) {
                                boot_flg = 1;
                            }
                            send_log_mail(1, 0);
                        }
                    }
                    return;
                }
                // More than five rewrites of the current step: the link is stopped, the count
                // restarts and this tick performs no write or reconnect.
                if (gatt_error_cnt > 5) {
                    Log.d(GenericFunction.GetYMD_HMS() + " CycleProcess", "5count retry reboot");
                    gatt_task_flg = 0;
                    mInterface.setTranTask(gatt_task_flg);
                    mInterface.stopBleGatt();
                    gatt_error_cnt = 0;
                    retry_rbt = true;
                }
            }
            if (!retry_rbt) {
                // Disconnected: every 10 s after retryTime the GATT link is stopped and started
                // again. When idle, isWaitTask is cleared so a waiting start can go ahead.
                if (connected_gatt == 0) {    //コネクト失敗時はリトライ処理
                    if ((System.currentTimeMillis() - retryTime) >= 10000) {
                        retryTime = System.currentTimeMillis();
                        gatt_task_flg = 0;
                        gatt_error_cnt = 0;
                        if (en_cycle == 0) {
                            isWaitTask = 0;
                        } else {
                            mInterface.wakeUpOn(0);
                        }
                        Log.d(GenericFunction.GetYMD_HMS() + " CycleProcess", "checkResponseTime_StopConnect");
                        mInterface.stopBleGatt();
                        Log.d(GenericFunction.GetYMD_HMS() + " CycleProcess", "checkResponseTime_BT_Reboot");
                        mInterface.startBleGatt();
                    }
                } else {
                    // With the defaults 5000/15000 a command goes out 5 s after the last activity.
                    // Left unanswered for 15 s, the flag clears; retryTime still holds the write
                    // time, so the next tick writes again and retries come about every 16 s. With
                    // 4000/3000 they come about every 4 s.
                    if (gatt_task_flg == 0 && connected_gatt == 1) {     //未送信なら命令を送信
                        if ((System.currentTimeMillis() - retryTime) >= last_pass_time) {
                            Log.d(GenericFunction.GetYMD_HMS() + " CycleProcess", "cmd_write");
                            if (en_cycle == 0) {
                                isWaitTask = 1;
                            }
                            // A write that throws leaves the flag at 0, so the next eligible tick
                            // tries again.
                            try {
                                gatt_task_flg = 1;    //true表示
                                retryTime = System.currentTimeMillis();
                                mInterface.writeCmdGatt(last_gatt_task, cmd_bytes,gatt_error_cnt);
                            } catch (Exception e) {
                                e.printStackTrace();
                                gatt_task_flg = 0;    //false表示
                            }
                        }
                    } else if (gatt_task_flg == 1 && connected_gatt == 1) {
                        if ((System.currentTimeMillis() - retryTime) >= rewrite_time) {
                            gatt_error_cnt += 1;
                            Log.d(GenericFunction.GetYMD_HMS() + " CycleProcess", "cmd_write_retry");
                            gatt_task_flg = 0;
                            if (en_cycle == 0) {
                                isWaitTask = 0;
                            }
                        }
                    }
                }
            }
        } else {
            retryTime = System.currentTimeMillis();
        }
        if (mCountDown != null) {
            mCountDown.cancel();
            mCountDown = null;
        }
        mCountDown = new CountTimer(1000, 100, this, 1);
        mCountDown.start();
    }

    /**
     * Copies the last parsed device values to the screen; the last-time label keeps its previous
     * text while device_time is null.
     */
    private void updateSystemView() {
        binding.txtDevName.setText(device_name);
        // ワーク状態表示更新
        if (keisoku_flg == 1) {
            binding.txtHeaderKeisokuwork.setText(R.string.keisoku_work);
            binding.txtHeaderKeisokuwork.setTextColor(getResources().getColor(R.color.colorRed));
        } else {
            binding.txtHeaderKeisokuwork.setText(R.string.keisoku_stop);
            binding.txtHeaderKeisokuwork.setTextColor(getResources().getColor(R.color.colorBlue));
        }
        Drawable drawable;
        switch (bat_info) {
            case 1:
                drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.bat_1, null);
                break;
            case 2:
                drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.bat_2, null);
                break;
            case 3:
                drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.bat_3, null);
                break;
            default:
                drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.bat_0, null);
                break;
        }
        binding.img250Power.setImageDrawable(drawable);
        binding.txtNowData.setText(String.valueOf(Do));
        binding.txtSuion.setText(String.valueOf(Temp));
        binding.txtNowPoint.setText(String.valueOf(point_cnt));
        binding.txtMaxPoint.setText(String.valueOf(point_max_cnt));
        if (device_time != null) {
            binding.txtLastTime.setText(GenericFunction.cvtCalToStrDate(device_time));
        }
    }

    /**
     * Resets the settings controls to the in-memory values and rebuilds the recipient adapter. The
     * list click checks which child view was hit: the address opens ToMailDialog for editing, the
     * delete view removes the row, and the history view offers earlier addresses for that row.
     */
    private void updateUtilView() {
        binding.edtSokuteiKankaku.setText(sel_input_span);
        binding.edtKeihouKankaku.setText(sel_alert_input_span);
        if (mDoAlertOver == 999.99f) {
            binding.txtDoAlertOver.setText("無し");
        } else {
            binding.txtDoAlertOver.setText(mOvalFormat.format(mDoAlertOver));
        }
        if (mDoAlertUnder == 999.99f) {
            binding.txtDoAlertUnder.setText("無し");
        } else {
            binding.txtDoAlertUnder.setText(mOvalFormat.format(mDoAlertUnder));
        }
        mToMailAdapter = new SendToMailListAdapter(getContext(), to_mail_list);
        binding.listSendToMail.setAdapter(mToMailAdapter);
        binding.listSendToMail.setOnItemClickListener((adapterView, view, position, id) -> {
            SendToAdrModel select = to_mail_list.get(position);
            if (System.currentTimeMillis() - push_time > 500) {
                push_time = System.currentTimeMillis();
                switch (view.getId()) {
                    case R.id.txtSendToMail:
                        ToMailDialog to_mail_dialog = new ToMailDialog();
                        to_mail_dialog.setMail_info(select);
                        to_mail_dialog.PostFromCall(this);
                        to_mail_dialog.show(getParentFragmentManager(), "to_mail_acount");
                        break;
                    case R.id.txtSendMailDel:
                        // After a removal, no is renumbered to match the list index; the
                        // SEND_MAIL_HIST/TO_MAIL_DATA results rely on that when they set by index.
                        this.to_mail_list.remove(position);
                        for (int ii = 0; ii < this.to_mail_list.size(); ii++) {
                            this.to_mail_list.get(ii).no = ii;
                        }
                        mToMailAdapter.DataSetChanged(this.to_mail_list);
                        setListViewHeightBasedOnChildren(binding.listSendToMail);
                        break;
                    case R.id.txtSendMailHist:
                        if (this.mail_log_list.size() > 0) {
                            SendMailHistoryDialog send_mail_dialog = new SendMailHistoryDialog();
                            send_mail_dialog.setMail_list(this.mail_log_list);
                            // The row's no is passed as the target, and the SEND_MAIL_HIST result
                            // later replaces the list entry at that index.
                            send_mail_dialog.setSet_no(select.no);
                            send_mail_dialog.PostFromCall(this);
                            send_mail_dialog.show(getParentFragmentManager(), "send_mail_select");
                        } else {
                            new StyleableToast.Builder(rootView.getContext()).
                                    text("送信履歴がありません。").
                                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                                    textColor(getResources().getColor(R.color.colorWhite)).
                                    solidBackground().
                                    length(Toast.LENGTH_SHORT).
                                    show();
                        }
                        break;
                }
            }
        });
        setListViewHeightBasedOnChildren(binding.listSendToMail);
    }


    @Override
    public void OnHandClick(int id) {
        if (System.currentTimeMillis() - push_time > 500) {
            push_time = System.currentTimeMillis();
            switch (id) {
                case R.id.btnCycleStart:
                    if (en_cycle == 0) {   //start
                        start_keisoku();
                    } else {           //stop
                        stop_keisoku();
                    }
                    break;

                case R.id.btnFromMailUtil:
                    FromMailDialog from_mail_dialog = new FromMailDialog();
                    from_mail_dialog.setMail_adress(from_mail_adr);
                    from_mail_dialog.setMail_pass(from_mail_adr_pass);
                    from_mail_dialog.PostFromCall(this);
                    from_mail_dialog.show(getParentFragmentManager(), "from_mail_acount");
                    break;

                case R.id.btnInputEnable:
                    save_util();
                    break;

                case R.id.btnLogMailBack:
                    int datSaveCheck = moveDipSaveCheck();
                    if (datSaveCheck == 0) {
                        mLockManage.release();
                        gatt_task_flg = 0;
                        release_object();
                        if (mHandler != null) {
                            mHandler = null;
                        }
                        mInterface.stopBLEScan();
                        mInterface.stopBleGatt();
                        mInterface.wakeUpOff();
                        updateUtilView();

                        mInterface.setTranTask(gatt_task_flg);
                        mInterface.swapFragment(MenuFragment.class,false,false);
                    } else {
                        SaveCheckDialog check_dialog = new SaveCheckDialog();
                        check_dialog.PostFromCall(this, BaseDialog.LOG_MAIL_SAVE_CHECK);
                        check_dialog.setMessage("入力した設定を適用しますか？");
                        check_dialog.show(getParentFragmentManager(), "check_agree");
                    }

                    break;

                case R.id.txtAddMailList:
                    // At most five recipients; a new row is blank and numbered with its index, so
                    // no keeps matching the position.
                    if (to_mail_list.size() >= 5) {
                        new StyleableToast.Builder(rootView.getContext()).
                                text("送信先登録は最大5件までです。").
                                backgroundColor(getResources().getColor(R.color.frame_250t)).
                                textColor(getResources().getColor(R.color.colorWhite)).
                                solidBackground().
                                length(Toast.LENGTH_SHORT).
                                show();
                    } else {
                        SendToAdrModel log_adr = new SendToAdrModel();
                        log_adr.mail_adress = "";
                        log_adr.no = to_mail_list.size();
                        to_mail_list.add(log_adr);
                        mToMailAdapter.DataSetChanged(to_mail_list);
                        setListViewHeightBasedOnChildren(binding.listSendToMail);
                    }
                    break;

                case R.id.txtDelMailLog:
                    if (mail_log_list.size() > 0) {
                        DelLogCheckDialog check_del_log_dialog = new DelLogCheckDialog();
                        check_del_log_dialog.PostFromCall(this, BaseDialog.MAILINGLIST_DEL_CHECK);
                        check_del_log_dialog.setMessage("送信履歴を削除します。\nよろしいですか？");
                        check_del_log_dialog.show(getParentFragmentManager(), "check_agree");
                    } else {
                        new StyleableToast.Builder(rootView.getContext()).
                                text("送信履歴がありません。").
                                backgroundColor(getResources().getColor(R.color.frame_250t)).
                                textColor(getResources().getColor(R.color.colorWhite)).
                                solidBackground().
                                length(Toast.LENGTH_SHORT).
                                show();
                    }
                    break;

                // The bound dialogs start from the current label (999.99 when it shows 無し) and
                // report back to onClickBorderSelectButton with the label's view id.
                case R.id.txtDoAlertOver:
                    // ダイアログ設定
                    SelectBorderDialog do_over_dialog = new SelectBorderDialog();
                    do_over_dialog.setSelectType(SelectBorderDialog.SELECT_DATA1_OVER);
                    do_over_dialog.setTargetViewId(id);
                    do_over_dialog.setBaseData(getBorderViewInfo(id));
                    do_over_dialog.setListener(this);
                    do_over_dialog.show(getParentFragmentManager(), TAG);
                    break;
                case R.id.txtDoAlertUnder:
                    // ダイアログ設定
                    SelectBorderDialog do_under_dialog = new SelectBorderDialog();
                    do_under_dialog.setSelectType(SelectBorderDialog.SELECT_DATA1_UNDER);
                    do_under_dialog.setTargetViewId(id);
                    do_under_dialog.setBaseData(getBorderViewInfo(id));
                    do_under_dialog.setListener(this);
                    do_under_dialog.show(getParentFragmentManager(), TAG);
                    break;
            }
        }
    }

    /**
     * Reads a bound back from its label, which holds either 無し or text written with mOvalFormat.
     */
    private float getBorderViewInfo(int id) {
        TextView view = rootView.findViewById(id);
        String view_text = view.getText().toString();
        if(view_text.equals("無し")){
            return 999.99f;
        }else{
          return Float.parseFloat(view_text);
        }
    }

    /**
     * Returns 1 when anything on screen differs from the applied settings, 0 otherwise. Intervals
     * are compared as trimmed text, bounds as parsed floats, and recipients against the list
     * stored in preferences.
     */
    private int moveDipSaveCheck() {
        //変更点のチェック クリック対応
        String input_span = binding.edtSokuteiKankaku.getText().toString().trim();
        if (!sel_input_span.equals(input_span)) {
            return 1;
        }
        String alert_input_span = binding.edtKeihouKankaku.getText().toString().trim();
        if (!sel_alert_input_span.equals(alert_input_span)) {
            return 1;
        }
        String _over = binding.txtDoAlertOver.getText().toString().trim();
        float over_dat;
        if (_over.equals("無し")) {

            over_dat = 999.99f;
        } else {
            over_dat = Float.parseFloat(_over);
        }
        if (mDoAlertOver != over_dat) {
            return 1;
        }
        String _under = binding.txtDoAlertUnder.getText().toString().trim();
        float under_dat;
        if (_under.equals("無し")) {
            under_dat = 999.99f;
        } else {
            under_dat = Float.parseFloat(_under);
        }
        if (mDoAlertUnder != under_dat) {
            return 1;
        }
        // With nothing stored, or an empty stored list of a different length, the screen counts as
        // changed only if it holds a real address, so the lone placeholder row is not a change.
        // Other length differences count as changes; equal lengths are compared address by address
        // in order.
        List<SendToAdrModel> send_list = preferenceMng.getMailList(getActivity(), "Key.ToMailAdress");
        if (send_list == null) {
            boolean chk = false;
            for (int ii = 0; ii < to_mail_list.size(); ii++) {
                if (!to_mail_list.get(ii).mail_adress.isEmpty() && !to_mail_list.get(ii).mail_adress.equals("example@email.jp")) {
                    chk = true;
                }
            }
            if (chk) {
                return 1;
            } else {
                return 0;
            }
        } else {
            if (to_mail_list.size() != send_list.size()) {
                if (send_list.size() == 0) {
                    boolean chk = false;
                    for (int ii = 0; ii < to_mail_list.size(); ii++) {
                        if (!to_mail_list.get(ii).mail_adress.isEmpty() && !to_mail_list.get(ii).mail_adress.equals("example@email.jp")) {
                            chk = true;
                        }
                    }
                    if (chk) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    return 1;
                }
            } else {
                for (int ii = 0; ii < to_mail_list.size(); ii++) {
                    if (!to_mail_list.get(ii).mail_adress.equals(send_list.get(ii).mail_adress)) {
                        return 1;
                    }
                }
                return 0;
            }
        }
    }

    /**
     * Applies the screen settings and returns 0, or shows the first failing check as a toast and
     * returns -1. The alert interval is checked first, then the monitoring interval, each for
     * empty text, a leading dot, rounding to zero minutes and non-numeric text; then the sender
     * address and password, then that the upper bound lies above the lower one.
     */
    private int save_util() {
        sel_input_span = binding.edtSokuteiKankaku.getText().toString().trim();
        sel_alert_input_span = binding.edtKeihouKankaku.getText().toString().trim();
        String _over = binding.txtDoAlertOver.getText().toString().trim();
        if (_over.equals("無し")) {
            mDoAlertOver = 999.99f;
        } else {
            mDoAlertOver = Float.parseFloat(_over);
        }
        String _under = binding.txtDoAlertUnder.getText().toString().trim();
        if (_under.equals("無し")) {
            mDoAlertUnder = 999.99f;
        } else {
            mDoAlertUnder = Float.parseFloat(_under);
        }
        if (sel_alert_input_span.isEmpty()) {
            new StyleableToast.Builder(rootView.getContext()).
                    text("警報確認時間が未入力です").
                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                    textColor(getResources().getColor(R.color.colorWhite)).
                    solidBackground().
                    length(Toast.LENGTH_SHORT).
                    show();
            return -1;
        } else if (sel_alert_input_span.charAt(0) == '.') {
            new StyleableToast.Builder(rootView.getContext()).
                    text("警報確認時間をご確認ください").
                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                    textColor(getResources().getColor(R.color.colorWhite)).
                    solidBackground().
                    length(Toast.LENGTH_SHORT).
                    show();
            return -1;
        } else if (GenericFunction.isNumChk(sel_alert_input_span) && Math.round(Double.parseDouble(sel_alert_input_span) * 60.0f) == 0) {
            new StyleableToast.Builder(rootView.getContext()).
                    text("警報確認時間が設定されていません").
                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                    textColor(getResources().getColor(R.color.colorWhite)).
                    solidBackground().
                    length(Toast.LENGTH_SHORT).
                    show();
            return -1;
        } else if (!GenericFunction.isNumChk(sel_alert_input_span)) {
            new StyleableToast.Builder(rootView.getContext()).
                    text("警報確認時間に数値以外が入力されています").
                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                    textColor(getResources().getColor(R.color.colorWhite)).
                    solidBackground().
                    length(Toast.LENGTH_SHORT).
                    show();
            return -1;
        } else if (sel_input_span.isEmpty()) {
            new StyleableToast.Builder(rootView.getContext()).
                    text("監視時間が未入力です").
                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                    textColor(getResources().getColor(R.color.colorWhite)).
                    solidBackground().
                    length(Toast.LENGTH_SHORT).
                    show();
            return -1;
        } else if (sel_input_span.charAt(0) == '.') {
            new StyleableToast.Builder(rootView.getContext()).
                    text("監視時間をご確認ください").
                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                    textColor(getResources().getColor(R.color.colorWhite)).
                    solidBackground().
                    length(Toast.LENGTH_SHORT).
                    show();
            return -1;
        } else if (GenericFunction.isNumChk(sel_input_span) && Math.round(Double.parseDouble(sel_input_span) * 60.0f) == 0) {
            new StyleableToast.Builder(rootView.getContext()).
                    text("監視時間が設定されていません").
                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                    textColor(getResources().getColor(R.color.colorWhite)).
                    solidBackground().
                    length(Toast.LENGTH_SHORT).
                    show();
            return -1;
        } else if (!GenericFunction.isNumChk(sel_input_span)) {
            new StyleableToast.Builder(rootView.getContext()).
                    text("監視時間に数値以外が入力されています").
                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                    textColor(getResources().getColor(R.color.colorWhite)).
                    solidBackground().
                    length(Toast.LENGTH_SHORT).
                    show();
            return -1;
        } else if (from_mail_adr.isEmpty()) {
            new StyleableToast.Builder(rootView.getContext()).
                    text("送信アドレスが未設定です").
                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                    textColor(getResources().getColor(R.color.colorWhite)).
                    solidBackground().
                    length(Toast.LENGTH_SHORT).
                    show();
            return -1;
        } else if (from_mail_adr_pass.isEmpty()) {
            new StyleableToast.Builder(rootView.getContext()).
                    text("送信パスワードが未設定です").
                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                    textColor(getResources().getColor(R.color.colorWhite)).
                    solidBackground().
                    length(Toast.LENGTH_SHORT).
                    show();
            return -1;
        } else {
            // Keeps only real addresses and renumbers them 0, 1, 2 in order; unlike start_keisoku,
            // an empty result is accepted here.
            List<SendToAdrModel> send_list = new ArrayList<>();
            int ii = 0;
            for (SendToAdrModel to : to_mail_list) {
                if (!to.mail_adress.isEmpty() && !to.mail_adress.equals("example@email.jp")) {
                    to.no = ii;
                    send_list.add(to);
                    ii++;
                }
            }
            if(mDoAlertOver != 999.99f && mDoAlertUnder != 999.99f){
                if(mDoAlertOver <= mDoAlertUnder){
                    new StyleableToast.Builder(rootView.getContext()).
                            text("警報上下限値を見直してください").
                            backgroundColor(getResources().getColor(R.color.frame_250t)).
                            textColor(getResources().getColor(R.color.colorWhite)).
                            solidBackground().
                            length(Toast.LENGTH_SHORT).
                            show();
                    return -1;
                }
            }
            // The filtered list replaces the screen list, so blank rows and the placeholder
            // disappear once the settings are applied.
            to_mail_list = new ArrayList<>(send_list);
            mToMailAdapter.setWork(0);
            mToMailAdapter.DataSetChanged(to_mail_list);
            setListViewHeightBasedOnChildren(binding.listSendToMail);
            preferenceMng.UserAddString(getContext(), "Key.FromMailCycle", sel_input_span);
            preferenceMng.setMailList(getContext(), "Key.ToMailAdress", to_mail_list);
            preferenceMng.UserAddString(getContext(), "Key.FromMailAdr", from_mail_adr);
            preferenceMng.UserAddString(getContext(), "Key.FromMailPass", from_mail_adr_pass);
            preferenceMng.UserAddString(getContext(), "Key.AlertCycle", sel_alert_input_span);
            preferenceMng.UserAddFloat(getContext(), "Key.AlertDoOver", mDoAlertOver);
            preferenceMng.UserAddFloat(getContext(), "Key.AlertDoUnder", mDoAlertUnder);
            // Updates the history: an address already present moves to the front; a new one goes
            // to the front after the 50th entry is dropped when the list is full, so it never
            // exceeds 50.
            for (SendToAdrModel to : to_mail_list) {
                if (!to.mail_adress.isEmpty() && !to.mail_adress.equals("example@email.jp")) {
                    boolean check_flg = false;
                    for (ii = 0; ii < mail_log_list.size(); ii++) {
                        if (to.mail_adress.equals(mail_log_list.get(ii))) {
                            check_flg = true;
                            break;
                        }
                    }
                    if (check_flg) {
                        mail_log_list.remove(ii);
                    } else {
                        if (mail_log_list.size() >= 50) {
                            mail_log_list.remove(49);
                        }
                    }
                    mail_log_list.add(0, to.mail_adress);
                }
            }
            preferenceMng.setHistMailList(getContext(), "Key.ToMailHistory", mail_log_list);
            new StyleableToast.Builder(rootView.getContext()).
                    text("設定を適用しました。").
                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                    textColor(getResources().getColor(R.color.colorWhite)).
                    solidBackground().
                    length(Toast.LENGTH_SHORT).
                    show();
            return 0;
        }
    }

    /**
     * Starts monitoring. It resets the run state, validates and stores the settings as save_util
     * does, and also requires at least one real recipient. It then locks the settings controls and
     * records the current brightness as the base. en_cycle switches to 1 only after the idle
     * status exchange has finished.
     */
    private void start_keisoku() {
        mTaskCycle = 0;
        mAlertCycle = 0;
        is_lock = 0;
        read_device_inf = 0;
        last_pass_time = 5000;
        rewrite_time = 15000;
        isAlertTaskEnd = 0;
        isLogTaskEnd = 0;
        sel_input_span = binding.edtSokuteiKankaku.getText().toString().trim();
        sel_alert_input_span = binding.edtKeihouKankaku.getText().toString().trim();
        String _over = binding.txtDoAlertOver.getText().toString().trim();
        if (_over.equals("無し")) {
            mDoAlertOver = 999.99f;
        } else {
            mDoAlertOver = Float.parseFloat(_over);
        }
        String _under = binding.txtDoAlertUnder.getText().toString().trim();
        if (_under.equals("無し")) {
            mDoAlertUnder = 999.99f;
        } else {
            mDoAlertUnder = Float.parseFloat(_under);
        }
        if (sel_alert_input_span.isEmpty()) {
            new StyleableToast.Builder(rootView.getContext()).
                    text("警報確認時間が未入力です").
                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                    textColor(getResources().getColor(R.color.colorWhite)).
                    solidBackground().
                    length(Toast.LENGTH_SHORT).
                    show();
            return;
        } else if (sel_alert_input_span.charAt(0) == '.') {
            new StyleableToast.Builder(rootView.getContext()).
                    text("警報確認時間をご確認ください").
                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                    textColor(getResources().getColor(R.color.colorWhite)).
                    solidBackground().
                    length(Toast.LENGTH_SHORT).
                    show();
            return;
        } else if (GenericFunction.isNumChk(sel_alert_input_span) && Math.round(Double.parseDouble(sel_alert_input_span) * 60.0f) == 0) {
            new StyleableToast.Builder(rootView.getContext()).
                    text("警報確認時間が設定されていません").
                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                    textColor(getResources().getColor(R.color.colorWhite)).
                    solidBackground().
                    length(Toast.LENGTH_SHORT).
                    show();
            return;
        } else if (!GenericFunction.isNumChk(sel_alert_input_span)) {
            new StyleableToast.Builder(rootView.getContext()).
                    text("警報確認時間に数値以外が入力されています").
                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                    textColor(getResources().getColor(R.color.colorWhite)).
                    solidBackground().
                    length(Toast.LENGTH_SHORT).
                    show();
            return;
        } else if (sel_input_span.isEmpty()) {
            new StyleableToast.Builder(rootView.getContext()).
                    text("監視時間が未入力です").
                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                    textColor(getResources().getColor(R.color.colorWhite)).
                    solidBackground().
                    length(Toast.LENGTH_SHORT).
                    show();
            return;
        } else if (sel_input_span.charAt(0) == '.') {
            new StyleableToast.Builder(rootView.getContext()).
                    text("監視時間をご確認ください").
                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                    textColor(getResources().getColor(R.color.colorWhite)).
                    solidBackground().
                    length(Toast.LENGTH_SHORT).
                    show();
            return;
        } else if (GenericFunction.isNumChk(sel_input_span) && Math.round(Double.parseDouble(sel_input_span) * 60.0f) == 0) {
            new StyleableToast.Builder(rootView.getContext()).
                    text("監視時間が設定されていません").
                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                    textColor(getResources().getColor(R.color.colorWhite)).
                    solidBackground().
                    length(Toast.LENGTH_SHORT).
                    show();
            return;
        } else if (!GenericFunction.isNumChk(sel_input_span)) {
            new StyleableToast.Builder(rootView.getContext()).
                    text("監視時間に数値以外が入力されています").
                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                    textColor(getResources().getColor(R.color.colorWhite)).
                    solidBackground().
                    length(Toast.LENGTH_SHORT).
                    show();
            return;
        } else if (from_mail_adr.isEmpty()) {
            new StyleableToast.Builder(rootView.getContext()).
                    text("送信アドレスが未設定です").
                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                    textColor(getResources().getColor(R.color.colorWhite)).
                    solidBackground().
                    length(Toast.LENGTH_SHORT).
                    show();
            return;
        } else if (from_mail_adr_pass.isEmpty()) {
            new StyleableToast.Builder(rootView.getContext()).
                    text("送信パスワードが未設定です").
                    backgroundColor(getResources().getColor(R.color.frame_250t)).
                    textColor(getResources().getColor(R.color.colorWhite)).
                    solidBackground().
                    length(Toast.LENGTH_SHORT).
                    show();
            return;
        } else {
            List<SendToAdrModel> send_list = new ArrayList<>();
            int ii = 0;
            for (SendToAdrModel to : to_mail_list) {
                if (!to.mail_adress.isEmpty() && !to.mail_adress.equals("example@email.jp")) {
                    to.no = ii;
                    send_list.add(to);
                    ii++;
                }
            }
            if (send_list.size() == 0) {
                new StyleableToast.Builder(rootView.getContext()).
                        text("送信先を見直してください").
                        backgroundColor(getResources().getColor(R.color.frame_250t)).
                        textColor(getResources().getColor(R.color.colorWhite)).
                        solidBackground().
                        length(Toast.LENGTH_SHORT).
                        show();
                return;
            }
            if(mDoAlertOver != 999.99f && mDoAlertUnder != 999.99f){
                if(mDoAlertOver <= mDoAlertUnder) {
                    new StyleableToast.Builder(rootView.getContext()).
                            text("警報上下限値を見直してください").
                            backgroundColor(getResources().getColor(R.color.frame_250t)).
                            textColor(getResources().getColor(R.color.colorWhite)).
                            solidBackground().
                            length(Toast.LENGTH_SHORT).
                            show();
                    return;
                }
            }
            to_mail_list = new ArrayList<>(send_list);
            mToMailAdapter.setWork(1);
            mToMailAdapter.DataSetChanged(to_mail_list);
            setListViewHeightBasedOnChildren(binding.listSendToMail);
            binding.txtHeaderKansiWork.setVisibility(View.VISIBLE);
            binding.txtKansiNextTime.setVisibility(View.VISIBLE);
            binding.btnLogMailBack.setVisibility(View.INVISIBLE);
            binding.btnInputEnable.setVisibility(View.INVISIBLE);
            binding.edtSokuteiKankaku.setEnabled(false);
            binding.listSendToMail.setEnabled(false);
            binding.btnFromMailUtil.setEnabled(false);
            binding.txtAddMailList.setEnabled(false);
            binding.edtKeihouKankaku.setEnabled(false);
            binding.txtDoAlertOver.setEnabled(false);
            binding.txtDoAlertUnder.setEnabled(false);
            binding.txtDelMailLog.setEnabled(false);
            binding.txtKansiNextTime.setText("");
            binding.btnCycleStart.setText("停　止");
            binding.scrKeisokuUtil.fullScroll(ScrollView.FOCUS_UP);

            preferenceMng.UserAddString(getContext(), "Key.FromMailCycle", sel_input_span);
            preferenceMng.setMailList(getContext(), "Key.ToMailAdress", to_mail_list);
            preferenceMng.UserAddString(getContext(), "Key.FromMailAdr", from_mail_adr);
            preferenceMng.UserAddString(getContext(), "Key.FromMailPass", from_mail_adr_pass);
            preferenceMng.UserAddString(getContext(), "Key.AlertCycle", sel_alert_input_span);
            preferenceMng.UserAddFloat(getContext(), "Key.AlertDoOver", mDoAlertOver);
            preferenceMng.UserAddFloat(getContext(), "Key.AlertDoUnder", mDoAlertUnder);
            for (SendToAdrModel to : to_mail_list) {
                if (!to.mail_adress.isEmpty() && !to.mail_adress.equals("example@email.jp")) {
                    boolean check_flg = false;
                    for (ii = 0; ii < mail_log_list.size(); ii++) {
                        if (to.mail_adress.equals(mail_log_list.get(ii))) {
                            check_flg = true;
                            break;
                        }
                    }
                    if (check_flg) {
                        mail_log_list.remove(ii);
                    } else {
                        if (mail_log_list.size() >= 50) {
                            mail_log_list.remove(49);
                        }
                    }
                    mail_log_list.add(0, to.mail_adress);
                }
            }
            preferenceMng.setHistMailList(getContext(), "Key.ToMailHistory", mail_log_list);
            // Brightness is read again here, so what a run restores is the level at the moment
            // monitoring started.
            brightness_mode = mInterface.getScrBrightnessMode();
            brightness = mInterface.getScrBrightness();
            mInterface.setScrBaseBrightnessMode(brightness_mode);
            mInterface.setScrBaseBrightness(brightness);

            work_start_timer = new Timer();
            //通信待ちが解除されてから監視を開始
            work_start_timer.schedule(new TimerTask() {
                public void run() {
                    // Waits until no idle command is outstanding, then posts the switch to the UI
                    // thread and cancels itself so no further checks run.
                    if (isWaitTask == 0) {
                        requireActivity().runOnUiThread(() -> {
                            start_log_time = System.currentTimeMillis();
                            select_log_inf = new LoggerHeaderModel();
                            gatt_task_flg = 0;
                            mInterface.setTranTask(gatt_task_flg);

                            en_cycle = 1;
                            mLockManage.release();
                            // The interval in hours becomes whole minutes first, then
                            // milliseconds. Example: "1.5" gives 90 minutes and 5,400,000 ms. The
                            // alert default "0.1" gives 6 minutes and 360,000 ms. A value under
                            // half a minute would round to 0, and the checks above refuse it.
                            double round_min_span = Math.round(Double.parseDouble(sel_input_span) * 60.0f);
                            cycle_time = (long) (round_min_span * 60 * 1000.0);
                            round_min_span = Math.round(Double.parseDouble(sel_alert_input_span) * 60.0f);
                            cycle_alert_time = (long) (round_min_span * 60 * 1000.0);
                            boot_flg = 0;
                            Calendar now_cal = Calendar.getInstance();
                            // next_time starts one cycle in the past, cut to the minute, so the
                            // first run begins at once and afterLogMail's next step lands about
                            // one cycle after the start.
                            now_cal.setTimeInMillis(System.currentTimeMillis() - cycle_time);
                            now_cal.set(Calendar.SECOND, 0);
                            now_cal.set(Calendar.MILLISECOND, 0);
                            next_time = now_cal.getTimeInMillis();
                            mLogTaskTime = -1;
                            // Cancels the idle poll and any old timers, including mCountDown; from
                            // here on polling resumes only from the run itself.
                            release_object();
                            // The first alert check is one alert cycle after the start, cut to the
                            // minute; afterLogMail arms its timer after the first report.
                            if (mDoAlertOver != 999.99f || mDoAlertUnder != 999.99f) {
                                now_cal = Calendar.getInstance();
                                now_cal.setTimeInMillis(System.currentTimeMillis() + cycle_alert_time);
                                now_cal.set(Calendar.SECOND, 0);
                                now_cal.set(Calendar.MILLISECOND, 0);
                                next_alert_time = now_cal.getTimeInMillis();
                                mAlertTaskTime = -1;
                            }
                            // Expires after 100 ms as type 3 and enters checkLogMailCycle to begin
                            // the first run.
                            log_timer = new CountTimer(100, 8000, LogMailFragment.this,3);
                            log_timer.start();
                        });
                        work_start_timer.cancel();
                        work_start_timer = null;
                    }
                }
            }, 100, 100);
        }
    }

    /**
     * Ends monitoring from the button, the start dialog or a full logger. It clears every run
     * flag, hides the countdown labels, unlocks the controls, frees the lock, restores brightness,
     * cancels all timers and restarts idle polling after 100 ms.
     */
    private void stop_keisoku() {
        if (work_start_timer != null) {
            work_start_timer.cancel();
            work_start_timer = null;
        }
        isEndKeep = 0;
        isWaitTask = 0;
        mTaskCycle = 0;
        mAlertCycle = 0;
        is_lock = 0;
        read_device_inf = 0;
        last_pass_time = 5000;
        rewrite_time = 15000;
        isAlertTaskEnd = 0;
        isLogTaskEnd = 0;
        en_cycle = 0;
        binding.txtHeaderKansiWork.setVisibility(View.GONE);
        binding.txtKansiNextTime.setVisibility(View.GONE);
        binding.txtHeaderKeihouWork.setVisibility(View.GONE);
        binding.txtkeihouNextTime.setVisibility(View.GONE);
        binding.btnLogMailBack.setVisibility(View.VISIBLE);
        binding.btnInputEnable.setVisibility(View.VISIBLE);
        binding.edtSokuteiKankaku.setEnabled(true);
        binding.listSendToMail.setEnabled(true);
        binding.btnFromMailUtil.setEnabled(true);
        binding.txtAddMailList.setEnabled(true);
        binding.edtKeihouKankaku.setEnabled(true);
        binding.txtDoAlertOver.setEnabled(true);
        binding.txtDoAlertUnder.setEnabled(true);
        binding.txtDelMailLog.setEnabled(true);
        mToMailAdapter.setWork(0);
        mToMailAdapter.DataSetChanged(to_mail_list);
        setListViewHeightBasedOnChildren(binding.listSendToMail);
        mLockManage.release();
        binding.btnCycleStart.setText("開　始");
        retryTime = System.currentTimeMillis();
        mInterface.setScrBrightnessMode(brightness_mode);
        mInterface.setScrBrightness(brightness);
        release_object();
        mCountDown = new CountTimer(100, 20000, this, 1);
        mCountDown.start();
    }

    /**
     * Cancels all timers and drops the helper references. The mail threads are only dereferenced,
     * not interrupted, so one already sending still posts its result while mHandler is set.
     */
    private void release_object() {
        if (mail_affter_timer != null) {
            mail_affter_timer.cancel();
            mail_affter_timer = null;
        }
        if (mCountDown != null) {
            mCountDown.cancel();
            mCountDown = null;
        }
        if (sendMailMng != null) {
            sendMailMng = null;
        }
        if (log_thread != null) {
            log_thread = null;
        }
        if (alert_thread != null) {
            alert_thread = null;
        }
        if (log_timer != null) {
            log_timer.cancel();
            log_timer = null;
        }
        if (alert_timer != null) {
            alert_timer.cancel();
            alert_timer = null;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            switch (requestCode) {
                case BaseDialog.FROM_MAIL_DATA:
                    if (data != null) {
                        if (resultCode == Activity.RESULT_OK) {
                            String save_data = data.getStringExtra("Key.save_data");
                            // The sender account is stored at once, without going through
                            // save_util.
                            if (save_data.equals("1")) {   //save_ok
                                from_mail_adr = data.getStringExtra("Key.mail_address");
                                from_mail_adr_pass = data.getStringExtra("Key.mail_pass");
                                preferenceMng.UserAddString(getActivity(), "Key.FromMailAdr", from_mail_adr);
                                preferenceMng.UserAddString(getActivity(), "Key.FromMailPass", from_mail_adr_pass);
                            }
                        }
                    }
                    break;
                case BaseDialog.SEND_MAIL_HIST:
                    if (data != null) {
                        if (resultCode == Activity.RESULT_OK) {
                            String to_mail = data.getStringExtra("Key.mail_address");
                            int no = data.getIntExtra("Key.target_view", -1);
                            // Replaces the row at index no, which relies on no matching the list
                            // index.
                            if (!to_mail.isEmpty() && no != -1) {
                                SendToAdrModel log_adr = new SendToAdrModel();
                                log_adr.mail_adress = to_mail;
                                log_adr.no = no;
                                to_mail_list.set(no, log_adr);
                                mToMailAdapter.DataSetChanged(to_mail_list);
                                setListViewHeightBasedOnChildren(binding.listSendToMail);
                            }
                        }
                    }
                    break;
                case BaseDialog.TO_MAIL_DATA:
                    if (data != null) {
                        if (resultCode == Activity.RESULT_OK) {
                            String save_data = data.getStringExtra("Key.save_data");
                            String to_mail = data.getStringExtra("Key.mail_address");
                            int no = data.getIntExtra("Key.target_view", -1);
                            if (save_data.equals("1") && no != -1) {
                                SendToAdrModel log_adr = new SendToAdrModel();
                                log_adr.mail_adress = to_mail;
                                log_adr.no = no;
                                to_mail_list.set(no, log_adr);
                                mToMailAdapter.DataSetChanged(to_mail_list);
                                setListViewHeightBasedOnChildren(binding.listSendToMail);
                            }
                        }
                    }
                    break;
                case BaseDialog.MAILINGLIST_DEL_CHECK:
                    if (data != null) {
                        if (resultCode == Activity.RESULT_OK) {
                            String check_agree = data.getStringExtra("Key.DelData");
                            Objects.requireNonNull(check_agree);
                            if (check_agree.equals("1")) {
                                mail_log_list.clear();
                                preferenceMng.setHistMailList(getContext(), "Key.ToMailHistory", mail_log_list);
                                new StyleableToast.Builder(rootView.getContext()).
                                        text("送信履歴を削除しました。").
                                        backgroundColor(getResources().getColor(R.color.frame_250t)).
                                        textColor(getResources().getColor(R.color.colorWhite)).
                                        solidBackground().
                                        length(Toast.LENGTH_SHORT).
                                        show();
                            }
                        }
                    }
                    break;
                case BaseDialog.LOG_MAIL_SAVE_CHECK:      //move_chk
                    if (data != null) {
                        if (resultCode == Activity.RESULT_OK) {
                            String check_agree = data.getStringExtra("Key.SaveData");
                            boolean chk = false;
                            Objects.requireNonNull(check_agree);
                            // Answer 1 saves first and leaves only if save_util succeeds; any
                            // other answer leaves without saving.
                            if (check_agree.equals("1")) {
                                if (save_util() == 0) {
                                    chk = true;
                                }
                            } else {
                                chk = true;
                            }
                            if (chk) {
                                mLockManage.release();
                                gatt_task_flg = 0;
                                release_object();
                                if (mHandler != null) {
                                    mHandler = null;
                                }
                                mInterface.stopBLEScan();
                                mInterface.stopBleGatt();
                                mInterface.wakeUpOff();
                                updateUtilView();

                                mInterface.setTranTask(gatt_task_flg);
                                mInterface.swapFragment(MenuFragment.class,false,false);
                            }
                        }
                    }
                    break;
                // Answer from the start dialog shown on a run's first status read. Any answer
                // other than 1, or no data, stops monitoring. Answer 1 sets isEndKeep and
                // continues with the RN request, as when the device was already measuring, and
                // rearms the 1-second poll.
                case BaseDialog.KEISOKU_START_WAIT250:
                    boolean chk = true;
                    if (data != null) {
                        if (resultCode == Activity.RESULT_OK) {
                            String start_data = data.getStringExtra("Key.StartKeisoku");
                            if (start_data.equals("1")) {   //save_ok
                                chk = false;
                                if (!mInterface.isWakeUP())
                                    mInterface.wakeUpOn(0);
                                isEndKeep = 1;
                                gatt_error_cnt = 0;
                                read_device_inf = 1;
                                last_pass_time = 4000;
                                rewrite_time = 3000;
                                binding.txtKansiNextTime.setText("(ロガー件数確認)");
                                last_gatt_task = 7;
                                cmd_bytes = sendCmd2Bin("RN");
                                start_log_time = System.currentTimeMillis();
                                retryTime = System.currentTimeMillis();
                                mInterface.writeCmdGatt(last_gatt_task, cmd_bytes,0);
                                mCountDown = new CountTimer(1000, 100, this, 1);
                                mCountDown.start();
                            }
                        }
                    }
                    if (chk) {
                        stop_keisoku();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reply to RN (task 7): byte 0 is the record count. The header loop starts with RH for index
     * 0, carried in byte 2.
     */
    public void bufferLoggerCntReader(byte[] scanRecord) {
        if (!mInterface.isWakeUP())
            mInterface.wakeUpOn(0);

        Log.d(GenericFunction.GetYMD_HMS() + " Logger Count Read Byte", bytesToHex(scanRecord));
        start_log_time = System.currentTimeMillis();
        read_log_cnt = scanRecord[0];
        read_log_no = 0;
        binding.txtKansiNextTime.setText("(ヘッダー情報取得)");
        // The header list is cleared, so each run collects its headers anew.
        read_log_list.clear();
        last_gatt_task = 8;
        cmd_bytes = sendCmd2Bin("RH");
        cmd_bytes[2] = (byte) read_log_no;
        retryTime = System.currentTimeMillis();
        start_log_time = System.currentTimeMillis();
        mInterface.writeCmdGatt(last_gatt_task, cmd_bytes,0);
    }

    /**
     * Reply to RH (task 8) for index read_log_no. Headers with at least one point are kept;
     * indexes run from 0 up to read_log_cnt inclusive, so a count of 3 makes four requests, 0 to
     * 3.
     */
    public void bufferLoggerHeaderReader(byte[] scanRecord) {
        if (!mInterface.isWakeUP())
            mInterface.wakeUpOn(0);

        Log.d(GenericFunction.GetYMD_HMS() + " LoggerHeader Read Byte", bytesToHex(scanRecord));
        start_log_time = System.currentTimeMillis();
        LoggerHeaderModel header_info = new LoggerHeaderModel();
        header_info.dataNo = read_log_no;
        header_info.StartTime = getLoggerCalender(scanRecord, 0);
        header_info.CycleTime = get2ByteToData(scanRecord, 5);
        header_info.dataCount = get2ByteToData(scanRecord, 7);
        // Transfer size: four bytes per point plus eight, so 2000 points give 8008 bytes;
        // bufferLoggerReader decodes the same layout.
        header_info.dataByte = (header_info.dataCount * 4) + 8;
        if (header_info.dataCount > 0) {
            read_log_list.add(header_info);
        }
        if (read_log_no == read_log_cnt) {  //終了時
            try {
                // The sort runs on a helper thread that is joined at once, so it has finished
                // before the list is used.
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
            retryTime = System.currentTimeMillis();
            start_log_time = System.currentTimeMillis();
            gatt_task_flg = 0;
            mInterface.setTranTask(gatt_task_flg);
            gatt_error_cnt = 0;
            if (read_log_list.size() == 0) {
                send_log_mail(0, 0);
            } else {
                // The first header after sorting is transferred, and its byte size goes to
                // setTrnDataSize.
                select_log_inf = new LoggerHeaderModel(read_log_list.get(0));
                mInterface.setTrnDataSize(select_log_inf.dataByte);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                binding.txtKansiNextTime.setText(getResources().getText(R.string.cycle_task_wn));
                gatt_task_flg = 1;
                cmd_bytes = sendCmd2Bin("WN");
                cmd_bytes[2] = (byte) select_log_inf.dataNo;
                // Byte 3 of WN is 0 only when the chosen record already holds 2000 points and the
                // user has not chosen to keep going; otherwise it is 1.
                int ss;
                if (isEndKeep == 1) {
                    ss = 1;
                } else {
                    if (read_log_list.get(0).dataCount >= point_max_cnt) {
                        ss = 0;
                    } else {
                        ss = 1;
                    }
                }
                cmd_bytes[3] = (byte) ss;
                last_gatt_task = 9;
                mInterface.writeCmdGatt(last_gatt_task, cmd_bytes,0);
            }
        } else {
            // The next request reuses the RH bytes with only byte 2 changed.
            read_log_no++;
            last_gatt_task = 8;
            cmd_bytes[2] = (byte) read_log_no;
            mInterface.writeCmdGatt(last_gatt_task, cmd_bytes,0);
        }
    }

    /**
     * Reply to WN (task 9). Only a reply starting with the expected two bytes moves on, and flg 9
     * starts the data transfer. Any other reply is ignored here, and the pending command stays for
     * CycleProcess to rewrite.
     */
    public void bufferLoggerNoSetReader(byte[] scanRecord, int flg) {
        if (!mInterface.isWakeUP())
            mInterface.wakeUpOn(0);

        Log.d(GenericFunction.GetYMD_HMS() + " Logger No Set Byte", bytesToHex(scanRecord));
        if (scanRecord[0] == 0x4F && scanRecord[1] == 0x4B) {
            start_log_time = System.currentTimeMillis();
            retryTime = System.currentTimeMillis();
            start_log_time = System.currentTimeMillis();
            gatt_task_flg = 0;
            mInterface.setTranTask(gatt_task_flg);
            gatt_error_cnt = 0;
            if (flg == 9) {
                startTransBle();
            } else {
                send_log_mail(0, 0);
            }
        }
    }

    /**
     * Reply to RD (task 17). It decodes the record, builds timestamps and the chart, and always
     * ends with a report, where trn is 1 only if the chart image was made. An empty array, sent by
     * the handler on a failed transfer, goes straight to a report with the failure note. Ignored
     * while is_lock is set.
     */
    public void bufferLoggerReader(byte[] scanRecord) {
        if (is_lock == 0) {
            if (!mInterface.isWakeUP())
                mInterface.wakeUpOn(0);

            start_log_time = System.currentTimeMillis();
            gatt_task_flg = 0;
            int sucess_trn = 0;
            if (scanRecord.length > 0) {
                try {
                    if (scanRecord[0] == 0x44) {
                        selectLoggerData.LoggerList.clear();
                        selectLoggerData.DataList.clear();
                        selectLoggerData.StartTime = getLoggerCalender(scanRecord, 1);
                        selectLoggerData.CycleTime = get2ByteToData(scanRecord, 6);
                        int len = scanRecord.length;
                        byte[] entry = new byte[4];
                        // Points start at byte 8, four bytes each as in the status reply, and stop
                        // at the header's dataCount. A 20-byte reply holds (20 − 8) / 4 = 3
                        // points.
                        for (int idx = 0; idx < (len - 8) / 4; idx++) {
                            if (idx < select_log_inf.dataCount) {
                                System.arraycopy(scanRecord, (idx * 4) + 8, entry, 0, entry.length);
                                ByteBuffer bb = ByteBuffer.wrap(entry);
                                bb.order(ByteOrder.LITTLE_ENDIAN);
                                bb.position(0);
                                short trnDo = bb.getShort();
                                short trnTemp = bb.getShort();
                                MeasDataModel loggerDat = new MeasDataModel();
                                loggerDat.Do = trnDo / 100.0f;
                                loggerDat.Temp = trnTemp / 10.0f;
                                selectLoggerData.LoggerList.add(new MeasDataModel(loggerDat));
                            } else {
                                break;
                            }
                        }
                        //各データに計測時刻を付与
                        Calendar loggerTime = (Calendar) selectLoggerData.StartTime.clone();
                        for (MeasDataModel dat : selectLoggerData.LoggerList) {
                            MeasDataModel chartDat = new MeasDataModel(dat);
                            chartDat.DateTime = (Calendar) loggerTime.clone();
                            chartDat.DateTimeStr = GenericFunction.cvtCalToStrChart(chartDat.DateTime);
                            selectLoggerData.DataList.add(chartDat);
                            loggerTime.add(Calendar.MINUTE, selectLoggerData.CycleTime);
                        }
                        boolean is_chart = setViewChart();
                        if(is_chart)
                            sucess_trn = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            retryTime = System.currentTimeMillis();
            start_log_time = System.currentTimeMillis();
            send_log_mail(0, sucess_trn);
        }
    }

    /**
     * Prepares the chart off screen at 1280 × 800. It finds the value ranges, pads them, rounds
     * the values to their displayed precision and hands over to initChart; it returns false if
     * anything throws.
     */
    private boolean setViewChart(){
        try {
            if (view_chart != null) {
                view_chart.removeAllViews();
                view_chart = null;
            }
            view_chart = new LineChart(getContext());
            /* ID250T用 HD対応 ****************************************************************************/
            view_chart.setLeft(0);
            view_chart.setRight(1280);
            view_chart.setBottom(800);
            view_chart.setTop(0);

            scale_x = 1;
            scale_y = 1;
            doYAxisMax = 0;
            doYAxisMin = 0;
            waterYAxisMax = 0;
            waterYAxisMin = 0;
            xLabel = new String[selectLoggerData.DataList.size()];
            int ii = 0;
            for (MeasDataModel dat : selectLoggerData.DataList) {
                if (ii == 0) {
                    doYAxisMax = dat.Do;
                    doYAxisMin = dat.Do;
                    waterYAxisMax = dat.Temp;
                    waterYAxisMin = dat.Temp;
                } else {
                    if (doYAxisMax < dat.Do)
                        doYAxisMax = dat.Do;
                    if (doYAxisMin > dat.Do)
                        doYAxisMin = dat.Do;
                    if (waterYAxisMax < dat.Temp)
                        waterYAxisMax = dat.Temp;
                    if (waterYAxisMin > dat.Temp)
                        waterYAxisMin = dat.Temp;
                }
                xLabel[ii] = dat.DateTimeStr;
                ii++;
            }
            // Axis padding: the maximum is raised 10 % and the minimum lowered by dividing by 1.1
            // (for negative values the other way round, so both still move outwards).
            // Example: DO 5.00–8.00 gives axis bounds about 4.55–8.80.
            doYAxisMax = (float) (doYAxisMax >= 0 ? doYAxisMax * 1.1 : doYAxisMax / 1.1);
            waterYAxisMax = (float) (waterYAxisMax >= 0 ? waterYAxisMax * 1.1 : waterYAxisMax / 1.1);
            doYAxisMin = (float) (doYAxisMin >= 0 ? doYAxisMin / 1.1 : doYAxisMin * 1.1);
            waterYAxisMin = (float) (waterYAxisMin >= 0 ? waterYAxisMin / 1.1 : waterYAxisMin * 1.1);

            ii = 0;
            valuesDo.clear();
            valuesWater.clear();
            for (MeasDataModel data : selectLoggerData.DataList) {
                // Temperature is rounded to one decimal and DO to two, so a DO of 7.456 becomes
                // 7.46.
                float bdTemp = (float) (Math.round(data.Temp * 10.0) / 10.0);
                float bdDo = (float) (Math.round(data.Do * 100.0) / 100.0);
                valuesDo.add(new Entry(ii, bdDo));
                valuesWater.add(new Entry(ii, bdTemp));
                ii++;
            }
            initChart();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * A static chart with no touch, zoom or drag; DO is on the left axis and temperature on the
     * right. With scale_x and scale_y at 1, a positive DO minimum becomes 0, so the range
     * 4.55–8.80 is drawn from 0 to 8.80.
     */
    private void initChart() {
        view_chart.clear();
        view_chart.getDescription().setEnabled(true);  /*チャートに表示する説明*/
        view_chart.getDescription().setText(getResources().getString(R.string.chart_Description));
        view_chart.getDescription().setTextColor(Color.BLACK);
        view_chart.getDescription().setTextSize(10f);
        view_chart.getDescription().setPosition(0f, 0f);
        view_chart.setTouchEnabled(false);
        view_chart.setScaleEnabled(false);
        view_chart.setDragEnabled(false);
        view_chart.setDoubleTapToZoomEnabled(false);
        view_chart.setPinchZoom(false);
        view_chart.setBackgroundColor(Color.WHITE);
        view_chart.setData(new LineData());
        view_chart.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        YAxis leftYAxis = view_chart.getAxisLeft();          //左のy軸
        leftYAxis.setAxisMaximum(doYAxisMax);    //y軸の最大値の設定
        if (scale_x < 1.2 && scale_y < 1.2) {
            if (doYAxisMin > 0)
                leftYAxis.setAxisMinimum(0); //y軸の最小値の設定
            else
                leftYAxis.setAxisMinimum(doYAxisMin); //y軸の最小値の設定
        } else {
            leftYAxis.setAxisMinimum(doYAxisMin); //y軸の最小値の設定
        }
        leftYAxis.setTextSize(6f);
        leftYAxis.setTextColor(Color.rgb(156, 39, 176));

        YAxis rightYAxis = view_chart.getAxisRight();        //右のy軸
        rightYAxis.setAxisMaximum(waterYAxisMax);
        rightYAxis.setAxisMinimum(waterYAxisMin);
        rightYAxis.setTextSize(6f);
        rightYAxis.setTextColor(Color.rgb(0, 54, 158));

        XAxis xAxis = view_chart.getXAxis();
        xAxis.setSpaceMin(1f); // 軸の左端の余白
        xAxis.setSpaceMax(1f); // 軸の右端の余白
        xAxis.setLabelRotationAngle(20);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);             //その間隔でgranularity
        xAxis.setTextSize(6f);
        // X labels are the time strings looked up by point index, one per point.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(xLabel));
        updateGraph();
    }

    /**
     * Adds the DO and temperature lines, then saves the chart as an image in /id250t, named from
     * the record start time; send_log_mail attaches it using the same putFileName.
     */
    private void updateGraph() {
        LineData lineData = view_chart.getData();
        if (lineData == null) {
            return;
        }
        //DO値の線グラフの設定
        LineDataSet set1 = new LineDataSet(valuesDo, "DO値(mg/L)");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(Color.rgb(156, 39, 176));
        set1.setDrawCircles(false);
        set1.setDrawValues(false);
        lineData.addDataSet(set1);

        //水温値の線グラフの設定
        LineDataSet set2 = new LineDataSet(valuesWater, "水温(℃)");
        set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set2.setColor(Color.rgb(0, 54, 158));
        set2.setDrawCircles(false);
        set2.setDrawValues(false);
        lineData.addDataSet(set2);
        lineData.setValueTextColor(Color.WHITE);
        lineData.setValueTextSize(9f);

        view_chart.setData(lineData);
        view_chart.invalidate();

        selectLoggerData.putFileName = GenericFunction.getCsvNowDate(selectLoggerData.StartTime);
        view_chart.saveToPath(selectLoggerData.putFileName,"/id250t");
        // The chart is dropped after saving; only the image file remains.
        view_chart.removeAllViews();
        view_chart = null;
    }

    /**
     * Starts the record transfer with RD (task 17): bytes 2–3 carry offset 0 and bytes 4–5 the
     * value 200, each as a two-byte field. It resets the decoded record and the error counts, and
     * starts the clock that updateTrnSize uses.
     */
    public void startTransBle() {
        gatt_error_cnt = 0;
        gatt_error_all_cnt = 0;
        selectLoggerData.StartTime = null;
        selectLoggerData.CycleTime = 0;
        selectLoggerData.LoggerList.clear();

        mInterface.setTranTask(0);

        trn_start_time = System.currentTimeMillis();
        binding.txtKansiNextTime.setText("(ロガー履歴転送開始)");
        gatt_task_flg = 1;
        cmd_bytes = sendCmd2Bin("RD");
        last_gatt_task = 17;
        byte[] bin_offset = getDataTo2Byte(0);    //読み込み開始
        byte[] bin_data = getDataTo2Byte(200);
        cmd_bytes[2] = bin_offset[0];
        cmd_bytes[3] = bin_offset[1];
        cmd_bytes[4] = bin_data[0];
        cmd_bytes[5] = bin_data[1];
        mInterface.writeCmdGatt(last_gatt_task, cmd_bytes,0);
    }

    /**
     * Progress during RD: mes begins with the bytes received so far, before a colon. Remaining
     * time is remaining bytes × elapsed ÷ bytes so far. For an 8008-byte record with 2000 bytes
     * after 10 s: 6008 × 10000 / 2000 = 30040 ms, shown as 30 s. A count of 0 makes the division
     * throw, and handleMessage catches it.
     */
    public void updateTrnSize(String mes) {
        if (!mInterface.isWakeUP())
            mInterface.wakeUpOn(0);

        start_log_time = System.currentTimeMillis();
        retryTime = System.currentTimeMillis();
        gatt_error_cnt = 0;
        String[] spltMes = mes.split(":");
        int total_sz = Integer.parseInt(spltMes[0]);
        // Clamped so a count above the record size never gives a negative remainder.
        if(total_sz > select_log_inf.dataByte)
            total_sz = select_log_inf.dataByte;
        long pass_time = System.currentTimeMillis() - trn_start_time;
        int rem_size = select_log_inf.dataByte - total_sz;
        long rem_time = (rem_size * pass_time) / total_sz;
        String trn_status = "(転送目安時間：残り" + (rem_time /1000) + "秒)";
        if (is_lock == 0) {
            binding.txtKansiNextTime.setText(trn_status);
        }
    }

    /**
     * ハンドラークラス
     */
    public static class NoLeakHandler extends Handler {
        /**
         * Holds the fragment weakly, so queued messages do not keep it alive; once it has been
         * collected, messages are dropped.
         */
        private final WeakReference<LogMailFragment> mFragment;

        NoLeakHandler(Looper looper, LogMailFragment fragment) {
            super(looper);
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == DIP_LOG_MAIL_FRAGMENT is handled. arg1 is the task number (7, 8, 9, 17
            // and 19 match last_gatt_task; 23 and 24 come from the mail threads), and arg2 0 means
            // a successful reply.
            if (msg != null && msg.what == DIP_LOG_MAIL_FRAGMENT) {
                final LogMailFragment fragment = mFragment.get();
                if (fragment != null) {
                    try {
                        // Connection notices: 1, 4 and 6 mark the link down; 2, 3 and 5 show it as
                        // up, but only 5 sets connected_gatt to 1.
                        switch (msg.arg1) {
                            case 1:
                            case 4:
                            case 6:
                                //0：切断
                                fragment.connected_gatt = 0;
                                fragment.closeView();
                                break;
                            case 2: //接続
                            case 3:
                            case 5:
                                if (msg.arg1 == 5) {
                                    fragment.connected_gatt = 1;
                                }
                                fragment.connectView();
                                break;
                            // Replies with a nonzero arg2 are dropped, and CycleProcess later
                            // writes the pending command again.
                            case 7:
                                if (msg.arg2 == 0) {
                                    fragment.bufferLoggerCntReader((byte[]) msg.obj);
                                }
                                break;
                            case 8:
                                if (msg.arg2 == 0) {
                                    fragment.bufferLoggerHeaderReader((byte[]) msg.obj);
                                }
                                break;
                            case 9:
                                if (msg.arg2 == 0) {
                                    fragment.bufferLoggerNoSetReader((byte[]) msg.obj, 9);
                                }
                                break;
                            case 17:
                                switch (msg.arg2) {
                                    case 0: //転送済みサイズ
                                        fragment.updateTrnSize((String) msg.obj);
                                        break;
                                    case 1:
                                        fragment.bufferLoggerReader((byte[]) msg.obj);
                                        break;
                                    // A transfer failure (arg2 -1) becomes an empty array, which
                                    // bufferLoggerReader reports as a failed read.
                                    case -1:
                                        byte[] dat = {};
                                        fragment.bufferLoggerReader(dat);
                                        break;
                                }
                                break;
                            case 19:
                                if (msg.arg2 == 0) {
                                    fragment.bufferID250TReadInfoReader((byte[]) msg.obj);
                                }
                                break;

                            case 23:    //メール送信
                                // send_time is the message's getWhen(), an uptime, turned into
                                // the wall-clock time that afterLogMail checks its three-minute
                                // limit against.
                                long send_time = msg.getWhen() - SystemClock.uptimeMillis() + System.currentTimeMillis();
                                fragment.afterLogMail((String[]) msg.obj, msg.arg2, send_time, 0);
                                break;
                            case 24:
                                fragment.afterAlertMail((String[]) msg.obj);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
