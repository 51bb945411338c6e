/*
 * Wraps a single list of PhotoBean items.
 */
package com.privitor.qnzs.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The list is final and created empty, so it is never null; callers can add or remove items but
 * cannot replace the list.
 */
public class PhotoListBean implements Serializable {
    private static final long serialVersionUID = 1904166167373425476L;

    /**
     * 图片列表, 包含摄像头也是一个item
     */
    public final ArrayList<PhotoBean> list = new ArrayList<PhotoBean>();

}
