/*
 * Lombok data holder pairing a pay entry code and name with its list of channel sign-up entries.
 */
package com.brivitra.management.dto;

import lombok.Data;

import java.util.List;

@Data
public class SignPayEntryProductDTO {
    private Byte payEntry;
    private String payEntryName;
    private List<SignPayTypeChannelInfoDTO> signPayTypeChannelInfoDTOList;
}
