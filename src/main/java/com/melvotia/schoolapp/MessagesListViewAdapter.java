/*
 * Turns each MessagesListRow into a listitem_message row showing its title, sender, date-time and
 * category. getView inflates the layout only when the list offers no recycled view, keeping the
 * four TextViews in a ViewHolder stored as the view's tag. A recycled view gets its holder back
 * from that tag, so findViewById runs once per inflated row rather than once per bind.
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
 * Adapter class for rendering the views within messages listView
 */
public class MessagesListViewAdapter extends ArrayAdapter<MessagesListRow> {

    Context context;

    public MessagesListViewAdapter(Context context, int resourceId,
                                   List<MessagesListRow> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    /*private view holder class*/
    private class ViewHolder {
        TextView txtTitle;
        TextView txtSender;
        TextView txtDateTime;
        TextView txtCategory;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        MessagesListRow rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Inflated with a null parent, so the ListView itself attaches the row; the tag set
            // below is what later calls rely on to skip the lookups.
            convertView = mInflater.inflate(R.layout.listitem_message, null);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.titleValue_textView);
            holder.txtSender = (TextView) convertView.findViewById(R.id.senderValue_textView);
            holder.txtDateTime = (TextView) convertView.findViewById(R.id.datetimeValue_textView);
            holder.txtCategory = (TextView) convertView.findViewById(R.id.categoryValue_textView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // All four texts are set on every call, so a recycled row never keeps text from the item
        // it showed before.
        holder.txtTitle.setText(rowItem.Title);
        holder.txtSender.setText(rowItem.SenderTitle);
        holder.txtDateTime.setText(rowItem.DateTime);
        holder.txtCategory.setText(rowItem.CategoryTitle);

        return convertView;
    }
}
