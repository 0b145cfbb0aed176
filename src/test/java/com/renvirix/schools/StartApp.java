/*
 * A single Robolectric test used as a runner. It finds the chosen app's MainActivity among the
 * launcher activities, starts it and prints its email hint and button text. Given an email, it
 * registers, opens the category screen and prints its entries, any choice dialog and the latest
 * alert title. It asserts nothing, so it fails only on an exception.
 */
package com.renvirix.schools;

import static com.renvirix.schools.StandIn.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.h6ah4i.android.compat.preference.MultiSelectListPreferenceCompat;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launches -Dapp=schools or nezb through its launcher intent and prints its screens; -Demail=... registers */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String name = "com.renvirix." + System.getProperty("app", "schools") + ".MainActivity";
        // setClassName gives the intent the package the manifest declares; if the name is not
        // found, the intent keeps no component and the activity is still built from its class.
        for (ResolveInfo app : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0))
            if (app.activityInfo.name.equals(name))
                launcher.setClassName(app.activityInfo.packageName, name);
        Activity main = StandIn.start(Class.forName(name).asSubclass(Activity.class), launcher);
        System.out.println(name + ": field \"" + ((TextView) main.findViewById(R.id.email)).getHint() + "\", button \""
                + ((TextView) main.findViewById(R.id.register)).getText() + "\"");
        // Without an email only the first screen is printed.
        if (System.getProperty("email") == null)
            return;
        Intent screen = register(main, System.getProperty("email"));
        // register gives null when the email was refused or registration failed; then only the
        // alert title is printed, or null if there was none.
        if (screen != null) {
            MultiSelectListPreferenceCompat cat = open(screen);
            System.out.println(screen.getComponent().getClassName() + ": " + Arrays.toString(cat.getEntries()));
            AlertDialog choice = (AlertDialog) cat.getDialog();
            System.out.println("Dialog: " + (choice == null ? "none" : shadowOf(choice).getTitle()));
            // Waits for an alert newer than the choice dialog, such as Congratulations after the
            // first-run subscription; if none comes, await gives up after 20 s.
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != choice);
        }
        System.out.println("Alert: " + latestTitle());
    }
}
