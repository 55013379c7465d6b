/*
 * Runs a three-step, session-scoped captcha on Redis. getCaptchaImage stores a random
 * four-character code under a fresh UUID token and returns the token with the drawn image. valid
 * takes that token and the typed code and, on a match, stores a fresh UUID sig. validSig then
 * consumes that sig. Every key embeds the sessionId fixed at construction, so a token or sig from
 * another session never matches, and the steps must run in this order.
 */
package com.brivitra.microservice.riskcontrol.data.captcha;

import com.brivitra.microservice.riskcontrol.data.captcha.dto.CaptchaImageDTO;
import com.brivitra.microservice.riskcontrol.data.captcha.dto.CaptchaValidDTO;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Keeps the codes and sigs of one session in Redis: {@code CAPTCHA:{sessionId}:{token}} holds the
 * code drawn in the image, {@code CAPTCHA:SIG:{sessionId}:{sig}} marks a passed check. Both live
 * five minutes and are used once.
 */
public class StringCaptchaDataRiskControl implements CaptchaDataRiskControl {

    private static final String KEY = "CAPTCHA:";
    private static final String KEY_SIG = "CAPTCHA:SIG:";
    /**
     * Seconds, since both set calls pass TimeUnit.SECONDS.
     */
    private static final long TIMEOUT = 300;
    private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
    /**
     * Shared by code generation and by every colour and position drawn.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final StringRedisTemplate stringRedisTemplate;
    private final String sessionId;

    public StringCaptchaDataRiskControl(StringRedisTemplate stringRedisTemplate, String sessionId) {
        this.stringRedisTemplate = stringRedisTemplate;
        this.sessionId = sessionId;
    }

    @Override
    public CaptchaImageDTO getCaptchaImage() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        String token = UUID.randomUUID().toString();
        stringRedisTemplate.opsForValue().set(KEY + sessionId + ":" + token, code.toString(), TIMEOUT, TimeUnit.SECONDS);
        CaptchaImageDTO captchaImageDTO = new CaptchaImageDTO();
        captchaImageDTO.setToken(token);
        captchaImageDTO.setImage(draw(code.toString()));
        return captchaImageDTO;
    }

    /** A 120x40 PNG of the code over noise lines, as Base64. */
    private static String draw(String code) {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        for (int i = 0; i < 8; i++) {
            // The noise colour channels stay below 200 and the text channels below 150, so both
            // are darker than the white background.
            g.setColor(new Color(RANDOM.nextInt(200), RANDOM.nextInt(200), RANDOM.nextInt(200)));
            g.drawLine(RANDOM.nextInt(120), RANDOM.nextInt(40), RANDOM.nextInt(120), RANDOM.nextInt(40));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(RANDOM.nextInt(150), RANDOM.nextInt(150), RANDOM.nextInt(150)));
            // The characters sit at x 10, 37, 64 and 91, each with a baseline y between 27 and 32.
            g.drawString(String.valueOf(code.charAt(i)), 10 + i * 27, 30 + RANDOM.nextInt(6) - 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    @Override
    public CaptchaValidDTO valid(String token, String code) {
        // getAndDelete removes the token whether or not the code matches, so a wrong guess needs a
        // new image; an expired or unknown token yields null and fails.
        String saved = stringRedisTemplate.opsForValue().getAndDelete(KEY + sessionId + ":" + token);
        CaptchaValidDTO captchaValidDTO = new CaptchaValidDTO();
        // The comparison ignores case, so abcd passes for ABCD; a null code fails because
        // equalsIgnoreCase returns false for null.
        if (saved != null && saved.equalsIgnoreCase(code)) {
            String sig = UUID.randomUUID().toString();
            stringRedisTemplate.opsForValue().set(KEY_SIG + sessionId + ":" + sig, "1", TIMEOUT, TimeUnit.SECONDS);
            captchaValidDTO.setValidSuccess(true);
            captchaValidDTO.setSig(sig);
        }
        // On failure the DTO keeps validSuccess false and sig null.
        return captchaValidDTO;
    }

    @Override
    public boolean validSig(String sig) {
        // delete returns true only when the key existed, so each sig passes once; a blank sig
        // fails without a Redis call.
        return StringUtils.isNotBlank(sig) && Boolean.TRUE.equals(stringRedisTemplate.delete(KEY_SIG + sessionId + ":" + sig));
    }
}
