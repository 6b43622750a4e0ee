/*
 * Queues each event data map as an EventThread on one static cached thread pool shared by every
 * instance, so runEventThread returns without waiting.
 */
package com.syratec.backend.manager;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class EventThreadManager {
	static Logger log = Logger.getLogger(EventThreadManager.class.getName());
	private static ExecutorService executorService = Executors.newCachedThreadPool();

	public void runEventThread(HashMap<String, Object> eventData) {
		Runnable worker = new EventThread(eventData);
		log.debug("runEventThread");
		executorService.execute(worker);
	}
}
