/*
 * Robolectric tests of the schools app against the local PushServer, driving screens through
 * StandIn's helpers. They cover registration and the shortcut on relaunch, refusal of a blank
 * email, the one-time subscription to every category on first run, saving a changed choice,
 * failing once the server is gone, and an empty list when the reply is empty or nothing answers.
 * StandIn keeps one server across tests until one calls down, so each test registers its own email
 * to keep its device entry apart.
 */
package com.renvirix.schools;

import static android.os.Looper.getMainLooper;
import static com.renvirix.schools.StandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.h6ah4i.android.compat.preference.MultiSelectListPreferenceCompat;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {
    PushServer server;

    @Before
    public void up() throws Exception {
        // Reuses the running server, or starts a new one after a test has stopped it with down.
        server = StandIn.up();
    }

    @Test
    public void registersThenStartsAtTheCategoryScreen() throws Exception {
        Intent screen = register(start(MainActivity.class, null), "reg@school.example");
        // The screen chosen by categoryScreen is this package's PreferenceActivity.
        assertEquals(PreferenceActivity.class.getName(), screen.getComponent().getClassName());
        Map<String, String> device = server.devices.get("/schoolscheme/reg@school.example");
        // Shows that the app_type added by sendRegistration reached the server with the device.
        assertEquals("PUSH_CAT_DELETE", device.get("app_type"));

        // A second launch finds the stored email and starts the category screen at once, without
        // the form.
        MainActivity again = (MainActivity) start(MainActivity.class, null);
        assertEquals(screen.getComponent(), shadowOf(again).getNextStartedActivity().getComponent());
    }

    @Test
    public void emptyEmailIsRefused() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class, null);
        // " " trims to empty, so no screen is started and register gives null.
        assertNull(register(main, " "));
        assertEquals("Please enter your email", main.email.getError().toString());
        // Nothing was stored, so a relaunch would show the form again.
        assertEquals("", MainActivity.getRegistrationEmail(main));
    }

    @Test
    public void firstRunSubscribesAllCategoriesOnce() throws Exception {
        Intent screen = register(start(MainActivity.class, null), "first@school.example");
        MultiSelectListPreferenceCompat cat = open(screen);
        assertArrayEquals(new CharSequence[] {"Sports", "Music", "News"}, cat.getEntries());
        assertEquals("Congratulations", alert("Congratulations"));
        // After the first-run subscription the choice dialog is left open for the user.
        assertTrue(cat.getDialog().isShowing());
        assertEquals("1,2,3", server.devices.get("/schoolscheme/first@school.example").get("cat"));

        // Opening the same screen again shows no dialog, so the first-run step happens once.
        assertNull(open(screen).getDialog());
    }

    @Test
    public void changedChoiceIsSavedOrFails() throws Exception {
        MultiSelectListPreferenceCompat cat = open(register(start(MainActivity.class, null), "change@school.example"));
        alert("Congratulations");
        // Clears the recorded latest alert, so the next alert call waits for a new dialog instead
        // of matching the old one.
        ShadowAlertDialog.reset();
        // Unticking position 0 (Sports, id 1) leaves ids 2 and 3.
        choose(cat, 0);
        assertEquals("Congratulations", alert("Congratulations"));
        assertEquals("2,3", server.devices.get("/schoolscheme/change@school.example").get("cat"));

        // With the server stopped, unticking Music cannot be saved and the Fail alert appears.
        down();
        choose(cat, 1);
        assertEquals("Fail", alert("Fail"));
    }

    @Test
    public void emptyReplyOrUnreachableServerLeavesTheListEmpty() throws Exception {
        Intent screen = register(start(MainActivity.class, null), "empty@school.example");
        down();
        // The proxy port is free after down; this server answers 200 with no body, since -1 means
        // no response body.
        HttpServer empty = HttpServer.create(new InetSocketAddress(Integer.getInteger("http.proxyPort")), 0);
        empty.createContext("/", e -> e.sendResponseHeaders(200, -1));
        // The first pass answers with the empty reply and the second has nothing listening; both
        // must leave no entries and no dialog.
        for (Runnable reply : new Runnable[] {empty::start, () -> empty.stop(0)}) {
            reply.run();
            MultiSelectListPreferenceCompat cat = open(screen);
            assertEquals(0, cat.getEntries().length);
            assertNull(cat.getDialog());
        }
    }

    /** Opens the choice dialog if need be, ticks or unticks a category and presses OK */
    static void choose(MultiSelectListPreferenceCompat cat, int position) {
        // Opens the dialog as if the row at the preference's order had been tapped in the
        // preference screen.
        if (cat.getDialog() == null)
            ((android.preference.PreferenceActivity) cat.getContext()).getPreferenceScreen()
                    .onItemClick(null, null, cat.getOrder(), 0);
        // Lets the dialog show before getDialog is read.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) cat.getDialog();
        dialog.getListView().performItemClick(null, position, position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that OK posted, such as the request that saves the choice.
        shadowOf(getMainLooper()).idle();
    }
}
