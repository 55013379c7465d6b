/*
 * Runs the interface catalogue through InterfaceService in a live Spring context. Modules and
 * terms go in through their mappers and become field commands. An interface is then added, read
 * back, edited and deleted, or refused for a URL that is already taken. Every read goes through
 * list(), filtered by this instance's tag, so the assertions see only this test's rows.
 */
package com.brivitra.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brivitra.commons.exception.BaseException;
import com.brivitra.config.dao.AutoConstantPrivilegeModuleMapper;
import com.brivitra.config.dao.AutoConstantPrivilegeTermMapper;
import com.brivitra.config.dao.model.AutoConstantPrivilegeModule;
import com.brivitra.config.dao.model.AutoConstantPrivilegeTerm;
import com.brivitra.microservice.common.PageResponse;
import com.brivitra.system.command.FieldCommand;
import com.brivitra.system.command.InterfaceAddCommand;
import com.brivitra.system.command.InterfaceEditCommand;
import com.brivitra.system.command.InterfaceListCommand;
import com.brivitra.system.dto.InterfaceDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class InterfaceServiceTest {

    @Autowired
    private InterfaceService interfaceService;
    @Autowired
    private AutoConstantPrivilegeModuleMapper moduleMapper;
    @Autowired
    private AutoConstantPrivilegeTermMapper termMapper;

    /**
     * Eight characters of a random UUID. JUnit makes a new instance per test method by default, so
     * each test gets its own tag, and clashes with rows left by earlier runs are unlikely.
     */
    private final String tag = UUID.randomUUID().toString().substring(0, 8);

    /**
     * Inserts a fresh module and term on every call and reads their ids back, so insertSelective
     * must fill in the generated keys.
     */
    private FieldCommand field(String termCode) {
        AutoConstantPrivilegeModule module = new AutoConstantPrivilegeModule();
        module.setName("商户");
        module.setCode("merchant-" + tag);
        moduleMapper.insertSelective(module);
        AutoConstantPrivilegeTerm term = new AutoConstantPrivilegeTerm();
        term.setName("手机号");
        term.setCode(termCode);
        termMapper.insertSelective(term);
        FieldCommand field = new FieldCommand();
        field.setModuleId(module.getId());
        field.setTermId(term.getId());
        return field;
    }

    private PageResponse<InterfaceDTO> list() {
        InterfaceListCommand list = new InterfaceListCommand();
        list.setPageNO(1);
        list.setPageSize(10);
        // The stored URLs hold the tag after a path prefix, so this relies on the url filter
        // matching part of a URL.
        list.setUrl(tag);
        return interfaceService.list(list);
    }

    @Test
    void catalogueAddsListsEditsAndDeletes() {
        InterfaceAddCommand add = new InterfaceAddCommand();
        add.setName("商户列表");
        add.setUrl("/merchant/list/" + tag);
        add.setFieldList(List.of(field("phone")));
        interfaceService.add(add);
        InterfaceDTO added = list().getItems().get(0);
        // The expected field code joins the module code, with its hyphen turned into an
        // underscore, and the term code: module merchant-1a2b3c4d with term phone gives
        // merchant_1a2b3c4d_phone. The expected name joins 商户 and 手机号.
        assertEquals("merchant_" + tag + "_phone", added.getFieldDTOS().get(0).getCode());
        assertEquals("商户手机号", added.getFieldDTOS().get(0).getName());

        InterfaceEditCommand edit = new InterfaceEditCommand();
        edit.setId(added.getId());
        edit.setName("商户列表2");
        edit.setFieldList(new ArrayList<>(List.of(field("email"))));
        interfaceService.edit(edit);
        InterfaceDTO edited = list().getItems().get(0);
        assertEquals("商户列表2", edited.getName());
        // One field, not two: edit replaces the field list rather than adding to it.
        assertEquals(1, edited.getFieldDTOS().size());
        assertEquals("merchant_" + tag + "_email", edited.getFieldDTOS().get(0).getCode());

        interfaceService.delete(added.getId());
        assertEquals(0L, list().getTotal());
    }

    @Test
    void anExistingUrlIsRefused() {
        InterfaceAddCommand add = new InterfaceAddCommand();
        add.setName("商户详情");
        add.setUrl("/merchant/get/" + tag);
        interfaceService.add(add);
        // Adding the same command again finds the URL already stored, and the refusal carries code
        // interface:01.
        BaseException existing = assertThrows(BaseException.class, () -> interfaceService.add(add));
        assertEquals("interface:01", existing.getCode());
    }
}
