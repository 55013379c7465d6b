/*
 * Starts the full application context and runs a generated MyBatis mapper end to end. It inserts
 * three rows whose codes share a random prefix, reads back a paged and ordered slice of them, then
 * counts and updates the same set by example.
 */
package com.brivitra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.brivitra.security.dao.AutoComponentMapper;
import com.brivitra.security.dao.model.AutoComponent;
import com.brivitra.security.dao.model.AutoComponentExample;
import com.triman.mybatis.generator.plugin.Page;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The application class starts against MariaDB and Redis, and a generated mapper writes rows and
 * reads one page of them back and updates them through an Example.
 */
@SpringBootTest
class ApplicationTest {

    @Autowired
    private AutoComponentMapper autoComponentMapper;

    @Test
    void generatedMapperWritesAndReadsAPage() {
        // The random 8-character prefix keeps rows from earlier runs out of the LIKE filter, so
        // the expected counts of 3 stay exact.
        String prefix = UUID.randomUUID().toString().substring(0, 8);
        for (int i = 1; i <= 3; i++) {
            AutoComponent component = new AutoComponent();
            component.setName("component " + i);
            component.setCode(prefix + "-" + i);
            component.setIsRoute((byte) 0);
            autoComponentMapper.insertSelective(component);
            // insertSelective is expected to write the generated key back into the bean.
            assertNotNull(component.getId());
        }

        AutoComponentExample example = new AutoComponentExample();
        example.createCriteria().andCodeLike(prefix + "%");
        example.setOrderByClause("code");
        Page page = new Page();
        // Offset 1 with limit 1 skips the first code in order. With codes prefix-1, prefix-2 and
        // prefix-3, the single row returned is prefix-2.
        page.setOffset(1);
        page.setLimit(1);
        example.setPage(page);

        List<AutoComponent> rows = autoComponentMapper.selectByExample(example);
        assertEquals(1, rows.size());
        assertEquals(prefix + "-2", rows.get(0).getCode());
        // The test expects the count to ignore the page and still see all three rows.
        assertEquals(3L, autoComponentMapper.countByExample(example));

        AutoComponent route = new AutoComponent();
        route.setIsRoute((byte) 1);
        // Only the non-null isRoute is written. The update is expected to hit all three matching
        // rows, not just the one paged row.
        assertEquals(3, autoComponentMapper.updateByExampleSelective(route, example));
    }
}
