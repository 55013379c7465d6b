/*
 * Each test writes a temporary file whose content is its own key, uploads it, fetches it back over
 * plain HTTP and compares the bytes.
 */
package com.brivitra.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * An object put through S3Utils comes back by its presigned link, and one put through the OSS client
 * comes back from the bucket's external host, as the QR code batch list links them.
 */
@SpringBootTest
class ObjectStorageTest {

    @Autowired
    S3Utils s3Utils;

    @Autowired
    AliyunOssClientUtils aliyunOssClientUtils;

    /**
     * The OSS test reads from this external host with no signature, so the uploaded object must be
     * publicly readable there.
     */
    @Value("${com.aliyun.oss.bucketHost.external}")
    String ossBucketHost;

    @TempDir
    Path dir;

    @Test
    void objectPutThroughS3ComesBack() throws IOException {
        // A random key per run, so an earlier object under the same key can't make the test pass.
        String key = "qrcode-batch/" + UUID.randomUUID() + ".zip";
        File file = Files.writeString(dir.resolve("s3.zip"), key).toFile();
        s3Utils.uploadFile(file, key);
        // The presigned link stays valid until five minutes from now.
        assertArrayEquals(Files.readAllBytes(file.toPath()), read(s3Utils.downloadByExpire(key, DateUtils.addMinutes(new Date(), 5))));
    }

    @Test
    void objectPutThroughOssComesBack() throws IOException {
        String key = "any-pay/bill/" + UUID.randomUUID() + ".csv";
        File file = Files.writeString(dir.resolve("oss.csv"), key).toFile();
        aliyunOssClientUtils.uploadFile(key, file);
        assertArrayEquals(Files.readAllBytes(file.toPath()), read(ossBucketHost + "/" + key));
    }

    /**
     * Reads the whole response body. An HTTP error status surfaces as an IOException and fails the
     * test.
     */
    private static byte[] read(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
