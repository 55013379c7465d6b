/*
 * Reads and updates company rows through CACHE:COMPANY entries keyed by class name and id. get
 * caches each row. Example-based updates evict the whole cache because they can touch any row. A
 * selective key update evicts just that id so the next get reloads the full row, and a full key
 * update stores the given record.
 */
package com.brivitra.management.impl;

import com.brivitra.management.CompanyService;
import com.brivitra.management.dao.AutoCompanyMapper;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoCompanyExample;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
@CacheConfig(cacheNames = "CACHE:COMPANY")
public class CompanyServiceImpl implements CompanyService {

    @Autowired
    private AutoCompanyMapper autoCompanyMapper;


    @Override
    @Cacheable(key = "targetClass.getName() + '.' + #id")
    public AutoCompany get(Long id) {
        return autoCompanyMapper.selectByPrimaryKey(id);
    }

    @Override
    @CacheEvict(allEntries = true)
    public AutoCompany updateByExampleSelective(AutoCompany record, AutoCompanyExample example) {
        autoCompanyMapper.updateByExampleSelective(record, example);
        return record;
    }

    @Override
    @CacheEvict(allEntries = true)
    public AutoCompany updateByExample(AutoCompany record, AutoCompanyExample example) {
        autoCompanyMapper.updateByExample(record, example);
        return record;
    }

    /**
     * The record may hold only some columns, so the entry is evicted instead of being replaced
     * with a partial object.
     */
    @Override
    @CacheEvict(key = "targetClass.getName() + '.' + #p0.id")
    public AutoCompany updateByPrimaryKeySelective(AutoCompany record) {
        autoCompanyMapper.updateByPrimaryKeySelective(record);
        return record;
    }

    /**
     * A full update writes every column, so the passed record is stored as the cached value.
     */
    @Override
    @CachePut(key = "targetClass.getName() + '.' + #p0.id")
    public AutoCompany updateByPrimaryKey(AutoCompany record) {
        autoCompanyMapper.updateByPrimaryKey(record);
        return record;
    }
}
