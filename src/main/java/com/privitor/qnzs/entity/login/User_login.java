/*
 * Login reply: a status code plus the user, read through getters only.
 */
package com.privitor.qnzs.entity.login;

/**
 * 登录的返回结果
 */
public class User_login {
    private int status;     // 状态
    private User user;

    public int getStatus() {
        return status;
    }

    public User getUser() {
        return user;
    }
}
