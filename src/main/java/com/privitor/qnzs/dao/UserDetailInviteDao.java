/*
 * Holds one page of invitation entries with a status code and the page count.
 */
package com.privitor.qnzs.dao;

import com.privitor.qnzs.entity.InviteBean;

import java.util.ArrayList;

/**
 * 用户详情页的"邀请我答"列表 (user/getDetail.php, type 3)
 */
public class UserDetailInviteDao {
    public ArrayList<InviteBean> list;
    public int                   status;
    /** 页数 */
    public int                   total;
}
