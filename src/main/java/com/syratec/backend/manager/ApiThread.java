/*
 * Runs one GET request on a worker thread through the shared BEManager client, sending the given
 * map as a JSON body, and only logs what comes back.
 */
package com.syratec.backend.manager;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;

public class ApiThread implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(ApiThread.class);

    private String url;
    private HashMap<String, Object> vars;

    public ApiThread(String url, HashMap<String, Object> vars) {
        this.url = url;
        this.vars = vars;
    }

    @Override
    public void run() {
        if (logger.isDebugEnabled())
            logger.debug("Sending API to URL [" + (this.url) + "]");
        // sendRequest returns null once every configured retry has failed, so the debug log is
        // skipped and nothing reaches the caller.
        String response = BEManager.instance().sendRequest(HttpMethod.GET, url, vars);
        if ((response != null) && (logger.isDebugEnabled()))
            logger.debug("Response for the API  sent is [" + response + "]");

    }

    @Override
    public String toString() {
        return "";
    }
}
