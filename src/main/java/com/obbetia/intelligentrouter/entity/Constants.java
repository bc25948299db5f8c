/*
 * Holds the app's shared constants: method names sent in router and cloud requests, server path
 * fragments, app ids, server error codes, size and length limits, and keys for passing data
 * between screens. A few fields are non-final statics, so they act as global settings that any
 * caller can change and every later reader then sees. getErrorDes turns a server error code string
 * into an Android string resource id, and showErrowCode shows that resource as a short toast
 * unless the id is 0. Five lookups map an app id to a package name, a launch class, a download
 * address, an apk file name and a layout resource.
 */
package com.obbetia.intelligentrouter.entity;

import android.content.Context;
import android.widget.Toast;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.activity.XunleiStart;

/**
 * Declared final with a private constructor, so it can be neither subclassed nor instantiated; it
 * serves only as a namespace for static members.
 */
public final class Constants {

	public static class Config {
		/**
		 * A compile-time constant false, so javac drops any block guarded by if
		 * (Config.DEVELOPER_MODE); turning it on needs a rebuild, not a runtime switch.
		 */
		public final static boolean DEVELOPER_MODE = false;
	}

	/**
	 * Like every static final primitive or String in this class, this value is inlined into
	 * callers at compile time, so after changing it the classes that read it must be recompiled
	 * too.
	 */
	public final static int ALBUM_THUMB_SIZE = 350;
	public final static int PHOTO_THUMB_SIZE = 180;
	public final static int PHOTO_THUMB_SIZE_240 = 240;
	public final static int VIDEO_THUMB_MINPOS = 5000;
	public final static int VIDEO_THUMB_POSRANGE = 20000;

	/** For /rcctrl */
	public final static String METHOD_DISCOVERY = "discovery";
	/**
	 * The getter sits in the /rcctrl group, while its matching setter METHOD_SET_BLACK_LIST is
	 * listed in the /user group below.
	 */
	public final static String METHOD_GET_BLACK_LIST = "get_blacklist";

	/** For /user */
	public final static String METHOD_ADMIN_PASSWORD_CHANGE = "admin_passwd_change";
	public final static String METHOD_BIND = "bind";
	public final static String METHOD_UNBIND = "unbind";
	public final static String METHOD_LIST_USER = "listuser";
	public final static String METHOD_LISTRECYCLE = "listrecycle";
	public final static String METHOD_RESTORE = "restore";
	public final static String METHOD_GENERATE = "generate";
	public final static String METHOD_SET_BLACK_LIST = "set_blacklist";
	public final static String METHOD_SET_GUEST_WIFI = "set_guest_wifi";
	public final static String METHOD_GET_GUEST_WIFI = "get_guest_wifi";
	public final static String METHOD_GET_USERINFO = "get_userinfo";
	/**
	 * The name and the value differ here ("update_access_token"), so search by the string value
	 * when tracing this request.
	 */
	public final static String METHOD_UPDATE_USER_TOKEN = "update_access_token";
	public final static String METHOD_VERIFY_USER_TOKEN = "verify_user_token";
	public final static String METHOD_RCTRL_REQUEST = "rctrl_request";

	/** For /filesys */
	public final static String METHOD_FILELIST = "filelist";
	public final static String METHOD_STREAMLIST = "streamlist";
	public final static String METHOD_COPY = "copy";
	public final static String METHOD_CANCEL_TASKID = "cancel_task";
	public final static String METHOD_DOWNLOAD_FILE_CONTROL = "download_file_control";
	public final static String METHOD_DELETE = "delete";
	public final static String METHOD_DOWNLOAD = "download";
	/**
	 * Holds the same text, "restore", as METHOD_RESTORE in the /user group; a comparison on the
	 * string alone cannot tell the two apart, only the endpoint a request goes to can.
	 */
	public final static String METHOD_FILE_RESTORE = "restore";
	public final static String METHOD_DOWNLOAD_FILE_INFO = "download_file_info";
	public final static String METHOD_QUERY_COPY = "query_copy";
	public final static String METHOD_QUERY_TASKID_PROGRESS = "query_task_progress";
	public final static String METHOD_MOVE = "move";
	public final static String METHOD_QUERY_MOVE = "query_move";
	public final static String METHOD_QUERY_DELETE = "query_delete";
	public final static String METHOD_MKDIR = "mkdir";
	public final static String METHOD_RENAME = "rename";
	public final static String METHOD_UPLOAD_FILE_INFO = "upload_file_info";
	public final static String METHOD_UPLOAD_FILE_END = "upload_file_end";
	public final static String METHOD_UPLOAD_META = "upload_meta";
	public final static String METHOD_CHECK_SPEED = "check_speed";
	public final static String METHOD_QUERY_ALBUM_PATH = "query_album_path";
	public final static String METHOD_GET_STREAMURL = "get_streamurl";

