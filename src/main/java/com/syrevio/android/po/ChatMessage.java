/*
 * Holds one chat line for display: its text, its direction, its sender's name and its time. The
 * time is kept both as a Date and as a formatted string.
 */
package com.syrevio.android.po;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天消息实体类
 * 
 * @className ChatMessage
 *
 */
public class ChatMessage {

    /** INPUT 对方发来的，OUTPUT 自己发出的 */
    public enum Type {
        INPUT, OUTPUT
    }

    private String msg;
    private Type type;
    private String sendName;
    private Date date;
    /**
     * Only setDate fills this from date. setDateStr replaces it without touching date, so the two
     * can disagree.
     */
    private String dateStr; // yyyy-MM-dd HH:mm:ss

    public ChatMessage() {
    }

    public ChatMessage(Type type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    /**
     * Also sets dateStr, so a message made on this side shows its time like a received one.
     */
    public void setDate(Date date) {
        this.date = date;
        // A new formatter is made on every call, so no SimpleDateFormat state is shared between
        // threads.
        this.dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }
}
