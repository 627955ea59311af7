/*
 * Holds one day of the schedule: a title plus three parallel lists of times, lessons and teachers,
 * where index i in each describes the same period.
 */
package com.melvotia.schoolapp;

import java.util.ArrayList;
import java.util.List;

public class WeeklyProgListRow {
    public WeeklyProgListRow(String dayTitle, List<String> timeTitles, List<String> lessonTitles, List<String> teacherTitles){
        // Keeps the passed lists themselves, replacing the empty ones made by the field
        // initializers.
        this.DayTitle = dayTitle;
        this.TimeTitles = timeTitles;
        this.LessonTitles = lessonTitles;
        this.TeacherTitles = teacherTitles;
    }
    List<String> TimeTitles = new ArrayList<String>();
    List<String> LessonTitles = new ArrayList<String>();
    List<String> TeacherTitles = new ArrayList<String>();
    String DayTitle;
    @Override
    public String toString() {
        return DayTitle;
    }
}
