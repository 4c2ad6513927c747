/*
 * Maps the version-check reply: a code, plus data holding the server's version code and name,
 * update notes and two int flags, one for an update notice and one for a forced update.
 */
package com.prileria.customer.biz.splash;

public class MySplashBean {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        //服务端版本号
        private int version_title;
        //服务端版本名
        private String version_number;
        private String version_content;
        /**
         * Both int flags read 0 when the reply leaves them out.
         */
        private int notice_update;
        private int force_update;

        public int getVersion_title() {
            return version_title;
        }

        public String getVersion_number() {
            return version_number;
        }

        public String getVersion_content() {
            return version_content;
        }

        public int getNotice_update() {
            return notice_update;
        }

        public int getForce_update() {
            return force_update;
        }
    }
}
