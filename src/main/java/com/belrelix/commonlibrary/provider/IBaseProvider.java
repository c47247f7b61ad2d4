package com.belrelix.commonlibrary.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

/**===========================================================
 * 文件名:Provider接口父级
 * 描述:
 *
 * =========================================================== */
public interface IBaseProvider extends IProvider {
}
