/*
 * Runs a company's payment-channel signing and pay-configuration operations against a remote
 * aggregation signing service. Most operations follow the same steps: check through verifyRange
 * that the logged-in staff member may act on the company, resolve the company's sequence number as
 * the outMerchantNo, copy the command into a request, call the remote interface and map the reply
 * into a DTO. getResult and wxSignAudit also write the returned aggregation merchant number back
 * onto the local company record, which getChannelSignList and getPayConfig later read.
 * getSignPayEntryProductList takes its company from the thread-local login rather than from a
 * parameter, and regroups the channel rows it gets back by pay entry.
 */
package com.brivitra.management.impl;

import com.brivitra.constant.JubeerHostConstant;
import com.brivitra.constant.SystemLevelEnum;
import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.management.CompanyService;
import com.brivitra.management.SignService;
import com.brivitra.management.command.PayConfigSetCommand;
import com.brivitra.management.command.SignCommitCommand;
import com.brivitra.management.command.SignInfoCommand;
import com.brivitra.management.command.SignListChannelCommand;
import com.brivitra.management.command.SignModifyCommand;
import com.brivitra.management.command.SignResultCommand;
import com.brivitra.management.command.SignTemplateCommand;
import com.brivitra.management.command.SignWxSignAuditCommand;
import com.brivitra.management.command.SignWxSignConfigCommand;
import com.brivitra.management.dao.AutoAgentMapper;
import com.brivitra.management.dao.AutoMerchantMapper;
import com.brivitra.management.dao.model.AutoAgent;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoMerchantExample;
import com.brivitra.management.dto.CompanyPayConfigDTO;
import com.brivitra.management.dto.PayConfigDTO;
import com.brivitra.management.dto.SignInfoDTO;
import com.brivitra.management.dto.SignListChannelDTO;
import com.brivitra.management.dto.SignListChannelPageDTO;
import com.brivitra.management.dto.SignPayEntryProductDTO;
import com.brivitra.management.dto.SignPayTypeChannelInfoDTO;
import com.brivitra.management.dto.SignResultDTO;
import com.brivitra.management.dto.SignTemplateDto;
import com.brivitra.management.dto.ValidPayChannelDTO;
import com.brivitra.management.exception.MerchantIllegalAccessException;
import com.brivitra.management.sal.AggregationSignInterface;
import com.brivitra.management.sal.request.ConfigMerchantPayRequest;
import com.brivitra.management.sal.request.GetAliAuthUrlRequest;
import com.brivitra.management.sal.request.GetCompanyPayConfigRequest;
import com.brivitra.management.sal.request.GetPayChannelEnableInfoRequest;
import com.brivitra.management.sal.request.GetPlatformPayConfigRequest;
import com.brivitra.management.sal.request.GetValidPayChannelRequest;
import com.brivitra.management.sal.request.OriGetMchSignInfoRequest;
import com.brivitra.management.sal.request.OriGetMchSignResultRequest;
import com.brivitra.management.sal.request.OriGetTemplateRequest;
import com.brivitra.management.sal.request.OriMchSignCommitRequest;
import com.brivitra.management.sal.request.OriMchSignModifyRequest;
import com.brivitra.management.sal.request.SearchMerchantSignInfoRequest;
import com.brivitra.management.sal.request.WxSignAuditRequest;
import com.brivitra.management.sal.request.WxSignConfigRequest;
import com.brivitra.management.sal.response.CompanyPayConfigResponse;
import com.brivitra.management.sal.response.MerchantSignInfoListResponse;
import com.brivitra.management.sal.response.OriMchSignInfoResponse;
import com.brivitra.management.sal.response.OriMchSignResultResponse;
import com.brivitra.management.sal.response.OriMchSignTemplateResponse;
import com.brivitra.management.sal.response.PayChannelEnableInfoResponse;
import com.brivitra.management.sal.response.PayConfigResponse;
import com.brivitra.management.sal.response.ValidPayChannelResponse;
import com.brivitra.management.sal.response.WxAuditResultResponse;
import com.brivitra.microservice.common.PageResponse;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.junit.Assert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring service bean. It keeps no state of its own beyond its injected collaborators, so each
 * call depends only on its arguments, the thread-local login and the data behind those
 * collaborators.
 */
