/*
 * Binds assignment rows to list items, showing the two dates as text and the description as
 * right-aligned HTML in a WebView. Inflated rows are reused through a ViewHolder kept in each
 * view's tag.
 */
package com.melvotia.schoolapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class AssignmentsListViewAdapter extends ArrayAdapter<AssignmentsListRow> {

    Context context;

    public AssignmentsListViewAdapter(Context context, int resourceId,List<AssignmentsListRow> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    /**
     * Caches a row's child views so that a recycled row skips the findViewById lookups.
     */
    private  class ViewHolder {

        TextView txtInsertDateTime;
        TextView txtDateTime;
        WebView txtDescription;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        AssignmentsListRow rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_assignment, null);
            holder = new ViewHolder();
            holder.txtInsertDateTime = (TextView) convertView.findViewById(R.id.insertDTrValue_textView);
            holder.txtDateTime = (TextView) convertView.findViewById(R.id.datetimeValue_textView);
            holder.txtDescription = (WebView) convertView.findViewById(R.id.descValue_textView);
            // The tag is what lets the else branch recover the holder when a row is recycled.
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Each /uploads in the description, in any letter case, is replaced by the absolute site
        // uploads address, so images with site-relative paths load in a WebView that has no base
        // URL.
        String htmlText = "<div style=\"text-align:right\"> "+rowItem.Description.replaceAll("(?i)/uploads","http://www.portal.example/uploads")+" </div>";
        holder.txtInsertDateTime.setText(rowItem.InsertDateTime);
        holder.txtDateTime.setText(rowItem.DateTime);
        holder.txtDescription.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);

        return convertView;
    }

}
