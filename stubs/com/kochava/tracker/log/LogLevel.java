// Stand-in for the Kochava tracker SDK (com.kochava.tracker:tracker): LogLevel.
package com.kochava.tracker.log;

public enum LogLevel {
    /**
     * Only two levels here; Kochava's LogLevel also has error, warning, debug and trace levels.
     */
    NONE, INFO
}
