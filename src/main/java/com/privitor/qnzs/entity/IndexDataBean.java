/*
 * Carries one response as a status code, two lists of nested records, two plain strings, a string
 * array and a total. The outer bean exposes only getters plus setStatus. LunboBean and TieziBean
 * are static nested classes, so they can be built and filled without an IndexDataBean instance.
 */
package com.privitor.qnzs.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 首页的实体类
 * 
 */
public class IndexDataBean implements Serializable {

    /**
     * Apart from status, these fields have no setters, so they stay null or 0 unless filled
     * reflectively or by deserialization.
     */
    private String activity;
    private int status;
    private List<LunboBean> lunbo;
    private String video;
    private List<TieziBean> tiezi;
    private String[] guide;
    /**
     * total is kept on its own, and nothing here ties it to the length of either list.
     */
    private int total;

    public String getActivity() {
        return activity;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns the held list itself, not a copy, as getTiezi and getGuide do for their values, so
     * changes a caller makes are visible through this bean.
     */
    public List<LunboBean> getLunbo() {
        return lunbo;
    }

    public String getVideo() {
        return video;
    }

    public List<TieziBean> getTiezi() {
        return tiezi;
    }

    public String[] getGuide() {
        return guide;
    }

    public int getTotal() {
        return total;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 轮播图
     */
    public static class LunboBean {

        private String Picname;
        private String Title;
        private String Resource;
        private String Id;

        public String getId() {
            return Id;
        }

        public String getPicname() {
            return Picname;
        }

        public String getResource() {
            return Resource;
        }

        public String getTitle() {
            return Title;
        }

        public void setPicname(String picname) {
            Picname = picname;
        }

        public void setTitle(String title) {
            Title = title;
        }
    }

    /**
     * 帖子
     */
    public static class TieziBean {

        private String Added;
        private String Content;
        private String Praisetotal;
        private String Agree;
        private String Hitotal;
        private String Title;
        private String Anonymous;
        private String Avatar;
        private String Discusstotal;
        private String Alias;
        private String Id;
        /**
         * Type is the only int among these fields. Every other value is a String, and this class
         * neither parses nor range-checks any of them.
         */
        private int Type;
        private String Uid;
        private String Tid;

        public String getTid() {
            return Tid;
        }

        public void setTid(String tid) {
            Tid = tid;
        }

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }

        public int getType() {
            return Type;
        }

        public void setType(int type) {
            Type = type;
        }

        public String getUid() {
            return Uid;
        }

        public void setUid(String uid) {
            Uid = uid;
        }

        public String getAdded() {
            return Added;
        }

        public String getContent() {
            return Content;
        }

        public String getPraisetotal() {
            return Praisetotal;
        }

        public String getAgree() {
            return Agree;
        }

        public String getHitotal() {
            return Hitotal;
        }

        public String getTitle() {
            return Title;
        }

        public String getAnonymous() {
            return Anonymous;
        }

        public String getAvatar() {
            return Avatar;
        }

        public String getDiscusstotal() {
            return Discusstotal;
        }

        public String getAlias() {
            return Alias;
        }

        public void setAdded(String added) {
            Added = added;
        }

        public void setContent(String content) {
            Content = content;
        }

        public void setPraisetotal(String praisetotal) {
            Praisetotal = praisetotal;
        }

        public void setAgree(String agree) {
            Agree = agree;
        }

        public void setHitotal(String hitotal) {
            Hitotal = hitotal;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public void setAnonymous(String anonymous) {
            Anonymous = anonymous;
        }

        public void setAvatar(String avatar) {
            Avatar = avatar;
        }

        public void setDiscusstotal(String discusstotal) {
            Discusstotal = discusstotal;
        }

        public void setAlias(String alias) {
            Alias = alias;
        }
    }

    public static class GuidePicture {
        private String[] url;

        /**
         * Returns the array itself, so writing into it changes this GuidePicture's state.
         */
        public String[] getUrl() {
            return url;
        }
    }

}
