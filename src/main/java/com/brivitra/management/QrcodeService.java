/*
 * Contract for QR code records across their lifecycle, from creation and activation through
 * binding and unbinding. Enabling and disabling apply to the code itself and, separately, to its
 * audio. Listing, binding details, name lookup, detail and download views complete it.
 */
package com.brivitra.management;

import com.brivitra.management.command.QrcodeActivateCommand;
import com.brivitra.management.command.QrcodeAddCommand;
import com.brivitra.management.command.QrcodeBindCommand;
import com.brivitra.management.command.QrcodeEditCommand;
import com.brivitra.management.dal.condition.QrcodeBindListCondition;
import com.brivitra.management.dal.condition.QrcodeListCondition;
import com.brivitra.management.dto.QrcodeBindListDTO;
import com.brivitra.management.dto.QrcodeInfoDTO;
import com.brivitra.management.dto.QrcodeListDTO;

import java.util.List;

public interface QrcodeService {

     QrcodeListDTO searchList(QrcodeListCondition condition);

     QrcodeBindListDTO bindDetail(QrcodeBindListCondition qrcodeBindListCondition);

     String download(Long id);

     void disable(Long id);

     void enable(Long id);

     void add(QrcodeAddCommand qrcodeAddCommand);

     void edit(QrcodeEditCommand qrcodeEditCommand);

     void bind(QrcodeBindCommand qrcodeBindCommand);

     /**
      * Unbinding needs only the QR code id, while bind takes a full command.
      */
     void untied(Long id);

     void audioDisable(Long id);

     void audioEnable(Long id);

     /**
      * Looks up by name and returns plain strings rather than DTOs.
      */
     List<String> bindingInfo(String name);

     QrcodeInfoDTO detail(Long id);

     void activate(QrcodeActivateCommand qrcodeActivateCommand);
}
