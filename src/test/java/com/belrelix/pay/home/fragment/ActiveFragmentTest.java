/*
 * Opens home's activities tab for the seeded user and waits until the list shows the server's two
 * activities. It then taps the second row's picture once its bitmap has loaded, and checks that
 * the web screen gets that activity's url and an activity marker in its intent.
 */
package com.belrelix.pay.home.fragment;

import static com.belrelix.pay.home.fragment.MineScreens.*;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrelix.pay.R;
import com.belrelix.pay.home.activity.HomeActivity;
import com.belrelix.pay.home.activity.WebViewActivity;
import com.belrelix.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** P11: the activities tab lists the server's activities with their pictures; a tap opens the activity's page. */
@RunWith(RobolectricTestRunner.class)
public class ActiveFragmentTest {

    @Before
    public void setUp() throws Exception {
        signedIn();
    }

    @Test
    public void anActivityOpensItsPage() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.rb_active).performClick();
        // The list view exists only after the tab's fragment is shown and filled by a server
        // reply, so both its presence and its row count are polled.
        Wait.until(() -> home.findViewById(R.id.listview) != null
                && ((ListView) home.findViewById(R.id.listview)).getChildCount() == 2);
        ListView list = home.findViewById(R.id.listview);
        // Row 1 is the second activity of the seeded list, the one whose url is expected below.
        ImageView picture = list.getChildAt(1).findViewById(R.id.ac_img);
        Wait.until(() -> picture.getDrawable() instanceof BitmapDrawable); // the row's picture
        picture.performClick();
        WebViewActivity page = next(home, WebViewActivity.class);
        assertEquals("https://www.rentpay.example/activity/invite.html", page.getIntent().getStringExtra("url"));
        assertEquals("activity", page.getIntent().getStringExtra("activity"));
    }
}
