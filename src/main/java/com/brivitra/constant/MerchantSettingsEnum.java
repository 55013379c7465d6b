/*
 * Names categories of merchant settings; its only constant is RefundSettings.
 */
package com.brivitra.constant;

public enum MerchantSettingsEnum {
    RefundSettings,
    ;
}
