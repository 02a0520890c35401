/*
 * Checks that decompose splits Hangul syllables into jamo, keeping compound finals whole and
 * passing spaces, Latin letters, lone jamo, and punctuation through.
 */
package com.cydelor.korspeak.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HangulJamoDecomposerTest {
    @Test
    public void splitsSyllablesKeepingOtherCharacters() {
        assertEquals("[ㄷ, ㅏ, ㄺ, ㄱ, ㅏ, ㅄ, ㅎ, ㅣ, ㅎ, ㄱ, ㅏ,  , A, ㄱ, !]",
                new HangulJamoDecomposer().decompose("닭값힣가 Aㄱ!").toString());
    }
}
