/*
 * Holds an integer status and an ArrayList of ProfesstionBean entries.
 */
package com.privitor.qnzs.dao;

import com.privitor.qnzs.entity.ProfesstionBean;

import java.util.ArrayList;

public class ProfesstionBeanDao {
    public int       status;//状态
    public ArrayList<ProfesstionBean> list;
}
