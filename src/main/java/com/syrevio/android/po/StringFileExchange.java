/*
 * Carries a record with an attached file over SOAP through ksoap2's KvmSerializable, exposing ten
 * properties by index: aid and fileSize as Long, the rest as String, with the file content itself
 * held as a string in stringFile. getProperty, getPropertyInfo and setProperty use the same index
 * order 0 to 9, so a new field needs a case in all three and a higher count in getPropertyCount.
 * The public string constants are not read by any method here.
 */
package com.syrevio.android.po;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * 文件二进制数组实体类
 * 
 * @className StringFileExchange
 *
 */
public class StringFileExchange implements KvmSerializable {

    public static final String STRING_NULL = "000";
    public static final String VOICE_FLAGE = "voice";
    public static final String VIDEO_FLAGE = "video";
    public static final String IMAGE_FLAGE = "image";
    public static final String IMAGE_HEAD = "headPortrait";

    private Long aid;
    private String content; // 用户输入的数据
    private String type;
    private String latlng;
    private String address;
    private String time;
    private String flag;
    /**
     * Index 7; holds the file content as text, and no code here ties its length to fileSize.
     */
    private String stringFile; // 文件的二进制数组
    /**
     * Index 8; parsed with Long.parseLong when set from a SOAP value.
     */
    private Long fileSize; // 文件的大小
    private String fileSuffix; // 文件的后缀名

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLatlng() {
        return latlng;
    }

    public void setLatlng(String latlng) {
        this.latlng = latlng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getStringFile() {
        return stringFile;
    }

    public void setStringFile(String stringFile) {
        this.stringFile = stringFile;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    @Override
    public Object getProperty(int index) {
        // Stays null for an index outside 0 to 9, and also for any field that was never set.
        Object value = null;
        switch (index) {
        case 0: {
            value = this.aid;
            break;
        }
        case 1: {
            value = this.content;
            break;
        }
        case 2: {
            value = this.type;
            break;
        }
        case 3: {
            value = this.latlng;
            break;
        }
        case 4: {
            value = this.address;
            break;
        }
        case 5: {
            value = this.time;
            break;
        }
        case 6: {
            value = this.flag;
            break;
        }
        case 7: {
            value = this.stringFile;
            break;
        }
        case 8: {
            value = this.fileSize;
            break;
        }
        case 9: {
            value = this.fileSuffix;
            break;
        }
        }
        return value;
    }

    @Override
    public int getPropertyCount() {
        // Ten properties, indexes 0 to 9; raising this without adding cases makes getProperty
        // return null for the new index.
        return 10;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo property) {
        // For an unknown index, property is left untouched, so it keeps whatever type and name it
        // already held.
        switch (index) {
        case 0: {
            property.type = PropertyInfo.LONG_CLASS;
            property.name = "aid";
            break;
        }
        case 1: {
            property.type = PropertyInfo.STRING_CLASS;
            property.name = "content";
            break;
        }
        case 2: {
            property.type = PropertyInfo.STRING_CLASS;
            property.name = "type";
            break;
        }
        case 3: {
            property.type = PropertyInfo.STRING_CLASS;
            property.name = "latlng";
            break;
        }
        case 4: {
            property.type = PropertyInfo.STRING_CLASS;
            property.name = "address";
            break;
        }
        case 5: {
            property.type = PropertyInfo.STRING_CLASS;
            property.name = "time";
            break;
        }
        case 6: {
            property.type = PropertyInfo.STRING_CLASS;
            property.name = "flag";
            break;
        }
        case 7: {
            property.type = PropertyInfo.STRING_CLASS;
            property.name = "stringFile";
            break;
        }
        case 8: {
            property.type = PropertyInfo.LONG_CLASS;
            property.name = "fileSize";
            break;
        }
        case 9: {
            property.type = PropertyInfo.STRING_CLASS;
            property.name = "fileSuffix";
            break;
        }
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        // Every case calls value.toString(), so a null value throws NullPointerException rather
        // than clearing the field; indexes outside 0 to 9 are ignored.
        switch (index) {
        case 0: {
            // Long.parseLong accepts only whole-number text, so a value such as 12.0 or an empty
            // string throws NumberFormatException and leaves aid unchanged.
            this.aid = Long.parseLong(value.toString());
            break;
        }
        case 1: {
            // String properties take the value's text form, so a non-string SOAP object is stored
            // as whatever its toString returns.
            this.content = value.toString();
            break;
        }
        case 2: {
            this.type = value.toString();
            break;
        }
        case 3: {
            this.latlng = value.toString();
            break;
        }
        case 4: {
            this.address = value.toString();
            break;
        }
        case 5: {
            this.time = value.toString();
            break;
        }
        case 6: {
            this.flag = value.toString();
            break;
        }
        case 7: {
            this.stringFile = value.toString();
            break;
        }
        case 8: {
            // Same parsing rule as aid: the size must arrive as whole-number text.
            this.fileSize = Long.parseLong(value.toString());
            break;
        }
        case 9: {
            this.fileSuffix = value.toString();
            break;
        }
        }
    }
}
