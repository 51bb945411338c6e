/*
 * Stand-in for com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType of the QuickReturn
 * library (com.github.lawloretienne:quickreturn), which is not served by Maven Central. Written
 * from the app's callers; it names which views the scroll listener moves.
 */
package com.etiennelawlor.quickreturn.library.enums;

public enum QuickReturnViewType {
    HEADER, FOOTER, BOTH
}