@Service
public class SignServiceImpl implements SignService {

    private static final Logger log = LoggerFactory.getLogger(SignServiceImpl.class);

    /**
     * Source of AutoCompany records: it supplies the sequence number used as outMerchantNo and
     * stores aggMerchantNum, which setAggMerchantNumToCompany writes and two other methods read.
     */
    @Autowired
    private CompanyService companyService;

    /**
     * Used only by verifyRange, to find the merchant rows that belong to a company id.
     */
    @Autowired
    private AutoMerchantMapper autoMerchantMapper;

    /**
     * Used only in the fallback agent branch of verifyRange, to load the merchant's sub-agent and
     * compare its creator.
     */
    @Autowired
    private AutoAgentMapper autoAgentMapper;
    /**
     * Remote signing service; every public operation except aliAuthCallback delegates to it.
     */
    @Autowired
    private AggregationSignInterface aggregationSignInterface;

    /**
     * Provides the agent web base address used to build the Alipay authorisation callback URL.
     */
    @Autowired
    private JubeerHostConstant jubeerHostConstant;

    /**
     * Returns one page of the company's channel signing records together with the aggMerchantNum
     * stored locally for that company.
     */
    @Override
    public SignListChannelPageDTO getChannelSignList(SignListChannelCommand command) {
        //商家id
        Long companyId = command.getCompanyId();
        //验证公司可访问权限
        this.verifyRange(companyId);

        //接口内部模型
        SearchMerchantSignInfoRequest interfaceRequest = new SearchMerchantSignInfoRequest();
        // outMerchantNo is set after the bulk copy, so the company's sequence number replaces any
        // same-named value copied from the command.
        BeanUtils.copyProperties(command, interfaceRequest);
        interfaceRequest.setOutMerchantNo(this.getOutMerchantNoByCompany(companyId));
        PageResponse<MerchantSignInfoListResponse> interfaceResponse = aggregationSignInterface.searchMerchantSignInfo(interfaceRequest);


        //company
        AutoCompany autoCompany = companyService.get(companyId);
        // The company was already asserted to exist by getOutMerchantNoByCompany, so this read
        // only supplies aggMerchantNum for the page DTO.
        return toSignListChannelDTOPageResponse(autoCompany.getAggMerchantNum(), interfaceResponse);
    }

    /**
     * Runs no access check and sets no outMerchantNo. The command is passed through as is, and the
     * template reply is copied property by property into the DTO.
     */
    @Override
    public SignTemplateDto getTemplate(SignTemplateCommand command) {
        OriGetTemplateRequest interfaceRequest = new OriGetTemplateRequest();
        BeanUtils.copyProperties(command, interfaceRequest);
        OriMchSignTemplateResponse interfaceResponse = aggregationSignInterface.getTemplate(interfaceRequest);

        //dto
        SignTemplateDto dto = new SignTemplateDto();
        // Spring's BeanUtils rejects a null source, so a null template reply fails here instead of
        // returning an empty DTO.
        BeanUtils.copyProperties(interfaceResponse,dto);
        return dto;
    }


    /**
     * Submits signing material for the company. The remote call happens only after verifyRange has
     * passed and the company has been resolved.
     */
    @Override
    public void commit(SignCommitCommand command) {
        //商家id
        Long companyId = command.getCompanyId();
        //验证公司可访问权限
        this.verifyRange(companyId);

        //接口模型转换
        OriMchSignCommitRequest interfaceRequest = new OriMchSignCommitRequest();
        BeanUtils.copyProperties(command, interfaceRequest);
        interfaceRequest.setOutMerchantNo(this.getOutMerchantNoByCompany(companyId));

        aggregationSignInterface.commit(interfaceRequest);
    }


