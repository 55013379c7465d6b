/*
 * Exercises the QR code service: a merchant adds, edits, lists, downloads and toggles a code, then
 * binds and unbinds a device. Each test starts from a newly built merchant, so the list's first
 * item is the code just added. A third test has an agent activate a code row inserted straight
 * into the table with no owner. The audio flag read through audioIsBind follows the binding state,
 * from 0 with no device, to 1 once bound, to 2 while muted.
 */
package com.brivitra.management;

import static com.brivitra.magellan.annotation.MageViewRangeEnum.COMPANY_ALL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivitra.management.command.QrcodeActivateCommand;
import com.brivitra.management.command.QrcodeAddCommand;
import com.brivitra.management.command.QrcodeBindCommand;
import com.brivitra.management.command.QrcodeEditCommand;
import com.brivitra.management.dal.condition.QrcodeBindListCondition;
import com.brivitra.management.dal.condition.QrcodeListCondition;
import com.brivitra.management.dal.dto.QrcodeBindListQueryDTO;
import com.brivitra.management.dao.AutoDeviceMapper;
import com.brivitra.management.dao.AutoQrcodeMapper;
import com.brivitra.management.dao.model.AutoDevice;
import com.brivitra.management.dao.model.AutoDeviceExample;
import com.brivitra.management.dao.model.AutoQrcode;
import com.brivitra.management.dto.QrcodeInfoDTO;
import com.brivitra.management.dto.QrcodeListDTO;
import com.brivitra.management.exception.DeviceDisabledException;
import com.brivitra.management.exception.QrcodeBindException;
import com.brivitra.management.exception.QrcodeBindExistException;
import com.brivitra.management.exception.QrcodeDisableStatusException;
import com.brivitra.management.exception.QrcodeIsActivateException;
import com.brivitra.security.dto.LoginStaffDTO;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

class QrcodeServiceTest extends OrgTestSupport {

    @Autowired
    private QrcodeService qrcodeService;
    @Autowired
    private DeviceService deviceService;
    @Autowired
    private AutoQrcodeMapper qrcodeMapper;
    @Autowired
    private AutoDeviceMapper deviceMapper;
    /**
     * Base of the download link; activate accepts a code in the same link form.
     */
    @Value("${jubeer.host.h5-web}")
    private String h5Web;

    /** Adds a QR code as the logged-in merchant staff; returns its id, the merchant's newest. */
    private Long addQrcode(String name) {
        QrcodeAddCommand add = new QrcodeAddCommand();
        add.setName(name);
        add.setStoreId(-1L);
        add.setStaffId(-1L);
        add.setAmount(new BigDecimal("9.90"));
        qrcodeService.add(add);
        // The merchant is new, so its only listed code is the one just added.
        return qrcodeService.searchList(new QrcodeListCondition()).getList().get(0).getId();
    }

    private byte audioIsBind() {
        return qrcodeService.searchList(new QrcodeListCondition()).getList().get(0).getAudioIsBind();
    }

    @Test
    void aMerchantAddsEditsListsAndTogglesItsQrcode() {
        LoginStaffDTO staff = merchantLogin(COMPANY_ALL);
        Long id = addQrcode("desk");
        QrcodeListDTO list = qrcodeService.searchList(new QrcodeListCondition());
        // Joins total, name, amount and audio flag into one string; the amount prints as 9.90
        // because the BigDecimal keeps its scale of 2.
        assertEquals("1 desk 9.90 0", list.getTotal() + " " + list.getList().get(0).getName() + " "
                + list.getList().get(0).getAmount() + " " + list.getList().get(0).getAudioIsBind());

        QrcodeEditCommand edit = new QrcodeEditCommand();
        edit.setId(id);
        edit.setName("till");
        qrcodeService.edit(edit);
        QrcodeInfoDTO detail = qrcodeService.detail(id);
        assertEquals("till -1", detail.getName() + " " + detail.getStaffId());
        // The edit sent only a name, and the detail then shows no amount while the staff id stays
        // -1.
        assertNull(detail.getAmount());
        assertEquals(autoCompanyMapper.selectByPrimaryKey(staff.getCompanyId()).getName(), detail.getMerchantName());
        assertEquals(h5Web + "?code=" + detail.getCode(), qrcodeService.download(id));

        qrcodeService.disable(id);
        // A second disable on a disabled code is refused.
        assertThrows(QrcodeDisableStatusException.class, () -> qrcodeService.disable(id));
        qrcodeService.enable(id);
        assertEquals((byte) 0, qrcodeService.detail(id).getIsDisabled());
    }

