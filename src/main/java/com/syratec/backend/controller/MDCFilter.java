package com.syratec.backend.controller;

import java.io.IOException;
import java.util.concurrent.ThreadLocalRandom;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.MDC;

/**
 * Assigns the MDC (Mapped Diagnostic Context) field rtid for logging
 */
public class MDCFilter implements Filter {
    public void destroy() {
        // Do nothing
    }

    /**
     * nextInt() may be negative, but %08X still prints exactly eight digits, e.g. -1 gives
     * rand:FFFFFFFF.
     */
    public void doFilter(ServletRequest request, ServletResponse response,
        FilterChain filterChain) throws IOException, ServletException {
        // adds randomly generated 8hex character rtid in to the MDC structure for logging

        MDC.put("rtid", String.format("rand:%08X", ThreadLocalRandom.current().nextInt()));

        // call the next filter (continue request processing)
        try {
            // clear() also removes keys added further down the chain, such as tid, so a pooled
            // thread starts its next request without them.
            filterChain.doFilter(request, response);
        } finally {
            // clear the MDC once the request is done
            MDC.clear();
        }
    }

    public void init(FilterConfig config) throws ServletException {
        // do nothing
    }

}
