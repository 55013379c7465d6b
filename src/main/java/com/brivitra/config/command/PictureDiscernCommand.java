package com.brivitra.config.command;

import lombok.Data;

/**
 * 图片识别: the picture's link and its type (1 身份证人像面, 2 国徽面, 3 银行卡, 4 营业执照, 5).
 */
@Data
public class PictureDiscernCommand {

    private String previewLink;
    private String type;
}
