/*
 * Holds the server endpoint URLs as string constants, each built by appending a path to one shared
 * module prefix. BASE_URL is read from ReleaseConfig once, when the interface's fields are first
 * initialized, so every URL here uses the prefix in effect at that moment and later config changes
 * do not reach them.
 */
package com.qs10000.jls.yz.config;

public interface UrlConstant {

	/**
	 * Not a compile-time constant, so it is computed at run time rather than inlined into callers;
	 * every field below depends on it, and changing the prefix changes every endpoint at once.
	 */
	String BASE_URL = ReleaseConfig.getAppUrlPrefix();
	String YZ_SERVICE = "/yzservice";
	/**
	 * Every endpoint below is MODULE_YZ_SERVICE plus a path, e.g. REGISTER becomes BASE_URL +
	 * "/yzservice/user/login".
	 */
	String MODULE_YZ_SERVICE = BASE_URL + YZ_SERVICE;
	String REGISTER = MODULE_YZ_SERVICE + "/user/login";
	String UPDATE_INFO = MODULE_YZ_SERVICE + "/user/updateInfo";
	String SMS_VERIFICATION = MODULE_YZ_SERVICE + "/taobao/getSmsCode";
	String SAVE_USERINFO = MODULE_YZ_SERVICE + "/user/saveUserInfo";
	String SAVE_USER_INFO = MODULE_YZ_SERVICE + "/user/setSettingsInfo";
	String MODIFY_USER_INFO = MODULE_YZ_SERVICE + "/user/reAuditInfo";
	String MODIFY_SETTING = MODULE_YZ_SERVICE + "/user/putSettingsInfo";
	String IMG_UPLOAD = MODULE_YZ_SERVICE + "/upload/file";
	String AUTHENTICATION_STATUS = MODULE_YZ_SERVICE + "/user/getAuditInfo";
	String CHANGE_PHONE = MODULE_YZ_SERVICE + "/user/changePhone";
	String IS_BUSINESS = MODULE_YZ_SERVICE + "/user/doBusiness";
	String getSaveUserinfo = MODULE_YZ_SERVICE + "/user/getSettingsInfo";
	String getFAQ = MODULE_YZ_SERVICE + "/user/getHelpList";
	String searchFAQ = MODULE_YZ_SERVICE + "/user/queryHelpInfo";
	/**
	 * ORDER_INFO is also the leading part of the other /order paths, but each is a separate
	 * string, so editing this one does not move them.
	 */
	String ORDER_INFO = MODULE_YZ_SERVICE + "/order";
	String ORDER_INFO_HISTORY = MODULE_YZ_SERVICE + "/order/history";
	String GET_URL = MODULE_YZ_SERVICE + "/user/agreement";
	String GET_PERSONAL_INFO = MODULE_YZ_SERVICE + "/user/personInfoAuth";
	String GET_MONEY_INFO = MODULE_YZ_SERVICE + "/money/getInfo";
	String GET_BILL = MODULE_YZ_SERVICE + "/money/bill";
	String UPLOAD_IMG_FEEDBACK = MODULE_YZ_SERVICE + "/upload/problem";
	String MY_FEEDBACK = MODULE_YZ_SERVICE + "/user/feedbacks";
	String SUBMIT_FEEDBACK = MODULE_YZ_SERVICE + "/user/problemback";
	String RESOLVE_IMG = MODULE_YZ_SERVICE + "/user/recognize";
	String CASHDEPOSIT = MODULE_YZ_SERVICE + "/cashdeposit";
	String RETURNDEPOSIT = MODULE_YZ_SERVICE + "/money/returndeposit";
	String EXTRACTCASH = MODULE_YZ_SERVICE + "/money/extractcash";
	String RECEIVING = MODULE_YZ_SERVICE + "/order/receiving";
	String RECERVE = MODULE_YZ_SERVICE + "/order/receive";

	String REGISTER_AGREEMENT = MODULE_YZ_SERVICE + "/agreement/info";
	String ORDER_REFUSE = MODULE_YZ_SERVICE + "/order/yzrejection";
	String AGREE_AGREEMENT = MODULE_YZ_SERVICE + "/consent";
	String QRGETLIST = MODULE_YZ_SERVICE + "/order/yzewmlist";
	String ORDERINFO = MODULE_YZ_SERVICE + "/order/orderinfo";
	String GOODCODE = MODULE_YZ_SERVICE + "/order/ordershm";

	String AGREEMENT = MODULE_YZ_SERVICE + "/agreement/yz";
	String RULE_INFO = MODULE_YZ_SERVICE +"/rule/list/yz";
	String REFUSE_REASON = MODULE_YZ_SERVICE +"/order/JJinfo";
	String ORDER_SHEET = MODULE_YZ_SERVICE +"/order/sheet";
	String MESSAGE_LIST = MODULE_YZ_SERVICE +"/message/list";
	String MESSAGE_READ_ALL = MODULE_YZ_SERVICE +"/message/updAll";
	String MESSAGE_READ = MODULE_YZ_SERVICE +"/message/upd";
	String MESSAGE_DEL = MODULE_YZ_SERVICE +"/message/del";
	String MESSAGE_UNREAD_SUM = MODULE_YZ_SERVICE +"/message/sum";

	String INVITE_FIRENDS = MODULE_YZ_SERVICE + "/yqhy";
	String VERSION_UPDATE = MODULE_YZ_SERVICE + "/system/pop";
	/**
	 * Resolves to the same URL as EXTRACTCASH; they are separate constants, so changing one does
	 * not change the other.
	 */
	String WITHDRAW_CASH = MODULE_YZ_SERVICE + "/money/extractcash";
	String HISTORY_INFO = MODULE_YZ_SERVICE + "/withdraw/cash/check";

}