    /**
     * Same sequence as commit: access check, bulk copy, outMerchantNo override, then the remote
     * modify call, with no return value.
     */
    @Override
    public void modify(SignModifyCommand command) {
        //商家id
        Long companyId = command.getCompanyId();
        //验证公司可访问权限
        this.verifyRange(companyId);

        //接口模型转换
        OriMchSignModifyRequest interfaceRequest = new OriMchSignModifyRequest();
        BeanUtils.copyProperties(command, interfaceRequest);
        interfaceRequest.setOutMerchantNo(this.getOutMerchantNoByCompany(companyId));

        aggregationSignInterface.modify(interfaceRequest);
    }

    /**
     * Fetches the signing result and, as a side effect, stores the channel merchant id on the
     * company as its aggMerchantNum.
     */
    @Override
    public SignResultDTO getResult(SignResultCommand command) {
        //商家id
        Long companyId = command.getCompanyId();
        //验证商家可访问权限
        this.verifyRange(companyId);

        //接口请求模型转换
        OriGetMchSignResultRequest interfaceRequest = new OriGetMchSignResultRequest();
        BeanUtils.copyProperties(command, interfaceRequest);
        interfaceRequest.setOutMerchantNo(this.getOutMerchantNoByCompany(companyId));
        OriMchSignResultResponse interfaceResponse = aggregationSignInterface.getResult(interfaceRequest);

        //更新company的aggMerchantNum
        if (null != interfaceResponse) {
            // The write runs for every non-null reply, before the mapping step, and the returned
            // DTO carries the same value as its aggMerchantNum.
            this.setAggMerchantNumToCompany(companyId, interfaceResponse.getChannelMchId());
        }
        //出参模型转换
        return toSignResultDTO(interfaceResponse);
    }

    /**
     * Read-only counterpart of getResult. A null reply becomes a null DTO, and nothing is written
     * locally.
     */
    @Override
    public SignInfoDTO getInfo(SignInfoCommand command) {
        //商家id
        Long companyId = command.getCompanyId();
        //验证公司可访问权限
        this.verifyRange(companyId);

        //接口模型转换
        OriGetMchSignInfoRequest interfaceRequest = new OriGetMchSignInfoRequest();
        BeanUtils.copyProperties(command, interfaceRequest);
        interfaceRequest.setOutMerchantNo(this.getOutMerchantNoByCompany(companyId));
        OriMchSignInfoResponse interfaceResponse = aggregationSignInterface.get(interfaceRequest);

        //出参模型转换
        return toSignInfoDTO(interfaceResponse);

    }

    /**
     * Asks the remote service for an Alipay authorisation URL. It passes a callback that points at
     * this application's own callback endpoint.
     */
    @Override
    public String getAliAuthUrl(Long companyId) {

        //验证公司可访问权限
        this.verifyRange(companyId);

        //请求接口模型

        GetAliAuthUrlRequest interfaceRequest = new GetAliAuthUrlRequest();
        interfaceRequest.setOutMerchantNo(this.getOutMerchantNoByCompany(companyId));
        // The callback is plain concatenation: a base value B becomes B +
        // "/api/sign/ali-auth-callback", with no handling of slashes.
        interfaceRequest.setCallBackUrl(jubeerHostConstant.getAgentWeb() + "/api/sign/ali-auth-callback");

        return aggregationSignInterface.getAliAuthUrl(interfaceRequest);
    }

    /**
     * Only logs the callback payload. There is no access check and no state change.
     */
    @Override
    public void aliAuthCallback(String callback) {
        log.info("支付宝授权回调，callback={}", callback);
    }

