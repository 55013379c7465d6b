/*
 * Declares building an order bill URL from a system key, returning a storage response or throwing.
 */
package com.brivitra.pay.sal;

import com.brivitra.pay.sal.response.OrderBillStorageResponse;

public interface OrderBillURLInterface {
    /**
    *生成直连账单url接口
    */
    public OrderBillStorageResponse getOrderBillURL(String sysKey) throws Exception;
}
