/*
 * Declares announcing an order payment on a OneNet speaker described by an AutoDevice, and binding
 * a speaker by its identifier, which returns a string.
 */
package com.brivitra.pay.sal;

import com.brivitra.management.dao.model.AutoDevice;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;

/**
 * 云音响OneNet
 */
public interface OneNetCloudAudioInterface {

    void voiceBroadcast(AutoOrderPayWithBLOBs orderPayWithBLOBs, AutoDevice autoDevice);

    String bindAudio(String oneNetNum);
}
