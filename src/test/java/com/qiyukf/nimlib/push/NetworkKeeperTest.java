/*
 * These tests call NetworkKeeper's private shouldReconnect through reflection for every tick count
 * from 0 to a limit and collect the ticks where it returns true. The tick lists are compared with
 * the service bound and unbound. tearDown puts serviceBound back to false, because that flag is
 * static SDK state.
 */
package com.qiyukf.nimlib.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.qiyukf.nimlib.SDKState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * NetworkKeeper's reconnect schedule: which ticks of its timer try again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkKeeperTest {

    @After
    public void tearDown() {
        SDKState.serviceBound(false);
    }

    private static List<Integer> reconnectingTicks(int upTo) {
        // A null argument is enough here because only shouldReconnect is called on the keeper.
        NetworkKeeper keeper = new NetworkKeeper(null);
        List<Integer> ticks = new ArrayList<>();
        for (int count = 0; count <= upTo; count++) {
            boolean reconnect = ReflectionHelpers.callInstanceMethod(keeper, "shouldReconnect",
                    ClassParameter.from(int.class, count));
            if (reconnect) {
                ticks.add(count);
            }
        }
        return ticks;
    }

    @Test
    public void backsOffByPowersOfTwoThenTriesEveryNthTick() {
        // UI bound (foreground): N = 16
        SDKState.serviceBound(true);
        // With the service bound, tries come at 1, 2, 4, 8 and 16, then every 16 ticks from 47
        // (47, 63, 79, 95). Unbound, the doubling runs up to 64 and the next try within 200 ticks
        // is 191.
        assertEquals(Arrays.asList(1, 2, 4, 8, 16, 47, 63, 79, 95), reconnectingTicks(100));
        // no UI bound (background): N = 64
        SDKState.serviceBound(false);
        assertEquals(Arrays.asList(1, 2, 4, 8, 16, 32, 64, 191), reconnectingTicks(200));
    }
}
