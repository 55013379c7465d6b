package com.brivitra;

import com.brivitra.util.SpringUtils;

import org.springframework.test.context.TestContext;
import org.springframework.test.context.support.AbstractTestExecutionListener;

/**
 * SpringUtils keeps the last context started; several test contexts run in one JVM, so each test
 * points it at its own context first.
 */
public class SpringUtilsContextListener extends AbstractTestExecutionListener {

    @Override
    public void beforeTestMethod(TestContext testContext) {
        new SpringUtils().setApplicationContext(testContext.getApplicationContext());
    }
}
