package com.brivitra.pay;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** The timeout refresh and the merchant notification retries with the ONS listeners (on this broker, without delay). */
@SpringBootTest(properties = "rocketmq.system=Jubeer")
class OnsPayMessageJobsTest extends PayMessageJobs {

    @DynamicPropertySource
    static void mq(DynamicPropertyRegistry registry) {
        ownTopicsAndGroups(registry, "ONS");
    }
}
