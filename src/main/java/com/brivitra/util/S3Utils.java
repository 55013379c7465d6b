/*
 * Holds one Amazon S3 client, built after injection from the aws.s3 endpoint, region and key
 * settings and shut down when the Spring context is destroyed. uploadFile puts a local file into
 * the configured bucket under a key. downloadByExpire signs a temporary GET link to a key in the
 * same bucket. Both need init to have run first.
 */
package com.brivitra.util;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;

import java.io.File;
import java.util.Date;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import lombok.Getter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * S3 object storage (path-style requests) on the endpoint and bucket of the aws.s3.* settings.
 */
@Component
public class S3Utils {

    @Getter
    @Value("${aws.s3.endpoint}")
    private String endpoint;

    @Getter
    @Value("${aws.s3.bucketName}")
    private String bucketName;

    @Value("${aws.s3.region}")
    private String region;

    @Value("${aws.s3.accessKey}")
    private String accessKey;

    @Value("${aws.s3.secretKey}")
    private String secretKey;

    private AmazonS3 s3;

    @PostConstruct
    public void init() {
        s3 = AmazonS3ClientBuilder.standard()
                .withEndpointConfiguration(new EndpointConfiguration(endpoint, region))
                .withPathStyleAccessEnabled(true)
                .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(accessKey, secretKey)))
                .build();
    }

    @PreDestroy
    public void shutdown() {
        s3.shutdown();
    }

    public void uploadFile(File file, String key) {
        s3.putObject(bucketName, key, file);
    }

    /**
     * A presigned GET link to the object, valid until expiration.
     */
    public String downloadByExpire(String key, Date expiration) {
        // The link is signed locally, so the object's existence is not checked here; a missing key
        // shows up only when the link is fetched.
        return s3.generatePresignedUrl(bucketName, key, expiration).toString();
    }
}
