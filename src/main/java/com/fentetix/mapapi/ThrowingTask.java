package com.fentetix.mapapi;

interface ThrowingTask {
    
    /**
     * Unlike Runnable, this takes an argument and may throw checked exceptions. JsBridge$1 catches
     * them.
     */
    public void run(Object data) throws Exception;

}
