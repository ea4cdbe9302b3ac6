/*
 * Holds one friend entry: the account id, group, nick, avatar resource and the relation code
 * between the two accounts.
 */
package com.syrevio.android.po;

/**
 * 好友实体类
 * 
 * @className FriendItem
 *
 */
public class FriendItem {

    private String aid;
    private String gid; // 分组 1-4
    private String nick;
    /**
     * An Android drawable resource id, 0 until set.
     */
    private int imageId; // 头像资源
    /**
     * Kept as text, so callers compare strings such as "1" rather than numbers.
     */
    private String isPass; // 0 对方请求，1 好友，2 无关系，3 我已请求，-1 已拒绝

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getIsPass() {
        return isPass;
    }

    public void setIsPass(String isPass) {
        this.isPass = isPass;
    }
}
