/*
 * Issues sequence numbers for companies, staff, orders, refunds and open applications. Each number
 * is a time-based head, a zero-padded counter and a random numeric tail. The last number issued
 * for each head is kept in Redis through CacheUtils. Each public method holds a Redis lock on its
 * own key, so the read-increment-write in createSequenceNumber is serialised across every instance
 * sharing that Redis. When the head changes (a new day, or a new millisecond for orders and
 * refunds), the counter starts again.
 */
package com.brivitra.util;

import com.brivitra.util.exception.SequenceGeneratorException;

import java.util.Date;
import java.util.concurrent.locks.Lock;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.integration.redis.util.RedisLockRegistry;
import org.springframework.stereotype.Component;

@Component
public class SequenceGenerator {
  private static final Logger log = LoggerFactory.getLogger(SequenceGenerator.class);

  @Autowired private RedisLockRegistry redisLockRegistry;

  @Autowired private CacheUtils cacheUtils;

  private static final String CACHE_SEQUENCE_COMPANY = "CACHE:SEQUENCE:COMPANY";

  private static final String CACHE_SEQUENCE_STAFF = "CACHE:SEQUENCE:STAFF";

  private static final String CACHE_SEQUENCE_ORDER = "CACHE:SEQUENCE:ORDER";
  private static final String CACHE_SEQUENCE_REFUND = "CACHE:SEQUENCE:REFUND";
  private static final String CACHE_SEQUENCE_OPENAPPLICATION = "CACHE:SEQUENCE:OPENAPPLICATION";

  /**
   * The result is "c", then the yyMMdd date, then 6 counter digits and 2 random digits: 15
   * characters. The counter expires after 86400 seconds.
   */
  public String getCompanySequenceNumber() {
    Integer length = 6;
    Lock lock = redisLockRegistry.obtain(CACHE_SEQUENCE_COMPANY);
    try {
      lock.lock();
      String day = DateFormatUtils.format(new Date(), "yyMMdd");
      return createSequenceNumber("c" + day, length, 2, CACHE_SEQUENCE_COMPANY, 86400);
    } finally {
      lock.unlock();
    }
  }

  /**
   * The result is "s", then the yyyyMMdd date, then 8 counter digits and 2 random digits: 19
   * characters.
   */
  public String getStaffSequenceNumber() {
    Integer length = 8;
    Lock lock = redisLockRegistry.obtain(CACHE_SEQUENCE_STAFF);
    try {
      lock.lock();
      String day = DateFormatUtils.format(new Date(), "yyyyMMdd");
      return createSequenceNumber("s" + day, length, 2, CACHE_SEQUENCE_STAFF, 86400);
    } finally {
      lock.unlock();
    }
  }

  /**
   * The head is a timestamp down to the millisecond, so the counter only runs within one
   * millisecond and is kept for 60 seconds. The result is 17+5+2 = 24 characters.
   */
  public String getOrderSequenceNumber() {
    Integer length = 5;
    Lock lock = redisLockRegistry.obtain(CACHE_SEQUENCE_ORDER);
    try {
      lock.lock();
      String day = DateFormatUtils.format(new Date(), "yyyyMMddHHmmssSSS");
      return createSequenceNumber(day, length, 2, CACHE_SEQUENCE_ORDER, 60);
    } finally {
      lock.unlock();
    }
  }

  public String getRefundOrderSequenceNumber() {
    Integer length = 5;
    Lock lock = redisLockRegistry.obtain(CACHE_SEQUENCE_REFUND);
    try {
      lock.lock();
      String day = DateFormatUtils.format(new Date(), "yyyyMMddHHmmssSSS");
      return createSequenceNumber(day, length, 2, CACHE_SEQUENCE_REFUND, 60);
    } finally {
      lock.unlock();
    }
  }

  /**
   * There is no prefix letter: the yyyyMMdd date, then 7 counter digits and 2 random digits, 17
   * characters in all.
   */
  public String getOpenApplicationSequenceNumber() {
    Integer length = 7;
    Lock lock = redisLockRegistry.obtain(CACHE_SEQUENCE_OPENAPPLICATION);
    try {
      lock.lock();
      String day = DateFormatUtils.format(new Date(), "yyyyMMdd");
      return createSequenceNumber(day, length, 2, CACHE_SEQUENCE_OPENAPPLICATION, 86400);
    } finally {
      lock.unlock();
    }
  }

  /**
   * 创建流水号
   *
   * @param headString 流水号头
   * @param number 数字位数
   * @param lastLength 尾缀位数
   * @param redisKey 存在于redis中的key
   * @param timeout 缓存时间
   * @return 流水号
   */
  private String createSequenceNumber(
      String headString, Integer number, Integer lastLength, String redisKey, Integer timeout) {
    // The step is 1 to 3 (the upper bound of nextInt is exclusive), so the counter always grows.
    int random = RandomUtils.nextInt(1, 4);

    // For example, number 6 gives "%06d", so the counter 5 prints as "000005".
    String numberFormat = "%0" + number + "d";
    StringBuilder sb = new StringBuilder();
    // The cache key includes the head, so every day or millisecond has its own counter entry.
    String value = cacheUtils.get(redisKey + ":" + headString);
    if (StringUtils.isBlank(value)) {
      // First number for this head: the counter starts at the random step. A step of 2 gives the
      // head, then "000002", then 2 random digits.
      sb.append(headString)
          .append(String.format(numberFormat, random))
          .append(RandomStringUtils.randomNumeric(2));
    } else {
      try {
        // Reads the counter back from just after the head. For the cached value
        // head+"000002"+"47", this takes "000002"; a step of 3 then gives "000005".
        String num = value.substring(headString.length(), headString.length() + number);
        sb.append(headString)
            .append(String.format(numberFormat, Integer.parseInt(num) + random))
            .append(RandomStringUtils.randomNumeric(lastLength));
      } catch (StringIndexOutOfBoundsException | NumberFormatException e) {
        // A cached value that is too short or not numeric at that position stops generation
        // instead of issuing a guessed number.
        throw new SequenceGeneratorException();
      }
    }
    // Stores the whole new number, tail included, as the state the next call reads its counter
    // from.
    cacheUtils.set(redisKey + ":" + headString, sb.toString(), timeout);
    return sb.toString();
  }
}
