/*
 * Bundles a UserDetailBean with an ArrayList of QuestionBean entries, plus integer status and
 * total, all as public fields.
 */
package com.privitor.qnzs.dao;

import com.privitor.qnzs.entity.QuestionBean;
import com.privitor.qnzs.entity.UserDetailBean;

import java.util.ArrayList;

/**
 * 用户详情页对象
 * 
 */
public class UserDetailDao {
    public ArrayList<QuestionBean> list;
    public UserDetailBean          user;
    public int                     status;
    public int                     total;
    
}
