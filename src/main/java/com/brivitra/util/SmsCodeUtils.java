package com.brivitra.util;

import com.brivitra.util.exception.SmsCodeDisableException;
import com.brivitra.util.exception.SmsCodeFrequencyException;
import com.brivitra.util.exception.ValidSmsCodeErrorException;
import com.brivitra.util.exception.ValidSmsCodeErrorOutTimesException;

import java.security.SecureRandom;
import java.util.UUID;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Issues 4-digit codes per key, throttles sends to one per 50 seconds, voids a code on the fourth
 * wrong entry, and trades a correct code for a one-use signature of the same key.
 */
@Component
public class SmsCodeUtils {

  @Autowired private CacheUtils cacheUtils;

  @Autowired private SmsUtils smsUtils;

  /** 生成短信验证码使用的随机数源 */
  private static final SecureRandom SECURE_RANDOM = new SecureRandom();

  /** 将短信验证码验证成功后存到redis中的key */
  private static final String KEY_SIG_SMS_CODE = "CACHE:SIG:SMSCODE";
  /** 短信验证码存到redis中的key */
  private static final String KEY_SMS_CODE = "CACHE:SMSCODE";
  /** 短信验证码发送频率key */
  private static final String KEY_SMS_CODE_FREQUENCY = "CACHE:SMSCODE:FREQUENCY";
  /** 短信验证码尝试验证的次数 */
  private static final String KEY_SMS_CODE_VALID_TIMES = "CACHE:SMSCODE:VALID:TIMES";
  /** 短信验证码在redis中的过期值 */
  private static final Integer SMS_CODE_TIMEOUT = 600;

  /** 短信验证码发送频率在redis中的过期值 */
  private static final Integer SMS_CODE_FREQUENCY_TIMEOUT = 50;

  /** 短信验证码最大的验证次数 */
  private static final Integer SMS_CODE_MAX_VALID_TIMES = 3;

  /** 发送短信验证码到账号手机上, 并将验证码存入redis中 */
  public void sendSmsCode(String phoneNumber, SmsUtils.Template template, String key) {
    // An unexpired code is reused without refreshing its 600-second expiry, so a resend delivers
    // the same code.
    String smsCode = cacheUtils.get(KEY_SMS_CODE + ":" + key);
    if (StringUtils.isBlank(smsCode)) {
      // Draws 4 characters from SecureRandom, restricted to digits; the 0, 0 range means the whole
      // character set before filtering.
      smsCode = RandomStringUtils.random(4, 0, 0, false, true, null, SECURE_RANDOM);
      cacheUtils.set(KEY_SMS_CODE + ":" + key, smsCode, SMS_CODE_TIMEOUT);
    }
    // The code is stored before this check, so a refused send still creates or keeps the code.
    String frequency = cacheUtils.get(KEY_SMS_CODE_FREQUENCY + ":" + key);
    if (StringUtils.isBlank(frequency)) {
      smsUtils.sendSmsMessage(template, phoneNumber, smsCode);
      cacheUtils.set(KEY_SMS_CODE_FREQUENCY + ":" + key, smsCode, SMS_CODE_FREQUENCY_TIMEOUT);
    } else {
      throw new SmsCodeFrequencyException();
    }
  }

  /** 验证用户手机号和短信验证码正确性 */
  public synchronized String validCode(String key, String code) {
    String smsCode = cacheUtils.get(KEY_SMS_CODE + ":" + key);
    if (StringUtils.isBlank(smsCode)) {
      throw new SmsCodeDisableException();
    }
    // The attempt counter key includes the code, so a new code starts a fresh count.
    String validTimesStr = cacheUtils.get(KEY_SMS_CODE_VALID_TIMES + ":" + key + ":" + smsCode);
    int validTimes = 0;
    if (validTimesStr != null) {
      validTimes = Integer.parseInt(validTimesStr);
    }

    if (!smsCode.equals(code)) {
      // Counts run 0 to 3. The first three wrong entries raise the count, and the fourth deletes
      // the code and the counter.
      if (validTimes == SMS_CODE_MAX_VALID_TIMES) {
        cacheUtils.delete(KEY_SMS_CODE_VALID_TIMES + ":" + key + ":" + smsCode);
        cacheUtils.delete(KEY_SMS_CODE + ":" + key);
        throw new ValidSmsCodeErrorOutTimesException();
      } else {
        validTimes++;
        cacheUtils.set(
            KEY_SMS_CODE_VALID_TIMES + ":" + key + ":" + smsCode,
            String.valueOf(validTimes),
            SMS_CODE_TIMEOUT);
      }
      throw new ValidSmsCodeErrorException();
    } else {
      cacheUtils.delete(KEY_SMS_CODE_VALID_TIMES + ":" + key + ":" + smsCode);
      cacheUtils.delete(KEY_SMS_CODE + ":" + key);
      // The code and counter are deleted, so the code works only once. The signature proves the
      // check of this key for 600 seconds.
      String sig = UUID.randomUUID().toString();
      cacheUtils.set(KEY_SIG_SMS_CODE + ":" + key + ":" + sig, smsCode, SMS_CODE_TIMEOUT);
      return sig;
    }
  }

  /** 验证短信验证码是否有效 */
  public void validSig(String key, String sig, String code) {
    // The signature must come with the same key and code. A match deletes the signature, so it
    // works only once; a mismatch keeps it.
    String smsCode = cacheUtils.get(KEY_SIG_SMS_CODE + ":" + key + ":" + sig);
    if (StringUtils.isBlank(smsCode)) {
      throw new SmsCodeDisableException();
    } else {
      if (!smsCode.equals(code)) {
        throw new ValidSmsCodeErrorException();
      } else {
        cacheUtils.delete(KEY_SIG_SMS_CODE + ":" + key + ":" + sig);
      }
    }
  }
}