    /**
     * 微信认证，提交微信资料
     *
     * @param command
     */
    @Override
    public void wxSignAudit(SignWxSignAuditCommand command) {
        //商家id
        Long companyId = command.getCompanyId();
        //验证公司可访问权限
        this.verifyRange(companyId);

        //请求接口模型
        WxSignAuditRequest interfaceRequest = new WxSignAuditRequest();
        // Bulk copy first, then the outMerchantNo override, as in the other command-based methods.
        BeanUtils.copyProperties(command, interfaceRequest);
        interfaceRequest.setOutMerchantNo(this.getOutMerchantNoByCompany(companyId));
        // The audit reply's aggMerchantNum is stored on the company. This and getResult are the
        // only two writers of that field in this service.
        WxAuditResultResponse wxAuditResultResponse = aggregationSignInterface.wxSignAudit(interfaceRequest);

        //微信审核完毕，更新company
        this.setAggMerchantNumToCompany(companyId, wxAuditResultResponse.getAggMerchantNum());
    }

    /**
     * 微信认证，设置微信完善支持资料
     *
     * @param command
     */
    @Override
    public void wxSignConfig(SignWxSignConfigCommand command) {
        //商家id
        Long companyId = command.getCompanyId();
        //验证公司可访问权限
        this.verifyRange(companyId);

        //请求接口模型
        WxSignConfigRequest interfaceRequest = new WxSignConfigRequest();
        // Sends supplementary WeChat material. Nothing is read back or stored locally.
        BeanUtils.copyProperties(command, interfaceRequest);
        interfaceRequest.setOutMerchantNo(this.getOutMerchantNoByCompany(companyId));
        aggregationSignInterface.wxSignConfig(interfaceRequest);
    }

    /**
     * Platform-wide pay configuration: it has no company, no access check and no outMerchantNo.
     */
    @Override
    public PayConfigDTO getPlatformPayConfig() {
        //接口模型转换
        GetPlatformPayConfigRequest interfaceRequest = new GetPlatformPayConfigRequest();
        PayConfigResponse interfaceResponse = aggregationSignInterface.getPlatformPayConfig(interfaceRequest);
        PayConfigDTO dto = new PayConfigDTO();
        dto.setPayChannelList(interfaceResponse.getPayChannelList());
        // The reply's configs list must be non-null here; each element becomes a new DTO element,
        // and response order is kept.
        List<PayConfigResponse.PayChannelConfig> configs = interfaceResponse.getConfigs();
        List<PayConfigDTO.PayChannelConfig> dtoConfigs = new ArrayList<>();
        //浅拷贝
        configs.forEach(e->{
            PayConfigDTO.PayChannelConfig dtoConfig = new PayConfigDTO.PayChannelConfig();
            BeanUtils.copyProperties(e, dtoConfig);
            dtoConfigs.add(dtoConfig);
        });
        dto.setConfigs(dtoConfigs);

        return dto;
    }

    /**
     * Per-company pay configuration merged with the locally stored aggMerchantNum.
     */
    @Override
    public CompanyPayConfigDTO getPayConfig(Long companyId) {
        //验证可访问权限
        this.verifyRange(companyId);

        //接口模型转换
        GetCompanyPayConfigRequest interfaceRequest = new GetCompanyPayConfigRequest();
        interfaceRequest.setOutMerchantNo(this.getOutMerchantNoByCompany(companyId));
        CompanyPayConfigResponse response = aggregationSignInterface.getCompanyPayConfig(interfaceRequest);

        CompanyPayConfigDTO dto = new CompanyPayConfigDTO();
        AutoCompany company = companyService.get(companyId);
        List<PayConfigDTO.PayChannelConfig> dtoConfigs = new ArrayList<>();
        // A null reply or a null config list leaves dtoConfigs empty, so callers get an empty
        // list, never null.
        if (!Objects.isNull(response)) {
            List<PayConfigResponse.PayChannelConfig> configList = response.getPayConfigList();
            if (!Objects.isNull(configList)) {
                //浅拷贝
                configList.forEach(e -> {
                    PayConfigDTO.PayChannelConfig dtoConfig = new PayConfigDTO.PayChannelConfig();
                    BeanUtils.copyProperties(e, dtoConfig);
                    dtoConfigs.add(dtoConfig);
                });
            }
        }
        dto.setPayConfigList(dtoConfigs);
        // aggMerchantNum always comes from the local company record and never from the remote
        // reply.
        dto.setAggMerchantNum(company.getAggMerchantNum());
        return dto;
    }

