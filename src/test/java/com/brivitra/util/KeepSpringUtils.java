package com.brivitra.util;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.springframework.test.util.ReflectionTestUtils;

/** For a test class with a context of its own: a context start points SpringUtils at that context; leave it as the class found it. */
public class KeepSpringUtils implements BeforeAllCallback, AfterAllCallback {

    private Object before;

    @Override
    public void beforeAll(ExtensionContext context) {
        before = ReflectionTestUtils.getField(SpringUtils.class, "applicationContext");
    }

    @Override
    public void afterAll(ExtensionContext context) {
        ReflectionTestUtils.setField(SpringUtils.class, "applicationContext", before);
    }
}
