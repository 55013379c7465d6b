/*
 * Declares registering a cloud printer by number and printing an order payment on one.
 */
package com.brivitra.pay.sal;

import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;

public interface CouldPrinterInterface {

    void addDevice(String number);

    void send(String deviceNumber, AutoOrderPayWithBLOBs orderpay);
}
