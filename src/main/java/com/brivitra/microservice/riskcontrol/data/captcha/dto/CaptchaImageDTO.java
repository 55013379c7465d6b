package com.brivitra.microservice.riskcontrol.data.captcha.dto;

import lombok.Data;

/**
 * A captcha image (PNG, Base64) and the token to send back with the code read from it.
 */
@Data
public class CaptchaImageDTO {

    private String token;

    private String image;
}
