package com.renvirix.schools;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.h6ah4i.android.compat.preference.MultiSelectListPreferenceCompat;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import pushserver.PushServer;

/** One push server stand-in for the whole run, on the port that http.proxyPort names; a user's steps */
public class StandIn {
    private static PushServer server;

    public static PushServer up() throws IOException {
        if (server == null)
            server = new PushServer(Integer.getInteger("http.proxyPort"), "Sports", "Music", "News");
        return server;
    }

    public static void down() {
        server.stop();
        server = null;
    }

    /** Runs the main looper until done holds, for 20 s at the most, collecting garbage as a device may */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            System.gc();
            shadowOf(getMainLooper()).idle();
        }
    }

    public static Activity start(Class<? extends Activity> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Types the email and presses register; the screen that it then starts */
    public static Intent register(Activity main, String email) throws InterruptedException {
        EditText field = main.findViewById(R.id.email);
        field.setText(email);
        main.findViewById(R.id.register).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null || latestTitle() != null || field.getError() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the category screen and waits for its categories */
    public static MultiSelectListPreferenceCompat open(Intent screen) throws Exception {
        Activity activity = start(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen);
        MultiSelectListPreferenceCompat cat = (MultiSelectListPreferenceCompat)
                ((android.preference.PreferenceActivity) activity).findPreference("cat");
        await(() -> cat.getEntries() != null);
        return cat;
    }

    public static String alert(String title) throws InterruptedException {
        await(() -> title.equals(latestTitle()));
        return latestTitle();
    }

    public static String latestTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }
}
