/*
 * Declares MyBatis QR code queries: plain, Bcrm and bind count and list pairs, each reading one
 * shared condition object, plus delete, name and detail calls that act on a single id.
 */
package com.brivitra.management.dal;

import com.brivitra.management.dal.condition.QrcodeBindListCondition;
import com.brivitra.management.dal.condition.QrcodeListCondition;
import com.brivitra.management.dal.dto.QrcodeBindListQueryDTO;
import com.brivitra.management.dal.dto.QrcodeListQueryDTO;
import com.brivitra.management.dto.QrcodeInfoDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface QrcodeDalMapper {

    int countQrcode(@Param("qrcodeListCondition") QrcodeListCondition qrcodeListCondition);

    List<QrcodeListQueryDTO> selectQrcodList(@Param("qrcodeListCondition") QrcodeListCondition qrcodeListCondition);

    /**
     * The Bcrm pair binds QrcodeListCondition under the same name as the plain pair, so one
     * condition object can drive both.
     */
    int countBcrmQrcode(@Param("qrcodeListCondition") QrcodeListCondition qrcodeListCondition);

    List<QrcodeListQueryDTO> selectBcrmQrcodList(@Param("qrcodeListCondition") QrcodeListCondition qrcodeListCondition);

    int countQrcodeBind(@Param("qrcodeBindListCondition")QrcodeBindListCondition qrcodeBindListCondition);

    List<QrcodeBindListQueryDTO> searchBindDetail(@Param("qrcodeBindListCondition")QrcodeBindListCondition qrcodeBindListCondition);

    /**
     * Returns void, so a caller gets no count of the rows removed.
     */
    void deteleDeviceHasQrcode(@Param("id") Long id);

    List<String> searchQrcodeName(@Param("id") Long id);

    QrcodeInfoDTO searchQrcodeDetail(@Param("id") Long id);

}
