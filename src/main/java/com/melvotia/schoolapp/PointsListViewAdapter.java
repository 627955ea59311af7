/*
 * Draws each PointsListRow into the listitem_point layout, showing the date, lesson, point and
 * point type. It reads the list that PointFragment fills, so changes appear once that fragment
 * calls notifyDataSetChanged.
 */
package com.melvotia.schoolapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter class for rendering the views within  listView
 */
public class PointsListViewAdapter extends ArrayAdapter<PointsListRow> {

    /**
     * Kept so that getView can obtain the layout inflater service.
     */
    Context context;

    public PointsListViewAdapter(Context context, int resourceId,
                              List<PointsListRow> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    /*private view holder class*/
    private class ViewHolder {
        TextView txtDate;
        TextView txtLesson;
        TextView txtPoint;
        TextView txtPointType;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its four TextViews are looked up once, then cached in a
        // ViewHolder tag. A recycled view takes the holder from that tag, so each recycled view
        // must have been made here.
        ViewHolder holder = null;
        PointsListRow rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Inflating with a null parent means the root layout params are not applied relative
            // to the list.
            convertView = mInflater.inflate(R.layout.listitem_point, null);
            holder = new ViewHolder();
            holder.txtLesson = (TextView) convertView
                    .findViewById(R.id.lessonValue_textView);
            holder.txtDate = (TextView) convertView
                    .findViewById(R.id.DateValue_textView);
            holder.txtPoint = (TextView) convertView.findViewById(R.id.PointValue_textView);
            holder.txtPointType = (TextView) convertView.findViewById(R.id.PointTypeValue_textView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // All four fields are set on every call, so a recycled view keeps no text from an earlier
        // row.
        holder.txtDate.setText(rowItem.Date);
        holder.txtLesson.setText(rowItem.Lesson);
        holder.txtPoint.setText(rowItem.Point);
        holder.txtPointType.setText(rowItem.PointType);


        return convertView;
    }
}
