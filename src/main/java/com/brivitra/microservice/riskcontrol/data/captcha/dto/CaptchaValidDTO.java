package com.brivitra.microservice.riskcontrol.data.captcha.dto;

import lombok.Data;

/**
 * The outcome of a captcha check; sig is set only when it passed.
 */
@Data
public class CaptchaValidDTO {

    private boolean validSuccess;

    private String sig;
}
