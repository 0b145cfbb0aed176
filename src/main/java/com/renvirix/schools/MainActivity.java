/*
 * Registers an email for push messages and then hands over to a category screen. onCreate skips
 * straight to that screen when an email is already stored; otherwise register fetches a GCM
 * registration id on a background thread, then sends email, regId and app_type through
 * sendRegistration. Only a JSON reply whose status is SUCCESS stores the email under the "GCM"
 * preferences and opens the categories; a GCM IOException, an HTTP failure or an unreadable reply
 * shows the fail dialog. senderId, sendRegistration and categoryScreen are the points an app
 * subclass overrides.
 */
package com.renvirix.schools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;

import org.json.JSONObject;

public class MainActivity extends Activity {
    EditText email;

    /**
     * Gives "" when nothing is stored, which onCreate takes to mean not yet registered.
     */
    public static String getRegistrationEmail(Context context) {
        return context.getSharedPreferences("GCM", MODE_PRIVATE).getString("email", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView means the form is never built for a registered user, and
        // email stays null.
        if (!getRegistrationEmail(this).isEmpty()) {
            openCategories();
            return;
        }
        setContentView(R.layout.activity_main);
        email = findViewById(R.id.email);
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Trimming makes a blank entry count as empty, so " " is refused just like "".
                register(email.getText().toString().trim());
            }
        });
    }

    private void register(final String mail) {
        if (mail.isEmpty()) {
            email.setError(getString(R.string.Please_enter_your_email));
            return;
        }
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... params) {
                try {
                    // GCM registration blocks on the network, so it runs off the main thread; an
                    // IOException becomes null for onPostExecute.
                    return GoogleCloudMessaging.getInstance(getApplicationContext()).register(senderId());
                } catch (IOException e) {
                    return null;
                }
            }

            protected void onPostExecute(String regId) {
                // onPostExecute runs on the main thread, so the dialog and the HTTP request both
                // start from there.
                if (regId == null) {
                    showFail();
                    return;
                }
                RequestParams param = new RequestParams();
                param.put("email", mail);
                param.put("regId", regId);
                sendRegistration(param, new AsyncHttpResponseHandler() {
                    public void onSuccess(String response) {
                        try {
                            // The status match ignores case; a reply with any other status neither
                            // stores the email nor shows the fail dialog.
                            if (new JSONObject(response).getString("status").equalsIgnoreCase("SUCCESS")) {
                                // The email is written before the screen changes, so every later
                                // launch takes the shortcut in onCreate.
                                getSharedPreferences("GCM", MODE_PRIVATE).edit().putString("email", mail).commit();
                                openCategories();
                            }
                        } catch (Exception e) {
                            // A reply that is not JSON or has no "status" throws here and is
                            // routed to onFailure, so it ends in the fail dialog.
                            onFailure(e, response);
                        }
                    }

                    public void onFailure(Throwable error, String content) {
                        // Also called by loopj on an HTTP error, so both paths end in the fail
                        // dialog.
                        super.onFailure(error, content);
                        showFail();
                    }
                });
            }
        }.execute();
    }

    // What the apps' builds differ in: their GCM_Config, Api_web and PreferenceActivity

    protected String senderId() {
        return GCM_Config.SENDER_ID;
    }

    protected void sendRegistration(RequestParams param, AsyncHttpResponseHandler handler) {
        // app_type travels with email and regId, and the server stores all three with the device.
        param.put("app_type", GCM_Config.APP_TYPE);
        Api_web.get(GCM_Config.REGISTRATION_URL, param, handler);
    }

    protected Class<?> categoryScreen() {
        return PreferenceActivity.class;
    }

    private void openCategories() {
        // finish removes this screen, so going back from the categories does not return to the
        // form.
        startActivity(new Intent(this, categoryScreen()));
        finish();
    }

    private void showFail() {
        // The null listener makes OK only dismiss the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.Fail).setMessage(R.string.Thereisproblempleasetryagainlater)
                .setPositiveButton(R.string.ok, null).create().show();
    }
}
