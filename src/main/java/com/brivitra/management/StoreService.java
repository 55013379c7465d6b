/*
 * Contract for store records, covering condition-based listing, lookup and detail, enable and
 * disable that return an AutoStore, add and edit, and SMS code sending by type and then mobile.
 */
package com.brivitra.management;

import com.brivitra.management.command.StoreAddCommand;
import com.brivitra.management.command.StoreEditCommand;
import com.brivitra.management.dal.condition.StoreListCondition;
import com.brivitra.management.dal.dto.StoreInfoDTO;
import com.brivitra.management.dao.model.AutoStore;
import com.brivitra.management.dto.StoreListDTO;

public interface StoreService {

    StoreListDTO searchList(StoreListCondition condition);

    AutoStore get(Long id);

    AutoStore disable(Long id);

    AutoStore enable(Long id);

    void add(StoreAddCommand command);

    AutoStore edit(StoreEditCommand command);

    StoreInfoDTO detail(Long id);

    /**
     * The parameter order is type, then mobile.
     */
    void senSmsCode(String type,String mobile);
}
