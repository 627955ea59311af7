/*
 * Shows one message thread fetched from the server and lets the user go back to the list or reply.
 * Attaching to MainActivity copies the category, sender and message ids from the arguments into
 * fields and starts FetchDetailsList. That method builds a request from the stored UserId and
 * SchoolId and runs JSONService with this fragment as the callback. processFinish turns the
 * GetDetailMessagesResult array into MessageDetailsListRow items in rowItems, which the adapter
 * shares, then refreshes the list. The return and reply buttons pass the same fields on to
 * MessagesListFragment or MessageSendFragment.
 */
package com.melvotia.schoolapp;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailFragment extends TrackedFragment implements AsyncResponse,AsyncDownloadResponse{

	TextView categoryTextView;
	TextView titleTextView;
	MainActivity activityCallback;
	MessageDetailsListViewAdapter adapter;
	
	
	/**
	 * Passed by reference to the adapter, so adding here and then calling notifyDataSetChanged is
	 * how rows appear. The list is not cleared in this class, so each reply's rows are appended
	 * after earlier ones.
	 */
	List<MessageDetailsListRow> rowItems = new ArrayList<MessageDetailsListRow>();
	/**
	 * -1 marks a category not supplied in the arguments.
	 */
	int CategoryId=-1;
	String CategoryTitle="";
	/**
	 * Both reply ids start at 0 but become -1 when arguments exist without the matching key.
	 */
	Integer SenderIdForReply=0;
	Integer ParentMessageIdForReply=0;
	

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		
		View v= inflater.inflate(R.layout.fragment_message_detail, container, false);
		categoryTextView=(TextView)v.findViewById(R.id.categoryValue_textView);
		titleTextView=(TextView)v.findViewById(R.id.titleValue_textView);
		
		Button returnButton=(Button)v.findViewById(R.id.returnButton);
		Button replyButton=(Button)v.findViewById(R.id.replyButton);
		
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing categoryId and categoryTitle back lets the list screen reopen on the
				// same category.
				Fragment mlFragment = new MessagesListFragment();
				Bundle args = new Bundle();
				args.putInt("categoryId", CategoryId);
				args.putString("categoryTitle", CategoryTitle);
				mlFragment.setArguments(args);
		
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.content_frame, mlFragment);
				transaction.commit();
				
			}
		});
		
		replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// isReply, together with the sender and parent message ids, tells
				// MessageSendFragment to answer this thread.
				Bundle args = new Bundle();
				args.putInt("categoryId", CategoryId);
				args.putString("categoryTitle", CategoryTitle);
				args.putBoolean("isReply", true);
				args.putInt("senderId", SenderIdForReply);
				args.putInt("messageId", ParentMessageIdForReply);
				
				Fragment msFragment = new MessageSendFragment();
				msFragment.setArguments(args);
		
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.content_frame, msFragment);
				transaction.commit();
				
			}
		});
		
		return v;
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

            // The unconditional cast means this overload throws ClassCastException under any host
            // other than MainActivity.
            activityCallback = (MainActivity) activity;
            
            Bundle bundle = this.getArguments();
            if(bundle!=null)
            {
            	CategoryId = bundle.getInt("categoryId",-1);
            	CategoryTitle = bundle.getString("categoryTitle","نامشخص");
            	SenderIdForReply = bundle.getInt("senderId",-1);
            	ParentMessageIdForReply = bundle.getInt("messageId",-1);
            }
            // The fetch starts at attach time, before onCreateView builds the view, so
            // processFinish checks for a missing view before using it.
            FetchDetailsList();
        
    }
	
	@Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reads the arguments the same way as the Activity overload, guarded by an instanceof
        // check; this overload does not start the fetch itself.
        if (context instanceof MainActivity) {
            activityCallback = (MainActivity) context;
            
            Bundle bundle = this.getArguments();
            if(bundle!=null)
            {
            	CategoryId = bundle.getInt("categoryId",-1);
            	CategoryTitle = bundle.getString("categoryTitle","نامشخص");
            	SenderIdForReply = bundle.getInt("senderId",-1);
            	ParentMessageIdForReply = bundle.getInt("messageId",-1);
            }
        }
    }
	
	
	private void FetchDetailsList()
	{
		SharedPreferences sharedpreferences = getActivity().getSharedPreferences(Constants.USER_PREFERENCES_NAME ,Context.MODE_PRIVATE);
		int studentId = sharedpreferences.getInt("UserId", -1);
		int schoolId = sharedpreferences.getInt("SchoolId", -1);
		// Read directly from the arguments: an absent key gives 0 here, unlike the -1 default used
		// in onAttach.
		int messageId=this.getArguments().getInt("messageId");
		// ScId, StId and DI carry the school, student and message ids. Ids missing from the
		// preferences are sent as -1.
		String requestURL="https://api.learning-portal.example/Messages.svc/DetailMessagesList?key="+Constants.Key+"&ScId="+schoolId+"&StId="+studentId+"&DI="+messageId;
		// activityCallback serves as the context, and this fragment receives the result through
		// processFinish.
		new JSONService(activityCallback, this).execute(requestURL);
	}

	@Override
	public void processFinish(JSONObject output) {
		if (getView() == null) return; // the screen was left before the answer came
		try
		{	
			if(output==null)
				Toast.makeText(activityCallback, "پاسخی از سرور دریافت نشد", Toast.LENGTH_SHORT).show();
			else if(!output.isNull("GetDetailMessagesResult"))
			{
				JSONArray array = output.getJSONArray("GetDetailMessagesResult");
				
				ListView listView=(ListView)this.getView().findViewById(R.id.detailsListView);  
				
				// The adapter is created once and bound to rowItems, so later replies only add
				// rows and notify.
				if (adapter==null)
			    {
			      adapter = new MessageDetailsListViewAdapter(activityCallback, this, R.layout.listitem_detailmessage, rowItems);
			      listView.setAdapter(adapter);
			    }
			    
			    for(int i= 0 ; i<array.length() ; i++)
			    {
			    	JSONObject jsonObjectRow = array.getJSONObject(i);
			    	// Both attachment fields are read with getString, so a row missing either key
			    	// throws JSONException. That stops the loop and skips notifyDataSetChanged;
			    	// rows added before it stay in rowItems.
			    	String attachFilePath=jsonObjectRow.getString("AttachedFileName");
			    	String attachImagePath=jsonObjectRow.getString("AttachedImageName");

			    	MessageDetailsListRow item = new MessageDetailsListRow ( jsonObjectRow.getInt("Id") , 
			    			jsonObjectRow.getString("CategoryTitle") , 
			    			jsonObjectRow.getString("DateTime") , 
			    			jsonObjectRow.getString("Text") , 
			    			jsonObjectRow.getString("ReceiverTitle") , 
			    			jsonObjectRow.getString("SenderTitle") , 
			    			jsonObjectRow.getString("Title") , 
			    			attachFilePath,
			    			attachImagePath);
			        
			    	rowItems.add(item);
			    }
			    
			    // An empty array still reaches notifyDataSetChanged below, after the toast.
			    if(array.length()==0)
		        {
		        	Toast.makeText(activityCallback, "پیامی برای نمایش یافت نشد.", Toast.LENGTH_SHORT).show();
		        }
			    adapter.notifyDataSetChanged();

			}
		}
		catch (JSONException e)  
		{  
		      e.printStackTrace();  
		}  
		
	}

	@Override
	public void processFinish(List<String> output) {
		
	}

	@Override
	public void downloadFinished(boolean result) {
		// Only a successful download is reported; a failed one shows nothing.
		if(result)
			Toast.makeText(activityCallback, "دریافت ضمیمه با موفقیت انجام شد.", Toast.LENGTH_SHORT).show();
		
	}

}
