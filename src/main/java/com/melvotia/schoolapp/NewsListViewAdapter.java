/*
 * Draws each NewsListRow into the listitem_news layout, showing the visit count with a visits
 * label, the date and the title. It reads the list handed in by NewsFragment, so new rows show
 * once that fragment calls notifyDataSetChanged.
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
 * Adapter class for rendering the views within news listView
 */
public class NewsListViewAdapter extends ArrayAdapter<NewsListRow> {

    /**
     * Kept so that getView can obtain the layout inflater service.
     */
    Context context;

    public NewsListViewAdapter(Context context, int resourceId,
                               List<NewsListRow> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    /*private view holder class*/
    private class ViewHolder {
        TextView txtVisitNumber;
        TextView txtDateTime;
        TextView txtTitle;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its three TextViews are looked up once, then cached in a
        // ViewHolder stored as the view's tag. A recycled view reuses that tag, so every recycled
        // view must have been made by this method.
        ViewHolder holder = null;
        NewsListRow rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Inflating with a null parent means the root layout params of listitem_news are not
            // applied relative to the list.
            convertView = mInflater.inflate(R.layout.listitem_news , null);
            holder = new ViewHolder();
            holder.txtVisitNumber = (TextView) convertView
                    .findViewById(R.id.visitValue_textView);
            holder.txtDateTime = (TextView) convertView
                    .findViewById(R.id.datetimeValue_textView);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.titleValue_textView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // The int is turned into decimal text and the visits label is added; for example, 25
        // becomes "25" followed by the label.
        holder.txtVisitNumber.setText(Integer.toString(rowItem.VisitNumber)+" بازدید");
        holder.txtDateTime.setText(rowItem.DateTime);
        holder.txtTitle.setText(rowItem.Title);


        return convertView;
    }
}
