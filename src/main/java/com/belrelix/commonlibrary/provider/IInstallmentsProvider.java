/*
 * Holds the ARouter path string for the installments activity as an interface constant.
 */
package com.belrelix.commonlibrary.provider;

/**===========================================================
 * 文件名:
 * 描述:Installments模块的activity页
 *
 * =========================================================== */
public interface IInstallmentsProvider extends IBaseProvider {
    String INSTALLMENTS_ACT_INSTALLMENTS = "/installments/act/installments";
}
