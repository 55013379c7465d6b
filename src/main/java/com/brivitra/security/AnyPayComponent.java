/*
 * Runtime-retained method marker carrying a required component name that code can read by
 * reflection.
 */
package com.brivitra.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * AnyPay功能组件标记注解
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AnyPayComponent {

    String value();

}
