/*
 * Receives log output as a priority, a tag and a message text.
 */
package com.evrovan.map.mobile.storage;

/**
 * 日志记录接口
 *
 */
public interface Logger {

    void log(int priority, String tag, String message);

}
