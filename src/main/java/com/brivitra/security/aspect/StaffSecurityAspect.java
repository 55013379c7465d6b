/*
 * Guards every controller method in the management and pay packages. For each call the advice
 * authenticates the request by its Token header against the login cache. It then checks that the
 * staff member and their company are still usable, sets the data view range, refreshes the login
 * and stores the staff in a thread local before the controller runs. A method marked NotLogin
 * skips all of this.
 */
package com.brivitra.security.aspect;

import com.brivitra.constant.IsDeletedEnum;
import com.brivitra.constant.IsDisabledEnum;
import com.brivitra.constant.StatusEnum;
import com.brivitra.constant.SystemLevelEnum;
import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.magellan.service.MagePrivilegeService;
import com.brivitra.management.AgentService;
import com.brivitra.management.MerchantService;
import com.brivitra.management.StaffService;
import com.brivitra.management.StoreService;
import com.brivitra.management.SubAgentService;
import com.brivitra.management.dao.model.AutoAgent;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.management.dao.model.AutoStore;
import com.brivitra.security.NoViewRange;
import com.brivitra.security.NotLogin;
import com.brivitra.security.cache.LoginCache;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;
import com.brivitra.security.exception.NotLoginException;
import com.brivitra.security.exception.StaffDisableException;

import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.junit.Assert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
@Component
@Order(1)
public class StaffSecurityAspect {
    private static final Logger log = LoggerFactory.getLogger(StaffSecurityAspect.class);

    @Autowired
    private LoginCache loginCache;
    @Autowired
    private AgentService agentService;
    @Autowired
    private SubAgentService subAgentService;
    @Autowired
    private MerchantService merchantService;
    @Autowired
    private StoreService storeService;
    @Autowired
    private StaffService staffService;
    @Autowired
    private MagePrivilegeService magePrivilegeService;
    @Value("${spring.mvc.servlet.path:}")
    private String servletPath;

    /**
     * Matches every method of any class whose name ends in Controller, anywhere under either
     * package tree.
     */
    @Around("execution(* com.brivitra.management..*Controller.*(..)) " +
            "||execution(* com.brivitra.pay..*Controller.*(..))")
    public Object doAround(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
        // Assumes a servlet request is bound to the current thread, because outside a web request
        // these attributes are null.
        ServletRequestAttributes sra = (ServletRequestAttributes)RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = sra.getRequest();

        Class<?> clazz = proceedingJoinPoint.getTarget().getClass();
        Signature signature = proceedingJoinPoint.getSignature();
        MethodSignature methodSignature = (MethodSignature) signature;
        Method targetMethod = methodSignature.getMethod();
        // Looks the method up on the target's own class so annotations on the concrete
        // implementation are seen. The method must be declared on that class itself, or
        // getDeclaredMethod throws NoSuchMethodException.
        Method realMethod = clazz.getDeclaredMethod(signature.getName(), targetMethod.getParameterTypes());
        if (realMethod.isAnnotationPresent(NotLogin.class)) {
            // For these methods there is no token check, no status check and no thread-local
            // setup.
            return proceedingJoinPoint.proceed();
        } else {
            String token = request.getHeader("Token");
            if (StringUtils.isBlank(token)) {
                throw new NotLoginException();
            }
            LoginStaffDTO loginStaffDTO = loginCache.getLoginInfo(token);
            // A token the cache does not know, such as an expired login, is treated like a missing
            // one.
            if (loginStaffDTO == null) {
                throw new NotLoginException();
            }
            // Runs before the cache refresh below, so a disabled staff member or company ends the
            // request without extending the login.
            checkStatus(loginStaffDTO);

            // NoViewRange on either the class or the method skips setting the view range, and the
            // class is checked first.
            NoViewRange noViewRange = clazz.getAnnotation(NoViewRange.class);
            if (noViewRange == null) {
                noViewRange = realMethod.getAnnotation(NoViewRange.class);
                if (noViewRange == null) {
                    setViewRange(request, loginStaffDTO);
                }
            }
            // 刷新登录用户信息缓存过期时间
            loginCache.updateLoginInfo(loginStaffDTO);
            // Set just before the controller runs, so a staff member reaches the thread only after
            // every check has passed.
            StaffThreadLocalUtils.setLoginStaffDTO(loginStaffDTO);
            return proceedingJoinPoint.proceed();
        }
    }

