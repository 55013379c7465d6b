/*
 * Declares the configuration lookups a caller can request: administrative regions, industry (mcc)
 * entries, a bank name by card number, branch search by address, file upload, picture recognition
 * and an enum list. Each operation takes plain values or a command object and returns DTOs, with
 * no shared state or required call order.
 */
package com.brivitra.config;

import com.brivitra.config.command.PictureDiscernCommand;
import com.brivitra.config.command.UploadFileCommand;
import com.brivitra.config.dto.BankNameDTO;
import com.brivitra.config.dto.EnumDTO;
import com.brivitra.config.dto.MccDTO;
import com.brivitra.config.dto.OpenBankNumDTO;
import com.brivitra.config.dto.PictureDiscernDTO;
import com.brivitra.config.dto.RegionDTO;
import com.brivitra.config.dto.UploadFileDTO;

import java.util.List;

/**
 * Only signatures are given here, so result contents, empty results and failure handling are set
 * by whichever implementation is used.
 */
public interface ConfigService {

    /**
     * 行政区域
     */
    List<RegionDTO> getRegion();

    /**
     * 加载行业信息(mcc)
     */
    List<MccDTO> getMcc();

    /**
     * 根据银行卡号查询银行名称
     *
     * @param bankCardNumber 银行卡号
     */
    BankNameDTO searchBankName(String bankCardNumber, String token);

    /**
     * 搜索支行
     */
    List<OpenBankNumDTO> searchOpenBankNum(String bankAddress);

    /**
     * 文件上传
     */
    UploadFileDTO uploadFile(UploadFileCommand uploadFileCommand);
    /**
     * 图片识别
     */
    PictureDiscernDTO getPictureDiscern(PictureDiscernCommand pictureDiscernCommand);

    /**
     * 枚举列表
     */
    List<EnumDTO> enumList();
}
