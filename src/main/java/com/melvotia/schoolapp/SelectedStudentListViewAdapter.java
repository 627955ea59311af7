/*
 * Draws each SelectedStudentListRow into the listitem_selectedstudent layout: the name and title
 * go into TextViews, and the picture goes into a WebView as a small HTML page. A ViewHolder kept
 * in the view's tag caches the three child views, so recycled rows skip the lookups. The image
 * WebView is written on every call, so a reused row never shows an earlier student's picture.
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

/**
 * Adapter class for rendering the views within  listView
 */
public class SelectedStudentListViewAdapter extends ArrayAdapter<SelectedStudentListRow> {

    /**
     * Kept so that getView can obtain the layout inflater service.
     */
    Context context;

    public SelectedStudentListViewAdapter(Context context, int resourceId,
                                 List<SelectedStudentListRow> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    /*private view holder class*/
    private class ViewHolder {
        WebView wvImage;
        TextView txtStudentName;
        TextView txtTitle;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The three child views are found once when a row is inflated and reached later through
        // the ViewHolder tag.
        ViewHolder holder = null;
        SelectedStudentListRow rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Inflating with a null parent means the root layout params are not applied relative
            // to the list.
            convertView = mInflater.inflate(R.layout.listitem_selectedstudent, null);
            holder = new ViewHolder();
            holder.txtStudentName = (TextView) convertView
                    .findViewById(R.id.name_textView);
            holder.wvImage = (WebView)convertView.findViewById(R.id.image_webView);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title_textView);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.txtStudentName.setText(rowItem.StudentName);
        holder.txtTitle.setText(rowItem.Title);



        // The comparison is against the four-letter text "null", not a Java null.
        if(!"null".equals(rowItem.ImageUrl)) {
            // The URL goes into the img src unchanged, inside a centred rtl div whose alt text
            // labels it as the student's picture.
            String wvContent = "<div style=\"text-align:center; direction:rtl;\"> <img src=\"" + rowItem.ImageUrl + "\" alt=\"تصویر دانش آموز\" /> </div>";
            // With a null base URL, only an absolute ImageUrl can load.
            holder.wvImage.loadDataWithBaseURL(null, wvContent, "text/html", "utf-8", null);
        } else {
            // a recycled row must not keep the picture of another student
            holder.wvImage.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        }

        return convertView;
    }
}
