/*
 * Holds one message of a thread as parsed from the server and reduces its two attachment fields to
 * one path.
 */
package com.melvotia.schoolapp;

public class MessageDetailsListRow
{
	public int Id;
	public String CategoryTitle;
	public String DateTime;
	public String Text;
	public String ReceiverTitle;
	public String SenderTitle;
	public String Title;
	public String AttachPath;
	
    public MessageDetailsListRow(int id, String categoryTitle, String dateTime, String text, String receiverTitle, String senderTitle,String title, String attachFilePath, String attachImagePath) 
    {
    	Id=id;
    	CategoryTitle=categoryTitle;
    	DateTime=dateTime;
    	Text=text;
    	ReceiverTitle=receiverTitle;
    	SenderTitle=senderTitle;
    	Title=title;
    	// The file name wins over the image name; when both are null or empty the result is "".
    	// For example, ("", "pic.jpg") gives "pic.jpg".
    	AttachPath = attachFilePath!=null && attachFilePath.length()>0 ? attachFilePath : attachImagePath!=null && attachImagePath.length()>0 ? attachImagePath :"";
    }

    @Override
    public String toString() 
    {
        // Yields only the id, for example "42".
        return Integer.toString(Id);
    }
}
