/*
 * Checks, under a plain Application, that the ids and values reached through the app's R match
 * those reached through the common, login and meter libraries' R classes.
 */
package com.belrelix.pay;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resources reach the app under the ids that the first commit's R classes give. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void givenAndGeneratedIdsReadTheSameResources() {
        Context context = RuntimeEnvironment.getApplication();
        // The app's app_name id equals the common library's, so both name the same resource.
        assertEquals(com.belrelix.commonlibrary.R.string.app_name, R.string.app_name);
        // Reading app_name through the login library's id gives the same text.
        assertEquals(context.getString(R.string.app_name),
                context.getString(com.belrelix.loginlibrary.R.string.app_name));
        // Colours come back as ARGB ints: opaque white and opaque black.
        assertEquals(0xFFFFFFFF, context.getResources().getColor(com.belrelix.commonlibrary.R.color.white, null));
        assertEquals(0xFF000000, context.getResources().getColor(com.belrelix.mymeterlibrary.R.color.black, null));
    }
}
