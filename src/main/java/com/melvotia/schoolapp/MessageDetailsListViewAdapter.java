/*
 * Binds MessageDetailsListRow items to rows of listitem_detailmessage for the message detail list.
 * getView reuses recycled row views through a ViewHolder stored as the view tag, fills the text
 * fields, and shows the attachment row only when AttachPath is non-empty. Tapping the attachment
 * button hands the path to the system DownloadManager, which saves the file under
 * learningportal_Downloads in public external storage.
 */
package com.melvotia.schoolapp;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class MessageDetailsListViewAdapter extends ArrayAdapter<MessageDetailsListRow>{

	Context context;
	MessageDetailFragment fragment;

	public MessageDetailsListViewAdapter(Context context, MessageDetailFragment fragment, int resourceId, List<MessageDetailsListRow> items) 
	{
		super(context, resourceId, items);
		this.context = context;
		this.fragment=fragment;
	}

	/*private view holder class*/
	private class ViewHolder 
	{
		TextView txtDateTime;
		TextView txtReceiver;
		TextView txtText;
		TextView txtSender;
		TextView txtTitle;
		TextView txtCategory;
		Button btnAttach;
		TableRow rowAttachment;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		final MessageDetailsListRow rowItem = getItem(position);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A null convertView means there is no recycled row, so the row is inflated and its views
		// are looked up once. Recycled rows reuse the holder from the tag.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.listitem_detailmessage, null);
			
			holder = new ViewHolder();
			holder.txtDateTime = (TextView) convertView.findViewById(R.id.datetimeValue_textView);
			holder.txtReceiver = (TextView) convertView.findViewById(R.id.receiverValue_textView);
			holder.txtText = (TextView) convertView.findViewById(R.id.descValue_textView);
			holder.txtSender = (TextView) convertView.findViewById(R.id.senderValue_textView);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.titleValue_textView);
			holder.txtCategory = (TextView) convertView.findViewById(R.id.categoryValue_textView);
			holder.btnAttach=(Button)convertView.findViewById(R.id.downloadAttach_button);
			holder.rowAttachment=(TableRow)convertView.findViewById(R.id.attachmentRow);

			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();

		holder.txtDateTime.setText(rowItem.DateTime);
		holder.txtReceiver.setText(rowItem.ReceiverTitle);
		holder.txtTitle.setText(rowItem.Title);
		holder.txtSender.setText(rowItem.SenderTitle);
		// Literal two-character sequences for backslash-n, backslash-r and backslash-t become a
		// real newline, carriage return and tab. For example, the characters Hi\nBye display on
		// two lines.
		holder.txtText.setText(rowItem.Text.replace("\\n", "\n").replace("\\r", "\r").replace("\\t", "\t"));
		holder.txtCategory.setText(rowItem.CategoryTitle);

		if(rowItem.AttachPath!=null && rowItem.AttachPath.length()>0)
		{
			holder.rowAttachment.setVisibility(View.VISIBLE);
			// The listener is set on every bind because the view may be recycled from another row;
			// the new listener captures this rowItem.
			holder.btnAttach.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				
				    // The folder is created under the external storage root before the download is
				    // queued.
				    File direct = new File(Environment.getExternalStorageDirectory() + "/learningportal_Downloads");
				
				    if(!direct.exists()) 
				    {
				        direct.mkdirs();
				    }
				    
					DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					// DownloadManager.Request accepts only http or https URIs, so AttachPath has
					// to hold a full address.
					Uri downloadUri = Uri.parse(rowItem.AttachPath);
					DownloadManager.Request request = new DownloadManager.Request(downloadUri);
				
					// Downloads may use Wi-Fi or mobile data but not roaming. The file name is
					// guessed from the URL, so a path ending in report.pdf saves as report.pdf.
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
					   .setAllowedOverRoaming(false).setTitle("attachment")
					   .setDescription("download attachment...")
					   .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
					   .setDestinationInExternalPublicDir("/learningportal_Downloads", URLUtil.guessFileName(rowItem.AttachPath, null, null));
				
					// enqueue returns at once; the download runs in the system service, and its
					// visible notification shows progress.
					mgr.enqueue(request);
				
				}
			});
		}
		else
			holder.rowAttachment.setVisibility(View.GONE);
		
		return convertView;
	}
}
