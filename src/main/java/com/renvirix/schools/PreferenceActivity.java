/*
 * Settings screen that lets the user choose notification categories fetched from the backend and
 * reports the choice back. If the use_cat string resource reads "true", onCreate requests the list
 * asynchronously and fills the multi-select preference once the response arrives. While
 * is_cat_init is unset in the "GCM" preferences, a successful load selects every category, sends
 * that selection and opens the list. User edits call updatePreference, which posts the selection
 * and sets the flag after a SUCCESS reply. Every request runs behind a non-cancelable progress
 * dialog that its handler closes.
 */
package com.renvirix.schools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Adapter;

import com.h6ah4i.android.compat.preference.MultiSelectListPreferenceCompat;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreferenceActivity extends android.preference.PreferenceActivity {
    String mypref;
    SharedPreferences sp;
    /**
     * Kept in a field so the setCategories callback can write the flag later.
     */
    SharedPreferences.Editor edit;
    MultiSelectListPreferenceCompat cat;
    ProgressDialog mProgressDialog;
    /**
     * Built in onCreate only when categories are enabled. updatePreference reuses it and replaces
     * its "email" and "cat" values.
     */
    RequestParams param;

    private String mOrigSummaryText;
    String IS_CAT_INIT="is_cat_init";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        sp = getSharedPreferences("GCM", MODE_PRIVATE);
        edit = sp.edit();
        mProgressDialog = new ProgressDialog(this);
        // Not cancelable, so only the response handlers close it.
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.setCancelable(false);
        cat = (MultiSelectListPreferenceCompat) findPreference("cat");
        if (getResources().getString(R.string.use_cat).equalsIgnoreCase("true")) {
            mProgressDialog.show();
            param = new RequestParams();
            param.put("email", MainActivity.getRegistrationEmail(getApplicationContext()));
            // Asynchronous: onCreate returns before the entries exist, and the callback fills them
            // in.
            Api_web.get("getCategories.php", param, new AsyncHttpResponseHandler() {
                public void onSuccess(String response) {
                    Set<String> mValues = new HashSet<>();
                    try {
                        JSONArray ja = new JSONArray(response);
                        // Both arrays take the JSON array's length, so label i and id i describe
                        // the same category. For two objects, each array has two slots.
                        key = new CharSequence[ja.length()];
                        value = new CharSequence[ja.length()];

                        for (int i = 0; i < ja.length(); i++) {
                            key[i] = ja.getJSONObject(i).getString("cat_name");
                            value[i] = ja.getJSONObject(i).getString("id");
                            mValues.add(ja.getJSONObject(i).getString("id"));
                        }
                        
                    } catch (Exception e) {
                        // Malformed JSON or a missing "cat_name" or "id" falls into the failure
                        // path, which leaves empty entries.
                        onFailure(e, response);
                        return;
                    }
                    cat.setEntries(key);
                    cat.setEntryValues(value);
                    mProgressDialog.cancel();
                    mOrigSummaryText = cat.getSummary().toString();
                    
                    // First run: subscribe to all categories and show the selection
                    if(!sp.getBoolean(IS_CAT_INIT, false)){
                    	 // First run: every fetched id is sent and then checked, so a new user
                    	 // starts subscribed to all categories.
                    	 updatePreference(makeSummaryText("", mValues));
                         cat.setValues(mValues);
                         openPreference("cat");
                    }
                  
                }

                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    key = new CharSequence[0];
                    value = new CharSequence[0];
                    cat.setEntries(key);
                    cat.setEntryValues(value);
                    mProgressDialog.cancel();

                }
            });

            cat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is the Set of checked entry values, that is, category ids. The
                    // progress dialog opened above is closed by updatePreference's handler.
                    mProgressDialog.show();
                    mypref = makeSummaryText("", ((Set<String>) newValue));
                    updatePreference(mypref);
                    return true;
                }
            });
        } else {
            // With categories off, the preference stays visible but cannot be edited.
            cat.setEnabled(false);
            cat.setSummary(R.string.Categories_unlocked_by_the_administrator);
        }
    }

    /**
     * Category labels and ids shared with the fetch callback, which replaces them with empty
     * arrays on failure.
     */
    CharSequence[] key;

    CharSequence[] value;

    /**
     * Recursive depth-first search for the screen whose root adapter directly contains the keyed
     * preference. A null ret starts at the root. Only items of exactly class PreferenceScreen are
     * searched, and null means no match.
     */
    private PreferenceScreen findPreferenceScreenForPreference(String key, PreferenceScreen ret) {
        if (ret == null)
            ret = getPreferenceScreen();

        Adapter ada = ret.getRootAdapter();

        for (int i = 0; i < ada.getCount(); i++) {
            String preferenceKey = ((Preference) ada.getItem(i)).getKey();
            if (preferenceKey != null && preferenceKey.equals(key))
                return ret;
            if (ada.getItem(i).getClass().equals(PreferenceScreen.class)) {
                PreferenceScreen myRet = findPreferenceScreenForPreference(key, (PreferenceScreen) ada.getItem(i));
                if (myRet != null)
                    return myRet;
            }
        }
        return null;
    }

    /**
     * Sends the selection string as "cat" along with the registration email to setCategories.php.
     * It is used by both the first-run path and the change listener.
     */
    private void updatePreference(String data) {
        param.put("email", MainActivity.getRegistrationEmail(getApplicationContext()));
        param.put("cat", data);
        Api_web.get("setCategories.php", param, new AsyncHttpResponseHandler() {
            public void onSuccess(String response) {
                try {
                    Log.d("SET CATEGORIES", response);
                    mProgressDialog.cancel();
                    JSONObject jo = new JSONObject(response);
                    if (jo.getString("status").equalsIgnoreCase("SUCCESS")){
                    	// The flag is set only once. commit writes it synchronously, so the next
                    	// visit skips the first-run path.
                    	if(!sp.getBoolean(IS_CAT_INIT, false)) {
                    		edit.putBoolean(IS_CAT_INIT, true);
                    		edit.commit();
                    	}

                        showAlert(getString(R.string.Congratulations), getString(R.string.Settings_have_been_updated_successfully));
                    }
                } catch (Exception e) {
                    // A non-JSON body or a missing status is reported with the same alert as a
                    // network error.
                    onFailure(e, response);
                }
            }

            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
                showAlert(getString(R.string.Fail), getString(R.string.Thereisproblempleasetryagainlater));
            }
        });
    }

    /**
     * Opens the keyed preference by clicking its screen at the position given by the preference's
     * order.
     */
    private void openPreference(String key) {
        PreferenceScreen openRoot = findPreferenceScreenForPreference(key, null);
        if (openRoot != null)
            openRoot.onItemClick(null, null, findPreference(key).getOrder(), 0);
    }

    /**
     * Returns Utils.sortedToString of the ids, which is the exact string the server receives as
     * "cat".
     */
    public static String makeSummaryText(String baseText, Set<String> values) {
        return Utils.sortedToString(values);
    }

    public void showAlert(String title, String msg) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

}
