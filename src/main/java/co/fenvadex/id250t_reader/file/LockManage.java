/*
 * Implements a lock between apps as a marker file "iijimable.lock" in a shared folder under the
 * default external storage path. lock creates the folder, refuses when an existing line contains
 * "IP-240T", and otherwise overwrites the file with "ID-250T". isLock and release look only for
 * "ID-250T", and release removes the file and folder only when that marker is present. isDeadLock
 * removes a lock file older than ten minutes whatever its content. None of these methods requires
 * the others to be called first.
 */
package co.fenvadex.id250t_reader.file;

import android.content.Context;
import android.util.Log;

import co.fenvadex.id250t_reader.system.ExternalStorageChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class LockManage extends BaseFileManage {
    private static final String TAG = LockManage.class.getSimpleName();
    /**
     * Computed once in the constructor; the folder itself is created only by lock.
     */
    private final String AppSharePath;
    Context mContext;

    public LockManage(Context con) {
        this.mContext = con;
        ExternalStorageChecker ExtStorage = new ExternalStorageChecker(true);
        AppSharePath = ExtStorage.getDefaultStoragePath() + "/iijimable_lock/";
    }

    /**
     * ロック処理。
     * @return ロックできたかどうか
     */
    public boolean lock () {

        File file_dir = new File(AppSharePath);
        try {
            if(!file_dir.exists()) {
                // mkdir creates only the last level; a false result means the lock is not taken.
                if (!file_dir.mkdir()) {
                    Log.e(TAG, "[lock]file lock failed.");
                    return false;
                }
            }
        }catch (SecurityException ex) {
            Log.e(TAG, "[lock]file lock failed.");
            ex.printStackTrace();
            return false;
        }

        BufferedReader in= null;
        int chk = 0;
        try {
            String str;
            // Read errors are only logged and chk stays 0, so an unreadable file does not block
            // the lock.
            File file = new File(AppSharePath + "iijimable.lock");
            if (file.exists()) {
                try {
                    in = new BufferedReader(new InputStreamReader(new FileInputStream(AppSharePath + "iijimable.lock"), "MS932"));
                    while ((str = in.readLine()) != null) {
                        // Only a line containing "IP-240T" blocks. A file already holding
                        // "ID-250T" is overwritten, so repeated lock calls keep returning true.
                        if (str.contains("IP-240T")) {
                            chk = 1;
                            break;
                        }
                    }
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }
        } catch (Exception e){
            Log.e(TAG, e.toString());
        }
        if(chk == 1) {
            Log.e(TAG, "[lock]file lock failed.");
            return false;
        }

        try {
            // Truncates and writes "ID-250T" with no newline; these are ASCII bytes, so they read
            // the same under MS932.
            try (FileOutputStream fos = new FileOutputStream(AppSharePath + "iijimable.lock")) {
                fos.write("ID-250T".getBytes());
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            Log.e(TAG, "[lock]file lock failed.");
            return false;
        }

        Log.i(TAG, "[lock]file lock success.");
        return true;
    }

    /**
     * ロック状態の確認。
     * @return ロック中かどうか
     */
    public boolean isLock () {
        File file_dir = new File(AppSharePath);
        // A missing folder counts as unlocked without looking for the file.
        if(!file_dir.exists()) {
            return false;
        }

        BufferedReader in= null;
        int chk = 0;
        try {
            String str;
            File file = new File(AppSharePath + "iijimable.lock");
            if (file.exists()) {
                try {
                    in = new BufferedReader(new InputStreamReader(new FileInputStream(AppSharePath + "iijimable.lock"), "MS932"));
                    while ((str = in.readLine()) != null) {
                        if (str.contains("ID-250T")) {
                            chk = 1;
                            break;
                        }
                    }
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }
        } catch (Exception e){
            Log.e(TAG, e.toString());
        }
        // True only when some line contains "ID-250T"; a file holding "IP-240T" gives false here.
        return chk == 1;
    }

    /**
     * 古いロックファイルの強制削除。
     */
    public void isDeadLock () {

        try {
            File file = new File(AppSharePath + "iijimable.lock");
            if (file.exists()) {
                // 60000 * 10 is 600000 ms, or ten minutes; a file exactly that old is kept. The
                // folder delete succeeds only if the folder is empty.
                if ((System.currentTimeMillis() - file.lastModified()) > (60000 * 10)) {//10分より長い時、ロックファイルを強制削除
                    if (file.delete()) {
                        File dir = new File(AppSharePath);
                        if (dir.exists()) {
                            //ロックフォルダを削除する。
                            dir.delete();
                        }
                    }
                }
            }
        } catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    /**
     * ロック解放
     */
    public void release() {
        BufferedReader in= null;
        try {
            File file = new File(AppSharePath + "iijimable.lock");
            if (file.exists()) {
                try {
                    String str;
                    int chk = 0;
                    in = new BufferedReader(new InputStreamReader(new FileInputStream(AppSharePath + "iijimable.lock"), "MS932"));
                    while ((str = in.readLine()) != null) {
                        if (str.contains("ID-250T")) {
                            chk = 1;
                            break;
                        }
                    }
                    // A lock file without the "ID-250T" marker is left in place.
                    if (chk == 1) {
                        if (file.delete()) {
                            File dir = new File(AppSharePath);
                            if (dir.exists()) {
                                //ロックフォルダを削除する。
                                dir.delete();
                            }
                        }
                    }
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }
        } catch (Exception e){
            Log.e(TAG, e.toString());
        }

        // Logged even when nothing was deleted.
        Log.i(TAG, "[release]lock released.");
    }
}
