/*
 * Read-only profile of a logged-in user: thirteen string fields with getters and no setters, so
 * nothing in the class changes them once they are filled.
 */
package com.privitor.qnzs.entity.login;

import java.io.Serializable;

/**
 * 用户对象
 */
public class User implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored or passed User objects readable after fields are added
     * to or removed from the class.
     */
    private static final long serialVersionUID = -6851382474153021537L;

    /**
     * All fields are strings, ids included, so numeric ids keep the exact text they were given.
     */
    private String uid;          // 用户ID
    private String orgid;        // 机构ID
    private String alias;        // 别名
    private String mobile;       // 手机号
    private String avatar;       // 头像
    private String role;         // 角色
    private String profession;   // 职业
    private String description;  // 个人描述
    private String business;     // 行业
    private String position;     // 职位
    private String major;        // 专业
    private String education;    // 学历
    private String employment;   // 单位

    public String getUid() {
        return uid;
    }

    public String getOrgid() {
        return orgid;
    }

    public String getAlias() {
        return alias;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRole() {
        return role;
    }

    public String getProfession() {
        return profession;
    }

    public String getDescription() {
        return description;
    }

    public String getBusiness() {
        return business;
    }

    public String getPosition() {
        return position;
    }

    public String getMajor() {
        return major;
    }

    public String getEducation() {
        return education;
    }

    public String getEmployment() {
        return employment;
    }
}