    /**
     * A null reply yields a DTO holding only its default field values instead of null.
     */
    @Override
    public ValidPayChannelDTO getValidPayChannel(Long companyId) {
        //验证可访问权限
        this.verifyRange(companyId);

        //接口模型请求转换
        GetValidPayChannelRequest interfaceRequest = new GetValidPayChannelRequest();
        interfaceRequest.setOutMerchantNo(this.getOutMerchantNoByCompany(companyId));
        ValidPayChannelResponse response = aggregationSignInterface.getValidPayChannel(interfaceRequest);

        //dto
        ValidPayChannelDTO dto = new ValidPayChannelDTO();
        if (!Objects.isNull(response)) {
            BeanUtils.copyProperties(response, dto);
        }

        return dto;
    }

    @Override
    public void setPayConfig(PayConfigSetCommand command) {
        //可访问权限
        this.verifyRange(command.getCompanyId());

        //接口模型请求转换
        ConfigMerchantPayRequest interfaceRequest = new ConfigMerchantPayRequest();
        // The command's configs must be non-null. An empty list still sends a request with no
        // configs.
        List<PayConfigSetCommand.PayConfig> payConfigCommand = command.getConfigs();
        List<ConfigMerchantPayRequest.PayConfig> requestConfigList = new ArrayList<>();
        payConfigCommand.forEach(payConfig->{
            ConfigMerchantPayRequest.PayConfig requestPayConfig = new ConfigMerchantPayRequest.PayConfig();
            // Only pay channel id, pay entry and pay type are carried over, explicitly, for each
            // config.
            requestPayConfig.setPayChannelId(payConfig.getPayChannelId());
            requestPayConfig.setPayEntry(payConfig.getPayEntry());
            requestPayConfig.setPayType(payConfig.getPayType());
            requestConfigList.add(requestPayConfig);
        });

        interfaceRequest.setConfigs(requestConfigList);
        interfaceRequest.setOutMerchantNo(this.getOutMerchantNoByCompany(command.getCompanyId()));
        aggregationSignInterface.setPayConfig(interfaceRequest);
    }

