/*
 * Renders each WeeklyProgListRow as a day title above nine fixed period slots. getView inflates
 * the item layout only when no view is recycled and caches its lookups in a ViewHolder stored as
 * the view's tag. It then hides all nine slots and fills and shows one slot per entry, taking the
 * time, lesson and teacher at the same index. Null or empty texts show as "---", and entries after
 * the ninth have no slot.
 */
package com.melvotia.schoolapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

/**
 * getView draws every field itself, so the items' toString is not used for display here.
 */
public class WeeklyProgListViewAdapter extends ArrayAdapter<WeeklyProgListRow> {

    /**
     * Kept to obtain the LayoutInflater in getView.
     */
    Context context;

    /**
     * ArrayAdapter keeps the given list itself, so the fragment can add rows to it and call
     * notifyDataSetChanged without passing them again.
     */
    public WeeklyProgListViewAdapter(Context context, int resourceId, List<WeeklyProgListRow> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    /**
     * One group of views per period slot, numbered 1 to 9 to match the numbered ids in
     * listitem_weeklyprog: a TableRow whose visibility is toggled and three TextViews that are
     * filled.
     */
    private class ViewHolder {
        TextView txtDayTitle;
        TextView txtTime1Title;
        TextView txtLesson1Title;
        TextView txtTeacher1Title;
        TableRow trTime1;

        TextView txtTime2Title;
        TextView txtLesson2Title;
        TextView txtTeacher2Title;
        TableRow trTime2;

        TextView txtTime3Title;
        TextView txtLesson3Title;
        TextView txtTeacher3Title;
        TableRow trTime3;

        TextView txtTime4Title;
        TextView txtLesson4Title;
        TextView txtTeacher4Title;
        TableRow trTime4;

        TextView txtTime5Title;
        TextView txtLesson5Title;
        TextView txtTeacher5Title;
        TableRow trTime5;

        TextView txtTime6Title;
        TextView txtLesson6Title;
        TextView txtTeacher6Title;
        TableRow trTime6;

        TextView txtTime7Title;
        TextView txtLesson7Title;
        TextView txtTeacher7Title;
        TableRow trTime7;

        TextView txtTime8Title;
        TextView txtLesson8Title;
        TextView txtTeacher8Title;
        TableRow trTime8;

        TextView txtTime9Title;
        TextView txtLesson9Title;
        TextView txtTeacher9Title;
        TableRow trTime9;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Set in one of the two branches below, so it is not null by the time the texts are
        // filled.
        ViewHolder holder = null;
        // Reads the adapter's list at this position, which is the fragment's rowItems.
        WeeklyProgListRow rowItem = getItem(position);

        // The inflater is fetched on every call, though it is used only when no view is recycled.
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Lookups run only for a new view; a recycled one brings its holder back through the tag
        // set below.
        if (convertView == null) {
            // Inflated with a null parent, so the view is not attached here; the ListView adds it
            // after getView returns.
            convertView = mInflater.inflate(R.layout.listitem_weeklyprog, null);
            holder = new ViewHolder();

            // The day title view sits outside the nine slots and is set for every row.
            holder.txtDayTitle = (TextView) convertView.findViewById(R.id.dayValue_textView);

            // Slot 1 lookups; slots 2 to 9 repeat this pattern with their own numbered ids.
            holder.txtTime1Title = (TextView) convertView.findViewById(R.id.time1Value_textView);
            holder.txtLesson1Title = (TextView) convertView.findViewById(R.id.lesson1Value_textView);
            holder.txtTeacher1Title = (TextView) convertView.findViewById(R.id.teacher1Value_textView);
            holder.trTime1 = (TableRow) convertView.findViewById(R.id.time1Row);

            holder.txtTime2Title = (TextView) convertView.findViewById(R.id.time2Value_textView);
            holder.txtLesson2Title = (TextView) convertView.findViewById(R.id.lesson2Value_textView);
            holder.txtTeacher2Title = (TextView) convertView.findViewById(R.id.teacher2Value_textView);
            holder.trTime2 = (TableRow) convertView.findViewById(R.id.time2Row);

            holder.txtTime3Title = (TextView) convertView.findViewById(R.id.time3Value_textView);
            holder.txtLesson3Title = (TextView) convertView.findViewById(R.id.lesson3Value_textView);
            holder.txtTeacher3Title = (TextView) convertView.findViewById(R.id.teacher3Value_textView);
            holder.trTime3 = (TableRow) convertView.findViewById(R.id.time3Row);

            holder.txtTime4Title = (TextView) convertView.findViewById(R.id.time4Value_textView);
            holder.txtLesson4Title = (TextView) convertView.findViewById(R.id.lesson4Value_textView);
            holder.txtTeacher4Title = (TextView) convertView.findViewById(R.id.teacher4Value_textView);
            holder.trTime4 = (TableRow) convertView.findViewById(R.id.time4Row);

            holder.txtTime5Title = (TextView) convertView.findViewById(R.id.time5Value_textView);
            holder.txtLesson5Title = (TextView) convertView.findViewById(R.id.lesson5Value_textView);
            holder.txtTeacher5Title = (TextView) convertView.findViewById(R.id.teacher5Value_textView);
            holder.trTime5 = (TableRow) convertView.findViewById(R.id.time5Row);

            holder.txtTime6Title = (TextView) convertView.findViewById(R.id.time6Value_textView);
            holder.txtLesson6Title = (TextView) convertView.findViewById(R.id.lesson6Value_textView);
            holder.txtTeacher6Title = (TextView) convertView.findViewById(R.id.teacher6Value_textView);
            holder.trTime6 = (TableRow) convertView.findViewById(R.id.time6Row);

            holder.txtTime7Title = (TextView) convertView.findViewById(R.id.time7Value_textView);
            holder.txtLesson7Title = (TextView) convertView.findViewById(R.id.lesson7Value_textView);
            holder.txtTeacher7Title = (TextView) convertView.findViewById(R.id.teacher7Value_textView);
            holder.trTime7 = (TableRow) convertView.findViewById(R.id.time7Row);

            holder.txtTime8Title = (TextView) convertView.findViewById(R.id.time8Value_textView);
            holder.txtLesson8Title = (TextView) convertView.findViewById(R.id.lesson8Value_textView);
            holder.txtTeacher8Title = (TextView) convertView.findViewById(R.id.teacher8Value_textView);
            holder.trTime8 = (TableRow) convertView.findViewById(R.id.time8Row);

            holder.txtTime9Title = (TextView) convertView.findViewById(R.id.time9Value_textView);
            holder.txtLesson9Title = (TextView) convertView.findViewById(R.id.lesson9Value_textView);
            holder.txtTeacher9Title = (TextView) convertView.findViewById(R.id.teacher9Value_textView);
            holder.trTime9 = (TableRow) convertView.findViewById(R.id.time9Row);

            // Without this tag the else branch would get null back and the first setText would
            // throw.
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.txtDayTitle.setText(rowItem.DayTitle);

        // A recycled view may still show the periods of another day; only this day's slots are shown.
        for (TableRow slotRow : new TableRow[]{holder.trTime1, holder.trTime2, holder.trTime3, holder.trTime4,
                holder.trTime5, holder.trTime6, holder.trTime7, holder.trTime8, holder.trTime9})
            slotRow.setVisibility(View.GONE);

        // TimeTitles sets the count; LessonTitles and TeacherTitles must be at least as long or
        // get(i) throws IndexOutOfBoundsException, which holds for rows the fragment builds since
        // it adds to all three together.
        for (int i = 0; i < rowItem.TimeTitles.size(); i++) {
            String teacherTitle = rowItem.TeacherTitles.get(i);
            String lessonTitle = rowItem.LessonTitles.get(i);
            String timeTitle = rowItem.TimeTitles.get(i);

            // Null or empty values show as "---"; e.g. a period with an empty TeacherName shows
            // "---" in its teacher cell while its time and lesson show as sent.
            if (teacherTitle == null || teacherTitle.length() == 0)
                teacherTitle = "---";
            if (lessonTitle == null || lessonTitle.length() == 0)
                lessonTitle = "---";
            if (timeTitle == null || timeTitle.length() == 0)
                timeTitle = "---";

            // List index i fills slot i + 1: a day with three periods fills and shows slots 1 to
            // 3, while slots 4 to 9 stay hidden from the reset above; for a tenth period the value
            // 10 matches no case, so it is not shown.
            switch (i + 1) {
                case 1:
                    // All three texts are set on each call, so a recycled view shows no earlier
                    // day's values in a visible slot.
                    holder.txtTeacher1Title.setText(teacherTitle);
                    holder.txtTime1Title.setText(timeTitle);
                    holder.txtLesson1Title.setText(lessonTitle);
                    holder.trTime1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.txtTeacher2Title.setText(teacherTitle);
                    holder.txtTime2Title.setText(timeTitle);
                    holder.txtLesson2Title.setText(lessonTitle);
                    holder.trTime2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.txtTeacher3Title.setText(teacherTitle);
                    holder.txtTime3Title.setText(timeTitle);
                    holder.txtLesson3Title.setText(lessonTitle);
                    holder.trTime3.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    holder.txtTeacher4Title.setText(teacherTitle);
                    holder.txtTime4Title.setText(timeTitle);
                    holder.txtLesson4Title.setText(lessonTitle);
                    holder.trTime4.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    holder.txtTeacher5Title.setText(teacherTitle);
                    holder.txtTime5Title.setText(timeTitle);
                    holder.txtLesson5Title.setText(lessonTitle);
                    holder.trTime5.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    holder.txtTeacher6Title.setText(teacherTitle);
                    holder.txtTime6Title.setText(timeTitle);
                    holder.txtLesson6Title.setText(lessonTitle);
                    holder.trTime6.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    holder.txtTeacher7Title.setText(teacherTitle);
                    holder.txtTime7Title.setText(timeTitle);
                    holder.txtLesson7Title.setText(lessonTitle);
                    holder.trTime7.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    holder.txtTeacher8Title.setText(teacherTitle);
                    holder.txtTime8Title.setText(timeTitle);
                    holder.txtLesson8Title.setText(lessonTitle);
                    holder.trTime8.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    holder.txtTeacher9Title.setText(teacherTitle);
                    holder.txtTime9Title.setText(timeTitle);
                    holder.txtLesson9Title.setText(lessonTitle);
                    holder.trTime9.setVisibility(View.VISIBLE);
                    break;

            }
        }
        // The returned view is the recycled one when available, now carrying this row's texts.
        return convertView;
    }
}
