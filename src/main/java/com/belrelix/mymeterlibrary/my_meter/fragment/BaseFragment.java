/*
 * Binds each meter-library fragment to its presenter. In onCreate the fragment takes its presenter
 * from getPresenter() and attaches itself as the view. In onDestroy it detaches, so the presenter
 * keeps no reference to the destroyed fragment.
 */
package com.belrelix.mymeterlibrary.my_meter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrelix.mymeterlibrary.my_meter.impl.IBase;
import com.belrelix.mymeterlibrary.my_meter.impl.IBaseView;
import com.belrelix.mymeterlibrary.my_meter.presenter.BasePresenter;

/**
 * Base of the meter library's MVP fragments: takes its presenter from getPresenter() and attaches
 * itself before its view is made, until the fragment is destroyed.
 */
public abstract class BaseFragment extends Fragment implements IBase {

    protected BasePresenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = getPresenter();
        // Subclasses must implement IBaseView, or this cast throws ClassCastException.
        mPresenter.attachView((IBaseView) this);
    }

    @Override
    public void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }
}