    /**
     * Builds the sign product view for the logged-in staff member's own company. There is no
     * verifyRange call, since the company id comes from the login itself.
     */
    @Override
    public List<SignPayEntryProductDTO> getSignPayEntryProductList() {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        Long companyId = loginStaffDTO.getCompanyId();
        String outMerchantNo = this.getOutMerchantNoByCompany(companyId);

        //接口模型转换
        GetPayChannelEnableInfoRequest interfaceRequest = new GetPayChannelEnableInfoRequest();
        interfaceRequest.setOutMerchantNo(outMerchantNo);
        List<PayChannelEnableInfoResponse> payChannelEnableInfos = aggregationSignInterface.getPayChannelEnableInfo(interfaceRequest);

        // A null reply yields an empty list. An empty reply reaches the same result through the
        // loops.
        if (null == payChannelEnableInfos) {
            return new ArrayList<>();
        }

        //构建空的dto
        Map<Byte, SignPayEntryProductDTO> payEntryMap = new HashMap<>(8);
        payChannelEnableInfos.forEach(info -> {
            SignPayEntryProductDTO dto = new SignPayEntryProductDTO();
            dto.setPayEntry(info.getPayEntry());
            dto.setPayEntryName(info.getPayEntryName());
            dto.setSignPayTypeChannelInfoDTOList(new ArrayList<>());
            payEntryMap.put(info.getPayEntry(), dto);
        });

        //填充dto
        List<SignPayEntryProductDTO> signPayEntryProductDTOList = new ArrayList<>();
        // Second pass: each reply row adds one channel entry to its payEntry's DTO. For rows with
        // entries 1, 1 and 2, entry 1 ends up with two channel entries and entry 2 with one.
        payChannelEnableInfos.forEach(e->{
            //payEntry -> obtain signPayEntryProductDTO
            Byte payEntry = e.getPayEntry();
            SignPayEntryProductDTO signPayEntryProductDTO = payEntryMap.get(payEntry);
            List<SignPayTypeChannelInfoDTO> signPayTypeChannelInfoDTOs = signPayEntryProductDTO.getSignPayTypeChannelInfoDTOList();

            // The first pass left an empty list, so the first row of each entry swaps in a fresh
            // list. Later rows append to that same list, which is reassigned below.
            if (CollectionUtils.isEmpty(signPayTypeChannelInfoDTOs)){
                signPayTypeChannelInfoDTOs = new ArrayList<>();
            }

            //create one
            SignPayTypeChannelInfoDTO payTypeChannelInfo = new SignPayTypeChannelInfoDTO();
            //add  in  signPayTypeChannelInfoDTOs
            payTypeChannelInfo.setPayType(e.getPayType());
            payTypeChannelInfo.setPayTypeName(e.getPayTypeName());
            payTypeChannelInfo.setPayChannel(e.getPayChannel());
            payTypeChannelInfo.setPayChannelName(e.getPayChannelName());

            // Field names differ between the two models: accountName becomes bankAccountName and
            // bankNo becomes bankCardNumber.
            SignPayTypeChannelInfoDTO.SettlementInfo settlementInfo = new SignPayTypeChannelInfoDTO.SettlementInfo();
            settlementInfo.setBankName(e.getBankName());
            settlementInfo.setBankAccountName(e.getAccountName());
            settlementInfo.setBankCardNumber(e.getBankNo());

            //payTypeChannelInfo set settlementInfo
            payTypeChannelInfo.setSettlementInfo(settlementInfo);

            List<SignPayTypeChannelInfoDTO.Rate> rates = new ArrayList<>();
            //payTypeChannelInfo set rates
            if (null != e.getRates()){
                e.getRates().forEach(r->{
                    SignPayTypeChannelInfoDTO.Rate rate = new SignPayTypeChannelInfoDTO.Rate();
                    // The label depends on the rate name. Names that getLabelByRateName does not
                    // recognise give a null label.
                    rate.setLabel(getLabelByRateName(r.getRateName()) );
                    rate.setValue(r.getValue());
                    rates.add(rate);
                });
            }

            payTypeChannelInfo.setRates(rates);
            //add payTypeChannelInfo in  signPayTypeChannelInfoDTOs
            signPayTypeChannelInfoDTOs.add(payTypeChannelInfo);

            //SignPayEntryProductDTO set signPayTypeChannelInfoDTOs
            signPayEntryProductDTO.setSignPayTypeChannelInfoDTOList(signPayTypeChannelInfoDTOs);
        });

        // The result follows HashMap iteration order, not the order of rows in the reply.
        for (Map.Entry<Byte, SignPayEntryProductDTO> entry : payEntryMap.entrySet()) {
            signPayEntryProductDTOList.add(entry.getValue());
        }
        return signPayEntryProductDTOList;
    }

    /**
     * Maps a company id to the outMerchantNo used by the remote service, namely the company's
     * sequence number. Most callers run this after verifyRange.
     */
    private String getOutMerchantNoByCompany(Long companyId) {
        AutoCompany autoCompany = companyService.get(companyId);
        // JUnit's Assert throws an AssertionError, an Error rather than an Exception, when the
        // company is missing. Handlers written only for Exception will not catch it.
        Assert.assertNotNull("id=" + companyId + "对应的company不能为null", autoCompany);

        return autoCompany.getSequenceNum();
    }

