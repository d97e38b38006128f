// Stand-in for the Ping++ SDK's PaymentActivity (billing, not served by any registry). No payment
// is made: started for result with the charge (extra "com.pingplusplus.android.PaymentActivity.CHARGE"),
// it finishes at once with RESULT_OK and pay_result "cancel", which the app treats as not paid.
// Only a test may make the next payment answer otherwise, through setNextResultForTest.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    private static final String UNPAID = "cancel";
    private static String nextResult = UNPAID;

    /** For tests only: pay_result of the next payment (e.g. "success"); reset after that payment. */
    public static void setNextResultForTest(String payResult) {
        nextResult = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = nextResult;
        nextResult = UNPAID;
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        data.putExtra("error_msg", "");
        data.putExtra("extra_msg", "");
        setResult(RESULT_OK, data);
        finish();
    }
}
