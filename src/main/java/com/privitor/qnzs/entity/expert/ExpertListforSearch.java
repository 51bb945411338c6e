/*
 * Holds a status code, a list of ExpertListBean records and two totals, each with its own getter
 * and setter. ExpertListBean is a static nested class with eight capitalised String fields, each
 * reached only through the accessor of the same name. Instances can therefore be built and filled
 * entirely in code.
 */
package com.privitor.qnzs.entity.expert;

import java.io.Serializable;
import java.util.ArrayList;

public class ExpertListforSearch implements Serializable{

    /**
     * No serialVersionUID is declared; ExpertListBean is Serializable too, so a filled list
     * serializes with this bean.
     */
    private ArrayList<ExpertListBean> expertList;
    private int status;

    /**
     * expertTotal and pageTotal are stored as given. Nothing here computes either one from the
     * other or from expertList.size(), so callers must keep them consistent.
     */
    private int expertTotal;
    private int pageTotal;

    public int getExpertTotal() {
        return expertTotal;
    }

    public void setExpertTotal(int expertTotal) {
        this.expertTotal = expertTotal;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    /**
     * Stores the caller's list reference as is, and getExpertList returns that same reference, so
     * later edits on either side show up in the bean.
     */
    public void setExpertList(ArrayList<ExpertListBean> expertList) {
        this.expertList = expertList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<ExpertListBean> getExpertList() {
        return expertList;
    }

    /**
     * Because it is static nested, an ExpertListBean can be created on its own and added to any
     * list passed to setExpertList.
     */
    public static class ExpertListBean implements Serializable {
        /**
         * All eight fields stay null until their setter runs, and no setter checks for null or
         * empty values.
         */
        private String Eid;
        private String Orgid;
        private String Orgname;
        private String Uid;
        private String Avatar;
        private String Nickname;
        private String Alias;
        private String Tags;

        public void setEid(String eid) {
            this.Eid = eid;
        }

        public void setOrgid(String orgid) {
            this.Orgid = orgid;
        }

        public void setOrgname(String orgname) {
            this.Orgname = orgname;
        }

        public void setUid(String uid) {
            this.Uid = uid;
        }

        public void setAvatar(String avatar) {
            this.Avatar = avatar;
        }

        public void setNickname(String nickname) {
            this.Nickname = nickname;
        }

        public void setAlias(String alias) {
            this.Alias = alias;
        }

        public void setTags(String tags) {
            this.Tags = tags;
        }

        public String getEid() {
            return Eid;
        }

        public String getOrgid() {
            return Orgid;
        }

        public String getOrgname() {
            return Orgname;
        }

        public String getUid() {
            return Uid;
        }

        public String getAvatar() {
            return Avatar;
        }

        public String getNickname() {
            return Nickname;
        }

        public String getAlias() {
            return Alias;
        }

        public String getTags() {
            return Tags;
        }
    }
}