    /**
     * Read, modify, write: it overwrites aggMerchantNum and stamps updateTime with the current
     * time. It expects the company to exist, as callers have already resolved it.
     */
    private void setAggMerchantNumToCompany(Long companyId, String aggMerchantNum) {
        AutoCompany autoCompany = companyService.get(companyId);
        autoCompany.setAggMerchantNum(aggMerchantNum);
        autoCompany.setUpdateTime(new Date());
        companyService.updateByPrimaryKeySelective(autoCompany);
    }
    /**
     * The page response must be non-null. Null or empty items yield an empty list, but the remote
     * total is still kept.
     */
    private static SignListChannelPageDTO toSignListChannelDTOPageResponse(String aggMerchantNum,PageResponse<MerchantSignInfoListResponse> merchantSignInfoListPageResponse) {
        long total = merchantSignInfoListPageResponse.getTotal();
        List<MerchantSignInfoListResponse> items = merchantSignInfoListPageResponse.getItems();
        if (CollectionUtils.isEmpty(items)){
            return new SignListChannelPageDTO(aggMerchantNum, total, new ArrayList<>());
        }

        List<SignListChannelDTO> signListChannelDTOList = new ArrayList<>();
        for (MerchantSignInfoListResponse item : items){
            signListChannelDTOList.add(toSignListChannelDTO(item));
        }
        return new SignListChannelPageDTO(aggMerchantNum, total, signListChannelDTOList);
    }
    /**
     * Field-by-field mapping. The only rename is payChannelEnum to payChannel, and a null source
     * gives null.
     */
    public static SignListChannelDTO toSignListChannelDTO(MerchantSignInfoListResponse source) {
        if ( source == null ) {
            return null;
        }
        SignListChannelDTO signListChannelDTO = new SignListChannelDTO();

        signListChannelDTO.setChannelMerchantNo( source.getChannelMerchantNo() );
        signListChannelDTO.setPayChannelName( source.getPayChannelName() );
        signListChannelDTO.setStatus( source.getStatus() );
        signListChannelDTO.setWxAuthStatus( source.getWxAuthStatus() );
        signListChannelDTO.setWxSubMerchantNo( source.getWxSubMerchantNo() );
        signListChannelDTO.setAttentionAppId( source.getAttentionAppId() );
        signListChannelDTO.setPayChannel( source.getPayChannelEnum() );
        signListChannelDTO.setWxSignUrl( source.getWxSignUrl() );

        return signListChannelDTO;
    }
    /**
     * channelMchId is exposed as aggMerchantNum, the same value getResult stores on the company.
     */
    public static SignResultDTO toSignResultDTO(OriMchSignResultResponse source) {
        if ( source == null ) {
            return null;
        }
        SignResultDTO signResultDTO = new SignResultDTO();

        signResultDTO.setPayChannel( source.getPayChannel() );
        signResultDTO.setEntryResult( source.getEntryResult() );
        signResultDTO.setAggMerchantNum( source.getChannelMchId() );
        signResultDTO.setChannelMerchantNo( source.getChannelMerchantNo() );
        signResultDTO.setFailMsg( source.getFailMsg() );
        signResultDTO.setJsonDetail( source.getJsonDetail() );
        signResultDTO.setSubMerchantNo( source.getSubMerchantNo() );
        signResultDTO.setAttentionAppId( source.getAttentionAppId() );
        signResultDTO.setSignTime( source.getSignTime() );
        signResultDTO.setWxSignUrl( source.getWxSignUrl() );

        return signResultDTO;
    }
    /**
     * As in toSignResultDTO, channelMchId is renamed to aggMerchantNum. A null source gives null.
     */
    public static SignInfoDTO toSignInfoDTO(OriMchSignInfoResponse source) {
        if ( source == null ) {
            return null;
        }
        SignInfoDTO signInfoDTO = new SignInfoDTO();

        signInfoDTO.setPayChannel( source.getPayChannel() );
        signInfoDTO.setOutMerchantNo( source.getOutMerchantNo() );
        signInfoDTO.setAggMerchantNum( source.getChannelMchId() );
        signInfoDTO.setData( source.getData() );
        signInfoDTO.setFailReasonList( source.getFailReasonList() );
        signInfoDTO.setWxSignUrl( source.getWxSignUrl() );

        return signInfoDTO;
    }


