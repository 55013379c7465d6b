package com.brivitra.config.sal.request;

import lombok.Data;

/**
 * The fields every signed request to the poly host carries; RequestUtils fills them before sending.
 */
@Data
public abstract class AbstractRequest<T> implements Request<T> {

    private String appid;

    private String nonceStr;

    private String sign;
}
