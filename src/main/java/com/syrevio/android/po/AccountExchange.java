/*
 * Carries a registration account through ksoap2 serialization. The KvmSerializable methods expose
 * the six fields by index, in the order aid, nick, mobile, password, integral, time. The same
 * index must name the same field in getProperty, getPropertyInfo and setProperty. getPropertyCount
 * bounds the indexes that are visited. Values come in through the plain setters before a request
 * is sent.
 */
package com.syrevio.android.po;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * 账户实体类（注册）
 * 
 * @className AccountExchange
 *
 */
public class AccountExchange implements KvmSerializable {

    private Long aid;
    private String nick;
    private String mobile;
    private String password;
    private Long integral; // 积分
    private String time; // 注册时间

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setIntegral(Long integral) {
        this.integral = integral;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * An index outside 0 to 5 matches no case and yields null.
     */
    @Override
    public Object getProperty(int index) {
        Object value = null;
        switch (index) {
        case 0: {
            value = this.aid;
            break;
        }
        case 1: {
            value = this.nick;
            break;
        }
        case 2: {
            value = this.mobile;
            break;
        }
        case 3: {
            value = this.password;
            break;
        }
        case 4: {
            value = this.integral;
            break;
        }
        case 5: {
            value = this.time;
            break;
        }
        }
        return value;
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of cases in each of the three switches. A count larger than the
        // cases would report null values and properties without a name or type.
        return 6;
    }

    /**
     * Fills in the name and type for one index; the two Long fields get LONG_CLASS and the four
     * strings get STRING_CLASS. For an index with no case, the PropertyInfo is left as it was
     * passed in, and the properties table is never read.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo property) {
        switch (index) {
        case 0: {
            property.type = PropertyInfo.LONG_CLASS;
            property.name = "aid";
            break;
        }
        case 1: {
            property.type = PropertyInfo.STRING_CLASS;
            property.name = "nick";
            break;
        }
        case 2: {
            property.type = PropertyInfo.STRING_CLASS;
            property.name = "mobile";
            break;
        }
        case 3: {
            property.type = PropertyInfo.STRING_CLASS;
            property.name = "password";
            break;
        }
        case 4: {
            property.type = PropertyInfo.LONG_CLASS;
            property.name = "integral";
            break;
        }
        case 5: {
            property.type = PropertyInfo.STRING_CLASS;
            property.name = "time";
            break;
        }
        }
    }

    /**
     * Every value goes through toString, so a Long 42 and the text "42" both give aid 42. The Long
     * fields throw NumberFormatException on non-numeric text, and a null value throws
     * NullPointerException for any index from 0 to 5. Other indexes change nothing.
     */
    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
        case 0: {
            this.aid = Long.parseLong(value.toString());
            break;
        }
        case 1: {
            this.nick = value.toString();
            break;
        }
        case 2: {
            this.mobile = value.toString();
            break;
        }
        case 3: {
            this.password = value.toString();
            break;
        }
        case 4: {
            this.integral = Long.parseLong(value.toString());
            break;
        }
        case 5: {
            this.time = value.toString();
            break;
        }
        }
    }
}
