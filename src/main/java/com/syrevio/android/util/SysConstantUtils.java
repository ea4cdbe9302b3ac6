/*
 * Collects the strings the app uses to reach the server and to pass data around: service URLs
 * built on one base address, SOAP method names, JSON and Intent key names, marker type prefixes
 * and a few screen sizes. Every value is an instance field with a getter. Each new
 * SysConstantUtils therefore reads the syrevio.server property when it is constructed, and a later
 * change to the property reaches only instances created afterwards. Callers pass a service URL,
 * SERVICE_NS and a method name to ConnectionUtils.executeWebService.
 */
package com.syrevio.android.util;

/**
 * 系统常量：服务器地址、服务名、方法名、JSON键名和界面参数。
 * 服务器地址取自系统属性 syrevio.server（以"/"结尾），默认 http://localhost:8080/。
 */
public class SysConstantUtils {

	/* 服务器 */
	private final String IP = System.getProperty("syrevio.server",
			"http://localhost:8080/");
	/**
	 * Used as the SoapObject namespace for every call, whichever of the three service URLs the
	 * call goes to.
	 */
	private final String SERVICE_NS = "http://service.syrevio.com/";
	/**
	 * Field initializers run in declaration order, so IP is already set when these URLs are
	 * joined. Nothing is inserted between IP and "services", so the base address has to end with
	 * "/".
	 */
	private final String ACCOUNT_SERVICEURL = IP + "services/AccountService";
	private final String FILTERDATA_SERVICEURL = IP + "services/FilterDataService";
	private final String FILETRANSFER_SERVICEURL = IP + "services/FileTransferService";

	/* 账户服务的方法 */
	private final String ACCOUNT_LOGIN = "login";
	/**
	 * Method names on ACCOUNT_SERVICEURL. The login reply is a JSON object whose aid field
	 * identifies the account in later calls.
	 */
	private final String ACCOUNT_REGISTER = "register";
	private final String ACCOUNT_INFO = "info";
	private final String ACCOUNT_INFO1 = "info1";

	/* 数据服务的方法 */
	private final String FILTERDATA_POINTDATA = "pointData";
	/**
	 * Method names on FILTERDATA_SERVICEURL. Each name is sent as the SOAP method name, and its
	 * reply's first property carries JSON text, which is how ServerTestSupport.call reads it.
	 */
	private final String FILTERDATA_MYPOINTDATA = "myPointData";
	private final String FILTERDATA_DELMYPOINTDATA = "delMyPointData";
	private final String FILTERDATA_HEADPORTRAIT = "headPortrait";
	private final String FILTERDATA_WRITECOMMENT = "writeComment";
	private final String FILTERDATA_COMMENTSDATA = "commentsData";
	private final String FILTERDATA_MYFRIENDSDATA = "myFriendsData";
	private final String FILTERDATA_SEARCHFRIENDSDATA = "searchFriendsData";
	private final String FILTERDATA_ADDFRIENDSDATA = "addFriendsData";
	private final String FILTERDATA_ACCEPTADDFRIENDDATA = "acceptAddFriendData";
	private final String FILTERDATA_DELETEFRIENDSDATA = "deleteFriendsData";
	private final String FILTERDATA_MYMESSAGEDATA = "myMessageData";
	private final String FILTERDATA_HANDLEMESSAGEDATA = "handleMessageData";
	private final String FILTERDATA_GETCHATMSGSDATA = "getChatMsgsData";
	private final String FILTERDATA_UPDATEISREADDATA = "updateIsreadData";
	private final String FILTERDATA_SENDCHATMSGDATA = "sendChatMsgData";

	/* 文件服务的方法 */
	private final String FILETRANSFER_UPLOADSTRINGFILE = "uploadStringFile";

