package com.brivitra.customerservice.common;

/**
 * The business line a customer-service chat is opened for.
 */
public enum OperationModelEnum {
    JB
}
