/*
 * Two public fields, an int status and an avatar String, with no methods.
 */
package com.privitor.qnzs.entity;

/**
 * @description 上传头像
 */
public class UploadAvatarDao {

    public int  status;
    public String avatar;
}
