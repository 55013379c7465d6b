package com.brivitra.config.sal.request;

import com.brivitra.config.sal.constant.RequestUrlConstant;
import com.brivitra.config.sal.response.UploadFileResponse;
import lombok.Data;
import org.springframework.web.multipart.MultipartFile;

/**
 * Uploads a file at UPLOAD_FILE as a multipart post; the file goes as its own part.
 */
@Data
public class UploadFileRequest extends AbstractRequest<UploadFileResponse> {

    private String fileType;

    private String payChannel;

    private String name;

    private String outMerchantNo;

    private MultipartFile file;

    @Override
    public Class<UploadFileResponse> getResponseClass() {
        return UploadFileResponse.class;
    }

    @Override
    public String getServerUrl() {
        return RequestUrlConstant.UPLOAD_FILE;
    }
}
