/*
 * Tests the component catalogue. A component is a module and operation pair, which
 * ComponentService adds, lists, edits and deletes together with its terminal and interface links;
 * PrivilegeSetUpService grants it to a role. Each test builds its own module, operation and
 * interface through the mappers, so listing by module id sees only that test's component.
 */
package com.brivitra.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brivitra.commons.exception.BaseException;
import com.brivitra.config.dao.AutoConstantPrivilegeModuleMapper;
import com.brivitra.config.dao.AutoConstantPrivilegeOperationMapper;
import com.brivitra.config.dao.model.AutoConstantPrivilegeModule;
import com.brivitra.config.dao.model.AutoConstantPrivilegeOperation;
import com.brivitra.microservice.common.PageResponse;
import com.brivitra.security.dao.AutoInterfaceMapper;
import com.brivitra.security.dao.model.AutoInterface;
import com.brivitra.system.command.ComponentAddCommand;
import com.brivitra.system.command.ComponentEditCommand;
import com.brivitra.system.command.ComponentListCommand;
import com.brivitra.system.dto.ComponentByRoleIdDTO;
import com.brivitra.system.dto.ComponentDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class ComponentServiceTest {

    @Autowired
    private ComponentService componentService;
    @Autowired
    private PrivilegeSetUpService privilegeSetUpService;
    @Autowired
    private AutoConstantPrivilegeModuleMapper moduleMapper;
    @Autowired
    private AutoConstantPrivilegeOperationMapper operationMapper;
    @Autowired
    private AutoInterfaceMapper interfaceMapper;

    /**
     * JUnit Jupiter creates a new instance for each test method by default, so each test gets its
     * own tag for names, codes and URLs.
     */
    private final String tag = UUID.randomUUID().toString().substring(0, 8);

    /** A new module, a new operation and an interface: the ids of a component's pair and its interface. */
    private long[] pairAndInterface() {
        AutoConstantPrivilegeModule module = new AutoConstantPrivilegeModule();
        module.setName("订单" + tag);
        module.setCode("order-" + tag);
        moduleMapper.insertSelective(module);
        AutoConstantPrivilegeOperation operation = new AutoConstantPrivilegeOperation();
        operation.setName("新增");
        operation.setCode("add");
        operationMapper.insertSelective(operation);
        AutoInterface anInterface = new AutoInterface();
        anInterface.setName("订单新增");
        anInterface.setUrl("/order/add/" + tag);
        interfaceMapper.insertSelective(anInterface);
        // The order is fixed as module id, operation id, interface id, and addCommand and the
        // tests read the array in that order.
        return new long[]{module.getId(), operation.getId(), anInterface.getId()};
    }

    private ComponentAddCommand addCommand(long[] ids, long... terminals) {
        ComponentAddCommand add = new ComponentAddCommand();
        add.setModuleId(ids[0]);
        add.setOperationId(ids[1]);
        add.setIsRoute((byte) 1);
        add.setTerminalIdList(LongStream.of(terminals).boxed().collect(Collectors.toList()));
        // A mutable ArrayList, unlike the List.of value, won't throw UnsupportedOperationException
        // if the service changes the list.
        add.setInterfaceIdList(new ArrayList<>(List.of(ids[2])));
        return add;
    }

    private PageResponse<ComponentDTO> list(long moduleId) {
        ComponentListCommand list = new ComponentListCommand();
        // One page of ten is enough, because each test's module holds at most one component.
        list.setPageNO(1);
        list.setPageSize(10);
        list.setModuleId(moduleId);
        return componentService.list(list);
    }

    private ComponentDTO only(long moduleId) {
        List<ComponentDTO> items = list(moduleId).getItems();
        // Exactly one component is expected per module, even after a repeated add.
        assertEquals(1, items.size());
        return items.get(0);
    }

    @Test
    void catalogueAddsListsEditsDeletesAndPicksForARole() {
        long[] ids = pairAndInterface();
        componentService.add(addCommand(ids, 11L));
        ComponentDTO component = only(ids[0]);
        // The name joins the module and operation names, and the code joins their codes with a
        // colon.
        assertEquals("订单" + tag + "新增", component.getName());
        assertEquals("order-" + tag + ":add", component.getCode());
        assertEquals(List.of(11L), component.getTerminalIdList());
        assertEquals("/order/add/" + tag, component.getInterfaceIdList().get(0).getUrl());

        ComponentEditCommand edit = new ComponentEditCommand();
        edit.setId(component.getId());
        edit.setModuleId(ids[0]);
        edit.setOperationId(ids[1]);
        edit.setTerminalIdList(new ArrayList<>(List.of(12L)));
        // The given lists replace the links: after the edit the terminals are exactly [12] and no
        // interface remains.
        edit.setInterfaceIdList(new ArrayList<>());
        componentService.edit(edit);
        component = only(ids[0]);
        assertEquals(List.of(12L), component.getTerminalIdList());
        assertEquals(0, component.getInterfaceIdList().size());

        // A nanoTime role id is unlikely to exist already, so the component granted here is the
        // one the picker should mark as used.
        long roleId = System.nanoTime();
        privilegeSetUpService.start(roleId, component.getId());
        ComponentByRoleIdDTO picked = componentService.componentByRoleIdList(roleId).stream()
                .filter(c -> c.getCode().equals("order-" + tag + ":add")).findFirst().orElseThrow();
        assertEquals((byte) 1, picked.getIsUsed());
        // The terminal comes from the edit, not from the original add.
        assertEquals(12L, picked.getTerminalList().get(0).getId());

        componentService.delete(component.getId());
        // After delete, the module's list is empty.
        assertEquals(0L, list(ids[0]).getTotal());
    }

    @Test
    void addingAnExistingPairKeepsNewLinksAndRefusesARepeat() {
        long[] ids = pairAndInterface();
        componentService.add(addCommand(ids, 11L));
        // A second add of the same pair with terminals 11 and 13 merges into the one component: 11
        // stays once and 13 is added.
        componentService.add(addCommand(ids, 11L, 13L));
        assertEquals(List.of(11L, 13L), only(ids[0]).getTerminalIdList());

        // A third add whose only terminal, 13, is already linked brings nothing new and is refused
        // with component:02.
        BaseException repeat = assertThrows(BaseException.class, () -> componentService.add(addCommand(ids, 13L)));
        assertEquals("component:02", repeat.getCode());
    }
}
