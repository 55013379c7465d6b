package com.brivitra.management;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** The message jobs with the native RocketMQ listeners, the batch zip in S3. */
@SpringBootTest(properties = {"rocketmq.system=Native", "com.system=S3"})
class NativeMessageJobsTest extends MessageJobs {

    @DynamicPropertySource
    static void mq(DynamicPropertyRegistry registry) {
        ownTopicAndGroups(registry, "NATIVE");
    }
}
