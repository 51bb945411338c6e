/*
 * Carries a status code and a list of Channel entries, each pairing an int c_id with a String
 * c_name.
 */
package com.privitor.qnzs.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryBean implements Serializable{

    private static final long serialVersionUID = 4413678436523056714L;

    public ArrayList<Channel> result;

    private int status;

    public int getStatus() {
        return status;
    }

    /**
     * Channel is a non-static inner class, so building one needs an enclosing CategoryBean
     * (bean.new Channel(...)), and serializing a Channel also writes that enclosing bean.
     */
    public class Channel implements Serializable {
        private static final long serialVersionUID = -8691632595482270634L;
        public int c_id;
        public String c_name;

        public Channel(int c_id, String c_name) {
            this.c_id = c_id;
            this.c_name = c_name;
        }

        @Override
        public String toString() {
            // For example, Channel(3, "News") prints as "3__News__", with the separator repeated
            // after the name as well.
            return c_id + "__" + c_name + "__";
        }
    }
}
