/*
 * Sorts headers by descending start time by swapping the operands; every header compared needs a
 * non-null StartTime.
 */
package co.fenvadex.id250t_reader.sort;

import co.fenvadex.id250t_reader.model.LoggerHeaderModel;

import java.util.Comparator;

/**
 * Log headers newest first, by start time.
 */
public class DataListSortOverComparator implements Comparator<LoggerHeaderModel> {
    @Override
    public int compare(LoggerHeaderModel a, LoggerHeaderModel b) {
        return b.StartTime.compareTo(a.StartTime);
    }
}
