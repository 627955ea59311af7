/*
 * Holds one attendance record as the raw strings from the server, where a missing time may be the
 * text "null".
 */
package com.melvotia.schoolapp;

public class TrafficsListRow {  // row Object

    /**
     * The adapter may overwrite ArrivalTime and ExitTime with "---" when they hold "null".
     */
    public String Date;
    public String ArrivalTime;
    public String ExitTime;
    public String DelayedArrivalTime;

    public TrafficsListRow (String Date, String ArrivalTime, String ExitTime, String DelayedArrivalTime){
        this.Date = Date;
        this.ArrivalTime = ArrivalTime;
        this.ExitTime = ExitTime;
        this.DelayedArrivalTime = DelayedArrivalTime;
    }

    @Override
    public String toString() { return Date; }
}
