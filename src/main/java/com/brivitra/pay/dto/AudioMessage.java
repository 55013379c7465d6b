/*
 * A message to voice: its id and body, both set through the constructor.
 */
package com.brivitra.pay.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class AudioMessage {
    private String id;
    private String body;
}
