/*
 * Implements ConfigInterface by building typed request objects and handing them to RequestUtils
 * together with a Jackson TypeReference that fixes the response type. Region, MCC, bank-name and
 * open-bank lookups go through doOldAggPost. File upload is stamped and signed here before
 * doUploadFilePost, and picture recognition is delegated wholly to AiUtils. The class holds only
 * injected helpers, so no state carries over between calls.
 */
package com.brivitra.config.sal.impl;

import com.brivitra.config.command.PictureDiscernCommand;
import com.brivitra.config.dto.PictureDiscernDTO;
import com.brivitra.config.sal.ConfigInterface;
import com.brivitra.config.sal.common.AiUtils;
import com.brivitra.config.sal.common.RequestUtils;
import com.brivitra.config.sal.request.GetMccRequest;
import com.brivitra.config.sal.request.GetOpenBankNumRequest;
import com.brivitra.config.sal.request.GetRegionRequest;
import com.brivitra.config.sal.request.OriGetBankNameResultRequest;
import com.brivitra.config.sal.request.UploadFileRequest;
import com.brivitra.config.sal.response.MccResponse;
import com.brivitra.config.sal.response.OirBankNameResultResponse;
import com.brivitra.config.sal.response.OpenBankListResponse;
import com.brivitra.config.sal.response.RegionResponse;
import com.brivitra.config.sal.response.UploadFileResponse;
import com.brivitra.constant.ConfigConstant;
import com.brivitra.microservice.common.SignatureUtils;
import com.fasterxml.jackson.core.type.TypeReference;

import org.apache.commons.lang3.RandomStringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfigInterfaceImpl implements ConfigInterface {

    @Autowired
    private RequestUtils httpUtils;

    @Autowired
    private AiUtils aiUtils;

    /**
     * Supplies the appid and signing secret, read only by uploadFile.
     */
    @Autowired
    private ConfigConstant configConstant;

    @Override
    public RegionResponse getRegionResponse() {
        GetRegionRequest request = new GetRegionRequest();
        request.setOutMerchantNo("");
        // The anonymous TypeReference subclass keeps the generic type at runtime, so the reply can
        // be deserialized as RegionResponse.
        return httpUtils.doOldAggPost(request,new TypeReference<RegionResponse>(){});
    }

    @Override
    public MccResponse getMccResponse() {
        GetMccRequest request = new GetMccRequest();
        request.setOutMerchantNo("");
        return httpUtils.doOldAggPost(request,new TypeReference<MccResponse>(){});
    }

    @Override
    public OirBankNameResultResponse getBankNameResultResponse(OriGetBankNameResultRequest request) {
        // The caller fills the card number and channel; the request is forwarded unchanged.
        return httpUtils.doOldAggPost(request,new TypeReference<OirBankNameResultResponse>(){});
    }

    @Override
    public OpenBankListResponse getOpenBankListResponse(String bankName) {
        GetOpenBankNumRequest request = new GetOpenBankNumRequest();
        request.setBankName(bankName);
        return httpUtils.doOldAggPost(request,new TypeReference<OpenBankListResponse>(){});
    }

    @Override
    public UploadFileResponse uploadFile(UploadFileRequest request) {
        // Appid and nonce must be set before the sign call below, which receives the whole
        // request, or they would be left out of the signature.
        request.setAppid(configConstant.getAppid());
        // A fresh ten-letter random nonce for each upload.
        request.setNonceStr(RandomStringUtils.randomAlphabetic(10));
        // The names responseClass and serverUrl are passed in an exclusion array, matching the
        // getters that describe routing rather than payload.
        request.setSign(SignatureUtils.sign(request,configConstant.getSecret(),new String[]{"responseClass","serverUrl"}));
        // The file is passed alongside the signed request to the upload helper.
        return httpUtils.doUploadFilePost(request,request.getFile(),new TypeReference<UploadFileResponse>(){});
    }

    @Override
    public PictureDiscernDTO getPictureDiscernDTO(PictureDiscernCommand command) {
        // Recognition goes through AiUtils, with no signing or endpoint lookup here.
        return aiUtils.imageDiscern(command);
    }
}
