/*
 * Uploads files to Aliyun OSS and returns public URLs for them. Each upload opens its own client
 * on the internal endpoint and shuts it down afterwards. The returned address is built from the
 * external endpoint instead. init hands out a client that the caller must shut down.
 */
package com.brivitra.util;

import com.aliyun.oss.OSSClient;

import java.io.File;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AliyunOssClientUtils {

  @Value("${com.aliyun.oss.endpoint.internal:http://oss-cn-hangzhou-internal.aliyuncs.com}")
  private String internalEndpoint;

  @Value("${com.aliyun.oss.endpoint.external:http://oss-cn-hangzhou.aliyuncs.com}")
  private String externalEndpoint;

  @Value("${com.aliyun.oss.accessKeyId:YOUR_ACCESS_KEY_ID}")
  private String accessKeyId;

  @Value("${com.aliyun.oss.accessKeySecret:YOUR_ACCESS_KEY_SECRET}")
  private String accessKeySecret;

  @Value("${com.aliyun.oss.bucketName:example-bucket}")
  private String bucketName;

  @Value("${com.aliyun.oss.bucketHost.external:http://example-bucket.oss.example}")
  private String bucketHost;

  /**
   * Uploads into the bucket given by the caller, not the configured one.
   */
  public String uploadFile(String bucketName, String key, File file) {
    OSSClient ossClient = new OSSClient(internalEndpoint, accessKeyId, accessKeySecret);
    try {
      ossClient.putObject(bucketName, key, file);
    } finally {
      ossClient.shutdown();
    }
    StringBuilder str = new StringBuilder(128);
    String accessDomain = externalEndpoint.replaceAll("http://", "");
    str.append("http://")
        .append(bucketName)
        .append(".")
        .append(accessDomain)
        .append("/")
        .append(key);
    return str.toString();
  }

  /**
   * Same as the method above, but uses the configured bucketName.
   */
  public String uploadFile(String key, File file) {
    OSSClient ossClient = new OSSClient(internalEndpoint, accessKeyId, accessKeySecret);
    try {
      ossClient.putObject(bucketName, key, file);
    } finally {
      ossClient.shutdown();
    }
    StringBuilder str = new StringBuilder(128);
    String accessDomain = externalEndpoint.replaceAll("http://", "");
    str.append("http://")
        .append(bucketName)
        .append(".")
        .append(accessDomain)
        .append("/")
        .append(key);
    return str.toString();
  }

  /**
   * The client returned here is not shut down by this class; the caller owns it.
   */
  public OSSClient init() {
    OSSClient ossClient = new OSSClient(internalEndpoint, accessKeyId, accessKeySecret);
    return ossClient;
  }
}
