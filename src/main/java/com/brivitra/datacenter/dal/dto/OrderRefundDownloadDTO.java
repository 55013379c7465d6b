package com.brivitra.datacenter.dal.dto;

/**
 * A downloaded refund row: the list row, with the names read by the SQL itself.
 */
public class OrderRefundDownloadDTO extends OrderRefundQueryListDTO {
}
