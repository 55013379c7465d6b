package com.brivitra.config.sal.response;

import lombok.Data;

/**
 * Reply of the file upload.
 */
@Data
public class UploadFileResponse {

    private String fileId;
    private String previewLink;
}
