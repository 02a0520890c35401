package com.cydelor.korspeak.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits Hangul syllables into compatibility jamo (initial, medial and, if any, final consonant);
 * for example "각" gives [ㄱ, ㅏ, ㄱ]. Characters that are not Hangul syllables are kept as they are.
 */
public class HangulJamoDecomposer {
    private static final char SYLLABLE_BASE = 0xAC00;
    private static final char SYLLABLE_LAST = 0xD7A3;

    private static final char[] INITIALS = {
            'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ',
            'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'
    };

    private static final char[] MEDIALS = {
            'ㅏ', 'ㅐ', 'ㅑ', 'ㅒ', 'ㅓ', 'ㅔ', 'ㅕ', 'ㅖ', 'ㅗ', 'ㅘ', 'ㅙ',
            'ㅚ', 'ㅛ', 'ㅜ', 'ㅝ', 'ㅞ', 'ㅟ', 'ㅠ', 'ㅡ', 'ㅢ', 'ㅣ'
    };

    // index 0 is "no final consonant"
    private static final char[] FINALS = {
            0, 'ㄱ', 'ㄲ', 'ㄳ', 'ㄴ', 'ㄵ', 'ㄶ', 'ㄷ', 'ㄹ', 'ㄺ',
            'ㄻ', 'ㄼ', 'ㄽ', 'ㄾ', 'ㄿ', 'ㅀ', 'ㅁ', 'ㅂ', 'ㅄ', 'ㅅ',
            'ㅆ', 'ㅇ', 'ㅈ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'
    };

    public List<Character> decompose(String text) {
        List<Character> jamo = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Anything outside U+AC00 to U+D7A3 passes through unchanged, including jamo that are
            // already separate.
            if (c < SYLLABLE_BASE || c > SYLLABLE_LAST) {
                jamo.add(c);
                continue;
            }
            // A syllable's index is (initial * 21 + medial) * 28 + final; e.g. 각 is U+AC01, index
            // 1: initial 0 (ㄱ), medial 0 (ㅏ), final 1 (ㄱ).
            int index = c - SYLLABLE_BASE;
            jamo.add(INITIALS[index / (21 * 28)]);
            jamo.add(MEDIALS[(index % (21 * 28)) / 28]);
            // Final index 0 means no final consonant, so a syllable like 가 gives only two jamo.
            if (index % 28 != 0) {
                jamo.add(FINALS[index % 28]);
            }
        }
        return jamo;
    }
}
