/*
 * An organisation with a fixed id and name and a mutable check flag for the switcher list.
 */
package com.privitor.qnzs.entity.organ;

/**
 * 机构对象
 */
public class Organ {
    private String org_id;      // 机构ID
    private String org_name;    // 机构名称
    /**
     * Starts false; the constructor does not set it.
     */
    private boolean isCheck;    // 切换界面里是否选中

    public Organ(String org_id, String org_name) {
        this.org_id = org_id;
        this.org_name = org_name;
    }

    public String getOrg_id() {
        return org_id;
    }

    public String getOrg_name() {
        return org_name;
    }

    public boolean getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
