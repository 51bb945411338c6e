/*
 * Flat holder of public fields with no methods. status is a String here, unlike the int status
 * fields of the other beans.
 */
package com.privitor.qnzs.entity;

public class MessageBean {
    public String result;
    public String status;
    public String message;
    public String picfilename;
    public int coin;
    public int promptStatus;
    public int focusStatus;
    public String share_url;
}
