/*
 * Keeps login sessions, each terminal's latest token and failed-login counters in a key-value
 * cache reached through CacheUtils. A session is stored as JSON under the login prefix plus its
 * token. When the session carries a terminal sequence number, set also records that terminal's
 * latest token and adds the sequence number to one sorted set scored by staff id.
 * getStaffLoginTerminal reads that set by score to list a staff member's live terminals, and
 * cleanLoginTerminal prunes members whose token link or session has lapsed.
 */
package com.brivitra.security.cache;

import com.alibaba.fastjson.JSON;
import com.brivitra.commons.exception.BaseException;
import com.brivitra.constant.TerminalEnum;
import com.brivitra.security.dto.LoginStaffDTO;
import com.brivitra.security.dto.LoginTerminalDTO;
import com.brivitra.util.CacheUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LoginCache {

    private static final Logger log = LoggerFactory.getLogger(LoginCache.class);

    @Autowired
    private CacheUtils cacheUtils;

    /**
     * Each prefix is joined with ':' and an identifier, except the sorted-set key, which is used
     * as is.
     */
    private static final String KEY_LOGIN_FAIL = "CACHE:LOGINFAIL";
    private static final String KEY_LOGIN = "CACHE:LOGIN";
    private static final String KEY_LOGIN_TERMINAL_FINAL_TOKEN = "CACHE:LOGIN:TERMINALFINALTOKEN";
    private static final String KEY_LOGIN_TERMINAL_FOR_STAFF = "CACHE:LOGIN:TERMINALFORSTAFF";

    /**
     * Web sessions and failure counters get 1800, client sessions and terminal token links get
     * 2592000, and an unrecognised terminal code falls back to the web value.
     */
    private static final Integer LOGIN_FAIL_TIMEOUT = 1800;
    private static final Integer WEB_LOGIN_TIMEOUT = 1800;
    private static final Integer CLIENT_LOGIN_TIMEOUT = 2592000;
    private static final Integer TERMINAL_TIMEOUT = 2592000;


    /**
     * Pages through the whole sorted set by rank, 1000 members per read, and collects stale
     * members first, so that no member is removed while ranks of later pages are still being read.
     */
    public void cleanLoginTerminal(){
        // The size is read once, so members added during the scan past that count are not visited.
        Long count = cacheUtils.sizeForZSets(KEY_LOGIN_TERMINAL_FOR_STAFF);
        long start= 0;
        long offset= 1000;
        long end= start+offset;
        List<String> expiredSequenceNums = new ArrayList<>();
        while (start < count){
            Set<String> loginTerminalSequenceNumSet = cacheUtils.getZSet(KEY_LOGIN_TERMINAL_FOR_STAFF,start,end);
            start= start+offset;
            end= end+offset;
            if(loginTerminalSequenceNumSet!=null){
                loginTerminalSequenceNumSet.forEach(loginTerminalSequenceNum->{
                    String finalLoginToken = cacheUtils.get(KEY_LOGIN_TERMINAL_FINAL_TOKEN + ":" + loginTerminalSequenceNum);
                    // A blank token means the terminal's token link has lapsed or was never
                    // written.
                    if(StringUtils.isBlank(finalLoginToken)){
                        expiredSequenceNums.add(loginTerminalSequenceNum);
                    }else {
                        // getLoginInfo returns null once the session key itself is gone, even
                        // while the terminal link survives.
                        LoginStaffDTO loginInfo = getLoginInfo(finalLoginToken);
                        if (loginInfo == null) {
                            //删除过期结果
                            expiredSequenceNums.add(loginTerminalSequenceNum);
                        }
                    }
                });
            }
        }
        // Deletion runs only after every page has been read.
        expiredSequenceNums.forEach(sequenceNum -> cacheUtils.deleteZSet(KEY_LOGIN_TERMINAL_FOR_STAFF, sequenceNum));

    }


    /**
     * Equal minimum and maximum scores select only the members scored with this staff id.
     */
    public List<LoginTerminalDTO> getStaffLoginTerminal(Long staffId){
        List<LoginTerminalDTO> loginTerminalDTOList = new ArrayList<>();
        Set<String> loginTerminalSequenceNumSet = cacheUtils.getZSetByScore(KEY_LOGIN_TERMINAL_FOR_STAFF,staffId,staffId);
        if(loginTerminalSequenceNumSet!=null){
            loginTerminalSequenceNumSet.forEach(loginTerminalSequenceNum->{
                String finalLoginToken = cacheUtils.get(KEY_LOGIN_TERMINAL_FINAL_TOKEN+":"+loginTerminalSequenceNum);
                if(StringUtils.isNotBlank(finalLoginToken)){
                    LoginStaffDTO finalLoginInfo = getLoginInfo(finalLoginToken);
                    // The staff id check drops any terminal whose latest session belongs to
                    // someone else, and a blank sequence number inside the session also excludes
                    // it.
                    if(finalLoginInfo!=null && StringUtils.isNotBlank(finalLoginInfo.getLoginTerminalSequenceNum()) && finalLoginInfo.getStaffId().equals(staffId)){
                        LoginTerminalDTO loginTerminalDTO = new LoginTerminalDTO(finalLoginInfo.getLoginTerminalSequenceNum(),finalLoginInfo.getLoginTerminalName());
                        loginTerminalDTOList.add(loginTerminalDTO);
                    }
                }
            });
        }
        return loginTerminalDTOList;
    }

    /**
     * Throws on a null token, returns null when no session is cached, otherwise parses the stored
     * JSON.
     */
    public LoginStaffDTO getLoginInfo(String token) {
        if(token == null) {
            throw new BaseException("获取登录信息失败，token is null");
        }
        String staff = cacheUtils.get(KEY_LOGIN + ":" + token);
        if (staff == null) {
            return null;
        }
        return JSON.parseObject(staff, LoginStaffDTO.class);
    }

    /**
     * Rejects a null session or a blank token before anything is written.
     */
    public void setLoginInfo(LoginStaffDTO loginStaffDTO) {
        if(loginStaffDTO == null || StringUtils.isBlank(loginStaffDTO.getToken())) {
            throw new BaseException("缓存登录信息错误");
        }
        set(loginStaffDTO);

    }

    /**
     * An unknown terminal code stores the session with the web timeout and returns early, so no
     * terminal link or sorted-set entry is made. For example, MERCHANT_WEB stores with 1800, while
     * any other known code stores with 2592000 and then links the terminal.
     */
    private void set(LoginStaffDTO loginStaffDTO){
        TerminalEnum terminalEnum = TerminalEnum.get(loginStaffDTO.getTerminal());
        if(terminalEnum == null){
            cacheUtils.set(KEY_LOGIN + ":" + loginStaffDTO.getToken(), JSON.toJSONString(loginStaffDTO), WEB_LOGIN_TIMEOUT);
            return;
        }
        switch (terminalEnum){
            case MERCHANT_WEB:
            case BCRM_WEB:
                cacheUtils.set(KEY_LOGIN + ":" + loginStaffDTO.getToken(), JSON.toJSONString(loginStaffDTO), WEB_LOGIN_TIMEOUT);
                break;
            default:
                cacheUtils.set(KEY_LOGIN + ":" + loginStaffDTO.getToken(), JSON.toJSONString(loginStaffDTO), CLIENT_LOGIN_TIMEOUT);
                break;
        }
        if(StringUtils.isNotBlank(loginStaffDTO.getLoginTerminalSequenceNum())){
            cacheUtils.set(KEY_LOGIN_TERMINAL_FINAL_TOKEN+":"+loginStaffDTO.getLoginTerminalSequenceNum(), loginStaffDTO.getToken(), TERMINAL_TIMEOUT);
            // The score is the staff id, which is what getStaffLoginTerminal selects by; staffId
            // must be non-null here or longValue throws.
            cacheUtils.forZSet(KEY_LOGIN_TERMINAL_FOR_STAFF,loginStaffDTO.getLoginTerminalSequenceNum(), loginStaffDTO.getStaffId().longValue());
        }
    }

    /**如果登录信息没改变，更新离上次登录时间大于5分钟也进行更新，优化redis请求次数**/
    public void updateLoginInfo(LoginStaffDTO loginStaffDTO) {
        if(loginStaffDTO == null || StringUtils.isBlank(loginStaffDTO.getToken())) {
            throw new BaseException("缓存登录信息错误");
        }
        Date loginTime = loginStaffDTO.getLoginTime();
        if(loginTime != null) {
            // Whole minutes since the epoch are compared: a login time of 10:00:59 against now
            // 10:06:00 gives 600 and 606, a gap of 6, so the session is rewritten; at 10:05:59 the
            // gap is 5 and nothing is written. A null login time never triggers a write.
            long loginTimeMinutes = loginTime.getTime() / 60000L;
            long nowMinutes = new Date().getTime() / 60000L;
            if(nowMinutes - loginTimeMinutes > 5) {
                // The new login time restarts the five-minute window, and set stores the session
                // again with its timeout.
                loginStaffDTO.setLoginTime(new Date());
                set(loginStaffDTO);
            }
        }
    }

    /**
     * Removes only the session key; the terminal link and the sorted-set member remain until they
     * lapse or are pruned. It also clears the calling thread's staff and view range.
     */
    public void deleteLoginInfo(String token) {
        if(token == null) {
            throw new BaseException("清除登录信息错误");
        }
        cacheUtils.delete(KEY_LOGIN + ":" + token);
        StaffThreadLocalUtils.removeLoginStaffDTO();
        StaffThreadLocalUtils.removeViewRange();
    }

    /**
     * A missing or blank counter reads as 0, and a non-numeric stored value makes parseInt throw.
     * A null platform becomes the text "null" in the key.
     */
    public int getLoginFailTimes(String username, Byte platform) {
        String failTimes = cacheUtils.get(KEY_LOGIN_FAIL + ":" + username + ":" + platform);
        if (StringUtils.isBlank(failTimes)) {
            return 0;
        }
        return Integer.parseInt(failTimes);
    }

    /**
     * Reads, adds one and writes back, resetting the timeout each time, so the counter expires
     * 1800 after the latest failure. A stored 2 becomes 3, and 3 is returned.
     */
    public int setLoginFailTimes(String username, Byte platform ) {
        int loginFailTimes = getLoginFailTimes(username, platform) + 1;
        cacheUtils.set(KEY_LOGIN_FAIL + ":" + username + ":" + platform, String.valueOf(loginFailTimes), LOGIN_FAIL_TIMEOUT);
        return loginFailTimes;
    }

    public void deleteLoginFailTimes(String username, Byte platform) {
        cacheUtils.delete(KEY_LOGIN_FAIL + ":" + username + ":" + platform);
    }

}
