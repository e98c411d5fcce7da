package com.fentetix.mapapi;

interface ThrowingTask {
    
    /**
     * Unlike Runnable, this takes an argument and may throw checked exceptions. JsBridge's task runner
     * catches them.
     */
    public void run(Object data) throws Exception;

}
