package com.ellaza.android.navigation;

/**
 * 地址扩充编辑：与DetailEditActivity同样的编辑页（CURRENT_ITEM 53 地址页，78 照片页）。
 * 地址页在本页中选择联系人时以FROM_WHERE 98返回本页并执行发送。
 */
public class DetailEditExActivity extends DetailEditActivity {
}
