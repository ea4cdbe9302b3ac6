/*
 * Holds one comment as read back from the server for a comment list, with every field as text.
 */
package com.syrevio.android.po;

/**
 * 事件评论实体类（评论列表显示用）
 * 
 * @className CommentObj
 *
 */
public class CommentObj {

    /**
     * Text here, unlike the Long aid of CommentExchange; DetailActivity fills it from the JSON
     * aid, and no getter reads it back.
     */
    private String aid; // 评论者编号
    private String nick;
    private String content;
    private String time;

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
