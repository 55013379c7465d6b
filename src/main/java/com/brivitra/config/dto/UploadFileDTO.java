package com.brivitra.config.dto;

import lombok.Data;

/**
 * An uploaded file: its id on the signing platform and the link to see it.
 */
@Data
public class UploadFileDTO {

    private String fileId;
    private String previewLink;
}
