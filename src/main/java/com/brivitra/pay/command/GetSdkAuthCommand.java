/*
 * Asks for SDK authorisation for one device, carrying its raw data.
 */
package com.brivitra.pay.command;

import lombok.Data;

@Data
public class GetSdkAuthCommand {
    private String deviceId;
    private String rawData;
}
