/*
 * Single-method callback that receives one String result, named json.
 */
package com.zallario.log.impl;

public interface ResultCallBack
{
    void getResultInfo(String json);
}
