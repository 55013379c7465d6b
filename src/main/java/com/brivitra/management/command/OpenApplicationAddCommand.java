/*
 * Input for creating an open application: a name and the application type as an enum.
 */
package com.brivitra.management.command;

import com.brivitra.constant.OpenApplicationTypeEnum;

import lombok.Data;

@Data
public class OpenApplicationAddCommand {
    private String name;
    private OpenApplicationTypeEnum typeEnum;
}