    /**
     * Passes the staff's component-to-range map with the request so the privilege service can
     * resolve a range. When it finds none, the range falls back to SELF.
     */
    private void setViewRange(HttpServletRequest request, LoginStaffDTO loginStaffDTO) {
        Map<String, String> componentHasViewRangeMap = loginStaffDTO.getComponentHasViewRangeMap();
        MageViewRangeEnum mageViewRangeEnum = magePrivilegeService.getViewRange(request, componentHasViewRangeMap);

        if (mageViewRangeEnum != null) {
            StaffThreadLocalUtils.setViewRange(mageViewRangeEnum);
        } else {
            StaffThreadLocalUtils.setViewRange(MageViewRangeEnum.SELF);
        }
    }

    /**
     * 校验用户状态
     * @param loginStaffDTO
     */
    private void checkStatus(LoginStaffDTO loginStaffDTO) {
        // An unknown or missing system level gives null here. Then no company check runs, only a
        // warning is logged, and the staff check at the end still applies.
        SystemLevelEnum systemLevelEnum = SystemLevelEnum.get(loginStaffDTO.getSystemLevel());
        if (systemLevelEnum == null) {
            log.warn("该用户不存在公司主体，如果不是系统管理员，可能存在数据问题");
        } else {
            switch (systemLevelEnum) {
                case ISV:

                    break;
                // An agent must be undeleted, enabled and successfully audited. Each test calls
                // equals on the constant, so a null field never matches: a null isDeleted passes,
                // but a null status fails the audit test and is rejected.
                case AGENT:
                    AutoAgent agent = agentService.get(loginStaffDTO.getAgentId());
                    // JUnit's assertNotNull throws AssertionError, an Error rather than an
                    // Exception, when no record is found.
                    Assert.assertNotNull("运营商null...", agent);
                    if (IsDeletedEnum.YES.value.equals(agent.getIsDeleted())
                            || IsDisabledEnum.YES.value.equals(agent.getIsDisabled())
                            || !StatusEnum.AUDIT_SUCCESS.value.equals(agent.getStatus())) {
                        throw new StaffDisableException();
                    }
                    break;
                // Same rules as for an agent, read through the sub-agent service, which also
                // returns AutoAgent.
                case SUB_AGENT:
                    AutoAgent subAgent = subAgentService.get(loginStaffDTO.getSubAgentId());
                    Assert.assertNotNull("渠道商null...", subAgent);
                    if (IsDeletedEnum.YES.value.equals(subAgent.getIsDeleted())
                            || IsDisabledEnum.YES.value.equals(subAgent.getIsDisabled())
                            || !StatusEnum.AUDIT_SUCCESS.value.equals(subAgent.getStatus())) {
                        throw new StaffDisableException();
                    }
                    break;
                // Merchants are checked only for deletion and disabling; their audit status is not
                // consulted.
                case MERCHANT:
                    AutoMerchant merchant = merchantService.get(loginStaffDTO.getMerchantId());
                    Assert.assertNotNull("商户null...", merchant);
                    if (IsDeletedEnum.YES.value.equals(merchant.getIsDeleted())
                            || IsDisabledEnum.YES.value.equals(merchant.getIsDisabled())) {
                        throw new StaffDisableException();
                    }
                    break;
                case STORE:
                    AutoStore store = storeService.get(loginStaffDTO.getStoreId());
                    Assert.assertNotNull("门店null...", store);
                    if (IsDeletedEnum.YES.value.equals(store.getIsDeleted())
                            || IsDisabledEnum.YES.value.equals(store.getIsDisabled())) {
                        throw new StaffDisableException();
                    }
                    // A store staff member is also blocked when the merchant recorded on the
                    // login, not one read from the store, is deleted or disabled.
                    AutoMerchant merchant1 = merchantService.get(loginStaffDTO.getMerchantId());
                    Assert.assertNotNull("商户null...", merchant1);
                    if (IsDeletedEnum.YES.value.equals(merchant1.getIsDeleted())
                            || IsDisabledEnum.YES.value.equals(merchant1.getIsDisabled())) {
                        throw new StaffDisableException();
                    }
                    break;
                // Any other level constant is rejected outright.
                default:
                    throw new StaffDisableException();
            }
        }
        // Runs for every level, the unknown one included, so the staff record itself must exist
        // and be neither deleted nor disabled.
        AutoStaff staff = staffService.get(loginStaffDTO.getStaffId());
        Assert.assertNotNull("员工null...", staff);
        if (IsDeletedEnum.YES.value.equals(staff.getIsDeleted())
                || IsDisabledEnum.YES.value.equals(staff.getIsDisabled())) {
            throw new StaffDisableException();
        }
    }
}
