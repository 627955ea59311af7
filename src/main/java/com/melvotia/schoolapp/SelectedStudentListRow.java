/*
 * Holds the title, student name and image URL of one entry; toString returns the title.
 * SelectedStudentListViewAdapter treats the text "null" in ImageUrl as meaning there is no image.
 */
package com.melvotia.schoolapp;

public class SelectedStudentListRow {
    String Title,StudentName, ImageUrl;

    public SelectedStudentListRow(String title,String studentName, String imageUrl) {

        this.Title = title;
        this.StudentName = studentName;
        this.ImageUrl = imageUrl;
    }

    @Override
    public String toString() {
        return this.Title;
    }
}
