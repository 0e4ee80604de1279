/*
 * Sorts samples by ascending DateTime; every sample compared needs a non-null DateTime.
 */
package co.fenvadex.id250t_reader.sort;

import co.fenvadex.id250t_reader.model.MeasDataModel;

import java.util.Comparator;

/**
 * Samples oldest first, by time.
 */
public class DateTimeSortUnderComparator implements Comparator<MeasDataModel> {
    @Override
    public int compare(MeasDataModel a, MeasDataModel b) {
        return a.DateTime.compareTo(b.DateTime);
    }
}
