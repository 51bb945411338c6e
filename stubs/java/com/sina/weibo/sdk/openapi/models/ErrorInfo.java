/*
 * Stand-in for com.sina.weibo.sdk.openapi.models.ErrorInfo of the Weibo SDK (not served by Maven
 * Central): the error text of a Weibo open-API call.
 */
package com.sina.weibo.sdk.openapi.models;

public class ErrorInfo {

    private String error;

    public static ErrorInfo parse(String text) {
        ErrorInfo info = new ErrorInfo();
        // Keeps raw text; the SDK's parses JSON.
        info.error = text;
        return info;
    }

    @Override
    public String toString() {
        return "error: " + error;
    }
}
