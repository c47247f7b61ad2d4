/*
 * ARouter path constants; LUCK_ACT_METER equals the route declared on LockActivity, so navigating
 * to it opens that screen.
 */
package com.belrelix.commonlibrary.provider;

/**===========================================================
 * 文件名:
 * 描述:meter模块的activity页
 *
 * =========================================================== */
public interface IMeterProvider extends IBaseProvider {
    String METER_ACT_METER = "/meter/act/meter";
    String LUCK_ACT_METER = "/luck/act/luck";
}
