/*
 * Holds a name and an ArrayList of strings; it is Serializable, with a public serialVersionUID.
 */
package com.privitor.qnzs.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfesstionBean implements Serializable {
    public static final long serialVersionUID = -6984044763802183719L;

    public String             name;

    public ArrayList<String>  listString;

}