	/* 事件JSON的键名 */
	private final String KEY_EID = "eid";
	/**
	 * These keys also name Intent extras; for example, the chat screen receives its partner under
	 * KEY_AID and KEY_NICK.
	 */
	private final String KEY_AID = "aid";
	private final String KEY_MOBILE = "mobile";
	private final String KEY_NICK = "nick";
	private final String KEY_TYPE = "type";
	private final String KEY_CONTENT = "content";
	private final String KEY_TIME = "time";
	private final String KEY_LATITUDE = "latitude";
	private final String KEY_SITE = "site";
	private final String KEY_AGING = "aging";
	private final String KEY_AGINGTIME = "agingTime";
	private final String KEY_PROCESS = "process";
	private final String KEY_IMGPATH = "imgPath";
	private final String KEY_IMGTIME = "imgTime";
	private final String KEY_THUMBPATH = "thumbPath";
	private final String KEY_VOICEPATH = "voicePath";
	private final String KEY_VOICETIME = "voiceTime";
	private final String KEY_VIDEOPATH = "videoPath";
	private final String KEY_VIDEOTIME = "videoTime";
	/** Intent中传递EventObj的键名 */
	private final String KEY_EVENTOBJ = "eventObj";

	/* 地图Marker标识的类型前缀（按eType的顺序） */
	private final String OTHER_PASS = "other";
	/**
	 * These prefixes are plain lower-case words, so marker identifiers can be told apart by the
	 * type word they start with.
	 */
	private final String NATURAL_PASS = "natural";
	private final String SOCIETY_PASS = "society";
	private final String TRAFFIC_PASS = "traffic";
	private final String ACCIDENT_PASS = "accident";
	private final String SANITATION_PASS = "sanitation";
	private final String ALL_PASS = "all";

	/* 界面参数 */
	private final int TEXT_LIMIT = 140; // 输入文字的上限
	private final int ALERTNORMALTIME = 3000; // 消息提示框显示的时间（毫秒）
	private final String DRAFTBOX_DB = "draftbox.db"; // 草稿箱数据库名
	private final String SUFFIX_GIF = "gif"; // 与TheCacheUtils.getSuffix的返回值比较
	private final int thumbnailWidth = 80; // 地图缩略图的宽
	private final int thumbnailHeight = 80; // 地图缩略图的高

	/**
	 * There are only getters and no setters, so a different address takes a new instance created
	 * after syrevio.server changes.
	 */
	public String getIP() {
		return IP;
	}

	public String getSERVICE_NS() {
		return SERVICE_NS;
	}

	/**
	 * The full account endpoint; ServerTestSupport.register uses it with the register and login
	 * method names.
	 */
	public String getACCOUNT_SERVICEURL() {
		return ACCOUNT_SERVICEURL;
	}

	public String getFILTERDATA_SERVICEURL() {
		return FILTERDATA_SERVICEURL;
	}

	/**
	 * The upload endpoint; ChatAreaTest.post expects the reply text success from an
	 * uploadStringFile call.
	 */
	public String getFILETRANSFER_SERVICEURL() {
		return FILETRANSFER_SERVICEURL;
	}

	public String getACCOUNT_LOGIN() {
		return ACCOUNT_LOGIN;
	}

	public String getACCOUNT_REGISTER() {
		return ACCOUNT_REGISTER;
	}

	public String getACCOUNT_INFO() {
		return ACCOUNT_INFO;
	}

	public String getACCOUNT_INFO1() {
		return ACCOUNT_INFO1;
	}

	public String getFILTERDATA_POINTDATA() {
		return FILTERDATA_POINTDATA;
	}

	public String getFILTERDATA_MYPOINTDATA() {
		return FILTERDATA_MYPOINTDATA;
	}

	public String getFILTERDATA_DELMYPOINTDATA() {
		return FILTERDATA_DELMYPOINTDATA;
	}

	public String getFILTERDATA_HEADPORTRAIT() {
		return FILTERDATA_HEADPORTRAIT;
	}

	public String getFILTERDATA_WRITECOMMENT() {
		return FILTERDATA_WRITECOMMENT;
	}

	public String getFILTERDATA_COMMENTSDATA() {
		return FILTERDATA_COMMENTSDATA;
	}

	public String getFILTERDATA_MYFRIENDSDATA() {
		return FILTERDATA_MYFRIENDSDATA;
	}

	public String getFILTERDATA_SEARCHFRIENDSDATA() {
		return FILTERDATA_SEARCHFRIENDSDATA;
	}

