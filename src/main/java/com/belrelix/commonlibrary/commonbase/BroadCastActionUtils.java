/*
 * Holds shared action strings for local broadcasts; a sender and its receiver must use the same
 * constant for the intent to match.
 */
package com.belrelix.commonlibrary.commonbase;

public class BroadCastActionUtils {

  /**搜索后房源列表更新*/
  public static final String ACTION_SEARCH_REFRESH = "action_search_refresh";

  /**预览界面关闭广播*/
  public static final String ACTION_PREVIEW_FINISH = "action_priview_finish";

  /**上传日志 */
  public static final String ACTION_UPLOG = "action_uplog";

  /**关闭新建合同和预览界面*/
  public static final String ACTION_NEWCON_FINISH = "action_newcon_finish";


}
