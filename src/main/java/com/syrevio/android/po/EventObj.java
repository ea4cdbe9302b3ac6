/*
 * Holds one event as plain strings, including where its media lives. It is Serializable, so a
 * whole event fits in an Intent extra and is read back with getSerializable, as DetailActivity
 * does. mediaIdentity decides which of the image, voice or video paths applies. An empty imgPath
 * means no image is shown.
 */
package com.syrevio.android.po;

import java.io.Serializable;

/**
 * 事件实体类（地图、列表和详情之间以Intent传递）
 * 
 * @className EventObj
 *
 */
public class EventObj implements Serializable {

    /**
     * A fixed version id keeps serialized events readable across compatible field changes.
     * Changing it makes forms serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Kept as text, but DetailActivity passes it to Long.parseLong for the comment request, so it
     * must hold only digits.
     */
    private String eid; // 事件编号
    private String aid; // 发布者编号
    private String mobile;
    private String nick;
    private String type; // 事件类型
    private String content;
    private String time; // yyyy-MM-dd HH:mm:ss
    /**
     * Despite the name, this holds both coordinates in one string.
     */
    private String latitude; // "lat,lng"
    private String site; // 地址
    private String aging;
    private String agingTime;
    private String process;
    /**
     * DetailActivity calls equals on it, so it must not be null. Any value other than the three
     * media kinds hides the media view.
     */
    private String mediaIdentity; // image、voice或video
    /**
     * An empty string makes DetailActivity hide the media view instead of loading an image.
     */
    private String imgPath; // 完整URL
    private String imgTime;
    private String thumbPath;
    /**
     * DetailActivity parses it as a Uri and opens it with the type audio/amr.
     */
    private String voicePath; // 完整URL
    private String voiceTime;
    /**
     * DetailActivity parses it as a Uri and opens it with the type video/mp4.
     */
    private String videoPath; // 完整URL
    private String videoTime;
    private String headportraitPath; // 头像的完整URL

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getAging() {
        return aging;
    }

    public void setAging(String aging) {
        this.aging = aging;
    }

    public String getAgingTime() {
        return agingTime;
    }

    public void setAgingTime(String agingTime) {
        this.agingTime = agingTime;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public String getMediaIdentity() {
        return mediaIdentity;
    }

    public void setMediaIdentity(String mediaIdentity) {
        this.mediaIdentity = mediaIdentity;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setImgTime(String imgTime) {
        this.imgTime = imgTime;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public void setVoiceTime(String voiceTime) {
        this.voiceTime = voiceTime;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    public String getHeadportraitPath() {
        return headportraitPath;
    }

    public void setHeadportraitPath(String headportraitPath) {
        this.headportraitPath = headportraitPath;
    }
}
