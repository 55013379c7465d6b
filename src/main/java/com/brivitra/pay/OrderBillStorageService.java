package com.brivitra.pay;

import com.brivitra.pay.command.GetBillCommand;

import java.text.ParseException;

/**
 * Daily bill jobs keyed by a day passed as a String. Each day-based method declares ParseException
 * for a day that cannot be parsed.
 */
public interface OrderBillStorageService {
    /**
     * 下载账单并存入数据表
     *
     * @param getBillCommand
     */
    void getAndStoreBill(GetBillCommand getBillCommand);

    /**
     * 对账
     * @param day
     */
    @Deprecated
    void check(String day) throws ParseException;

    /**
     * 对账
     * @param day
     */
    void checkBill(String day) throws ParseException;

    /**
     * 结算服务商成本手续费
     * @param day
     * @throws ParseException
     */
    void settleCommission(String day) throws ParseException;

    /**
     * 生成支付相关账单
     * @param day
     * @throws ParseException
     */
    void produce(String day) throws ParseException;
}
