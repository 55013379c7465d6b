/*
 * Declares announcing an order payment on a cloud speaker, given an audio type and terminal
 * number.
 */
package com.brivitra.pay.sal;

import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;

/**
 * 云音响接口
 */
public interface CouldAudioInterface {

    void voiceBroadcast(AutoOrderPayWithBLOBs orderPayWithBLOBs, Byte audioType, String terminalNum);
}
