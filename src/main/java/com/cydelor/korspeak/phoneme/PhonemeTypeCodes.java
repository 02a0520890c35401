package com.cydelor.korspeak.phoneme;

/**
 * Numeric codes 1, 2 and 3 for consonants, vowels and final consonants.
 */
public class PhonemeTypeCodes {
    public static int consCode = 1;
    public static int vowelsCode = 2;
    public static int finalConsCode = 3;
}
