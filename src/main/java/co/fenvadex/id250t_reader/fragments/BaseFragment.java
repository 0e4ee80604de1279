/*
 * Gives the screen fragments shared tools: onAttach takes the host activity as FragmentInterface,
 * and the helpers convert logger reply bytes, size lists and open the soft keyboard, read the app
 * version, and share, delete or rename saved files. The protected manager fields are left null
 * here; a subclass creates the ones it uses in its own view setup, as ComparisonFragment does with
 * mCsvManage and mClickManage, and the rest stay null.
 */
package co.fenvadex.id250t_reader.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import co.fenvadex.id250t_reader.activity.BaseActivity;
import co.fenvadex.id250t_reader.dialog.MyProgressDialog;
import co.fenvadex.id250t_reader.file.CsvManage;
import co.fenvadex.id250t_reader.file.LockManage;
import co.fenvadex.id250t_reader.sound.SoundPlayerManage;
import co.fenvadex.id250t_reader.timer.CountTimer;
import co.fenvadex.id250t_reader.view.ClickEvener;

import java.io.File;
import java.util.Calendar;

//***************************************************************
//  画面共通機能
//***************************************************************
public class BaseFragment extends Fragment {

    /**
     * What the screens ask of the hosting activity (MainActivity): navigation, the BLE link to the
     * logger and the screen settings.
     */
    public interface FragmentInterface {
        void swapFragment(Class fragmentToOpen, boolean addToBackStack, boolean newInstance);
        Fragment getFragment(Class nameOfFragment, boolean newInstance);
        void finishApp();
        void viewLicense();
        int displayPortrait();
        int displayLandScape();
        void setNoticeBleHandler(Handler hd);
        void startBleGatt();
        void stopBleGatt();
        void pauseBleGatt();
        void setDeviceInfo(String mac);
        void writeCmdGatt(int task, byte[] buf, int retry);
        long getGattProcTime();
        int getConnectStatus();
        boolean isForeground();
        void setTranTask(int trn);
        void putLogCheck(String log);
        void setTrnDataSize(int sz);
        void setDipName(String nm);
        void wakeUpOn(int ptn);
        void wakeUpOff();
        boolean isWakeUP();
        void setScrBaseBrightnessMode(int md);
        void setScrBaseBrightness(int br);
        void setBootFlg(int flg);
        int getBootFlg();
        int getScrBrightnessMode();
        void setScrBrightnessMode(int md);
        int getScrBrightness();
        void setScrBrightness(int br);
        void rebootBluetooth();
        int isBtRebootTask();
        int finish_trn();
        void stop_trn(int tn);
        void stopBLEScan();
    }

    /**
     * Stays null when the host activity does not implement FragmentInterface; subclasses call it
     * without a check, so such a host fails with NullPointerException at the first call.
     */
    protected FragmentInterface mInterface;
    protected View rootView;
    protected CountTimer mCountDown;
    protected MyProgressDialog loadDialog;
    protected ClickEvener mClickManage;
    protected CsvManage mCsvManage;
    protected LockManage mLockManage;
    protected SoundPlayerManage mSoundPlayer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInterface) {
            mInterface = (FragmentInterface) context;
        }
    }

    //********************************************************************************************
    //                              BLEコマンド
    //********************************************************************************************
    public byte[] sendCmd2Bin(String cmd) {
        return BaseActivity.sendCmd2Bin(cmd);
    }

    public String bytesToHex(byte[] bytes) {
        return BaseActivity.bytesToHex(bytes);
    }

    /** Two bytes at offset, little-endian, unsigned. */
    public int get2ByteToData(byte[] dat, int offset) {
        // The & 0xFF masks stop Java's signed byte from spreading its sign: bytes 0x34 then 0x12
        // give 0x1234 (4660), and 0xFF, 0xFF give 65535 rather than -1. dat must hold offset + 1.
        return (dat[offset] & 0xFF) | ((dat[offset + 1] & 0xFF) << 8);
    }

    /** 0 to 0xFFFF as two little-endian bytes. */
    public byte[] getDataTo2Byte(int dt) {
        // Bits above 16 are dropped: 300 gives {0x2C, 0x01}, and 65536 gives {0, 0}.
        return new byte[]{(byte) (dt & 0xFF), (byte) ((dt >> 8) & 0xFF)};
    }

    /** Five bytes at offset: year from 2000, month from 1, day, hour, minute. */
    public Calendar getLoggerCalender(byte[] dat, int offset) {
        Calendar cal = Calendar.getInstance();
        // Clearing first leaves milliseconds at zero instead of the current time's; the month byte
        // is 1-based while Calendar months start at 0, hence the minus one.
        cal.clear();
        cal.set(2000 + (dat[offset] & 0xFF), (dat[offset + 1] & 0xFF) - 1, dat[offset + 2] & 0xFF,
                dat[offset + 3] & 0xFF, dat[offset + 4] & 0xFF, 0);
        return cal;
    }

    /** The reply of a setting command as text ("OK" or "NG"), logged. */
    public String getSetDataRes(byte[] dat) {
        // Only the first two bytes are read, with the platform default charset; a reply shorter
        // than two bytes throws.
        String res = new String(dat, 0, 2);
        Log.d("SetDataRes", res);
        return res;
    }

    /** "0010" gives "10"; "0" and "000" give "0". */
    public String trimLeftZero(String str) {
        String res = str.replaceFirst("^0+", "");
        // The regex strips every leading zero, so an all-zero string would turn empty; the check
        // puts one 0 back, while an empty input stays empty.
        return res.isEmpty() && !str.isEmpty() ? "0" : res;
    }

    //********************************************************************************************
    //                              画面
    //********************************************************************************************
    public void showSoftInput(Context context, View v, int flags) {
        // Focus comes first so the keyboard opens for v; without an InputMethodManager nothing is
        // shown and nothing fails.
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(v, flags);
    }

    /** Makes a list inside a scroll view as tall as all its rows. */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        // Rows are measured with no size limit, at their natural height; example: 3 rows of 40 px
        // with 2 px dividers give 3*40 + 2*2 = 124 px.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a new row for each position; these rows
            // are measured only, never shown.
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count - 1, and Math.max keeps an empty list at 0
        // instead of minus one divider.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public String getVersionName(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    //********************************************************************************************
    //                              ファイル
    //********************************************************************************************
    /** Offers the CSV file to other apps through the chooser. */
    public void shareCsvOtherApp(String path, String name) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/csv");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        // The authority is the package name plus .fileprovider and must match the FileProvider
        // declared for the app; a path outside the folders that provider serves makes
        // getUriForFile throw IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", new File(path));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, name));
    }

    /** Deletes a file, or a folder with all it holds. */
    public boolean deleteDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) return false;
        // listFiles is null for a plain file, so a file is deleted directly; in a folder each
        // child goes first, since File.delete fails on a non-empty folder. Child failures are
        // ignored and only the result for path itself is returned.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteDirectory(child.getPath());
        }
        return file.delete();
    }

    /**
     * Renames the file at path to name in the same folder: 0 when done, -1 when the file is gone,
     * the name is taken or the rename fails.
     */
    public int reNameDir(String path, String name) {
        File old_file = new File(path);
        // The new file sits in the old one's parent folder, with name resolved against that
        // folder.
        File new_file = new File(old_file.getParent(), name);
        if (!old_file.exists() || new_file.exists()) return -1;
        return old_file.renameTo(new_file) ? 0 : -1;
    }
}
