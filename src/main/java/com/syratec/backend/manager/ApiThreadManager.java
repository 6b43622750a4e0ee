/*
 * Fires an ApiThread asynchronously. Each call builds its own one-thread pool; shutdown lets the
 * queued request finish, so runThread returns without waiting.
 */
package com.syratec.backend.manager;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class ApiThreadManager {

    static Logger log = Logger.getLogger(ApiThreadManager.class.getName());

    public void runThread(String url, HashMap<String, Object> vars) {
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        Runnable worker = new ApiThread(url, vars);

        log.debug("runThread");

        executorService.execute(worker);
        executorService.shutdown();
    }
}
