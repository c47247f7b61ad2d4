/*
 * Returns an UpdateInfoEntity on success; onFailed passes no failure detail.
 */
package com.zennotec.smartlock.callback;

import com.zennotec.smartlock.entity.UpdateInfoEntity;

public interface UpdateInfoCallback {
    void onSucceed(UpdateInfoEntity updateInfoEntity);
    void onFailed();
}
