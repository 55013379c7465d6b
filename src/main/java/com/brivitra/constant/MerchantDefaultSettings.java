/*
 * Describes merchant setting groups as nested classes whose fields carry the Value annotation,
 * registered in classMap under MerchantSettingsEnum names. getDefault turns a group's annotations
 * into default records, getListByList joins stored AutoMerchantSetting rows with the group's
 * visible fields, and getAutoSetting validates values read from a group instance and writes them
 * onto matching stored rows. Each method finds the group in the static map and does nothing for an
 * unknown name.
 */
package com.brivitra.constant;

import com.brivitra.management.dao.model.AutoMerchantSetting;
import com.brivitra.management.dto.ConfigListDTO;
import com.brivitra.management.exception.MerchantConfigRegularException;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 商户下配置
 */
@Data
@Slf4j
public class MerchantDefaultSettings {

    private String group;

    private String key;

    private String value;

    private String regular;

    private String note;

    /**
     * Filled once at class load; only RefundSettings is registered, so any other group name makes
     * the methods below return empty or unchanged lists.
     */
    private static final Map<String, Class> classMap = new HashMap(){{
        this.put(MerchantSettingsEnum.RefundSettings.name(), RefundSettings.class);
    }};


    /**
     * A blank pattern accepts anything; otherwise Pattern.matches demands that the whole value
     * match, so "2" fails "^[0,1]{1}$".
     */
    private static boolean regular(String value, String pattern) {
        if (StringUtils.isBlank(pattern)) {
            return true;
        }
        return Pattern.matches(pattern, value);
    }

    /**
     * 获取该配置组默认配置（自动生成）
     */
    public static List<MerchantDefaultSettings> getDefault(String c) {
        List<MerchantDefaultSettings> list = new ArrayList<>();
        try {
            Class<?> clazz = classMap.get(c);
            if (clazz != null) {
                // Reflection returns fields in no specified order, so the order of the result is
                // not fixed.
                Field[] field = clazz.getDeclaredFields();

                for (Field f : field) {
                    MerchantDefaultSettings merchantDefaultSettings = new MerchantDefaultSettings();
                    Value v = f.getAnnotation(Value.class);
                    if (v != null) {
                        merchantDefaultSettings.setGroup(clazz.getSimpleName());
                        merchantDefaultSettings.setKey(f.getName());
                        merchantDefaultSettings.setValue(v.value());
                        merchantDefaultSettings.setRegular(v.regular());
                        merchantDefaultSettings.setNote(v.note());
                        list.add(merchantDefaultSettings);
                    }
                }
            }
        }  catch (Exception e) {
            log.error("反射异常", e);
        }
        return list;
    }

    /**
     * 整合生成Dto列表（自动配置）
     */
    public static List<ConfigListDTO> getListByList(String c, List<AutoMerchantSetting> list) {
        List<ConfigListDTO> listDTOS = new ArrayList<>();
        try {
            Class<?> clazz = classMap.get(c);
            if (clazz != null) {
                Field[] field = clazz.getDeclaredFields();
                for (Field f : field) {
                    f.setAccessible(true);
                    Value v = f.getAnnotation(Value.class);
                    // isHidden is compared with the text "1" of IsHiddenEnum.YES.value, so for
                    // RefundSettings only isDisabled and isInit are listed.
                    if (v != null && !v.isHidden().equals(String.valueOf(IsHiddenEnum.YES.value))) {

                        // Gives one DTO per stored row whose key equals the field name: a field
                        // with no row is absent, and duplicate rows give duplicate DTOs.
                        list.forEach(autoMerchantSetting -> {
                            if (f.getName().equals(autoMerchantSetting.getKey())) {
                                ConfigListDTO dto = new ConfigListDTO();
                                dto.setGroup(clazz.getSimpleName());
                                dto.setKey(f.getName());
                                dto.setValue(autoMerchantSetting.getValue());
                                dto.setNote(v.note());
                                listDTOS.add(dto);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            log.error("反射异常", e);
        }
        return listDTOS;
    }

    /**
     * 将更新保存数据转换为数据库实体列表
     */
    public static List<AutoMerchantSetting> getAutoSetting(String c, Object object, List<AutoMerchantSetting> list) {
        try {
            Class<?> clazz = classMap.get(c);
            if (clazz != null) {
                Field[] field = clazz.getDeclaredFields();
                for (Field f : field) {
                    f.setAccessible(true);
                    Value v = f.getAnnotation(Value.class);
                    // With isNeeded "0", a field such as terminal leaves its stored row untouched.
                    if (v != null && v.isNeeded().equals("1")) {
                        // object must be an instance of the group class, or f.get throws an
                        // uncaught IllegalArgumentException; a null field becomes the text "null"
                        // and is skipped.
                        String value = String.valueOf(f.get(object));
                        if (!ObjectUtils.equals(null, value) && !"null".equals(value)) {

                            // A failing value, such as password "abc" against the 6-to-12
                            // character rule, ends the call with MerchantConfigRegularException,
                            // while rows updated for earlier fields keep their new values.
                            if (!regular(value, v.regular())) {
                                throw new MerchantConfigRegularException(f.getName());
                            }

                            // Rows are changed in place, so the caller's list and the returned
                            // list hold the same objects.
                            list.forEach(autoMerchantSetting -> {
                                if (f.getName().equals(autoMerchantSetting.getKey())) {
                                    autoMerchantSetting.setValue(value);
                                    autoMerchantSetting.setRegularRule(v.regular());
                                    autoMerchantSetting.setNote(v.note());
                                }
                            });
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            log.error("反射异常", e);
        }
        return list;
    }


    /**
     * Runtime retention lets getAnnotation see it through reflection; regular is the validation
     * pattern, and a blank pattern accepts any value.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    private @interface Value {
        String value();

        String regular();

        String note();

        // 为"0"时不会在getAutoSetting中被更新
        String isNeeded() default "1";

        /**
         * "1" keeps a field out of getListByList; getDefault ignores this flag.
         */
        String isHidden() default "0";
    }

    /**
     * Field names here must equal the stored keys, since every method matches rows by field name.
     */
    @Data
    public class RefundSettings{
        /**
         * A Byte becomes text such as "1" through String.valueOf before this one-character check.
         */
        @Value(value = "0", regular = "^[0,1]{1}$", note = "是否开启退款验证；0：未开启；1：已开启；默认0")
        private Byte isDisabled;

        @Value(value = "0", regular = "^[0,1]{1}$", note = "是否设置退款密码；0：未设置；1：已设置；默认0")
        private Byte isInit;

        @Value(value = "", regular = "^[0-9a-zA-Z]{6,12}$", note = "退款密码", isHidden = "1")
        private String password;

        /**
         * Accepts the bracketed, comma-and-space form a List prints, such as "[4, 15]", with one-
         * or two-digit entries.
         */
        @Value(value = "[4, 15]", regular = "^\\[[0-9]{1,2}(, [0-9]{1,2}){0,}\\]$", note = "退款终端白名单（不需要密码）", isNeeded = "0", isHidden = "1")
        private List<Byte> terminal;

    }
}
