/*
 * Carries the number of the device that audio initialisation is requested for.
 */
package com.brivitra.management.command;

import lombok.Data;

@Data
public class AudioInitCommand {
    private String deviceNum;
}
