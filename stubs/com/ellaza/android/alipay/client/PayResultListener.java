// Stand-in for the result callback of the Alipay payment client (an outside payment SDK); 9000 = paid.
package com.ellaza.android.alipay.client;

public interface PayResultListener {
	public void onResult(int payResultCode, String payResultMessage, String tradeNo);
}
