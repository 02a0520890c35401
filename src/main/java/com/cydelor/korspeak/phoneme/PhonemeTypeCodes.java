package com.cydelor.korspeak.phoneme;

/**
 * Numeric codes 1, 2 and 3 for consonants, vowels and final consonants.
 */
public class PhonemeTypeCodes {
    public static int consCode = 1;
    public static int vowelsCode = 2;
    public static int finalConsCode = 3;

    /**
     * startActivityForResult request codes for the login and membership screens.
     */
    public static int REQUEST_LOGIN = 100;
    public static int REQUEST_MEMBERSHIP = 101;
}
