/*
 * Lets a caller reach the BasePresenter that an implementing object exposes.
 */
package com.belrelix.mymeterlibrary.my_meter.impl;

import com.belrelix.mymeterlibrary.my_meter.presenter.BasePresenter;

public interface IBase {
    BasePresenter getPresenter();
}
