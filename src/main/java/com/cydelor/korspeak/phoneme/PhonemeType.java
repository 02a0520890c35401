/*
 * Lists three phoneme kinds: CONS, VOWELS and FINALCONS.
 */
package com.cydelor.korspeak.phoneme;

public enum PhonemeType {
    CONS, VOWELS, FINALCONS;
}
