/*
 * Compares names as plain strings in reverse order, which is newest first only while the date part
 * has a fixed width.
 */
package co.fenvadex.id250t_reader.sort;

import java.io.File;
import java.util.Comparator;

/**
 * Files by name, last first, so D_yyyyMMdd files come newest first.
 */
public class FileListSortOverComparator implements Comparator<File> {
    @Override
    public int compare(File a, File b) {
        return b.getName().compareTo(a.getName());
    }
}
