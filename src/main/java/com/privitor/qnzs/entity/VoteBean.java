/*
 * Exposes a read-only status code and a Vote result whose single field, votes, is a String.
 */
package com.privitor.qnzs.entity;

import java.io.Serializable;

/**
 * @description 点赞的实体类
 */
public class VoteBean implements Serializable {

    private static final long serialVersionUID = 5442680495263930540L;

    private int               status;

    private Vote              result;

    public int getStatus() {
        return status;
    }

    public Vote getResult() {
        return result;
    }

    /**
     * Vote is a non-static inner class, so each Vote is tied to a VoteBean instance.
     */
    public class Vote {
        public String votes;
    }
}
