/*
 * Composes one message and sends it to the server, either as a new message or as a reply to an
 * existing one. The arguments bundle is read in onAttach into the category, reply and id fields.
 * onCreateView then builds the screen from those fields, so the arguments must be in place before
 * the view exists. For a new message, the receivers list is requested and arrives in
 * processFinish(JSONObject), which also handles the answer to the send request. Leaving the screen
 * replaces this fragment with the messages list or the message detail, passing the category and
 * reply ids back.
 */
package com.melvotia.schoolapp;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSendFragment extends TrackedFragment implements AsyncResponse {

    /**
     * Widget references are filled in onCreateView and are null before it runs.
     */
    EditText title_EditText;
    EditText category_EditText;
    EditText text_EditText;

    Spinner receiverSpinner;
    /**
     * Receiver ids in the same order as the spinner's titles, so a spinner position indexes this
     * list directly. It stays null until the receivers answer has been parsed.
     */
    ArrayList<Integer> ReceiverIdList;

    Button send_Button;
    Button cancel_Button;

    /**
     * The constructor sets the defaults below, and onAttach overwrites them whenever an arguments
     * bundle is present.
     */
    Integer categoryId;
    String categoryTitle;
    boolean isReply;
    Integer senderIdForReply;
    Integer parentMessageIdForReply;

    /**
     * Used as the Context for toasts and for starting JSONService jobs.
     */
    MainActivity activityCallback;

    public MessageSendFragment(){
        categoryId = 0;
        categoryTitle = "نامشخص";
        isReply = false;
        senderIdForReply = 0;
        parentMessageIdForReply = 0;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_message_send, container, false);

        title_EditText = (EditText) view.findViewById(R.id.title_editText);
        category_EditText = (EditText) view.findViewById(R.id.category_editText);
        receiverSpinner = (Spinner) view.findViewById(R.id.receiversSpinner);
        text_EditText = (EditText) view.findViewById(R.id.text_editText);
        send_Button = (Button) view.findViewById(R.id.send_button);
        cancel_Button = (Button) view.findViewById(R.id.cancel_button);
        Button return_Button = (Button) view.findViewById(R.id.return_button);

        // The category comes from the arguments and is shown read-only, so the user cannot change
        // it here.
        category_EditText.setText(categoryTitle);
        category_EditText.setEnabled(false);

        send_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendMessage();
            }
        });

        cancel_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelSendMessage();
            }
        });

        // Return goes back to where the user came from: the message detail for a reply, the list
        // otherwise.
        return_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isReply)
                    BackToMessageDetailsList();
                else
                    BackToMessagesList();
            }
        });

        // In a reply the receiver, title and category are fixed by the original message, so their
        // fields are hidden. This depends on isReply having been read in onAttach before the view
        // is built.
        if(isReply){
            title_EditText.setVisibility(View.GONE);
            receiverSpinner.setVisibility(View.GONE);
            category_EditText.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Reads the same arguments as the Context overload below, but only this overload also requests
     * the receivers list. It does so only for a new message, because a reply already knows its
     * receiver. A missing categoryId or messageId becomes -1.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // set the instance of the activity for implementing callbacks
        activityCallback = (MainActivity)activity;

        Bundle bundle = getArguments();

        if (bundle != null) {

            categoryId = bundle.getInt("categoryId", -1);
            categoryTitle = bundle.getString("categoryTitle", "نامشخص");
            isReply = bundle.getBoolean("isReply", false);
            parentMessageIdForReply = bundle.getInt("messageId", -1);

            if (isReply == false) {
                FetchReceivers();
            } else {
                // گرفتن فرستنده پیام به عنوان گیرنده پاسخ
                senderIdForReply = bundle.getInt("senderId", 0);
            }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // set the instance of the context for implementing callbacks
        activityCallback = (MainActivity)context;

        Bundle bundle = getArguments();

        if (bundle != null) {

            categoryId = bundle.getInt("categoryId", -1);
            categoryTitle = bundle.getString("categoryTitle", "نامشخص");
            isReply = bundle.getBoolean("isReply", false);
            parentMessageIdForReply = bundle.getInt("messageId", -1);

            // For a reply, the sender of the original message becomes the receiver; it is 0 if the
            // bundle has no senderId.
            if (isReply) {
                // گرفتن فرستنده پیام به عنوان گیرنده پاسخ
                senderIdForReply = bundle.getInt("senderId", 0);
            }
        }
    }

    /**
     * Validates the input, builds the AddMessage request and starts it, with the answer arriving
     * in processFinish(JSONObject). A new message needs a chosen receiver and a non-empty title,
     * and its text may be empty. A reply needs only non-empty text. Only the first failing check
     * shows a toast.
     */
    private void SendMessage() {

        Activity activity = this.getActivity();
        SharedPreferences sharedpreferences = activity.getSharedPreferences(Constants.USER_PREFERENCES_NAME, Context.MODE_PRIVATE);

        Boolean sendMessageIsValid = false;
        // -1 is sent when no user or school is stored in the preferences.
        int studentId = sharedpreferences.getInt("UserId", -1);
        int schoolId = sharedpreferences.getInt("SchoolId", -1);
        String title = "";
        String text = text_EditText.getText().toString();
        int receiverId;

        if (isReply == false) {

            title = title_EditText.getText().toString();
            int receiverPosition = receiverSpinner.getSelectedItemPosition();
            // no receiver to choose while the receivers list has not come
            receiverId = (ReceiverIdList == null || receiverPosition < 0) ? -1 : ReceiverIdList.get(receiverPosition);

            // -1 covers both "list not loaded yet" and "nothing selected", so sending waits for
            // the receivers answer.
            if (receiverId == -1) {
                Toast.makeText(activityCallback, "لطفا گیرنده پیام را مشخص کنید", Toast.LENGTH_SHORT).show();
            } else if (title != null && title.length() != 0) {
                sendMessageIsValid = true;
            } else {
                Toast.makeText(activityCallback, "لطفا موضوع پیام را مشخص کنید", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // Replies skip receiver selection and go straight to the original sender.
            receiverId = senderIdForReply;

            if (text != null && text.length() != 0) {
                sendMessageIsValid = true;
            } else {
                Toast.makeText(activityCallback, "لطفا متن پاسخ را مشخص کنید", Toast.LENGTH_SHORT).show();
            }
        }

        if (sendMessageIsValid) {
            // Title and text are both passed through GetCorrectedString before being placed in the
            // query string. For a reply the title is still the empty string.
            title = new Common().GetCorrectedString(title);
            text = new Common().GetCorrectedString(text);

            // The receiver id goes in UI, the category in CC, the school in ScId and the stored
            // user in StId.
            String url = "https://backend.example/Messages.svc/AddMessage?key=" + Constants.Key +
                    "&UI=" + receiverId + "&CC=" + categoryId + "&title=" + title + "&text=" + text +
                    "&ScId=" + schoolId + "&StId=" + studentId;

            // Only replies carry PMI, the parent message id, which is -1 if the bundle had no
            // messageId.
            if (isReply)
                url += "&PMI=" + parentMessageIdForReply;

            // start JSON service job
            new JSONService(this.activityCallback, this).execute(url);
        }
    }

    /**
     * Cancel behaves exactly like the return button.
     */
    private void CancelSendMessage() {
        if (isReply)
            BackToMessageDetailsList();
        else
            BackToMessagesList();
    }

    /**
     * Passes the category back so the list reopens with the same filter.
     */
    private void BackToMessagesList() {

        Bundle args = new Bundle();

        args.putInt("categoryId", this.categoryId);
        args.putString("categoryTitle", this.categoryTitle);

        MessagesListFragment mlFragment = new MessagesListFragment();
        mlFragment.setArguments(args);

        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, mlFragment).commit();
    }

    /**
     * Passes messageId and senderId back as well, so the detail screen can show the same message
     * again.
     */
    private void BackToMessageDetailsList() {

        Bundle args = new Bundle();

        args.putInt("categoryId", this.categoryId);
        args.putString("categoryTitle", this.categoryTitle);
        args.putInt("senderId", this.senderIdForReply);
        args.putInt("messageId", this.parentMessageIdForReply);

        MessageDetailFragment mdlFragment = new MessageDetailFragment();
        mdlFragment.setArguments(args);

        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, mdlFragment).commit();
    }

    // Asynchronous JSONService job callback
    public void processFinish(List<String> output){

        // A null or empty answer sends the user back to the list; otherwise the first string is
        // shown as a toast and the screen stays.
        if(output == null || output.size() == 0)
            BackToMessagesList();
        else{
            Toast.makeText(activityCallback, output.get(0), Toast.LENGTH_SHORT).show();
        }

    }

    // Asynchronous JSONService job callback
    public void processFinish(JSONObject output){
        if (getView() == null) return; // the screen was left before the answer came

        try {
            if(output == null) {
                Toast.makeText(activityCallback, "پاسخی از سرور دریافت نشد", Toast.LENGTH_SHORT).show();
            }
            else if (!output.isNull("GetReceiversListResult")) {
                JSONArray result = output.getJSONArray("GetReceiversListResult");

                // Both lists are rebuilt in one loop, so index i in the spinner matches index i in
                // ReceiverIdList. For example, [{"Text":"A","Value":7},{"Text":"B","Value":9}]
                // makes position 1 resolve to receiver 9.
                ReceiverIdList = new ArrayList<Integer>();
                ArrayList<String> ReceiverTitleList = new ArrayList<String>();

                for (int i = 0; i < result.length(); i++) {

                    JSONObject jsonObjectRow = result.getJSONObject(i);

                    ReceiverTitleList.add(jsonObjectRow.getString("Text"));
                    ReceiverIdList.add(jsonObjectRow.getInt("Value"));
                }


                Spinner spinner = (Spinner) getView().findViewById(R.id.receiversSpinner);
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(activityCallback, R.layout.spinner_item, ReceiverTitleList);

                spinner.setAdapter(spinnerArrayAdapter);

            }
            else{
                // A missing AddMessageResult key throws JSONException, which is caught below and
                // only printed.
                String result = output.getString("AddMessageResult");

                // Any non-empty result text is shown to the user. An empty result hides View1 and
                // shows View2 instead.
                if(result != null && result.length() > 0){
                    Toast.makeText(activityCallback, result, Toast.LENGTH_SHORT).show();
                }
                else{

                    LinearLayout view1 = (LinearLayout)getView().findViewById(R.id.View1);
                    LinearLayout view2 = (LinearLayout) getView().findViewById(R.id.View2);

                    view1.setVisibility(View.GONE);
                    view2.setVisibility(View.VISIBLE);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the receivers for the stored school, or -1 if none is stored. The answer is handled
     * by the GetReceiversListResult branch of processFinish(JSONObject).
     */
    private void FetchReceivers(){

        Activity activity = this.getActivity();
        SharedPreferences sharedpreferences = activity.getSharedPreferences(Constants.USER_PREFERENCES_NAME, Context.MODE_PRIVATE);

        int schoolId = sharedpreferences.getInt("SchoolId", -1);

        // Call JSON service API to get data from the server
        // The API will be triggered in an asynchronous job and processFinish method of this fragment called upon job finishing

        // start JSON service job
        new JSONService(activityCallback, this).execute("https://backend.example/Messages.svc/ReceiversList?key=" + Constants.Key + "&ScId=" + schoolId);
    }
}
