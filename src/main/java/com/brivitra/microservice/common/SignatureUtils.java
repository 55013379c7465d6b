package com.brivitra.microservice.common;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5 request signature: the bean's non-blank simple getter values as k=v sorted by key, joined
 * with &, then &key=secret, hashed and upper-cased.
 */
public final class SignatureUtils {

    private SignatureUtils() {
    }

    public static String sign(Object bean, String secret) {
        return sign(bean, secret, new String[0]);
    }

    /**
     * "class", "sign" and excludeProps are left out, as are nulls, blank strings and values that
     * are not strings, numbers, booleans or characters (such as files, lists and classes).
     */
    public static String sign(Object bean, String secret, String[] excludeProps) {
        Set<String> excludes = new HashSet<>(Arrays.asList("class", "sign"));
        if (excludeProps != null) {
            excludes.addAll(Arrays.asList(excludeProps));
        }
        Map<String, String> params = new TreeMap<>();
        try {
            for (PropertyDescriptor property : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
                Method getter = property.getReadMethod();
                if (getter == null || excludes.contains(property.getName())) {
                    continue;
                }
                Object value = getter.invoke(bean);
                if (value instanceof CharSequence || value instanceof Number
                        || value instanceof Boolean || value instanceof Character) {
                    String text = value.toString();
                    if (!text.trim().isEmpty()) {
                        params.put(property.getName(), text);
                    }
                }
            }
        } catch (ReflectiveOperationException | IntrospectionException e) {
            throw new IllegalStateException("签名失败：" + bean.getClass().getName(), e);
        }
        StringJoiner joiner = new StringJoiner("&");
        params.forEach((key, value) -> joiner.add(key + "=" + value));
        joiner.add("key=" + secret);
        return DigestUtils.md5Hex(joiner.toString()).toUpperCase();
    }
}
