/*
 * Checks the nezb app against the local PushServer. Registering through nezb's MainActivity must
 * store the device under /nezb/. Opening its category screen must then subscribe all three
 * categories, shown by the Congratulations alert and cat "1,2,3".
 */
package com.renvirix.nezb;

import static com.renvirix.schools.StandIn.*;
import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class NezbTest {
    @Test
    public void registersAndSubscribesAtItsOwnPath() throws Exception {
        PushServer server = up();
        Intent screen = register(start(MainActivity.class, null), "nezb@example.org");
        open(screen);
        assertEquals("Congratulations", alert("Congratulations"));
        assertEquals("1,2,3", server.devices.get("/nezb/nezb@example.org").get("cat"));
    }
}
