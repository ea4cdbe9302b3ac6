/*
 * Carries a new event comment through ksoap2 serialization as five indexed properties: aid, eid,
 * content, type and time. The same index order must hold in getProperty, getPropertyInfo and
 * setProperty. getPropertyCount tells how many indexes there are.
 */
package com.syrevio.android.po;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * 事件评论实体类（上传评论）
 * 
 * @className CommentExchange
 *
 */
public class CommentExchange implements KvmSerializable {

    private Long aid; // 评论者编号
    private Long eid; // 事件编号
    private String content;
    private String type; // 事件类型
    private String time; // yyyy-MM-dd HH:mm:ss

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public void setEid(Long eid) {
        this.eid = eid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public Object getProperty(int index) {
        Object value = null;
        // Index order is aid, eid, content, type, time; any other index yields null.
        switch (index) {
        case 0: {
            value = this.aid;
            break;
        }
        case 1: {
            value = this.eid;
            break;
        }
        case 2: {
            value = this.content;
            break;
        }
        case 3: {
            value = this.type;
            break;
        }
        case 4: {
            value = this.time;
            break;
        }
        }
        return value;
    }

    @Override
    public int getPropertyCount() {
        // Must match the five cases in each switch.
        return 5;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo property) {
        // aid and eid are typed LONG_CLASS and the rest STRING_CLASS. An unknown index leaves the
        // PropertyInfo untouched.
        switch (index) {
        case 0: {
            property.type = PropertyInfo.LONG_CLASS;
            property.name = "aid";
            break;
        }
        case 1: {
            property.type = PropertyInfo.LONG_CLASS;
            property.name = "eid";
            break;
        }
        case 2: {
            property.type = PropertyInfo.STRING_CLASS;
            property.name = "content";
            break;
        }
        case 3: {
            property.type = PropertyInfo.STRING_CLASS;
            property.name = "type";
            break;
        }
        case 4: {
            property.type = PropertyInfo.STRING_CLASS;
            property.name = "time";
            break;
        }
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        // Values pass through toString, so a Long and its digit string are handled alike.
        // Non-numeric text for aid or eid throws NumberFormatException, a null value throws
        // NullPointerException, and unknown indexes are ignored.
        switch (index) {
        case 0: {
            this.aid = Long.parseLong(value.toString());
            break;
        }
        case 1: {
            this.eid = Long.parseLong(value.toString());
            break;
        }
        case 2: {
            this.content = value.toString();
            break;
        }
        case 3: {
            this.type = value.toString();
            break;
        }
        case 4: {
            this.time = value.toString();
            break;
        }
        }
    }
}
