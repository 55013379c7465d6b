/*
 * Declares the upstream operations that ConfigServiceImpl calls, one call per service method. Five
 * return raw request-level response types for the service to convert; picture recognition takes
 * the command and returns a finished DTO.
 */
package com.brivitra.config.sal;

import com.brivitra.config.command.PictureDiscernCommand;
import com.brivitra.config.dto.PictureDiscernDTO;
import com.brivitra.config.sal.request.OriGetBankNameResultRequest;
import com.brivitra.config.sal.request.UploadFileRequest;
import com.brivitra.config.sal.response.MccResponse;
import com.brivitra.config.sal.response.OirBankNameResultResponse;
import com.brivitra.config.sal.response.OpenBankListResponse;
import com.brivitra.config.sal.response.RegionResponse;
import com.brivitra.config.sal.response.UploadFileResponse;

public interface ConfigInterface {
    RegionResponse getRegionResponse();

    MccResponse getMccResponse();

    OirBankNameResultResponse getBankNameResultResponse(OriGetBankNameResultRequest request);

    OpenBankListResponse getOpenBankListResponse(String bankName);

    UploadFileResponse uploadFile(UploadFileRequest request);

    /**
     * Unlike the other methods, this takes the service-level command directly and returns the
     * service DTO, so the service layer does no mapping for it.
     */
    PictureDiscernDTO getPictureDiscernDTO(PictureDiscernCommand condition);
}
