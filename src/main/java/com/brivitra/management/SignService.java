/*
 * Contract for signing companies up to payment channels and managing their pay configuration. A
 * sign-up goes through template assembly, commit or modify, and result and info queries. The ali
 * step is an auth URL per id plus a callback that receives an auth code, and the wx step has its
 * own audit and config commands. Pay configuration is read at platform level without an id and per
 * company by id. It also reports the valid channels, sets the configuration and lists the sign pay
 * entry products.
 */
package com.brivitra.management;

import com.brivitra.management.command.PayConfigSetCommand;
import com.brivitra.management.command.SignCommitCommand;
import com.brivitra.management.command.SignInfoCommand;
import com.brivitra.management.command.SignListChannelCommand;
import com.brivitra.management.command.SignModifyCommand;
import com.brivitra.management.command.SignResultCommand;
import com.brivitra.management.command.SignTemplateCommand;
import com.brivitra.management.command.SignWxSignAuditCommand;
import com.brivitra.management.command.SignWxSignConfigCommand;
import com.brivitra.management.dto.CompanyPayConfigDTO;
import com.brivitra.management.dto.PayConfigDTO;
import com.brivitra.management.dto.SignInfoDTO;
import com.brivitra.management.dto.SignListChannelPageDTO;
import com.brivitra.management.dto.SignPayEntryProductDTO;
import com.brivitra.management.dto.SignResultDTO;
import com.brivitra.management.dto.SignTemplateDto;
import com.brivitra.management.dto.ValidPayChannelDTO;

import java.util.List;

public interface SignService {

    SignListChannelPageDTO getChannelSignList(SignListChannelCommand signListChannelCommand);

    /**
     * 签约申请表模板组装
     */
    SignTemplateDto getTemplate(SignTemplateCommand signTemplateCommand);

    void commit(SignCommitCommand signCommitCommand);

    void modify(SignModifyCommand signModifyCommand);

    SignResultDTO getResult(SignResultCommand signResultCommand);

    SignInfoDTO getInfo(SignInfoCommand signInfoCommand);

    /**
     * The URL is built for the given id, but aliAuthCallback receives only the auth code, not that
     * id.
     */
    String getAliAuthUrl(Long id);

    void aliAuthCallback(String authCode);

    void wxSignAudit(SignWxSignAuditCommand signWxSignAuditCommand);

    void wxSignConfig(SignWxSignConfigCommand signWxSignConfigCommand);

    /**
     * Takes no id, unlike getPayConfig, which returns a company-level CompanyPayConfigDTO by id.
     */
    PayConfigDTO getPlatformPayConfig();


    CompanyPayConfigDTO getPayConfig(Long id);

    ValidPayChannelDTO getValidPayChannel(Long id);

    void setPayConfig(PayConfigSetCommand payConfigSetCommand);

    List<SignPayEntryProductDTO> getSignPayEntryProductList();
}
