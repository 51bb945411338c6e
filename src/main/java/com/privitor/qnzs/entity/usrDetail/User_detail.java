/*
 * Bundles a person's detail page: an integer status and total, one User_detail_user, and a List of
 * User_detail_ques.
 */
package com.privitor.qnzs.entity.usrDetail;

import java.io.Serializable;
import java.util.List;

/**
 *页面详情(个人)
 * 
 */

public class User_detail implements Serializable {

    private static final long    serialVersionUID = 1215198L;

    private int                  Status;                        // 状态
    private int                  total;
    private User_detail_user     user;                          // 用户信息
    private List<User_detail_ques> list_ques;                     // 用户的所有问题

    public int getStatus() {
        return Status;
    }

    /**
     * The parameter status and the field Status differ only in case, so this plain assignment
     * writes the field without needing this.
     */
    public void setStatus(int status) {
        Status = status;
    }

    public int getTotal() {
        return total;
    }

    public User_detail_user getUser() {
        return user;
    }

    public List<User_detail_ques> getList_ques() {
        return list_ques;
    }

}
