/*
 * Contract for QR code batches, covering paged listing, creation by count, generating a batch's
 * codes by id, deletion, execution status by batch number and a String download result.
 */
package com.brivitra.management;

import com.brivitra.management.dto.QrcodeBatchExecStatusDTO;
import com.brivitra.management.dto.QrcodeBatchListDTO;
import com.brivitra.microservice.common.Page;

import java.util.List;

public interface QrcodeBatchService {
    QrcodeBatchListDTO searchList(Page page);

    void add(Integer count);

    void createQrcode(Long id);

    void delete(Long id);

    List<QrcodeBatchExecStatusDTO> searchExecStatus(String batchNo);

    String download(Long id);
}
