/*
 * Checks the logger's output through Robolectric's ShadowLog: each message goes under the tag
 * BELLEMEX SDK with a [class:method:line] prefix, {} placeholders are filled in order, a trailing
 * exception is attached rather than formatted, and trace maps to VERBOSE.
 */
package com.bellemex.internal.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    private static final Logger LOG = LoggerFactory.getLogger(LoggerTest.class);

    @Before
    public void clear() {
        // Emptied first so that only() sees nothing but this test's message.
        ShadowLog.clear();
    }

    /**
     * Fails unless exactly one entry was logged under the SDK tag, and returns that entry.
     */
    private ShadowLog.LogItem only() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("BELLEMEX SDK");
        assertEquals(1, items.size());
        return items.get(0);
    }

    @Test
    public void formatsArgumentsWithCallerPrefix() {
        LOG.info("ad {} loaded in {} ms", "42", 17);
        ShadowLog.LogItem item = only();
        assertEquals(Log.INFO, item.type);
        assertTrue(item.msg, item.msg.matches("\\[LoggerTest:formatsArgumentsWithCallerPrefix:\\d+\\] ad 42 loaded in 17 ms"));
    }

    @Test
    public void trailingThrowableIsAttachedNotFormatted() {
        Exception e = new IllegalStateException("boom");
        // One placeholder and two arguments: sid fills the placeholder, and the exception, being
        // last, goes to the entry's throwable instead.
        LOG.error("failed for {}", "sid", e);
        ShadowLog.LogItem item = only();
        assertEquals(Log.ERROR, item.type);
        assertTrue(item.msg, item.msg.endsWith("] failed for sid"));
        assertSame(e, item.throwable);
    }

    @Test
    public void messageWithoutArgumentsKeepsBraces() {
        LOG.warn("literal {}");
        assertTrue(only().msg.endsWith("] literal {}"));
    }

    @Test
    public void traceIsLoggedAtTheDefaultLevel() {
        assertTrue(LOG.isTraceEnabled());
        LOG.trace("t {}", 1);
        assertEquals(Log.VERBOSE, only().type);
    }
}
