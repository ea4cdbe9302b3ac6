/*
 * Serializable holder of three string values, judge, frontCount and versoCount, each read and
 * written through a plain getter and setter with no checks, so any of them may be null.
 */
package com.syrevio.android.po;

import java.io.Serializable;

/**
 * @className MotionObj
 *
 */
public class MotionObj implements Serializable {

    private static final long serialVersionUID = 1L;

    private String judge;
    private String frontCount;
    private String versoCount;

    public String getJudge() {
        return judge;
    }

    public void setJudge(String judge) {
        this.judge = judge;
    }

    public String getFrontCount() {
        return frontCount;
    }

    public void setFrontCount(String frontCount) {
        this.frontCount = frontCount;
    }

    public String getVersoCount() {
        return versoCount;
    }

    public void setVersoCount(String versoCount) {
        this.versoCount = versoCount;
    }

    /**
     * Exposes the fixed serialization version 1 as a static value.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
