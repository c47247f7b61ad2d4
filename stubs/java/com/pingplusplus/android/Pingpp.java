// Stand-in for the Ping++ payment SDK's Pingpp, written from this project's callers
// (PayActivity, BondActivity, MyMeterDetailActivity): createPayment starts the stand-in PaymentActivity,
// which answers under REQUEST_CODE_PAYMENT. Billing answers unpaid; only a test's own call to
// setNextPaymentPaid() makes the next payment answer "success".
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {

    // BondActivity matches the answer with its own literal 1.
    public static final int REQUEST_CODE_PAYMENT = 1;

    static boolean nextPaid;

    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("charge", charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    // Test-only: the next payment answers paid, once.
    public static void setNextPaymentPaid() {
        nextPaid = true;
    }
}
