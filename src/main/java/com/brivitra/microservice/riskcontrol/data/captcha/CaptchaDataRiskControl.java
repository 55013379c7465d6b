package com.brivitra.microservice.riskcontrol.data.captcha;

import com.brivitra.microservice.riskcontrol.data.captcha.dto.CaptchaImageDTO;
import com.brivitra.microservice.riskcontrol.data.captcha.dto.CaptchaValidDTO;

/**
 * Image captcha of one client session: issue an image, check the code typed for it, and accept
 * the sig the check gave once.
 */
public interface CaptchaDataRiskControl {

    CaptchaImageDTO getCaptchaImage();

    CaptchaValidDTO valid(String token, String code);

    boolean validSig(String sig);
}
