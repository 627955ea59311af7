/*
 * Holds one points entry as parsed from the service; toString returns the Point text, which is
 * what ArrayAdapter would show by default.
 */
package com.melvotia.schoolapp;

public class PointsListRow {
    public int Id;
    public String Date,Lesson,PointType,Point;

    public PointsListRow(int id, String date, String lesson, String pointType,String point) {
        this.Id = id;
        this.Date = date;
        this.Lesson = lesson;
        this.PointType = pointType;
        this.Point = point;
    }

    @Override
    public String toString() {
        return this.Point;
    }
}
