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
 * Fills each traffic row view with the date, times and delay, and shows only the arrival row or
 * the late-arrival row depending on which values are present. It reuses recycled views through a
 * tag-held ViewHolder. It may replace "null" texts in the row object with "---".
 */
public class TrafficsListViewAdapter extends ArrayAdapter<TrafficsListRow> {

    Context context;

    public TrafficsListViewAdapter(Context context, int resourceId,
                                   List<TrafficsListRow> items) {
        // ArrayAdapter keeps the list passed in, so rows added to it by the caller appear after
        // notifyDataSetChanged.
        super(context, resourceId, items);
        this.context = context;
    }

    /* private view holder class */
    private class ViewHolder {
        TextView txtDate;
        TextView txtArrivalTime;
        TextView txtExit;
        TextView txtDelayedArrivalTime;
        TableRow rowArrivalTime;
        TableRow rowDelayedArrivalTime;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        TrafficsListRow rowItem = getItem(position);

        // The inflater is looked up on every call, even when a recycled view is reused.
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {

            // Inflated without a parent, so layout params from the item layout's root are not
            // applied.
            convertView = mInflater.inflate(R.layout.listitem_traffic, null);

            holder = new ViewHolder();
            holder.txtArrivalTime = (TextView) convertView.findViewById(R.id.arrivalTimeValue_textView);
            holder.txtDate = (TextView) convertView.findViewById(R.id.dateValue_textView);
            holder.txtDelayedArrivalTime = (TextView) convertView.findViewById(R.id.DelayedArrivalTimeValue_textView);
            holder.txtExit = (TextView) convertView.findViewById(R.id.exitValue_textView);
            holder.rowArrivalTime = (TableRow) convertView.findViewById(R.id.ATTableRow);
            holder.rowDelayedArrivalTime = (TableRow) convertView.findViewById(R.id.DATTableRow);

            // Storing the holder in the tag lets recycled views skip the findViewById calls.
            convertView.setTag(holder);

        } else
            holder = (ViewHolder) convertView.getTag();

        // recycled views may still have a row hidden
        holder.rowArrivalTime.setVisibility(View.VISIBLE);
        holder.rowDelayedArrivalTime.setVisibility(View.VISIBLE);

        // If arrival is present, the late row is hidden. If both are "null", arrival shows "---"
        // and the late row is hidden. If only arrival is "null", the arrival row is hidden and the
        // late time shows.
        if ("null".equals(rowItem.ArrivalTime)) {
            if ("null".equals(rowItem.DelayedArrivalTime)) {
                // The change is written into the row object. On the next bind ArrivalTime is
                // "---", which takes the outer else branch and hides the late row again, giving
                // the same result.
                rowItem.ArrivalTime = "---";
                holder.rowDelayedArrivalTime.setVisibility(View.GONE);
            } else {
                holder.rowArrivalTime.setVisibility(View.GONE);
            }
        } else {
            holder.rowDelayedArrivalTime.setVisibility(View.GONE);
        }
        // The same "---" substitution is used for a missing exit time, which is also kept in the
        // row object.
        if ("null".equals(rowItem.ExitTime)) rowItem.ExitTime = "---";

        holder.txtDate.setText(rowItem.Date);
        holder.txtArrivalTime.setText(rowItem.ArrivalTime);
        // The late-arrival text is set even when its row is hidden.
        holder.txtDelayedArrivalTime.setText(rowItem.DelayedArrivalTime);
        holder.txtExit.setText(rowItem.ExitTime);

        return convertView;
    }
}
