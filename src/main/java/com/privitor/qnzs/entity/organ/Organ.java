package com.privitor.qnzs.entity.organ;

/**
 * 机构对象
 */
public class Organ {
    private String org_id;      // 机构ID
    private String org_name;    // 机构名称

    public String getOrg_id() {
        return org_id;
    }

    public String getOrg_name() {
        return org_name;
    }
}
