/*
 * Pairs an int id and a picture file name with a boolean isCamera flag.
 */
package com.privitor.qnzs.entity;

import java.io.Serializable;

public class PhotoBean implements Serializable {

    private static final long serialVersionUID = 1904166167373425476L;

    public int id;

    public String picfilename;

    /**
     * The constructor never sets isCamera, so it stays false until a caller assigns it after
     * construction.
     */
    public boolean isCamera = false;

    public PhotoBean(int id, String picfilename) {
        super();
        this.id = id;
        this.picfilename = picfilename;
    }

}
