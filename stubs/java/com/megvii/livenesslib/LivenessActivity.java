/*
 * Stand-in for the Megvii liveness screen (com.megvii.livenesslib.LivenessActivity), written from
 * this project's callers (IdentityAuthActivity starts it for a result). The licence stand-in
 * always refuses, so it is not reached; if started it does no detection and finishes cancelled.
 */
package com.megvii.livenesslib;

import android.app.Activity;
import android.os.Bundle;

public class LivenessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
