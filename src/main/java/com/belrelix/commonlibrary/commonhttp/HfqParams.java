/*
 * Sends every parameter added by name as a body parameter, even on GET requests.
 */
package com.belrelix.commonlibrary.commonhttp;

import com.lidroid.xutils.http.RequestParams;

public class HfqParams extends RequestParams {

    public void addParameter(java.lang.String name, java.lang.String value) {
        super.addBodyParameter(name, value);
    }
}
