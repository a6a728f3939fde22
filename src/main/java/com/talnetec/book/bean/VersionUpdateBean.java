/*
 * Wraps the update reply's data object, which holds a download URL, a version name and a boolean
 * must flag.
 */
package com.talnetec.book.bean;

/**
 * VERSION_UPDATE whole reply (parsed by Gson).
 */
public class VersionUpdateBean {

    /**
     * Null when the reply carried no data object, so callers must check it before reading any
     * field.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String downloadUrl;
        private String versionName;
        /**
         * A primitive, so an absent value reads as false.
         */
        private boolean must;

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public boolean isMust() {
            return must;
        }

        public void setMust(boolean must) {
            this.must = must;
        }
    }
}
