/*
 * Holds one entry of the news list as parsed from the service; toString returns the Id as text, so
 * 17 gives "17".
 */
package com.melvotia.schoolapp;

public class NewsListRow {
    public int Id,VisitNumber;
    public String DateTime,Title;

    public NewsListRow(int id, String dateTime, String title,int visitNumber) {
        this.Id = id;
        this.VisitNumber = visitNumber;
        this.DateTime = dateTime;
        this.Title = title;
    }

    @Override
    public String toString() {
        return Integer.toString(this.Id);
    }
}
