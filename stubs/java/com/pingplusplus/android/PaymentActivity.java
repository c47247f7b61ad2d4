// Stand-in for the Ping++ SDK's payment screen, written from this project's callers: it answers at once
// with the extras they read, pay_result and error_msg. Unpaid (the user cancelled) unless a test called
// Pingpp.setNextPaymentPaid().
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = Pingpp.nextPaid;
        Pingpp.nextPaid = false;
        Intent result = new Intent();
        result.putExtra("pay_result", paid ? "success" : "cancel");
        result.putExtra("error_msg", paid ? "" : "user_cancelled");
        setResult(RESULT_OK, result);
        finish();
    }
}
