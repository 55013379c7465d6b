/*
 * Tests signing a merchant onto payment channels, acting as the merchant's agent. A commit with
 * only a name comes back refused, the same channel then refuses a second commit, and a modify with
 * FULL comes back approved, with its merchant number copied to the company row. The second test
 * covers pay configuration, the WeChat audit and config, the Alipay authorisation link, the
 * merchant's own view of its products, and refusal to an unrelated agent.
 */
package com.brivitra.management;

import static com.brivitra.magellan.annotation.MageViewRangeEnum.COMPANY_ALL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivitra.commons.exception.BaseException;
import com.brivitra.management.command.PayConfigSetCommand;
import com.brivitra.management.command.SignCommitCommand;
import com.brivitra.management.command.SignInfoCommand;
import com.brivitra.management.command.SignListChannelCommand;
import com.brivitra.management.command.SignModifyCommand;
import com.brivitra.management.command.SignResultCommand;
import com.brivitra.management.command.SignTemplateCommand;
import com.brivitra.management.command.SignWxSignAuditCommand;
import com.brivitra.management.command.SignWxSignConfigCommand;
import com.brivitra.management.dao.model.AutoCompanyExample;
import com.brivitra.management.dto.SignListChannelDTO;
import com.brivitra.management.dto.SignListChannelPageDTO;
import com.brivitra.management.dto.SignPayEntryProductDTO;
import com.brivitra.management.dto.SignPayTypeChannelInfoDTO;
import com.brivitra.management.dto.SignResultDTO;
import com.brivitra.management.exception.MerchantIllegalAccessException;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SignServiceTest extends OrgTestSupport {

    /**
     * Full application data; getInfo must return this exact string after modify.
     */
    private static final String FULL = "{\"merchantName\":\"Shop\",\"legalPerson\":\"Li\",\"idCardNo\":\"110101199001011234\","
            + "\"accountName\":\"Li\",\"bankName\":\"ICBC\",\"bankNo\":\"6222000011112222\"}";

    @Autowired
    private SignService signService;

    /**
     * Set by merchantCompanyOfAnAgent so a later step can log in as that merchant's admin.
     */
    private String merchantName;

    /** A fresh agent's new merchant, the agent logged in; returns the merchant's company id. */
    private Long merchantCompanyOfAnAgent() {
        isvLogin();
        loginAs(addAgent().getName(), COMPANY_ALL);
        merchantName = addMerchant().getName();
        AutoCompanyExample example = new AutoCompanyExample();
        example.createCriteria().andNameEqualTo(merchantName);
        // The agent stays logged in; the merchant's company is found by its name, which differs
        // per call.
        return autoCompanyMapper.selectByExample(example).get(0).getId();
    }

    private void commit(Long companyId, String data) {
        SignCommitCommand commit = new SignCommitCommand();
        commit.setCompanyId(companyId);
        commit.setPayChannel("LESHUA");
        commit.setData(data);
        signService.commit(commit);
    }

    @Test
    void anAgentSignsItsMerchantOnAChannelAndReadsTheApplicationBack() {
        Long companyId = merchantCompanyOfAnAgent();
        SignTemplateCommand template = new SignTemplateCommand();
        template.setPayChannel("LESHUA");
        template.setTemplateType("APP");
        assertTrue(signService.getTemplate(template).getTemplate().contains("\"bankNo\""));

        // With only merchantName, the result comes back refused (2) and the failure message lists
        // a missing field.
        commit(companyId, "{\"merchantName\":\"Shop\"}");
        SignResultCommand result = new SignResultCommand();
        result.setCompanyId(companyId);
        result.setPayChannel("LESHUA");
        SignResultDTO refused = signService.getResult(result);
        assertEquals((byte) 2, refused.getEntryResult());
        assertTrue(refused.getFailMsg().contains("结算卡号"), refused.getFailMsg());
        // Once a channel has an application, a new commit is refused even after rejection; modify
        // is the way to resend.
        BaseException again = assertThrows(BaseException.class, () -> commit(companyId, FULL));
        assertEquals("聚合接口返回错误：该通道已提交签约申请", again.getMessage());

        SignModifyCommand modify = new SignModifyCommand();
        modify.setCompanyId(companyId);
        modify.setPayChannel("LESHUA");
        modify.setData(FULL);
        signService.modify(modify);
        SignResultDTO approved = signService.getResult(result);
        assertEquals((byte) 1, approved.getEntryResult());
        assertEquals(approved.getAggMerchantNum(), autoCompanyMapper.selectByPrimaryKey(companyId).getAggMerchantNum());
        SignInfoCommand info = new SignInfoCommand();
        info.setCompanyId(companyId);
        info.setPayChannel("LESHUA");
        assertEquals(FULL, signService.getInfo(info).getData());
        SignListChannelCommand list = new SignListChannelCommand();
        list.setCompanyId(companyId);
        list.setLimit(10);
        SignListChannelPageDTO page = signService.getChannelSignList(list);
        SignListChannelDTO item = page.getItems().get(0);
        // Joins the page's merchant number, total, channel and status into one string.
        assertEquals(approved.getAggMerchantNum() + " 1 LESHUA 1", page.getAggMerchantNum() + " " + page.getTotal() + " "
                + item.getPayChannel() + " " + item.getStatus());

        modify.setPayChannel("SUIXINGFU");
        // Modifying a channel never committed fails, and its result is null.
        assertEquals("修改失败", assertThrows(BaseException.class, () -> signService.modify(modify)).getMessage());
        result.setPayChannel("SUIXINGFU");
        assertNull(signService.getResult(result));
    }

    @Test
    void aSignedMerchantsPayConfigWechatAndAlipayAuthorisation() {
        Long companyId = merchantCompanyOfAnAgent();
        commit(companyId, FULL);
        assertEquals(8, signService.getPlatformPayConfig().getConfigs().size());
        assertEquals("乐刷", signService.getValidPayChannel(companyId).getItems().get(0).getPayChannelName());
        PayConfigSetCommand set = new PayConfigSetCommand();
        set.setCompanyId(companyId);
        PayConfigSetCommand.PayConfig config = new PayConfigSetCommand.PayConfig();
        // Pay type 2 with entry 0 on channel id 1 is read back as LESHUA.
        config.setPayType((byte) 2);
        config.setPayEntry((byte) 0);
        config.setPayChannelId(1);
        set.setConfigs(List.of(config));
        signService.setPayConfig(set);
        assertEquals("LESHUA", signService.getPayConfig(companyId).getPayConfigList().get(0).getPayChannel());

        SignWxSignAuditCommand audit = new SignWxSignAuditCommand();
        audit.setCompanyId(companyId);
        audit.setAuditResult((byte) 1);
        audit.setSubMerchantNo("wx-sub-1");
        signService.wxSignAudit(audit);
        SignWxSignConfigCommand wxConfig = new SignWxSignConfigCommand();
        wxConfig.setCompanyId(companyId);
        wxConfig.setSubMerchantNo("wx-sub-1");
        wxConfig.setAttentionAppId("wx-app-1");
        signService.wxSignConfig(wxConfig);
        SignListChannelCommand list = new SignListChannelCommand();
        list.setCompanyId(companyId);
        SignListChannelPageDTO page = signService.getChannelSignList(list);
        assertEquals("wx-sub-1 wx-app-1 1", page.getItems().get(0).getWxSubMerchantNo() + " "
                + page.getItems().get(0).getAttentionAppId() + " " + page.getItems().get(0).getWxAuthStatus());
        assertEquals(autoCompanyMapper.selectByPrimaryKey(companyId).getAggMerchantNum(), page.getAggMerchantNum());
        // The link carries the callback path URL-encoded, with %2F standing for '/'.
        assertTrue(signService.getAliAuthUrl(companyId).contains("agent-web%2Fapi%2Fsign%2Fali-auth-callback"));

        // getSignPayEntryProductList takes no company id, so it reads the merchant from the login.
        loginAs(merchantName, COMPANY_ALL);
        SignPayEntryProductDTO wechat = signService.getSignPayEntryProductList().get(0);
        SignPayTypeChannelInfoDTO channel = wechat.getSignPayTypeChannelInfoDTOList().get(0);
        // Joins entry name, channel, card number and rate labels; the card number is the bankNo
        // sent in FULL.
        assertEquals("微信 LESHUA 6222000011112222 ＞1000,≤1000", wechat.getPayEntryName() + " " + channel.getPayChannel() + " "
                + channel.getSettlementInfo().getBankCardNumber() + " "
                + channel.getRates().stream().map(SignPayTypeChannelInfoDTO.Rate::getLabel).collect(Collectors.joining(",")));

        // A new ISV and agent have no tie to this merchant, so reading its pay config is refused.
        isvLogin();
        loginAs(addAgent().getName(), COMPANY_ALL);
        assertThrows(MerchantIllegalAccessException.class, () -> signService.getPayConfig(companyId));
    }
}
