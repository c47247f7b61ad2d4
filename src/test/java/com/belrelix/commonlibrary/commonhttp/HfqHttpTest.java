/*
 * Runs HfqHttp's post and get against StubBackend under Robolectric with a signed-in session, then
 * checks both what the callback received and what the server recorded. The Recorder callback
 * stores the parsed success JSON or the failure string in test fields. Each test polls with
 * Wait.until because the response arrives asynchronously. lastRequest reads the server's record of
 * the latest request to a path, where the request's fields and its header sit side by side.
 */
package com.belrelix.commonlibrary.commonhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.arouter.launcher.ARouter;
import com.belrelix.commonlibrary.commonbase.HfqApplication;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.testing.Launch;
import com.belrelix.testing.StubBackend;
import com.belrelix.testing.Wait;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Requests through HfqHttp reach the stand-in server, and HfqRequestCallBack reads its status codes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HfqApplication.class)
public class HfqHttpTest {

    private final HfqHttp hfqHttp = new HfqHttp();
    private JSONObject result;
    private String failure;

    private class Recorder extends HfqRequestCallBack<String> {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            result = jsonObject;
        }

        @Override
        public void onFailure(HttpException e, String s) {
            // Calling super first lets HfqRequestCallBack's own failure handling run before the
            // code is recorded.
            super.onFailure(e, s);
            failure = s;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The server must be up and the session signed in before any request is sent;
        // Launch.signedIn supplies the sid that post is expected to attach.
        StubBackend.start();
        ARouter.init(RuntimeEnvironment.getApplication());
        Launch.signedIn("13800138000", "1", "test-sid");
    }

    private JSONObject lastRequest(String path) throws Exception {
        // state() returns JSON whose "last" object is keyed by request path.
        return new JSONObject(StubBackend.state()).getJSONObject("last").getJSONObject(path);
    }

    @Test
    public void postAddsTheCommonFieldsAndHeaderAndHandsOnTheResult() throws Exception {
        hfqHttp.post("https://www.host.example/c/globalconfig/", new HfqParams(), new Recorder());
        Wait.until(() -> result != null);
        assertTrue(result.has("show"));
        JSONObject seen = lastRequest("/c/globalconfig/");
        assertEquals("android", seen.getString("platform"));
        assertEquals(SystemUtils.getAppVersionCode(), seen.getString("appver"));
        // The sid is the one signed in by setUp, so post attaches the current session's sid.
        assertEquals("test-sid", seen.getString("sid"));
        assertTrue(seen.getString("Hfq-Header").startsWith("platform=android;os="));
    }

    @Test
    public void theLoginRequestGoesOutWithoutSessionAndAFailureCodeReachesOnFailure() throws Exception {
        HfqParams params = new HfqParams();
        params.addParameter("phone", "13800138000");
        params.addParameter("password", "wrong");
        hfqHttp.post("http://www.payapp.example/c/login/", params, new Recorder());
        Wait.until(() -> failure != null);
        assertEquals("01320001", failure);
        // The login path is sent without the session's sid even though a session is signed in, and
        // the server's failure code arrives as onFailure's string.
        assertFalse(lastRequest("/c/login/").has("sid"));
    }

    @Test
    public void getSendsTheFieldsInTheQuery() throws Exception {
        HfqParams params = new HfqParams();
        params.addParameter("api_url", "/v1/x/");
        hfqHttp.get("https://www.host.example/c/guide/api/reqguide/", params, new Recorder());
        Wait.until(() -> result != null);
        assertEquals("/v1/x/", lastRequest("/c/guide/api/reqguide/").getString("api_url"));
    }
}
