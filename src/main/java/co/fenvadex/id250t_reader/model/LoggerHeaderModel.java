/*
 * Mutable holder for one log header read from the device, with a field-for-field copy constructor.
 */
package co.fenvadex.id250t_reader.model;

import java.util.Calendar;

/**
 * Header of a log stored on the device (RH): its index there, start time, interval in minutes
 * and sample count; dataByte is the size of its RD frame.
 */
public class LoggerHeaderModel {
    public int dataNo = 0;
    public Calendar StartTime = null;
    public int CycleTime = 0;
    public int dataCount = 0;
    public int dataByte = 0;
    public int select = 0;

    public LoggerHeaderModel() {
    }

    /**
     * The start time is cloned, so the copy's Calendar can be shifted without touching the source;
     * a null start time stays null.
     */
    public LoggerHeaderModel(LoggerHeaderModel src) {
        dataNo = src.dataNo;
        StartTime = src.StartTime == null ? null : (Calendar) src.StartTime.clone();
        CycleTime = src.CycleTime;
        dataCount = src.dataCount;
        dataByte = src.dataByte;
        select = src.select;
    }
}
