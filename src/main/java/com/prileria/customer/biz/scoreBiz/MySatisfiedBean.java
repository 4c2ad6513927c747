/*
 * Maps a reply whose data holds two lists of words, one for satisfied and one for not satisfied,
 * each entry carrying a single word.
 */
package com.prileria.customer.biz.scoreBiz;

import java.util.List;

public class MySatisfiedBean {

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
        /**
         * Both lists stay null unless the reply sets them, so callers must check before iterating.
         */
        private List<WordBean> satisfied;
        private List<WordBean> not_satisfied;

        public List<WordBean> getSatisfied() {
            return satisfied;
        }

        public List<WordBean> getNot_satisfied() {
            return not_satisfied;
        }

        public static class WordBean {
            private String word;

            public String getWord() {
                return word;
            }
        }
    }
}
