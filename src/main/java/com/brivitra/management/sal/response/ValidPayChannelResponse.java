/*
 * Lombok data response holding a list of pay-channel items typed by ValidPayChannelDTO, plus a
 * nested id-and-name class.
 */
package com.brivitra.management.sal.response;

import com.brivitra.management.dto.ValidPayChannelDTO;

import java.util.List;

import lombok.Data;

@Data
public class ValidPayChannelResponse {

    private List<ValidPayChannelDTO.PayChannel> items;

    @Data
    public static class PayChannel{
        private Integer payChannelId;
        private String payChannelName;
    }
}
