package com.brivitra.system;

/**
 * Implementations build the chat address for the staff member logged in on the current thread.
 */
public interface ChatUrlService {
  /**
   * 根据工号生成聊天地址
   *
   * @return 聊天地址
   */
  String getUrl();
}
