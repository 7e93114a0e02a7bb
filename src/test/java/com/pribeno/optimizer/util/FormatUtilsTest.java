/*
 * Checks the byte-size formatting helpers and the usage percentage against fixed inputs. The
 * default locale is pinned to US so that decimal numbers are written with a dot.
 */
package com.pribeno.optimizer.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

public class FormatUtilsTest {

    @Before
    public void setUp() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void bytesScaleByPowersOf1024() {
        assertEquals("0B", FormatUtils.formatBytes(0));
        assertEquals("1.5KB", FormatUtils.formatBytes(1536));
        assertEquals("3GB", FormatUtils.formatBytes(3L << 30));
        // formatBytesParts gives "2" for 1536 where formatBytes gives "1.5", so the split form
        // shows a whole number. A negative size comes back as 0 B.
        assertArrayEquals(new String[]{"2", "KB"}, FormatUtils.formatBytesParts(1536));
        assertArrayEquals(new String[]{"0", "B"}, FormatUtils.formatBytesParts(-1));
        assertEquals(1.5d, FormatUtils.toUnitValue(1536), 0d);
    }

    @Test
    public void usagePercentIsTheUsedShareTruncated() {
        // The first argument is the free amount. 1 GB free of 4 GB gives 75. For 1 of 3, (3 − 1) /
        // 3 = 66.7, which is truncated to 66.
        assertEquals(75, FormatUtils.usagePercent(1L << 30, 4L << 30));
        assertEquals(66, FormatUtils.usagePercent(1, 3));
    }
}
