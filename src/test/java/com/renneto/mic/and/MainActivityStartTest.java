package com.renneto.mic.and;

import static com.renneto.mic.and.AppHarness.launch;
import static com.renneto.mic.and.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zentavo.standin.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    private GameServer server;

    @Before
    public void setUp() {
        server = AppHarness.freshServerAndSdk();
    }

    @Test
    public void initActivatesFetchesSettingsAndReachesLogin() {
        launch();
        waitFor("the pre-login notice", () -> server.hits("/sdk/notice/getNotice") == 1);
        assertEquals(1, server.hits("/sdk/info/active"));
        assertEquals(1, server.hits("/sdk/setting/getSetting"));
        assertTrue(server.hits("/sdk/game/getCoerceUpdateSetting") > 0);
    }
}
