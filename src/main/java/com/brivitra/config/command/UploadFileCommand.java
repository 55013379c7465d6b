/*
 * Carries a multipart upload: the file with its type and pay channel.
 */
package com.brivitra.config.command;

import org.springframework.web.multipart.MultipartFile;

import lombok.Data;

/**
 * 文件上传
 */
@Data
public class UploadFileCommand {

    private String fileType;
    private String payChannel;
    private MultipartFile file;
}
