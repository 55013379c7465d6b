/*
 * Checks that CompanyService reads companies through a cache, and that its own updates refresh
 * that cache.
 */
package com.brivitra.management;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivitra.management.dao.model.AutoCompany;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class CompanyServiceTest extends OrgTestSupport {

    @Autowired
    private CompanyService companyService;

    @Test
    void companiesAreReadThroughTheCacheThatUpdatesRefresh() {
        isvLogin();
        Long id = loginAs(addAgent().getName(), null).getCompanyId();
        AutoCompany company = companyService.get(id);
        AutoCompany behindTheCache = new AutoCompany();
        behindTheCache.setId(id);
        behindTheCache.setName("written behind the cache");
        // Written straight through the mapper, the new name bypasses the cache, so get still
        // returns the old one.
        autoCompanyMapper.updateByPrimaryKeySelective(behindTheCache);
        assertEquals(company.getName(), companyService.get(id).getName());

        company.setAddress("2 Road");
        // An update through the service reaches both the cache and the database.
        companyService.updateByPrimaryKeySelective(company);
        assertEquals("2 Road", companyService.get(id).getAddress());
        assertEquals("2 Road", autoCompanyMapper.selectByPrimaryKey(id).getAddress());
    }
}
