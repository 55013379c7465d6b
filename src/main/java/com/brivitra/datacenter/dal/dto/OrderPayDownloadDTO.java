package com.brivitra.datacenter.dal.dto;

/**
 * A downloaded order row: the list row, with the names read by the SQL itself.
 */
public class OrderPayDownloadDTO extends OrderPayQueryListDTO {
}