    @Test
    void aDeviceIsBoundByItsLinkMutedAndUnboundButNotBoundTwice() {
        merchantLogin(COMPANY_ALL);
        Long id = addQrcode("counter");
        // The remainder of division by 9e9 lies in 0 to 8999999999; adding 1e9 keeps it at ten
        // digits, e.g. remainder 0 gives "ZS1000000000".
        String number = "ZS" + (System.nanoTime() % 9_000_000_000L + 1_000_000_000L);
        QrcodeBindCommand bind = new QrcodeBindCommand();
        bind.setId(id);
        // The number travels inside a link's did parameter; the device row is then found under the
        // bare number.
        bind.setNumber("https://device.example/a?v=1&did=" + number);
        bind.setModel("S1");
        bind.setFactoryDeviceId(1L);
        bind.setDockMode((byte) 1);
        qrcodeService.bind(bind);
        AutoDeviceExample byNumber = new AutoDeviceExample();
        byNumber.createCriteria().andNumberEqualTo(number);
        AutoDevice device = deviceMapper.selectByExample(byNumber).get(0);
        // The message argument prints the stored parameter if the check fails.
        assertTrue(device.getParameter().contains("device_id"), device.getParameter());

        bind.setNumber(number);
        bind.setModel(null);
        // Binding the same bare number again is refused as an existing binding.
        assertThrows(QrcodeBindExistException.class, () -> qrcodeService.bind(bind));
        bind.setNumber(number + "0");
        // An appended "0" names a device that is not in the table, which gives a different
        // refusal.
        assertThrows(QrcodeBindException.class, () -> qrcodeService.bind(bind));
        assertEquals(List.of("counter"), qrcodeService.bindingInfo(number));
        assertEquals("counter", deviceService.bindList(device.getId()).get(0).getQrcodeName());
        // A device still bound to a code cannot be deleted.
        assertThrows(DeviceDisabledException.class, () -> deviceService.delete(device.getId()));

        QrcodeBindListCondition binds = new QrcodeBindListCondition();
        binds.setId(id);
        QrcodeBindListQueryDTO binding = qrcodeService.bindDetail(binds).getList().get(0);
        assertEquals(number, binding.getNumber());
        assertEquals(1, audioIsBind());
        qrcodeService.audioDisable(binding.getId());
        assertThrows(QrcodeDisableStatusException.class, () -> qrcodeService.audioDisable(binding.getId()));
        // After audioDisable the flag is 2; a second disable is refused.
        assertEquals(2, audioIsBind());
        qrcodeService.audioEnable(binding.getId());
        qrcodeService.untied(binding.getId());
        assertEquals(0, qrcodeService.bindDetail(binds).getTotal());
        // Unbinding removes the binding row and drops the flag back to 0.
        assertEquals(0, audioIsBind());
    }

    @Test
    void anAgentActivatesAPrePrintedCodeForItsMerchantOnce() {
        isvLogin();
        LoginStaffDTO agent = loginAs(addAgent().getName(), COMPANY_ALL);
        // The merchant's admin is logged in only to read merchantId; the next line switches back
        // to the agent, who runs the activation.
        Long merchantId = loginAs(addMerchant().getName(), COMPANY_ALL).getMerchantId();
        login(agent, COMPANY_ALL);
        // The row has only a code and isActivated 0, with no name or merchant, as a code printed
        // before any merchant owns it.
        AutoQrcode printed = new AutoQrcode();
        printed.setCode(UUID.randomUUID().toString());
        printed.setIsActivated((byte) 0);
        qrcodeMapper.insertSelective(printed);

        QrcodeActivateCommand activate = new QrcodeActivateCommand();
        activate.setCode(h5Web + "?code=" + printed.getCode());
        activate.setName("door");
        activate.setMerchantId(merchantId);
        activate.setStoreId(-1L);
        activate.setStaffId(-1L);
        qrcodeService.activate(activate);
        AutoQrcode activated = qrcodeMapper.selectByPrimaryKey(printed.getId());
        assertEquals("door 1 " + merchantId, activated.getName() + " " + activated.getIsActivated() + " " + activated.getMerchantId());
        // Activating the same code twice is refused.
        assertThrows(QrcodeIsActivateException.class, () -> qrcodeService.activate(activate));

        QrcodeListCondition ofMerchant = new QrcodeListCondition();
        ofMerchant.setMerchantId(merchantId);
        assertEquals(printed.getId(), qrcodeService.searchList(ofMerchant).getList().get(0).getId());
    }
}
