package com.brivitra.security;

import com.brivitra.microservice.riskcontrol.data.captcha.dto.CaptchaImageDTO;
import com.brivitra.security.command.EditPasswordCommand;
import com.brivitra.security.command.LoginCommand;
import com.brivitra.security.command.ResetPasswordCommand;
import com.brivitra.security.command.SearchPhoneCommand;
import com.brivitra.security.command.SendSmsCodeCommand;
import com.brivitra.security.command.ValidCaptchaCodeCommand;
import com.brivitra.security.command.ValidSmsCodeCommand;
import com.brivitra.security.dto.LoginDTO;
import com.brivitra.security.dto.PersonalInfoDTO;

/**
 * Login, captcha and SMS checks, and password changes for staff. logout, personalInfo,
 * loginResetPassword and loginSkipResetPassword take no staff identifier, so they must work out
 * the target from the current login context.
 */
public interface StaffLoginService {
    /**
     * 登录
     * @param command
     * @return
     */
    LoginDTO login(LoginCommand command);

    /**
     * 登出
     */
    void logout();

    /**
     * 获取图形验证码
     * @param sessionId 会话标识
     * @return
     */
    CaptchaImageDTO captcha(String sessionId);

    /**
     * 校验图形验证码
     * @param command
     * @return
     */
    String validCaptchaCode(ValidCaptchaCodeCommand command);

    /**
     * 获取手机号
     * @param command
     * @return
     */
    String getPhone(SearchPhoneCommand command);

    /**
     * 获取短信验证码
     * @param command
     */
    void sendSmsCode(SendSmsCodeCommand command);

    /**
     * 校验短信验证码
     * @param command
     * @return
     */
    String validSmsCode(ValidSmsCodeCommand command);

    /**
     * 重置密码
     * @param command
     */
    void resetPassword(ResetPasswordCommand command);

    /**
     * 登录后修改密码
     * @param command
     */
    void editPassword(EditPasswordCommand command);

    /**
     * 首页：获取个人信息
     * @return
     */
    PersonalInfoDTO personalInfo();

    /**
     * 全角色登录强制修改密码
     * @param newPassword   新密码
     */
    void loginResetPassword(String newPassword);

    /**
     * 全角色登录强制修改密码前跳过修改,如密码符合规则，则移除标记
     */
    void loginSkipResetPassword();
}
