/*
 * Holds one received message as parsed from the list answer, and toString returns only its id. The
 * list screen fills Text with an empty string, because the list answer carries no message body.
 */
package com.melvotia.schoolapp;

public class MessagesListRow {

    public int Id;
    public String Text;
    public String CategoryTitle;
    public String SenderTitle;
    public String DateTime;
    public int UserIdAsSender;
    public String Title;

    @Override
    public String toString() {
        return Integer.toString(this.Id);
    }

    public MessagesListRow(int id, String categoryTitle, String dateTime, String text, String senderTitle, int userIdAsSender, String title){
        this.Id = id;
        this.CategoryTitle = categoryTitle;
        this.DateTime = dateTime;
        this.Text = text;
        this.SenderTitle = senderTitle;
        this.UserIdAsSender = userIdAsSender;
        this.Title = title;
    }
}
