/*
 * Contract for open applications, covering paged listing, creation that returns an
 * OpenApplicationAddDTO, and editing. resetKey takes the application id together with an SMS code
 * and returns a String.
 */
package com.brivitra.management;

import com.brivitra.management.command.OpenApplicationAddCommand;
import com.brivitra.management.command.OpenApplicationEditCommand;
import com.brivitra.management.command.OpenApplicationListCommand;
import com.brivitra.management.dto.OpenApplicationAddDTO;
import com.brivitra.management.dto.OpenApplicationListDTO;
import com.brivitra.microservice.common.PageResponse;

import org.apache.ibatis.annotations.Param;

public interface OpenApplicationService {

    PageResponse<OpenApplicationListDTO> list(OpenApplicationListCommand openApplicationListCommand);

    OpenApplicationAddDTO add(OpenApplicationAddCommand openApplicationAddCommand);

    void edit(OpenApplicationEditCommand openApplicationEditCommand);

    /**
     * Takes no type or mobile, unlike the same-named methods on the other management services.
     */
    void senSmsCode();

    String resetKey(@Param("id") Long id, @Param("smsCode")String smsCode);
}
