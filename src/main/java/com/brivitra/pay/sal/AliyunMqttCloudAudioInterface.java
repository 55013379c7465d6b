/*
 * Declares announcing an order payment on a cloud speaker chosen by a number.
 */
package com.brivitra.pay.sal;

import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;

/**
 * 阿里云mqtt接口
 */
public interface AliyunMqttCloudAudioInterface {

    void voiceBroadcast(AutoOrderPayWithBLOBs orderPayWithBLOBs,String number);
}
