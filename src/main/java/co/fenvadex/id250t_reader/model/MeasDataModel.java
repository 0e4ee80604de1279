/*
 * Mutable holder for one sample, with a copy constructor.
 */
package co.fenvadex.id250t_reader.model;

import java.util.Calendar;

/**
 * One sample of a log: DO (mg/L) and water temperature (℃), with its time when known.
 */
public class MeasDataModel {
    public int dataNo = 0;
    public String FileName = "";
    public Calendar DateTime = null;
    public String DateTimeStr = "";
    public float Do = 0;
    public float Temp = 0;

    public MeasDataModel() {
    }

    public MeasDataModel(MeasDataModel src) {
        dataNo = src.dataNo;
        FileName = src.FileName;
        // The clone lets the copy's time change on its own; DateTimeStr is copied as is and is not
        // rebuilt from it.
        DateTime = src.DateTime == null ? null : (Calendar) src.DateTime.clone();
        DateTimeStr = src.DateTimeStr;
        Do = src.Do;
        Temp = src.Temp;
    }
}
