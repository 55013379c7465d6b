/*
 * Lists QR code batches for one page, bound as page; the other batch methods come from
 * AutoQrcodeBatchMapper.
 */
package com.brivitra.management.dal;

import com.brivitra.management.dal.dto.QrcodeBatchListQueryDTO;
import com.brivitra.management.dao.AutoQrcodeBatchMapper;
import com.brivitra.microservice.common.Page;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface QrcodeBatchDalMapper extends AutoQrcodeBatchMapper{

    List<QrcodeBatchListQueryDTO> searchList(@Param("page") Page page);
}