	/** For router */
	public final static String METHOD_ROUTER_STATUS = "router_status";
	public final static String METHOD_GENERATE_LIST = "generate_list";
	public final static String METHOD_ADD_SLEEP_ITEM = "add_sleep_item";
	public final static String METHOD_DELETE_SLEEP_ITEM = "delete_sleep_item";
	public final static String METHOD_MODIFY_SLEEP_ITEM = "modify_sleep_item";
	public final static String METHOD_TERMINAL_STATUS = "terminal_status";
	public final static String METHOD_APP_INFO = "app_info";
	public final static String METHOD_CLOUD_APP_LIST = "cloud_app_list";
	public final static String METHOD_APP_DOWNLOAD = "app_download";
	public final static String METHOD_APP_SETUP_PROGRESS = "app_setup_progress";
	public final static String METHOD_CANCEL_APP_DOWNLOAD = "cancel_app_download";
	public final static String METHOD_APP_CONTROL = "app_control";
	public final static String METHOD_APP_SETUP = "app_setup";
	public final static String METHOD_UNINSTALL_DISK = "uninstall_disk";
	public final static String METHOD_FORMAT_ROUTER_DIST = "format_router_disk";
	public final static String METHOD_INFO = "info";
	public final static String METHOD_ROUTER_BASE_INFO = "router_base_info";
	public final static String METHOD_GET_FIRMWARE_INFO = "get_firmware_info";
	public final static String METHOD_DIAL_CONFIG = "dial_config";
	public final static String METHOD_STATICIP_CONFIG = "staticip_config";
	public final static String METHOD_DYNAMICIP_CONFIG = "dynamicip_config";
	public final static String METHOD_WIFI_CONFIG = "wifi_config";
	public final static String METHOD_GET_MESSAGE_CODE = "get_message_code";
	public final static String METHOD_FIND_PASSWORD = "find_password";
	public final static String METHOD_ROUTER_INIT_CONFIG = "router_init_config";
	public final static String METHOD_HEALTH_MODE_SET = "health_mode_set";
	public final static String METHOD_GET_HEALTH_MODE = "get_health_mode";
	/**
	 * From here several names don't match their values: METHOD_GET_WIFI_INFO sends "wifi_info" and
	 * METHOD_ROM_DOWNLOAD sends "fw_download". Search by the string value when tracing a request.
	 */
	public static final String METHOD_GET_WIFI_INFO = "wifi_info";
	public static final String METHOD_GET_NETWORK_INFO = "network_info";
	public static final String METHOD_ROUTER_SLEEP = "router_sleep";
	public static final String METHOD_ROUTER_WAKE = "router_wake";
	public static final String METHOD_ROUTER_UPDATE_ROUTER_NAME = "update_router_name";
	public static final String METHOD_ROUTER_SLEEP_STATUS = "router_sleep_status";
	/**
	 * Same text as APP_UPGRADE further down, so the two are interchangeable wherever only the
	 * value is compared.
	 */
	public static final String METHOD_UPGRADE = "upgrade";
	public static final String METHOD_ROM_DOWNLOAD = "fw_download";
	public static final String METHOD_ROM_DOWNLOAD_PROGRESS = "fw_download_progress";
	public static final String METHOD_ROM_DOWNLOAD_CANCEL = "cancel_fw_download";
	public static final String METHOD_GET_NETTYPE_DETECT = "nettype_detect";
	public static final String METHOD_LED_CONTROL = "led_control";
	public static final String METHOD_SHUTDOWN = "shutdown";
	public static final String METHOD_RESTART = "restart";
	public static final String METHOD_RECYCLE = "recycle";
	public static final String METHOD_PRIVILEGE = "privilege";
	/** 网络请求参数 */

	public final static String METHOD_LOGIN = "login";
	public static final String METHOD_LOGIN_A = "login_a";
	public static final String METHOD_LOGIN_P = "login_p";
	public final static String METHOD_LOGOUT = "logout";
	public final static String METHOD_REGISTER = "register";
	public final static String METHOD_GETCODE = "getcode";
	/**
	 * The value "updateuserinfo" is also the last path segment of URL_SKYWIFI_UPDATE_NICKNAME,
	 * minus the ".do".
	 */
	public final static String METHOD_UPDATE_NICK_NAME = "updateuserinfo";
	/**
	 * Likewise matches the "app_logo_download.do" segment of URL_DOWN_LOAD_APP_LOGO.
	 */
	public final static String METHOD_DOWN_LOAD_APP_LOGO = "app_logo_download";

	/**
	 * These ids are the values the five lookup methods below test, but those methods compare
	 * against their own literal copies rather than these constants; changing a value here without
	 * changing them there makes the lookups fall through to their defaults.
	 */
	public final static String APP_ID_THUNDER = "thunder-rd";

	public final static String APP_ID_QIYI = "iqiyi";

	public final static String APP_ID_FAMILY_CLOUD = "RouterSkyHome";

	public final static String APP_ID_TENCENT = "qierouter";

	/**
	 * A separate string, not one of the ids the lookup methods check.
	 */
	public final static String XUNLEI_APPID = "102";

