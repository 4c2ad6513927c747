/*
 * Maps the score-ad reply: data.advertise holds three lists of ads, and each ad gives an image
 * URL, a target URL and a title.
 */
package com.prileria.customer.biz.scoreBiz;

import java.util.List;

public class ScoreAdBean {

    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private AdvertiseBean advertise;

        public AdvertiseBean getAdvertise() {
            return advertise;
        }

        /**
         * The tests tap an ad at three stages of the score screen (the opening panel, after a
         * choice, after a commit) and expect the titles remark, remark_one and remark_two,
         * matching these three lists.
         */
        public static class AdvertiseBean {
            private List<AdBean> remark;
            private List<AdBean> remark_one;
            private List<AdBean> remark_two;

            public List<AdBean> getRemark() {
                return remark;
            }

            public List<AdBean> getRemark_one() {
                return remark_one;
            }

            public List<AdBean> getRemark_two() {
                return remark_two;
            }

            /**
             * Any field missing from the reply stays null.
             */
            public static class AdBean {
                private String image_url;
                private String ad_url;
                private String title;

                public String getImage_url() {
                    return image_url;
                }

                public String getAd_url() {
                    return ad_url;
                }

                public String getTitle() {
                    return title;
                }
            }
        }
    }
}
