package com.brivitra.management;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** The message jobs with the ONS listeners, the batch zip in OSS. */
@SpringBootTest(properties = {"rocketmq.system=Jubeer", "com.system=Jubeer"})
class OnsMessageJobsTest extends MessageJobs {

    @DynamicPropertySource
    static void mq(DynamicPropertyRegistry registry) {
        ownTopicAndGroups(registry, "ONS");
    }
}
