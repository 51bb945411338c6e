/*
 * Holds a status code and an Init record, which carries one VersionInfo (a version string and a
 * url) under each of android and ios.
 */
package com.privitor.qnzs.entity;

import java.io.Serializable;

public class VersionBean implements Serializable {

    private static final long serialVersionUID = 4848161123837696650L;
    public int status;

    public Init init;

    /**
     * Init and VersionInfo are inner classes, so creating a VersionInfo needs an Init, which in
     * turn needs a VersionBean.
     */
    public class Init implements Serializable {
        public VersionInfo android;
        public VersionInfo ios;

        public class VersionInfo implements Serializable {
            public String version;
            public String url;
        }
    }
}
