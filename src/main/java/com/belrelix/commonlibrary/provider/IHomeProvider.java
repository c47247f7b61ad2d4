/*
 * Route path constants for the home screen and a search fragment, inherited by any implementation
 * of this ARouter provider type.
 */
package com.belrelix.commonlibrary.provider;

/**===========================================================
 * 文件名:
 * 描述:Home模块的activity页
 * 首页
 * =========================================================== */
public interface IHomeProvider extends IBaseProvider {
    String HOME_ACT_HOME = "/home/act/home";
    String HOME_FRAGMENT_SEARCH_HOUSE = "/fragment/search/house";
}
