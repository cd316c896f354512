// Stand-in for the Alipay payment client (an outside payment SDK): it takes no payment and reports every
// payment as not made.
package com.ellaza.android.alipay.client;

import android.content.Context;

public class AlipayClient {
	private String mTradeNo;
	private PayResultListener mListener;

	public AlipayClient(Context context, String tradeNo, String subject, String body, String totalFee, String notifyUrl) {
		mTradeNo = tradeNo;
	}

	public void setListener(PayResultListener listener) {
		mListener = listener;
	}

	public void pay() {
		if (mListener != null) {
			mListener.onResult(6001, "支付未完成", mTradeNo);
		}
	}
}
