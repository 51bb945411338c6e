package com.privitor.qnzs.entity.humanCare;

import java.io.Serializable;

/**
 * Pic，图片对象
 * 
 */
public class Pic implements Serializable {

    private static final long serialVersionUID = 2374556740813591135L;
    
    /**
     * Reads 0 until set, since an int cannot be null.
     */
    private int    p_id;                               // 图片id
    private String pic_url;                            // 图片地址
    /**
     * Timestamp kept as a String; parse it before comparing, because text order differs from
     * numeric order.
     */
    private String p_updated;                          // 修改时间戳

    /**
     * Keeps a no-argument constructor; fields start at 0 and null.
     */
    public Pic() {
    }

    /**
     * @return the p_id
     */
    public int getP_id() {
        return p_id;
    }

    /**
     * @param p_id
     *            the p_id to set
     */
    public void setP_id(int p_id) {
        this.p_id = p_id;
    }

    /**
     * @return the pic_url
     */
    public String getPic_url() {
        return pic_url;
    }

    /**
     * @param pic_url
     *            the pic_url to set
     */
    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    /**
     * @return the p_updated
     */
    public String getP_updated() {
        return p_updated;
    }

    /**
     * @param p_updated
     *            the p_updated to set
     */
    public void setP_updated(String p_updated) {
        this.p_updated = p_updated;
    }
}
