/*
 * Error qrcode-batch:01, whose message says the batch is still generating and cannot be deleted.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class QrcodeBatchExecutingException extends BaseException {
    public QrcodeBatchExecutingException() {
        super("qrcode-batch:01", "批次正在生成中，不能删除");
    }
}
