/*
 * Checks that CodeType.convert looks codes up by exact string. A known code gives its constant,
 * label, and extra value, while an unpadded code or null gives null.
 */
package com.cydelor.korspeak.common.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class CodeTypeTest {
    @Test
    public void convertFindsCodesByExactString() {
        assertEquals("최근 1주", CodeType.convert("2001").toString());
        assertEquals("https://mobile.inicis.com:8443/smart/vbank", CodeType.convert("2302").getEtc());
        assertEquals(CodeType.C0101, CodeType.convert("0101"));
        assertNull(CodeType.convert("101"));
        assertNull(CodeType.convert(null));
    }
}
