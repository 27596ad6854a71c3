/*
 * Starts the StandInServer on its default port and opens an AppActivity. It then sends one info
 * entry and one fatal entry through IxriZaLogger and checks the fields the server received for
 * each.
 */
package com.ixriza.sdk.component.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ixriza.sdk.Wait;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/** The SDK's remote log reaches the SDK server the settings name */
@RunWith(RobolectricTestRunner.class)
public class IxriZaLoggerTest {

    @Test
    public void entriesReachTheServer() throws Exception {
        // The log list is cleared because the wait below counts entries, and entries from earlier
        // tests could already be there.
        List<JsonObject> entries = StandInServer.start(StandInServer.DEFAULT_PORT).log.entries;
        entries.clear();
        Robolectric.buildActivity(AppActivity.class).setup();

        IxriZaLogger.logInfo("IM", "emo_down", Collections.singletonMap("name", "smile"));
        IxriZaLogger.logFatal(new IllegalStateException("boom"), Collections.emptyMap(), "adPlatformInit", "no ad");
        // Entries arrive asynchronously and possibly in either order, so both are found by their
        // level rather than by their position.
        Wait.until(() -> entries.size() >= 2);
        JsonObject info = entries.stream().filter(e -> e.get("level").getAsString().equals("info")).findFirst().get();
        assertEquals("IM", info.get("module").getAsString());
        assertEquals("emo_down", info.get("event").getAsString());
        assertEquals("smile", info.getAsJsonObject("values").get("name").getAsString());
        // appId is not among logInfo's arguments; the SDK adds it to each entry.
        assertEquals("10001", info.get("appId").getAsString());
        JsonObject fatal = entries.stream().filter(e -> e.get("level").getAsString().equals("fatal")).findFirst().get();
        assertTrue(fatal.get("stack").getAsString().contains("boom"));
    }
}
