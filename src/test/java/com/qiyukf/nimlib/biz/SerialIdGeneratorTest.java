package com.qiyukf.nimlib.biz;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

/** Serial ids: each side keeps to its range, and the UI side's range wraps at the short's end. */
public class SerialIdGeneratorTest {

    @Test
    public void sidesKeepTheirRangesAndTheUiRangeWraps() throws Exception {
        // Two thousand draws take the server side through its 998 ids from 2 to 999, so its wrap
        // is exercised as well.
        for (int i = 0; i < 2000; i++) {
            short server = SerialIdGenerator.get(true);
            short client = SerialIdGenerator.get(false);
            assertEquals(true, server >= 2 && server < 1000);
            assertEquals(true, client >= 1000);
        }
        Field field = SerialIdGenerator.class.getDeclaredField("mSerialId");
        field.setAccessible(true);
        ((AtomicInteger) field.get(null)).set(Short.MAX_VALUE - 1);
        assertEquals(Short.MAX_VALUE, SerialIdGenerator.get(false));
        assertEquals(1000, SerialIdGenerator.get(false));
    }
}
