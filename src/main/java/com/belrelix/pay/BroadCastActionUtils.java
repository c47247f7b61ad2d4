/*
 * Holds broadcast action names for search refresh, log upload and finishing the new-contract and
 * preview screens, kept separate from Constants.Action.
 */
package com.belrelix.pay;

public class BroadCastActionUtils {

	/** 搜索页面刷新数据的广播 **/
	public static final String ACTION_SEARCH_REFRESH = "action_search_refresh";

	/** 上传日志广播 **/
	public static final String ACTION_UPLOG = "action_uplog";

	/********************************* 申请合同 ******************************/

	/**
	 * 申请合同完成
	 */
	public static final String ACTION_NEWCON_FINISH = "action_newcon_finish";

	/*************************** 预览申请合同 *********************************/

	/**
	 * 预览页完成
	 */
	public static final String ACTION_PREVIEW_FINISH = "action_priview_finish";
}
