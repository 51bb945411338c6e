/*
 * Read-only expert record of id, avatar, nickname and tags; no method sets the fields, so they
 * stay null unless filled from outside.
 */
package com.privitor.qnzs.entity.expert;

import java.io.Serializable;

/**
 * 专家对象, expertList的元素
 * The fields keep their capital letters, the keys of the expert items in the server's reply (the
 * same keys as ExpertListforSearch.ExpertListBean).
 */
public class ExpertInfo implements Serializable {
    /**
     * Fixed so serialised instances still match this class after its fields change.
     */
    private static final long serialVersionUID = 4581265907325474961L;

    private String Uid;         // 用户ID
    private String Avatar;      // 头像
    private String Nickname;    // 昵称
    private String Tags;        // 标签

    public String getUid() {
        return Uid;
    }

    public String getAvatar() {
        return Avatar;
    }

    public String getNickname() {
        return Nickname;
    }

    public String getTags() {
        return Tags;
    }
}
