package com.cydelor.korspeak.common.util;

public class LogUtil {

    /**
     * This method does nothing, so tokens are never written to the log.
     */
    public static final void logToken(String token) {
        // 출력하지 않음
    }

    public static final void logMessage(String message) {
        // 출력하지 않음
    }

    public static final void debug(String message) {
        // 출력하지 않음
    }

    public static final void info(String message) {
        // 출력하지 않음
    }
}