    /**
     * 验证可访问权限
     *
     * @param companyMerchantId
     */
    private void verifyRange(Long companyMerchantId) {


        // Both the login and the view range come from thread-local state, so a request-scoped
        // login must be present. The view range is read only in the agent and sub-agent branches.
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        //查询比对
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();

        Long staffId = loginStaffDTO.getStaffId();
        AutoMerchantExample merchantExample = new AutoMerchantExample();

        // Looks up merchants by company id. No match at all means access is denied.
        merchantExample.createCriteria().andCompanyIdEqualTo(companyMerchantId);
        List<AutoMerchant> merchantList = autoMerchantMapper.selectByExample(merchantExample);

        if (CollectionUtils.isEmpty(merchantList)){
            throw new MerchantIllegalAccessException();
        }
        // Only the first merchant returned is checked. If a company has several merchants, which
        // one comes first depends on the query order.
        AutoMerchant merchant = merchantList.get(0);
        //可访问权限验证
        if (SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel())) {
            // ISV staff may act on any merchant with the same isvId.
            if (merchant.getIsvId().equals(loginStaffDTO.getIsvId())) {
                return;
            }
        }else if (SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
            // Agent staff with COMPANY range pass only for their own agent's merchants whose
            // subAgentId equals -1.
            if (MageViewRangeEnum.COMPANY.value.equals(mageViewRangeEnum.value)) {
                if (loginStaffDTO.getAgentId().equals(merchant.getAgentId()) && Objects.equals(merchant.getSubAgentId(), -1L)) {
                    return;
                }
            } else if (MageViewRangeEnum.COMPANY_ALL.value.equals(mageViewRangeEnum.value)) {
                // COMPANY_ALL widens that to every merchant of the agent, whatever its sub-agent.
                if (loginStaffDTO.getAgentId().equals(merchant.getAgentId())) {
                    return;
                }
            } else if (MageViewRangeEnum.SELF.value.equals(mageViewRangeEnum.value)) {
                // SELF range: only merchants this staff member created.
                if (staffId.equals(merchant.getCreator())) {
                    return;
                }
            } else {
                // Any other agent range passes if the staff member created the merchant, or
                // created the merchant's sub-agent record.
                if (staffId.equals(merchant.getCreator())) {
                    return;
                }

                AutoAgent subAgent = autoAgentMapper.selectByPrimaryKey(merchant.getSubAgentId());
                if (subAgent != null && staffId.equals(subAgent.getCreator())) {
                    return;
                }
            }
        } else if (SystemLevelEnum.SUB_AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
            // Sub-agent staff with COMPANY or COMPANY_ALL range get the same check: the merchant's
            // subAgentId must match their own.
            if (MageViewRangeEnum.COMPANY.value.equals(mageViewRangeEnum.value) || MageViewRangeEnum.COMPANY_ALL.value.equals(mageViewRangeEnum.value)) {

                if (loginStaffDTO.getSubAgentId().equals(merchant.getSubAgentId())) {
                    return;
                }
            } else if (MageViewRangeEnum.SELF.value.equals(mageViewRangeEnum.value)) {
                // Sub-agent SELF range checks the merchant's creator. Other ranges for sub-agents
                // fall through to the denial below.
                if (staffId.equals(merchant.getCreator())) {
                    return;
                }
            }
        }
        // Reached by every combination that did not return above, including system levels that are
        // not listed.
        throw new MerchantIllegalAccessException();
    }

    /**
     * 通过费率名称返回 展示文案
     * @param rateName
     * @return
     */
    private String getLabelByRateName(String rateName) {
        // Maps the two known rate names to display labels. Any other name gives null, and a null
        // name makes the switch throw a NullPointerException.
        String label = null;
        switch (rateName){
            case "AutoCloudPayFeeOne":
                label = "＞1000";
                break;
            case "AutoCloudPayFeeTwo":
                label = "≤1000";
                break;
        }
        return label;
    }




}
