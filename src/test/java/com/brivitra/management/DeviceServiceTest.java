/*
 * Tests DeviceService for merchants and for device start-up. A merchant adds, lists and deletes a
 * device, and factory models are read back with their dock modes. init builds a device's MQTT
 * client id, broker and password from the mqtt properties. The last test runs init on two threads
 * at once to show that concurrent calls each return their own device's client id.
 */
package com.brivitra.management;

import static com.brivitra.magellan.annotation.MageViewRangeEnum.COMPANY_ALL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brivitra.management.command.AudioInitCommand;
import com.brivitra.management.command.DeviceAddCommand;
import com.brivitra.management.dal.condition.DeviceListCondition;
import com.brivitra.management.dao.AutoFactoryDeviceMapper;
import com.brivitra.management.dao.model.AutoDevice;
import com.brivitra.management.dao.model.AutoFactoryDevice;
import com.brivitra.management.dto.AudioInitDTO;
import com.brivitra.management.dto.DeviceListDTO;
import com.brivitra.management.exception.DeviceAddException;
import com.brivitra.management.exception.DeviceNoExitException;
import com.brivitra.util.MacSignature;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

class DeviceServiceTest extends OrgTestSupport {

    @Autowired
    private DeviceService deviceService;
    @Autowired
    private AutoFactoryDeviceMapper factoryDeviceMapper;

    @Test
    void aMerchantAddsACloudPrinterOnceListsAndDeletesIt() {
        merchantLogin(COMPANY_ALL);
        DeviceAddCommand printer = new DeviceAddCommand();
        // A nanoTime suffix keeps the number unique per run, so only the second add of it is
        // rejected.
        printer.setNumber("GP" + System.nanoTime());
        printer.setFactoryDeviceId(3L);
        printer.setDockMode((byte) 3);
        printer.setStoreId(-1L);
        AutoDevice added = deviceService.add(printer);
        assertThrows(DeviceAddException.class, () -> deviceService.add(printer));

        DeviceListDTO list = deviceService.list(new DeviceListCondition());
        assertEquals("1 " + printer.getNumber(), list.getTotal() + " " + list.getList().get(0).getNumber());
        // A newly added device has no bindings.
        assertEquals(List.of(), deviceService.bindList(added.getId()));
        deviceService.delete(added.getId());
        assertEquals(0, deviceService.list(new DeviceListCondition()).getTotal());
        // Deleting the device a second time throws, because it no longer exists.
        assertThrows(DeviceNoExitException.class, () -> deviceService.delete(added.getId()));
    }

    @Test
    void theFactoryDevicesAndTheMqttBootstrapOfADevice(@Value("${mqtt.groupId}") String groupId,
            @Value("${mqtt.broker}") String broker, @Value("${mqtt.secretKey}") String secretKey) throws Exception {
        AutoFactoryDevice model = new AutoFactoryDevice();
        model.setFactory("GP");
        model.setModel("M" + System.nanoTime());
        // getAll splits the comma-separated modes into bytes, so "1,3" becomes [1, 3].
        model.setSupportDockMode("1,3");
        factoryDeviceMapper.insertSelective(model);
        assertEquals(List.of((byte) 1, (byte) 3), deviceService.getAll().stream()
                .filter(d -> d.getId().equals(model.getId())).findFirst().get().getSupportMode());

        AudioInitCommand command = new AudioInitCommand();
        command.setDeviceNum("ZS0000000042");
        AudioInitDTO init = deviceService.init(command);
        // The client id is the group id, then "@@@", then the device number: for group G it is
        // G@@@ZS0000000042. The password is that id's MAC signature with the secret key.
        assertEquals(groupId + "@@@ZS0000000042 " + broker, init.getClientId() + " " + init.getBroker());
        assertEquals(MacSignature.macSignature(init.getClientId(), secretKey), init.getPassword());
    }

    @Test
    void devicesStartingAtOnceEachGetTheirOwnClientId(@Value("${mqtt.groupId}") String groupId) {
        // Each of 500 rounds starts one init on the common pool while another runs on the test
        // thread. A mix-up between the two calls would show as the wrong number in either client
        // id.
        for (int i = 0; i < 500; i++) {
            String one = "ZSA" + i;
            String other = "ZSB" + i;
            CompletableFuture<AudioInitDTO> started = CompletableFuture.supplyAsync(() -> init(other));
            assertEquals(groupId + "@@@" + one, init(one).getClientId());
            assertEquals(groupId + "@@@" + other, started.join().getClientId());
        }
    }

    private AudioInitDTO init(String deviceNum) {
        AudioInitCommand command = new AudioInitCommand();
        command.setDeviceNum(deviceNum);
        return deviceService.init(command);
    }
}
