/*
 * Pairs an integer status with one login User object.
 */
package com.privitor.qnzs.dao;

import com.privitor.qnzs.entity.login.User;

public class UserDao {
    public int                       status;
    public User user;

}
