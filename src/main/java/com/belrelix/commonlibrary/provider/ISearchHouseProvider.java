/*
 * Holds the ARouter path string for the house activity as an interface constant.
 */
package com.belrelix.commonlibrary.provider;

/**===========================================================
 * 文件名:
 * 描述:SearchHouse模块的activity页
 *
 * =========================================================== */
public interface ISearchHouseProvider extends IBaseProvider {
    String HOUSE_ACT_HOUSE = "/house/act/house";
}
