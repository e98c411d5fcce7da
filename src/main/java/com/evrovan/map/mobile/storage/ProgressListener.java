package com.evrovan.map.mobile.storage;

/**
 * 监听进度改变接口，比如当执行清空缓存、清空过期缓存、打包、解包等操作时，该接口会不断的被回调，提供执行的进度
 * 
 * 
 */
public interface ProgressListener {
    /**
     * 进度更新时回调此方法
     *
     * @param current 当前已完成的进度
     * @param total   需完成的总进度
     * @return 是否继续执行，返回true时继续执行，返回false时结束执行
     */
    boolean setProgress(long current, long total);
}
