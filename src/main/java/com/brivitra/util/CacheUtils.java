/*
 * Wraps a Redis StringRedisTemplate for plain string values with expiry and for sorted sets, and
 * holds shared key prefixes. Every operation first checks that the template was injected and
 * throws BaseException if not. A blank key, or a blank value on writes, makes a call do nothing;
 * reads then return null.
 */
package com.brivitra.util;

import com.brivitra.commons.exception.BaseException;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class CacheUtils {
  private static final Logger log = LoggerFactory.getLogger(CacheUtils.class);

  public static final String CACHE_SEQUENCE_REGISTRY = "CACHE:SEQUENCE:REGISTRY";

  public static final String CACHE_AGENT = "CACHE:AGENT";

  public static final String CACHE_SUB_AGENT = "CACHE:SUBAGENT";

  public static final String CACHE_MERCHANT = "CACHE:MERCHANT";

  public static final String CACHE_STAFF = "CACHE:STAFF";

  public static final String CACHE_STORE = "CACHE:STORE";

  public static final String CACHE_COMPANY = "CACHE:COMPANY";

  public static final String CACHE_CONFIG = "CACHE:CONFIG";

  public static final String CACHE_IP = "CACHE:IP";

  @Autowired private StringRedisTemplate stringRedisTemplate;

  /**
   * Guards every public operation, so a missing Redis bean fails with a clear message instead of a
   * null dereference.
   */
  private void checkInit() {
    if (stringRedisTemplate == null) {
      log.error("redis未注入");
      throw new BaseException("redis未注入");
    }
  }

  public void set(String key, String value) {
    set(key, value, null);
  }

  /**
   * The timeout is in seconds. A null timeout stores the value for 24*60*60 = 86400 seconds, so no
   * value written here lives forever. A blank key or value writes nothing.
   */
  public void set(String key, String value, Integer timeout) {
    checkInit();
    if (StringUtils.isNotBlank(key) && StringUtils.isNotBlank(value)) {
      if (timeout != null) {
        stringRedisTemplate
            .opsForValue()
            .set(key, String.valueOf(value), timeout, TimeUnit.SECONDS);
      } else {
        stringRedisTemplate
            .opsForValue()
            .set(key, String.valueOf(value), 24 * 60 * 60, TimeUnit.SECONDS);
      }
    }
  }

  public String get(String key) {
    checkInit();
    // Returns null both for a blank key and for a key that does not exist.
    if (StringUtils.isNotBlank(key) && stringRedisTemplate.hasKey(key)) {
      return stringRedisTemplate.opsForValue().get(key);
    }
    return null;
  }

  public void delete(String key) {
    checkInit();
    // A blank or missing key is skipped without error.
    if (StringUtils.isNotBlank(key) && stringRedisTemplate.hasKey(key)) {
      stringRedisTemplate.delete(key);
    }
  }
  /**
   * ZSet数据类型
   * ZSet中的元素是去重的，按score排序。
   * 把成员加入ZSet中，成员已存在时更新其score。
   *
   * @param key      key
   * @param value       成员
   * @param score    分值
   */
  public void forZSet(String key, String value, double score) {
    checkInit();
    if (StringUtils.isNotBlank(key) && StringUtils.isNotBlank(value)) {
      stringRedisTemplate.opsForZSet().add(key, value, score);
    }
  }

  /**
   * Returns the member count, or null for a blank key.
   */
  public Long sizeForZSets(String key) {
    checkInit();
    if (StringUtils.isNotBlank(key)) {
      return stringRedisTemplate.opsForZSet().size(key);
    }
    return null;
  }

  /**
   * start and end are rank positions, both inclusive, in ascending score order; for example 0 and
   * -1 return every member.
   */
  public Set<String> getZSet(String key, Long start, Long end) {
    checkInit();
    if (StringUtils.isNotBlank(key)) {
      return stringRedisTemplate.opsForZSet().range(key, start, end);
    }
    return null;
  }

  /**
   * min and max are inclusive score bounds; members come back in ascending score order. A blank
   * key returns null.
   */
  public Set<String> getZSetByScore(String key, Long min, Long max) {
    checkInit();
    if (StringUtils.isNotBlank(key)) {
      return stringRedisTemplate.opsForZSet().rangeByScore(key, min, max);
    }
    return null;
  }

  /**
   * ZSet 删除
   *
   * @param key      key
   * @param value    value
   */
  public void deleteZSet(String key, String value) {
    checkInit();
    // A blank key or member removes nothing.
    if (StringUtils.isNotBlank(key) && StringUtils.isNotBlank(value)) {
      stringRedisTemplate.opsForZSet().remove(key, value);
    }
  }
}
