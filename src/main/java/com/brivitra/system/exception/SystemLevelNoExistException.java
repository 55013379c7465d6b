/*
 * Signals an unrecognised system level, using error code "system-level:01" and a fixed message.
 */
package com.brivitra.system.exception;

import com.brivitra.commons.exception.BaseException;

@SuppressWarnings("ALL")
public class SystemLevelNoExistException extends BaseException {
  public SystemLevelNoExistException() {
    super("system-level:01", "该层级不存在");
  }
}