	/**
	 * getErrorDes reaches 31028, 31029, 31044, 31053 and 31221 through these constants rather than
	 * through literals.
	 */
	public final static String ERROR_CODE_NOT_RELATE = "31223";
	public final static String ERROR_CODE_USER_NOT_BIND = "31029";
	public final static String ERROR_CODE_USER_NOT_AUTHORIZED = "31044";
	/**
	 * getErrorDes maps this code to 0, so showErrowCode shows nothing for an expired token.
	 */
	public final static String ERROR_CODE_TOKEN_EXPIRED = "31053";
	public final static String ERROR_CODE_ROUTER_UNREACHABLE = "31028";
	public final static String ERROR_CODE_ROUTER_TOKEN_NOT_EXIST = "31221";

	public final static String METHOD_SEARCH = "search";

	/**
	 * A path with no host; a base address has to be put in front before it can be requested.
	 */
	public final static String REMOTE_CONTROL_URL = "/remotectrl/rctrl/user/client_rctrl_request.do";

	public static final String REMOTE_FILE_NEWCOPY = "newcopy";
	public static final String REMOTE_FILE_OVERWRITE = "overwrite";

	/**
	 * Action words for router apps; every value is distinct within this group, but "upgrade" also
	 * appears as METHOD_UPGRADE.
	 */
	public final static String APP_STOP = "stop";
	public final static String APP_START = "start";
	public final static String APP_INSTALL = "install";
	public final static String APP_UPGRADE = "upgrade";
	public final static String APP_UNINSTALL = "uninstall";
	public final static String APP_AUTO_INSTALL = "autoinstall";
	public final static String APP_MANUAL_INSTALL = "manualinstall";

	public static final int THUMB_DOWNLOAD_COMPLETE = 200;
	/**
	 * The two upload kinds differ only by value, 0 and 1; a new kind needs a third distinct
	 * number.
	 */
	public static final int UPLOAD_FILE = 0;
	public static final int UPLOAD_THUMB = 1;

	/**
	 * Neither final nor initialised, so it reads 0 until some code assigns the port; all readers
	 * share this one field.
	 */
	public static int HTTP_SERVER_PORT;
	public static final int HTTP_TIMEO = 0;
	public static final int HTTP_DATA_TIMEO = 60000;
	/**
	 * 3 * 1024 * 1024 = 3,145,728, evaluated in int and well within its range.
	 */
	public static final int HTTP_SOBUFSZ = 3 * 1024 * 1024;

	/**
	 * Password length bounds, 6 and 32, kept apart from the input limits below.
	 */
	public static final int PWD_MINIMUM_LENGTH = 6;

	public static final int PWD_MAXIMUM_LENGTH = 32;

	/** For TCP DEMO */
	public static int ROUTER_PORT = 1025;

	/**
	 * Mutable like ROUTER_PORT, unlike the final WIFI_NAME_LENGTH and ROUTER_NAME_LENGTH further
	 * down.
	 */
	public static int MAX_INPUT_LENGTH = 20;

	public static int MAX_FILE_INPUT_LENGTH = 32;

	/**
	 * Model identifiers compared as Strings, so use equals; the comparison is case-sensitive.
	 */
	public static final String ROUTER_R4K = "R4K";
	public static final String ROUTER_RN1 = "RN1";
	public static final String ROUTER_RN3 = "RN3";

	/**
	 * TERMINAL_TYPE starts with the same text as PHONE, but assigning to it later leaves PHONE
	 * unchanged.
	 */
	public static String TERMINAL_TYPE = "PHONE";
	public static String OS_TYPE = "ANDROID";

	/**
	 * Private, so no instance of this class can exist.
	 */
	private Constants() {
	}

	/**
	 * YES and NO are ints, while the numerals below are Strings. To compare, parse first:
	 * Integer.parseInt(ONE) == YES is true, whereas ONE.equals(1) is false because a String never
	 * equals an Integer.
	 */
	public static final int YES = 1;
	public static final int NO = 0;
	public static final String ONE = "1";
	public static final String TWO = "2";
	public static final String THREE = "3";
	public static final String FOUR = "4";
	public static final String FIVE = "5";
	public static final String SIX = "6";
	public static final String SEVEN = "7";
	public static final String EIGHT = "8";
	public static final String NINE = "9";
	public static final String TEN = "10";
	public static final String ELEVEN = "11";
	public static final String TWELVE = "12";
	/**
	 * Negative values kept as text, "-1" and "-2", for use with equals like the other numerals.
	 */
	public static final String NEGATIVE_ONE = "-1";
	public static final String NEGATIVE_TWO = "-2";
	public static final String ZERO = "0";
	/**
	 * Band suffixes that begin with an underscore; for example, "Home" + TWOG gives "Home_2.4G".
	 */
	public static final String FIVEG = "_5G";
	
	public static final String TWOG = "_2.4G";
	
	/**
	 * FILE_POHOT and FILE_VIDEO are lower case and FILE_CAMERA is capitalised; equals is
	 * case-sensitive, so "camera" does not match FILE_CAMERA.
	 */
	public static final String FILE_POHOT = "photo";
	public static final String FILE_VIDEO = "video";
	public static final String FILE_CAMERA = "Camera";
	public static final String FILE_CAMERA_1 = "\u7167\u7247";

