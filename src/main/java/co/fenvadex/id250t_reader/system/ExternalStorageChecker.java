/*
 * Returns the root path under which the app keeps its folders: the shared external storage when
 * built with true, otherwise the system data directory. The choice is fixed at construction.
 */
package co.fenvadex.id250t_reader.system;

import android.os.Environment;

/**
 * Where the app keeps its folders: the shared external storage.
 */
public class ExternalStorageChecker {
    private final boolean isExternal;

    /**
     * @param isExternal true for the shared external storage; false for the data folder.
     */
    public ExternalStorageChecker(boolean isExternal) {
        this.isExternal = isExternal;
    }

    public String getDefaultStoragePath() {
        return isExternal ? Environment.getExternalStorageDirectory().getPath() : Environment.getDataDirectory().getPath();
    }
}
