/*
 * Mutable holder for one log's file identity, timing and two sample lists; a copy made with the
 * copy constructor shares no mutable state with its source.
 */
package co.fenvadex.id250t_reader.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A log as a CSV file: its name and place, the start time and interval, and its samples.
 * LoggerList holds the samples as read from the device, DataList the same with their times.
 */
public class CsvModel {
    public int no = 0;
    public int select = 0;
    public String FileName = "";
    public String FilePath = "";
    public String putFileName = "";
    public Calendar StartTime = null;
    public int CycleTime = 0;
    public int lastStep = 0;
    public List<MeasDataModel> DataList = new ArrayList<>();
    public List<MeasDataModel> LoggerList = new ArrayList<>();

    public CsvModel() {
    }

    /**
     * Deep copy: the start time is cloned and every sample in both lists is copied, so editing the
     * copy's lists, samples or Calendar leaves the source untouched. Strings are shared because
     * they cannot change.
     */
    public CsvModel(CsvModel src) {
        no = src.no;
        select = src.select;
        FileName = src.FileName;
        FilePath = src.FilePath;
        putFileName = src.putFileName;
        StartTime = src.StartTime == null ? null : (Calendar) src.StartTime.clone();
        CycleTime = src.CycleTime;
        lastStep = src.lastStep;
        for (MeasDataModel dat : src.DataList) DataList.add(new MeasDataModel(dat));
        for (MeasDataModel dat : src.LoggerList) LoggerList.add(new MeasDataModel(dat));
    }
}
