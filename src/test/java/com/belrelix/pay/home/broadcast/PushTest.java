/*
 * Checks the JPush handling in two ways. When a user signs in through Launch with a session mapped
 * to an account and home opens on the contracts tab, the registration id is uploaded; the stub
 * records it as that account's client_id, and a clientid preference of "1" marks the upload. The
 * second test broadcasts each JPush action to the app and reads which activity, if any, the
 * receiver started; only an opened notification with JSON extras starts home.
 */
package com.belrelix.pay.home.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.pay.home.activity.HomeActivity;
import com.belrelix.testing.Launch;
import com.belrelix.testing.StubBackend;
import com.belrelix.testing.Wait;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** A3: the registration id uploaded from the contracts tab, and the push intents JiGuangReceiver handles. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
    }

    @After
    public void tearDown() throws Exception {
        Launch.restore();
    }

    @Test
    public void theContractsTabUploadsTheRegistrationIdOnce() throws Exception {
        StubBackend.set("sessions.push-sid", "\"13800138000\"");
        Launch.signedIn("13800138000", "10001", "push-sid");
        StubBackend.set("globalconfig.show.findhouse", "0"); // home opens on the contracts tab

        Launch.toHome(HomeActivity.class);
        // The clientid preference turns "1" once the upload has been answered, so polling it waits
        // for the server's reply.
        Wait.until(() -> "1".equals(PrefrenceUtils.getString("clientid", "")));
        assertEquals(JPushInterface.getRegistrationID(app), new JSONObject(StubBackend.state())
                .getJSONObject("accounts").getJSONObject("13800138000").getString("client_id"));
        StubBackend.set("sessions.push-sid", "null");
    }

    private Intent push(String action, String extras) {
        // setPackage limits delivery to this app's receivers.
        Intent intent = new Intent(action).addCategory("com.belrelix.pay").setPackage("com.belrelix.pay");
        if (extras != null) {
            intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "还款提醒");
            intent.putExtra(JPushInterface.EXTRA_ALERT, "本月租金明日到期");
            intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        }
        app.sendBroadcast(intent);
        // The idle lets the receiver run before the started-activity queue is read; null means the
        // broadcast started nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openingANotificationStartsHomeWithItsExtras() throws Exception {
        HomeActivity home = Launch.toHome(HomeActivity.class);
        home.finish();
        // Clears the intents queued while home was launched, so later checks see only what the
        // receiver starts.
        shadowOf(app).clearNextStartedActivities();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)).size() > 0);

        // Registration, custom message and received-notification broadcasts start nothing, and
        // neither does an opened notification whose extras are not JSON.
        assertNull(push(JPushInterface.ACTION_REGISTRATION_ID, null));
        assertNull(push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{}"));
        assertNull(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"myKey\":\"bill\"}"));
        assertNull(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "not json"));

        Intent opened = push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"myKey\":\"bill\"}");
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        // The receiver starts home from outside an activity, which Android only allows with
        // FLAG_ACTIVITY_NEW_TASK; the mask ignores any other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals("{\"myKey\":\"bill\"}", opened.getStringExtra(JPushInterface.EXTRA_EXTRA));
    }
}
