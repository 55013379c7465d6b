package com.brivitra.config.sal.request;

/**
 * Each request supplies its endpoint path and its reply's class.
 */
public interface Request<T> {
    /**
     * Gets response class.
     *
     * @return the response class
     */
    Class<T> getResponseClass();


    /**
     * Gets server url.
     *
     * @return the server url
     */
    String getServerUrl();

}