	public String getFILTERDATA_ADDFRIENDSDATA() {
		return FILTERDATA_ADDFRIENDSDATA;
	}

	public String getFILTERDATA_ACCEPTADDFRIENDDATA() {
		return FILTERDATA_ACCEPTADDFRIENDDATA;
	}

	public String getFILTERDATA_DELETEFRIENDSDATA() {
		return FILTERDATA_DELETEFRIENDSDATA;
	}

	public String getFILTERDATA_MYMESSAGEDATA() {
		return FILTERDATA_MYMESSAGEDATA;
	}

	public String getFILTERDATA_HANDLEMESSAGEDATA() {
		return FILTERDATA_HANDLEMESSAGEDATA;
	}

	public String getFILTERDATA_GETCHATMSGSDATA() {
		return FILTERDATA_GETCHATMSGSDATA;
	}

	public String getFILTERDATA_UPDATEISREADDATA() {
		return FILTERDATA_UPDATEISREADDATA;
	}

	public String getFILTERDATA_SENDCHATMSGDATA() {
		return FILTERDATA_SENDCHATMSGDATA;
	}

	public String getFILETRANSFER_UPLOADSTRINGFILE() {
		return FILETRANSFER_UPLOADSTRINGFILE;
	}

	public String getKEY_EID() {
		return KEY_EID;
	}

	public String getKEY_AID() {
		return KEY_AID;
	}

	public String getKEY_MOBILE() {
		return KEY_MOBILE;
	}

	public String getKEY_NICK() {
		return KEY_NICK;
	}

	public String getKEY_TYPE() {
		return KEY_TYPE;
	}

	public String getKEY_CONTENT() {
		return KEY_CONTENT;
	}

	public String getKEY_TIME() {
		return KEY_TIME;
	}

	public String getKEY_LATITUDE() {
		return KEY_LATITUDE;
	}

	public String getKEY_SITE() {
		return KEY_SITE;
	}

	public String getKEY_AGING() {
		return KEY_AGING;
	}

	public String getKEY_AGINGTIME() {
		return KEY_AGINGTIME;
	}

	public String getKEY_PROCESS() {
		return KEY_PROCESS;
	}

	public String getKEY_IMGPATH() {
		return KEY_IMGPATH;
	}

	public String getKEY_IMGTIME() {
		return KEY_IMGTIME;
	}

	public String getKEY_THUMBPATH() {
		return KEY_THUMBPATH;
	}

	public String getKEY_VOICEPATH() {
		return KEY_VOICEPATH;
	}

	public String getKEY_VOICETIME() {
		return KEY_VOICETIME;
	}

	public String getKEY_VIDEOPATH() {
		return KEY_VIDEOPATH;
	}

	public String getKEY_VIDEOTIME() {
		return KEY_VIDEOTIME;
	}

	public String getKEY_EVENTOBJ() {
		return KEY_EVENTOBJ;
	}

	public String getOTHER_PASS() {
		return OTHER_PASS;
	}

	public String getNATURAL_PASS() {
		return NATURAL_PASS;
	}

	public String getSOCIETY_PASS() {
		return SOCIETY_PASS;
	}

	public String getTRAFFIC_PASS() {
		return TRAFFIC_PASS;
	}

	public String getACCIDENT_PASS() {
		return ACCIDENT_PASS;
	}

	public String getSANITATION_PASS() {
		return SANITATION_PASS;
	}

	public String getALL_PASS() {
		return ALL_PASS;
	}

	public int getTEXT_LIMIT() {
		return TEXT_LIMIT;
	}

	public int getALERTNORMALTIME() {
		return ALERTNORMALTIME;
	}

	public String getDRAFTBOX_DB() {
		return DRAFTBOX_DB;
	}

	public String getSUFFIX_GIF() {
		return SUFFIX_GIF;
	}

	/**
	 * Width and height are both 80, so map thumbnails are square.
	 */
	public int getThumbnailWidth() {
		return thumbnailWidth;
	}

	public int getThumbnailHeight() {
		return thumbnailHeight;
	}
}