	public static final String LOCATION_CLOUD = "cloud";
	public static final String LOCATION_MOBILE = "mobile";
	
	/**
	 * PHONE holds the same text as TERMINAL_TYPE's starting value.
	 */
	public static final String PHONE = "PHONE";
	public static final String PAD = "PAD";
	public static final String PC = "PC";
	
	public static final String LAN = "LAN";
	/**
	 * The value is "WiFi" in mixed case, so equals("wifi") and equals("WIFI") are both false.
	 */
	public static final String WIFI = "WiFi";
	
	public static final String BOOK = "BOOK";

	/**
	 * 管理员管理的用户
	 */
	public static final int ADMIN_LOGIN_USER = 2;
	/**
	 * 未登录的用户
	 */
	public static final int NO_LOGIN_USER = -1;
	/**
	 * 已经登录并且已经绑定的用户
	 */
	public static final int BIND_LOGIN_USER = 0;

	/**
	 * 没有绑定任何的用户
	 */
	public static final int NO_BIND_USER = 1;
	/**
	 * 已经绑定其他路由器上的用户
	 */
	public static final int BIND_OTHER_ROUTER_USER = 3;

	/**
	 * 错误代码
	 * */
	public static int getErrorDes(String errorcode) {

		// Walks a single if/else-if chain on the code string and returns the resource id of the
		// first branch that matches. Each listed code appears once, so branch order only matters
		// for the null test. Examples: "31030" gives R.string.errorcode_31030, while an unlisted
		// "99999" reaches the final else and gives R.string.errorcode_unknow.
		int res = 0;
		// Null has to be tested first, because every later branch calls errorcode.equals, which
		// would throw NullPointerException on a null receiver.
		if (errorcode == null) {
			res = R.string.errorcode_null;
		}

		/**
		 * 3 路由器已连接
		 */
		else if (errorcode.equals("3"))
			res = R.string.errorcode_3;

		/**
		 * 4 路由器未连接
		 */
		else if (errorcode.equals("4"))
			res = R.string.errorcode_4;

		/**
		 * {"error_code":"31021","error_str":"parameter error"}
		 */
		else if (errorcode.equals("31021"))
			res = R.string.errorcode_31021;

		/**
		 * {"error_code":"31023","error_str":"该用户已注册"}
		 */
		else if (errorcode.equals("31023"))
			res = R.string.errorcode_31023;

		/**
		 * {"error_code":"31025","error_str":"该手机号码已注册"}
		 */
		else if (errorcode.equals("31025"))
			res = R.string.errorcode_31025;

		/**
		 * {"error_code":"31026","error_str":"该邮箱已注册"}
		 */
		else if (errorcode.equals("31026"))
			res = R.string.errorcode_31026;

		/**
		 * {"error_code":"31027","error_str":"验证码不存在"}
		 */
		else if (errorcode.equals("31027"))
			res = R.string.errorcode_31027;

		/**
		 * 31028
		 */
		else if (errorcode.equals(Constants.ERROR_CODE_ROUTER_UNREACHABLE))
			res = R.string.errorcode_31028;

		/**
		 * 31029
		 */
		else if (errorcode.equals(Constants.ERROR_CODE_USER_NOT_BIND))
			res = R.string.errorcode_31029;

		/**
		 * {"error_code":"31030","error_str":"用户或密码错误"}
		 */
		else if (errorcode.equals("31030"))
			res = R.string.errorcode_31030;

		/**
		 * 31031
		 */
		else if (errorcode.equals("31031"))
			res = R.string.errorcode_31031;

		/**
		 * {"error_code":"31032","error_str":"用户已创建"}
		 */
		else if (errorcode.equals("31032"))
			res = R.string.errorcode_31032;

		/**
		 * {"error_code":"31038","error_str":"验证码错误"}
		 */
		else if (errorcode.equals("31038"))
			res = R.string.errorcode_31038;

		/**
		 * {"error_code":"31039","error_str":"密码不一致"}
		 */
		else if (errorcode.equals("31039"))
			res = R.string.errorcode_31039;

		/**
		 * {"error_code":"31040","error_str":"创建用户失败"}
		 */
		else if (errorcode.equals("31040"))
			res = R.string.errorcode_31040;

		/**
		 * {"error_code":"31041","error_str":"设置密码失败"}
		 */
		else if (errorcode.equals("31041"))
			res = R.string.errorcode_31041;

		/**
		 * {"error_code":"31042","error_str":"当前用户未登录，请重新登录"}
		 */
		else if (errorcode.equals("31042"))
			res = R.string.errorcode_31042;

		/**
		 * {"error_code":"31043","error_str":"绑定用户数已达上限"}
		 */
		else if (errorcode.equals("31043"))
			res = R.string.errorcode_31043;

		/**
		 * 31044 指定用户没有授权
		 */
		else if (errorcode.equals(Constants.ERROR_CODE_USER_NOT_AUTHORIZED))
			res = R.string.errorcode_31044;

		/**
		 * 31045
		 */
		else if (errorcode.equals("31045"))
			res = R.string.errorcode_31045;

		/**
		 * {"error_code":"31046","error_str":"查询数据库为空"}
		 */
		else if (errorcode.equals("31046"))
			res = R.string.errorcode_31046;

		/**
		 * {"error_code":"31047","error_str":"绑定失败"}
		 */
		else if (errorcode.equals("31047"))
			res = R.string.errorcode_31047;

		/**
		 * {"error_code":"31048","error_str":"没有指定用户"}
		 */
		else if (errorcode.equals("31048"))
			res = R.string.errorcode_31048;

		/**
		 * {"error_code":"31049","error_str":"请先添加路由器"}
		 */
		else if (errorcode.equals("31049"))
			res = R.string.errorcode_31049;

		/**
		 * {"error_code":"31050","error_str":"解除绑定失败"}
		 */
		else if (errorcode.equals("31050"))
			res = R.string.errorcode_31050;

		/**
		 * {"error_code":"31051","error_str":"用户未在该路由器中"}
		 */
		else if (errorcode.equals("31051"))
			res = R.string.errorcode_31051;

		/**
		 * {"error_code":"31052","error_str":"用户账号或密码错误"}
		 */
		else if (errorcode.equals("31052"))
			res = R.string.errorcode_31052;

		/**
		 * 31053 token已过期，不提示
		 */
		else if (errorcode.equals(Constants.ERROR_CODE_TOKEN_EXPIRED))
			res = 0;

		/**
		 * {"error_code":"31054","error_str":"vcode_flag与暗号不一致"}
		 */
		else if (errorcode.equals("31054"))
			res = R.string.errorcode_31054;

		/**
		 * {"error_code":"31055","error_str":"不存在vcode_flag"}
		 */
		else if (errorcode.equals("31055"))
			res = R.string.errorcode_31055;

		/**
		 * {"error_code":"31056","error_str":"用户未登录路由器"}
		 */
		else if (errorcode.equals("31056"))
			res = R.string.errorcode_31056;

		/**
		 * {"error_code":"31057","error_str":"新用户名错误"}
		 */
		else if (errorcode.equals("31057"))
			res = R.string.errorcode_31057;

		/**
		 * {"error_code":"31058","error_str":"获取用户信息失败"}
		 */
		else if (errorcode.equals("31058"))
			res = R.string.errorcode_31058;

		/**
		 * {"error_code":"31059","error_str":"用户没有绑定"}
		 */
		else if (errorcode.equals("31059"))
			res = R.string.errorcode_31059;

		/**
		 * {"error_code":"31060","error_str":"手机号已存在"}
		 */
		else if (errorcode.equals("31060"))
			res = R.string.errorcode_31060;

		/**
		 * {"error_code":"31061","error_str":"邮箱已存在"}
		 */
		else if (errorcode.equals("31061"))
			res = R.string.errorcode_31061;

		/**
		 * {"error_code":"31062","error_str":"修改手机号失败"}
		 */
		else if (errorcode.equals("31062"))
			res = R.string.errorcode_31062;

		/**
		 * {"error_code":"31063","error_str":"找回密码验证码错误"}
		 */
		else if (errorcode.equals("31063"))
			res = R.string.errorcode_31063;

		/**
		 * {"error_code":"31064","error_str":"未找到该用户"}
		 */
		else if (errorcode.equals("31064"))
			res = R.string.errorcode_31064;

		/**
		 * {"error_code":"31065","error_str":"渠道号缺失"}
		 */
		else if (errorcode.equals("31065"))
			res = R.string.errorcode_31065;

		/**
		 * {"error_code":"31066","error_str":"暂不支持此渠道"}
		 */
		else if (errorcode.equals("31066"))
			res = R.string.errorcode_31066;

		/**
		 * {"error_code":"31067","error_str":"网络不正常"}
		 */
		else if (errorcode.equals("31067"))
			res = R.string.errorcode_31067;

		/**
		 * {"error_code":"31068","error_str":"SS/SN不正确"}
		 */
		else if (errorcode.equals("31068"))
			res = R.string.errorcode_31068;

		/**
		 * {"error_code":"31069","error_str":"获取token的时候，AT缺失"}
		 */
		else if (errorcode.equals("31069"))
			res = R.string.errorcode_31069;

		/**
		 * {"error_code":"31070","error_str":"获取token的时候，AT为空"}
		 */
		else if (errorcode.equals("31070"))
			res = R.string.errorcode_31070;

		/**
		 * {"error_code":"31071","error_str":"根据SS/SN未找到设备"}
		 */
		else if (errorcode.equals("31071"))
			res = R.string.errorcode_31071;

		/**
		 * {"error_code":"31072","error_str":"云端到天猫接口获取access_token参数错误"}
		 */
		else if (errorcode.equals("31072"))
			res = R.string.errorcode_31072;

		/**
		 * {"error_code":"31073","error_str":"调用天猫的session有问题"}
		 */
		else if (errorcode.equals("31073"))
			res = R.string.errorcode_31073;

		/**
		 * {"error_code":"31074","error_str":"获取token失败"}，不提示
		 */
		else if (errorcode.equals("31074"))
			res = 0;

		/**
		 * {"error_code":"31075","error_str":"from为空"}
		 */
		else if (errorcode.equals("31075"))
			res = R.string.errorcode_31075;

		/**
		 * {"error_code":"31076","error_str":"get token的时候source缺失"}
		 */
		else if (errorcode.equals("31076"))
			res = R.string.errorcode_31076;

		/**
		 * {"error_code":"31077","error_str":"云端向broker请求token失败"}
		 */
		else if (errorcode.equals("31077"))
			res = R.string.errorcode_31077;

		/**
		 * {"error_code":"31078","error_str":"用户token, refresh_token 过期"}
		 */
		else if (errorcode.equals("31078"))
			res = R.string.errorcode_31078;

		/**
		 * {"error_code":"31079","error_str":"用户token无效"}
		 */
		else if (errorcode.equals("31079"))
			res = R.string.errorcode_31079;

		/**
		 * {"error_code":"31080","error_str":"未知错误"}
		 */
		else if (errorcode.equals("31080"))
			res = R.string.errorcode_31080;

		/**
		 * {"error_code":"31090","error_str":"接口调用APPID为空"}
		 */
		else if (errorcode.equals("31090"))
			res = R.string.errorcode_31090;

		/**
		 * {"error_code":"31091","error_str":"接口调用信息错误"}
		 */
		else if (errorcode.equals("31091"))
			res = R.string.errorcode_31091;

		/**
		 * {"error_code":"31208","error_str":"路由已经与用户绑定"}
		 */
		else if (errorcode.equals("31208"))
			res = R.string.errorcode_31208;

		/**
		 * {"error_code":"31209","error_str":"用户路由关联失败"}
		 */
		else if (errorcode.equals("31209"))
			res = R.string.errorcode_31209;

		/**
		 * {"error_code":"31210","error_str":"路由器token失效"}
		 */
		else if (errorcode.equals("31210"))
			res = R.string.errorcode_31210;

		/**
		 * {"error_code":"31211","error_str":"参数错误"}
		 */
		else if (errorcode.equals("31211"))
			res = R.string.errorcode_31211;

		/**
		 * {"error_code":"31212","error_str":"更新token失败"}
		 */
		else if (errorcode.equals("31212"))
			res = R.string.errorcode_31212;

		/**
		 * {"error_code":"31213","error_str":"请求失败"}
		 */
		else if (errorcode.equals("31213"))
			res = R.string.errorcode_31213;

		/**
		 * {"error_code":"31214","error_str":"ss_sn为未经授权"}
		 */
		else if (errorcode.equals("31214"))
			res = R.string.errorcode_31214;

		/**
		 * {"error_code":"31215","error_str":"ss_sn获取的sap信息为空"}
		 */
		else if (errorcode.equals("31215"))
			res = R.string.errorcode_31215;

		/**
		 * {"error_code":"31216","error_str":"用户没有该路由的sn信息"}
		 */
		else if (errorcode.equals("31216"))
			res = R.string.errorcode_31216;

		/**
		 * {"error_code":"31217","error_str":"获取头部失败"}
		 */
		else if (errorcode.equals("31217"))
			res = R.string.errorcode_31217;

		/**
		 * {"error_code":"31218","error_str":"缓存获取头信息为空"}
		 */
		else if (errorcode.equals("31218"))
			res = R.string.errorcode_31218;

		/**
		 * {"error_code":"31219","error_str":"获取路由sap信息失败"}
		 */
		else if (errorcode.equals("31219"))
			res = R.string.errorcode_31219;

		/**
		 * {"error_code":"31220","error_str":"云端数据库中路由token不存在"}
		 */
		else if (errorcode.equals("31220"))
			res = R.string.errorcode_31220;

		/**
		 * 31221
		 */
		else if (errorcode.equals(Constants.ERROR_CODE_ROUTER_TOKEN_NOT_EXIST))
			res = R.string.errorcode_31221;
		/**
		 * {"error_code":"31222","error_str":"该用户没有授权查看此路由"}
		 */
		else if (errorcode.equals("31222"))
			res = R.string.errorcode_31222;

		/**
		 * {"error_code":"31224","error_str":"绑定路由已超出最大值"}
		 */
		else if (errorcode.equals("31224")) {
			// 31223 (ERROR_CODE_NOT_RELATE) lies between 31222 and 31224 but has no branch, so it
			// reaches the final else and maps to errorcode_unknow.
			res = R.string.errorcode_31224;
		}

		/**
		 * {"error_code":"31800","error_str":"解析错误"}
		 */
		else if (errorcode.equals("31800"))
			res = R.string.errorcode_31800;

		/**
		 * {"error_code":"31801","error_str":"认证失败"}
		 */
		else if (errorcode.equals("31801"))
			res = R.string.errorcode_31801;

		/**
		 * {"error_code":"31802","error_str":"缺少参数"}
		 */
		else if (errorcode.equals("31802"))
			res = R.string.errorcode_31802;

		/**
		 * {"error_code":"31803","error_str":"加密失败"}
		 */
		else if (errorcode.equals("31803"))
			res = R.string.errorcode_31803;

		/**
		 * {"error_code":"31804","error_str":"解密失败"}
		 */
		else if (errorcode.equals("31804"))
			res = R.string.errorcode_31804;
		/**
		 * {"error_code":"41000","error_str":"路由器返回错误码为41000"}
		 */
		else if (errorcode.equals("41000"))
			res = R.string.errorcode_41000;

		else
			res = R.string.errorcode_unknow;

		// res is 0 only for 31053 and 31074. Android resource ids are never 0, so callers can read
		// 0 as "show nothing", as showErrowCode does.
		return res;
	}

