/*
 * Holds one assignment's id, insert time, date and HTML description as received from the server;
 * its string form is only the id.
 */
package com.melvotia.schoolapp;

public class AssignmentsListRow {
    public int Id;
    public String InsertDateTime;
    public String DateTime;
    public String Description;
    public AssignmentsListRow(int pId, String pInsertDateTime, String pDateTime, String pDescription) {
        this.Id = pId;
        this.InsertDateTime = pInsertDateTime;
        this.DateTime = pDateTime;
        this.Description = pDescription;
    }

    @Override
    public String toString() {
        return Integer.toString(this.Id);
    }
}
