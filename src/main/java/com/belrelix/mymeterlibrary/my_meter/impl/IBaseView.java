package com.belrelix.mymeterlibrary.my_meter.impl;

/**
 * Function : 页面接口
 */
public interface IBaseView {
}
