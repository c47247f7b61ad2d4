/*
 * Checks that two fragments, after their hosting activity is destroyed and rebuilt, still show
 * what their constructors were given: the failed charge result text and a background picture.
 */
package com.belrelix.pay.instalments.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.home.fragment.ChargeSuccessOrFail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Pages the system rebuilds after a rotation keep what they were made with: the payment's result, the picture. */
@RunWith(RobolectricTestRunner.class)
public class RecreatedPagesTest {

    private static View recreated(Fragment page) {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the page synchronously, so it is already part of the manager's saved
        // state when the recreate below runs.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        host.recreate();
        // The fragment is fetched again by container id because the restored instance replaces the
        // object that was passed in.
        return host.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    @Test
    public void aFailedPaymentStillShowsFailed() {
        View page = recreated(new ChargeSuccessOrFail(false));
        assertEquals("支付失败", ((TextView) page.findViewById(R.id.tv_chargeState)).getText().toString());
    }

    @Test
    public void theNoContractPageKeepsItsPicture() {
        View page = recreated(new NoContractFragment(R.mipmap.nocontract_left_image));
        // Only the presence of a background is checked, not which drawable it is.
        assertNotNull(page.findViewById(R.id.imageView).getBackground());
    }
}
