/*
 * Holds one shared action string constant for other code to reference.
 */
package com.privitor.qnzs.action;

public class Action {
    public static final String REFRESH_ACTION = "com.privitor.qnzs.expert_refresh";
}