	/**
	 * Looks the code up through getErrorDes and shows the result as a short toast, skipping the
	 * toast when the id is 0. A null code still produces a toast (errorcode_null). Toast needs a
	 * thread with a Looper, so call this from the UI thread.
	 */
	public final static void showErrowCode(Context mContext, String errorcode) {
		int errorcodeRes = getErrorDes(errorcode);
		if (errorcodeRes != 0) {
			Toast.makeText(mContext, errorcodeRes, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns a package name only for the values of APP_ID_QIYI and APP_ID_THUNDER. Null, "", the
	 * APP_ID_FAMILY_CLOUD value and any unknown id all return "".
	 */
	public static String getAppPackageName(String app_id) {

		String appPackageName = "";
		// && stops at a null app_id before equals runs, so null falls through to the empty result
		// instead of throwing.
		if (app_id != null && !app_id.equals("")) {
			if (app_id.equals("RouterSkyHome")) {
				appPackageName = "";
				return appPackageName;
			} else if (app_id.equals("iqiyi")) {
				appPackageName = "com.qiyi.video";
				return appPackageName;
			} else if (app_id.equals("thunder-rd")) {
				appPackageName = "com.xunlei.tvassistant";
				return appPackageName;
			}
		}
		return appPackageName;
	}

	/**
	 * Only the APP_ID_THUNDER value yields a class, XunleiStart.class. Every other input, null
	 * included, returns null, so callers must check the result before starting anything with it.
	 */
	public static Class getADppClass(String app_id) {

		Class appClass = null;
		if (app_id != null && !app_id.equals("")) {
			if (app_id.equals("RouterSkyHome")) {
				return appClass;
			} else if (app_id.equals("iqiyi")) {
				return appClass;
			} else if (app_id.equals("thunder-rd")) {
				appClass = XunleiStart.class;
				return appClass;
			}
		}
		return appClass;
	}

	/**
	 * Uses the same branch layout as getAppPackageName: the APP_ID_QIYI and APP_ID_THUNDER values
	 * each get an http download address, and everything else gets "".
	 */
	public static String getAppDownloadUrl(String app_id) {

		String appDownloadUrl = "";
		if (app_id != null && !app_id.equals("")) {
			if (app_id.equals("RouterSkyHome")) {
				appDownloadUrl = "";
				return appDownloadUrl;
			} else if (app_id.equals("iqiyi")) {
				appDownloadUrl = "http://mbdapp.iqiyi.com/j/ap/iqiyi_10085.apk";
				return appDownloadUrl;
			} else if (app_id.equals("thunder-rd")) {
				appDownloadUrl = "http://m.down.sandai.net/TVAssistant_Android/TVAssistant_hezuo.apk";
				return appDownloadUrl;
			}
		}
		return appDownloadUrl;
	}

	/**
	 * Returns the local apk file name for the same two ids and "" otherwise; an empty result means
	 * no file name is known for that id.
	 */
	public static String getAppApkName(String app_id) {

		String appApkName = "";
		if (app_id != null && !app_id.equals("")) {
			if (app_id.equals("RouterSkyHome")) {
				appApkName = "";
				return appApkName;
			} else if (app_id.equals("iqiyi")) {
				appApkName = "iqiyi.apk";
				return appApkName;
			} else if (app_id.equals("thunder-rd")) {
				appApkName = "TVAssistant_hezuo.apk";
				return appApkName;
			}
		}
		return appApkName;
	}

	/**
	 * Unlike the other lookups, the fallback here is not empty. Null, "" or an unknown id all
	 * return R.layout.xunlei_remote_download_page, while the APP_ID_FAMILY_CLOUD value returns 0,
	 * which is not a valid layout id. Example: getAppXml("x") gives the xunlei layout, and
	 * getAppXml(APP_ID_QIYI) gives its own page layout.
	 */
	public static int getAppXml(String app_id) {

		// The default is set before any test, so every path that matches no branch returns it.
		int appXml = R.layout.xunlei_remote_download_page;
		if (app_id != null && !app_id.equals("")) {
			if (app_id.equals("RouterSkyHome")) {
				appXml = 0;
				return appXml;
			} else if (app_id.equals("iqiyi")) {
				appXml = R.layout.iqiyi_remote_download_page;
				return appXml;
			} else if (app_id.equals("thunder-rd")) {
				appXml = R.layout.xunlei_remote_download_page;
				return appXml;
			}
		}
		return appXml;
	}

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000, one day in milliseconds. The product is computed in int,
	 * where it fits below 2,147,483,647, and only then widened to long. A 30-day span written the
	 * same way (2,592,000,000) would overflow before widening, so larger spans need a long factor
	 * such as 1000L.
	 */
	public static final long APK_TIP_MAX_TIME = 1000 * 60 * 60 * 24;

	/**
	 * The fixed file name under which the client apk is handled.
	 */
	public static final String APK_NAME = "SkyWiFiClient.apk";

	/**
	 * These are paths with no host; a base address must be put in front of them, and nearly all
	 * start with "/".
	 */
	public static final String URL_SKYWIFI_USER_REGISTER = "/ucloud/https/encrypt/reg/register.do";

	public static final String URL_SKYWIFI_USER_LOGIN = "/ucloud/https/encrypt/login/login.do";

	public static final String URL_SKYWIFI_USER_LISTUSER = "/ucloud/https/encrypt/user/listuser/list.do";

	public static final String URL_SKYWIFI_USER_INFO = "/ucloud/https/encrypt/userinfo/getuserinfo.do";

	public static final String URL_SKYWIFI_USER_GET_MESSAGE_CODE = "/ucloud/https/encrypt/vcode/get_verify_code.do";

	public static final String URL_SKYWIFI_USER_UNBIND = "/ucloud/https/encrypt/user/bind/unbind.do";

	public static final String URL_SKYWIFI_USER_RELATE_DEVICE = "ucloud/https/encrypt/user/bind/relate.do";

	public static final String URL_SKYWIFI_USER_LOGOUT = "/ucloud/https/encrypt/login/logout.do";

	public static final String URL_SKYWIFI_USER_FIND_PASSWORD = "/ucloud/https/encrypt/pwd/find_password.do";

	public static final String URL_SKYWIFI_UPDATE_NICKNAME = "/ucloud/https/encrypt/userinfo/updateuserinfo.do";

	public static final String URL_SKYWIFI_USER_GET_BIND_LISTDEVICE = "ucloud/https/encrypt/user/bind/router_list.do";

	/**
	 * Lives under /filesys rather than /ucloud, like the other file-system requests.
	 */
	public static final String URL_GET_UPLOAD_SERVICE_IP = "/filesys/res/getServerIp.do";

	public static final String URL_SKYWIFI_DOWNLOAD_ROUTER_ICON = "/ucloud/router/download_routerpic.do";

	public static final String URL_SKYWIFI_USER_PORTRAIT_UPLOAD = "/ucloud/user/portrait/upload_portrait.do";

	public static final String URL_SKYWIFI_USER_PORTRAIT_DOWNLOAD = "/ucloud/user/portrait/download_portrait.do";

	public static final String URL_SKYWIFI_GET_CODE_PICTURE = "/ucloud/randImage/code.do";

	public static final String URL_DOWN_LOAD_APP_LIST = "/appmgt/uclient/app_list.do";

	/**
	 * Ends in "?logo_uid=", so the uid is appended directly: a uid of 42 gives
	 * "/appmgt/uclient/app_logo_download.do?logo_uid=42". A uid containing reserved characters
	 * would need URL encoding first.
	 */
	public static final String URL_DOWN_LOAD_APP_LOGO = "/appmgt/uclient/app_logo_download.do?logo_uid=";

	public static final String TENCENT_WEB_URL = "http://m.v.qq.com/router_h5/skywifi.html";

	/**
	 * The ISO 639-1 code for English, in the form Locale.getLanguage() returns.
	 */
	public final static String ENGLISH = "en";

	public static final String SECRETKEY = "YOUR_SECRET_KEY";

	/**
	 * Non-final with a default of "admin", so it can be reassigned at runtime like the other
	 * mutable settings here.
	 */
	public static String ADMIN_USER = "admin";

	/**
	 * Final limits of 28 and 32; unlike MAX_INPUT_LENGTH, these cannot change at runtime.
	 */
	public static final int WIFI_NAME_LENGTH = 28;

	public static final int ROUTER_NAME_LENGTH = 32;

	/**
	 * Key strings prefixed with the package name, so they stay distinct from other keys placed in
	 * the same Intent or Bundle.
	 */
	public static class Extra {

		public static final String IMAGES = "com.obbetia.intelligentrouter.imageloader.IMAGES";

		public static final String IMAGE_POSITION = "com.obbetia.intelligentrouter.imageloader.IMAGE_POSITION";

		public static final String IMAGES_ID = "com.obbetia.intelligentrouter.imageloader.id";

		public static final String IMAGES_SIZE = "com.obbetia.intelligentrouter.imageloader.size";

		public static final String IMAGES_ORIGIN = "com.obbetia.intelligentrouter.imageloader.origin";
	}
}
