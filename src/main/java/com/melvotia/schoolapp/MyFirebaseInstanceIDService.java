/*
 * When the push token changes, stores it in the user preferences. If a user id is stored, it also
 * sends the token to the server together with the school and user ids. TokenSent is written as
 * false on every refresh and set to true only by TokenSentResponse, once a non-null answer to the
 * send arrives.
 */
package com.melvotia.schoolapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.List;

import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {


    @Override
    public void onTokenRefresh() {

        // The refreshed token is passed straight on to be stored and sent.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        sendRegistrationToServer(refreshedToken);

    }

    private void sendRegistrationToServer(String token) {

        SharedPreferences sharedpreferences = getSharedPreferences(Constants.USER_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();


        // The token is saved whether or not a user is logged in, so it remains in the preferences
        // after this call.
        editor.putString("Token", token);

        Log.i("xxx", "11");

        int studentId = sharedpreferences.getInt("UserId", -1);
        // A stored user id other than -1 counts as a logged-in user.
        boolean userIsLogined = (studentId != -1);

        if (userIsLogined) {
            editor.putBoolean("TokenSent", false);

            int schoolId = sharedpreferences.getInt("SchoolId", -1);

            Log.i("xxx", "22");

            // call JSON service job to send token to service to be added in table
            JSONService tokenService = new JSONService();
            // The callback holds the preferences itself, so it can mark the token as sent after
            // this method has returned.
            tokenService.delegate = new TokenSentResponse(sharedpreferences);
            tokenService.execute("https://backend.example/Notification.svc/AddToken?key=" + Constants.Key + "&token=" + token +  "&ScId=" + schoolId + "&StId=" + studentId);


        } else {
            Log.i("xxx", "33");
            editor.putBoolean("TokenSent", false);
        }

        editor.commit();

    }

    /** Marks the token as sent once the service has answered its sending. */
    static class TokenSentResponse implements AsyncResponse {

        private final SharedPreferences sharedpreferences;

        TokenSentResponse(SharedPreferences sharedpreferences) {
            this.sharedpreferences = sharedpreferences;
        }

        public @Override void processFinish(JSONObject output) {
            // Any non-null answer counts as success; its content is not checked.
            if (output != null) sharedpreferences.edit().putBoolean("TokenSent", true).commit();
        }

        public @Override void processFinish(List<String> output) { }
    }
}
