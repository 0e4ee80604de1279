/*
 * Manages the app's working folder, which is the default external storage path plus "/id250t/". It
 * lists the logger CSV files there, parses one back into a CsvModel, and writes measurement data
 * out as MS932 CSV. It also writes a per-device status text and appends to a UTF-8 log.txt.
 * initPath sets AppPath250, and every other method builds its paths by appending a name to it, so
 * the constructor must run initPath first. Files that get written are passed to scanMediaFile from
 * BaseFileManage. Caught exceptions in the CSV methods are recorded through PutAppLog into the
 * same folder.
 */
package co.fenvadex.id250t_reader.file;

import android.content.Context;
import android.util.Log;

import co.fenvadex.id250t_reader.GenericFunction;
import co.fenvadex.id250t_reader.R;
import co.fenvadex.id250t_reader.model.CsvModel;
import co.fenvadex.id250t_reader.model.MeasDataModel;
import co.fenvadex.id250t_reader.sort.FileListSortOverComparator;
import co.fenvadex.id250t_reader.system.ExternalStorageChecker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class CsvManage extends BaseFileManage {
    /**
     * Folder path with a trailing slash, set by initPath; file names are appended directly, so the
     * slash must stay.
     */
    private String AppPath250 = "";
    Context mContext;
    public String getAppPath250() {
        return AppPath250;
    }

    /**
     * Constructor
     * @param con context
     */
    public CsvManage(Context con) {
        super();
        this.mContext = con;
        // Sets AppPath250 before any call; readLoggerData, PutAppLog and the status mailTmpCsv use
        // it without calling initPath themselves.
        initPath();
    }

    /**
     * 作業用フォルダの存在確認
     */
    private void initPath() {
        ExternalStorageChecker ExtStorage = new ExternalStorageChecker(true);
        String mPath = ExtStorage.getDefaultStoragePath() + "/id250t/";
        File mFileDir = new File(mPath);
        try {
            // mkdir creates only the last folder level and its boolean result is ignored, so the
            // path below is assigned whether or not the folder now exists.
            if(!mFileDir.exists()) {
                mFileDir.mkdir();
            }
        }catch (SecurityException ex) {
            Log.i("Error", "dir.mkdir:Failed");
            ex.printStackTrace();
        }
        AppPath250 = mPath;
    }

    /***
     * 端末に保存したcsvファイルを全て検索
     * @return csvデータ
     */
    public List<CsvModel> readCsvFile() {
        List<CsvModel> readLst = new ArrayList<CsvModel>();
        try {
            int ii = 0;
            // Re-resolving the folder here picks up a folder created since construction; listFiles
            // returns null when the path is not a readable directory, which leaves the result
            // empty.
            initPath();
            File[] files = new File(this.AppPath250).listFiles();
            if (files != null) {
                List<File> fileList = Arrays.asList(files);
                try {
                    // The sort runs on its own thread, but join blocks until it ends, so fileList
                    // is fully ordered by FileListSortOverComparator before the loop.
                    // Arrays.asList is backed by files, so the array is reordered in place.
                    Thread thSort = new Thread() {
                        @Override
                        public void run() {
                            try {
                                Collections.sort(fileList, new FileListSortOverComparator());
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

                // Keeps only regular files whose name ends in ".csv" and contains "D_" anywhere;
                // no counts only kept files, so with sorted names [a.txt, D_1.csv, D_2.csv] the
                // two CSVs get 0 and 1.
                for (File file : fileList) {
                    if (file.isFile()) {
                        if (file.getName().endsWith(".csv")) {
                            CsvModel gd = new CsvModel();
                            gd.FileName = file.getName();
                            gd.FilePath = file.getPath();
                            if (file.getName().contains("D_")) {
                                gd.no = ii;
                                readLst.add(gd);
                                ii++;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            PutAppLog("【readCsvFile】");
            PutAppLog(e.getMessage());
        }
        return readLst;
    }

    /**
     * Csvファイルからデータを読込
     * @param dat Csvデータ
     * @return 実行結果
     */
    public boolean readLoggerData(CsvModel dat) {
        BufferedReader in= null;
        try {
            // The path is rebuilt from AppPath250 and FileName; dat.FilePath is not used here.
            boolean bl = IsFileExist(this.AppPath250 + dat.FileName);
            if (bl) {
                int ii = 0;
                int no = 0;
                String str;
                String[] info;
                in = new BufferedReader(new InputStreamReader(new FileInputStream(this.AppPath250 + dat.FileName),"MS932"));
                // Clearing first means a re-read replaces the points instead of appending
                // duplicates.
                dat.DataList.clear();
                dat.lastStep = 0;
                while ((str = in.readLine()) != null) {
                    if(ii <= 3) {
                        if (ii == 1) {
                            info = str.split(",");
                            dat.StartTime = GenericFunction.changeStringToCal(info[1]);
                            dat.CycleTime = Integer.parseInt(info[3]);
                        }
                    }else{
                        info = str.split(",");

                        MeasDataModel mPointDat = new MeasDataModel();
                        mPointDat.dataNo = no;
                        mPointDat.FileName = dat.FileName;
                        mPointDat.DateTime = Calendar.getInstance();
                        // A first column that does not match "yyyy-MM-dd HH:mm" throws
                        // ParseException, so the method returns false while DataList keeps the
                        // rows already parsed.
                        mPointDat.DateTime.setTime(Objects.requireNonNull(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(info[0])));

                        mPointDat.DateTimeStr = GenericFunction.cvtCalToStrChart(mPointDat.DateTime);

                        mPointDat.Do = Float.parseFloat(info[1]);
                        mPointDat.Temp = Float.parseFloat(info[2]);

                        dat.DataList.add(mPointDat);
                        no++;
                    }
                    ii++;
                }
                in.close();
                return true;
            }
        } catch (Exception e){
            e.printStackTrace();
            PutAppLog("【readLoggerData】");
            PutAppLog(e.getMessage());
        }finally {
            try {
                if (in != null) {
                    in.close();
                }
            }catch (Exception e){
                e.printStackTrace();
                PutAppLog("【readLoggerData】");
                PutAppLog(e.getMessage());
            }
        }
        // Reached when the file does not exist or any line failed to parse.
        return false;
    }

    /**
     * Csvファイルでデータの書き込み
     * @param dat Csvデータ
     * @return 実行結果
     */
    /* 計測データをCSVに保存　*/
    public boolean putWorkCsv(CsvModel dat) {
        BufferedWriter bw = null;
        String filePath = "";
        try {
            this.initPath();
            // File names get the prefix from the bt_typ_tag_d string resource, placed before
            // putFileName.
            String header = mContext.getResources().getString(R.string.bt_typ_tag_d);
            // An empty DataList writes nothing and still returns true; filePath stays empty, so
            // the finally block skips the media scan.
            if (dat.DataList.size() != 0) {
                filePath = this.AppPath250 + header + dat.putFileName + ".csv";
                // Finds a free name: with "X.csv" and "X_2.csv" present, the loop checks "X_2.csv"
                // and then writes "X_3.csv". Existing files are never overwritten.
                int ii = 2;
                while (IsFileExist(filePath)) {
                    filePath = this.AppPath250 + header + dat.putFileName + "_" + ii + ".csv";
                    ii++;
                }

                StringBuilder mPutAddPoint = new StringBuilder(0);
                // Four header lines come before the data, matching the ii <= 3 skip in
                // readLoggerData.
                mPutAddPoint.append("データロガー転送データ").append("\n");
                mPutAddPoint.append("計測開始日時").append(",")
                        .append(GenericFunction.cvtCalToStrDate(dat.StartTime)).append(",")
                        .append("計測間隔(分)").append(",")
                        .append(dat.CycleTime).append("\n");
                mPutAddPoint.append("\n");

                mPutAddPoint.append("計測日時").append(",")
                        .append("DO値(mg/L)").append(",")
                        .append("水温値(℃)").append("\n");
                for (MeasDataModel pt : dat.DataList) {
                    // Values are formatted with two decimals, so a DO of 8.5 becomes "8.50".
                    mPutAddPoint.append(GenericFunction.cvtCalToStrDate(pt.DateTime)).append(",")
                            .append(new DecimalFormat("0.00").format(pt.Do)).append(",")
                            .append(new DecimalFormat("0.00").format(pt.Temp)).append("\n");
                }
                if(dat.DataList.size() > 0) {
                    // Drops only the final newline, so the file does not end with an empty line.
                    mPutAddPoint.deleteCharAt(mPutAddPoint.lastIndexOf("\n"));
                }

                FileOutputStream file = new FileOutputStream(filePath, false);
                // 文字コードを指定して保存（例：Shift_JIS）
                bw = new BufferedWriter(new OutputStreamWriter(file, "MS932"));
                // The text stays buffered until bw.close() in finally; the true result is fixed
                // before that close runs.
                bw.append(mPutAddPoint.toString());
                return true;
            }

            return true;

        } catch (Exception e){
            e.printStackTrace();
            PutAppLog("【putWorkCsv】");
            PutAppLog(e.getMessage());
            return false;
        }finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                // MediaStoreへの登録 */
                if(!filePath.isEmpty()) {
                    scanMediaFile(filePath, mContext);
                }
            }catch (Exception e){
                e.printStackTrace();
                PutAppLog("【putWorkCsv】");
                PutAppLog(e.getMessage());
                return false;
            }
        }
    }

    /**
     * Log保存
     * @param log ログ内容
     */
    /* ログ記録 */
    public synchronized void PutAppLog(String log) {
        // Appends one "timestamp<TAB>message" line to log.txt, in UTF-8 unlike the MS932 CSVs.
        // synchronized keeps concurrent calls on this instance from interleaving. Failures are
        // only printed and are not logged recursively.
        BufferedWriter bw = null;
        String mFilePath = this.AppPath250 + "log.txt";
        try {
            FileOutputStream file = new FileOutputStream(mFilePath, true);
            // 文字コードを指定して保存
            bw = new BufferedWriter(new OutputStreamWriter(file, StandardCharsets.UTF_8)); // 保存先と文字コードのインスタンス作成
            // A null message, such as from e.getMessage(), is written as "null" by Writer.append.
            bw.append(GenericFunction.GetYMD_HMS()).append("\t").append(log).append("\n"); //書き込み
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                if(bw != null) {
                    bw.close(); //ストリームを閉じる
                }
                // MediaStoreへの登録
                scanMediaFile(mFilePath, mContext);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // フォルダのMediaStoreへの登録
        scanMediaFile(this.AppPath250, mContext);
    }

    /**
     * 機器選択時のステータス保存
     * @param time 取得時間
     * @param device 機器名
     * @param Battery 電池
     * @param Status 状態
     * @param step ステップ
     * @param Do DO値
     * @param Temp 水温値
     * @param connect 接続状態
     * @return ファイルパス
     */
    public synchronized String mailTmpCsv(Calendar time, String device, int Battery, int Status, int step, float Do, float Temp, int connect) {
        // Overwrites "<device>_log.txt" with a status summary in MS932 and returns its path, or ""
        // if writing or closing failed.
        BufferedWriter bw = null;
        String mFilePath = this.AppPath250 + device + "_log.txt";
        try {
            FileOutputStream file = new FileOutputStream(mFilePath, false);
            bw = new BufferedWriter(new OutputStreamWriter(file, "MS932"));
            // A null time writes a fixed not-measured line in place of the date.
            if(time != null) {
                bw.append("計測日時:").append(GenericFunction.cvtCalToStrDate(time)).append("\n");
            }else{
                bw.append("未計測").append("\n");
            }
            bw.append("機器名：").append(device).append("\n");//機器名
            bw.append("電池残量：").append(String.valueOf(Battery)).append("\n");//電池残量
            // connect == -1 takes precedence over Status: step, DO and temperature are written as
            // "-". Otherwise Status 1 selects the measuring text and any other value selects the
            // waiting text.
            if(connect == -1) {
                bw.append("状態：BLE接続失敗").append("\n");//状態
                bw.append("-/2000").append("\n");
                bw.append("DO：").append("-mg/L\n");
                bw.append("水温：").append("-℃\n");
            }else{
                if(Status == 1) {
                    bw.append("状態：測定中").append("\n");//状態
                }else{
                    bw.append("状態：待機中").append("\n");//状態
                }
                // The step is shown over a fixed 2000, so step 150 gives "150/2000".
                bw.append(String.valueOf(step)).append("/2000").append("\n");
                // String.valueOf keeps float precision, so 8.5f is written as "8.5", not "8.50" as
                // in the CSV.
                bw.append("DO：").append(String.valueOf(Do)).append("mg/L\n");
                bw.append("水温：").append(String.valueOf(Temp)).append("℃\n");
            }
        } catch (Exception e){
            e.printStackTrace();
            return "";
        }finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            }catch (Exception e){
                e.printStackTrace();
                return "";
            }
        }
        return mFilePath;
    }

    /**
     * メール用Csvファイルの書き込み
     * @param dat Csvデータ
     * @return ファイルパス
     */
    public String mailTmpCsv(CsvModel dat) {
        // Writes the same CSV layout as putWorkCsv, but to the plain "<prefix><putFileName>.csv"
        // with no numbering, so an existing file is overwritten. Returns that path, or "" for an
        // empty list or on failure. A point with a null DateTime gets an empty first column.
        BufferedWriter bw = null;
        String filePath = "";
        try {
            this.initPath();
            String header = mContext.getResources().getString(R.string.bt_typ_tag_d);
            if (dat.DataList.size() != 0) {
                filePath = this.AppPath250 + header + dat.putFileName + ".csv";
                StringBuilder mPutAddPoint = new StringBuilder(0);
                mPutAddPoint.append("データロガー転送データ").append("\n");
                mPutAddPoint.append("計測開始日時").append(",")
                        .append(GenericFunction.cvtCalToStrDate(dat.StartTime)).append(",")
                        .append("計測間隔(分)").append(",")
                        .append(dat.CycleTime).append("\n");
                mPutAddPoint.append("\n");

                mPutAddPoint.append("計測日時").append(",")
                        .append("DO値(mg/L)").append(",")
                        .append("水温値(℃)").append("\n");
                for (MeasDataModel pt : dat.DataList) {
                    if (pt.DateTime == null) {
                        mPutAddPoint.append("");
                    } else {
                        mPutAddPoint.append(GenericFunction.cvtCalToStrDate(pt.DateTime));
                    }
                    mPutAddPoint.append(",")
                            .append(new DecimalFormat("0.00").format(pt.Do)).append(",")
                            .append(new DecimalFormat("0.00").format(pt.Temp)).append("\n");
                }
                if(dat.DataList.size() > 0) {
                    mPutAddPoint.deleteCharAt(mPutAddPoint.lastIndexOf("\n"));
                }

                FileOutputStream file = new FileOutputStream(filePath, false);
                // 文字コードを指定して保存（例：Shift_JIS）
                bw = new BufferedWriter(new OutputStreamWriter(file, "MS932"));
                bw.append(mPutAddPoint.toString());
                // finally runs before the caller receives this path, so the file has been closed
                // and scanned; an exception there turns the result into "".
                return filePath;
            }

            return "";

        } catch (Exception e){
            e.printStackTrace();
            PutAppLog("【putWorkCsv】");
            PutAppLog(e.getMessage());
            return "";
        }finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                // MediaStoreへの登録 */
                if(!filePath.isEmpty()) {
                    scanMediaFile(filePath, mContext);
                }
            }catch (Exception e){
                e.printStackTrace();
                PutAppLog("【putWorkCsv】");
                PutAppLog(e.getMessage());
                return "";
            }
        }
    }
}
