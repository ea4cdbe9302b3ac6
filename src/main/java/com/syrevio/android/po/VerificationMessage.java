/*
 * Holds one friend-request message: who sent it, their name, the text, its time as a string and
 * its answer state.
 */
package com.syrevio.android.po;

/**
 * 好友验证消息实体类
 * 
 * @className VerificationMessage
 *
 */
public class VerificationMessage {

    private String sendid; // 请求者编号
    private String sendName;
    private String msg;
    private String dateStr;
    /**
     * Text like the other fields; nothing here limits which codes it may hold.
     */
    private String isPass;

    public String getSendid() {
        return sendid;
    }

    public void setSendid(String sendid) {
        this.sendid = sendid;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public String getIsPass() {
        return isPass;
    }

    public void setIsPass(String isPass) {
        this.isPass = isPass;
    }
}
