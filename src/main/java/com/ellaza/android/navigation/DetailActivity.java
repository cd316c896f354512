package com.ellaza.android.navigation;

/**
 * 优惠券等的POI详情（FROM_WHERE 54 来自CouponActivity，CURRENT_ITEM 70 来自SendSMSActivity），
 * 与DetailAddressActivity同一页面。
 */
public class DetailActivity extends DetailAddressActivity {
}
