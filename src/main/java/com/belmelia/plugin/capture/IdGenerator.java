/*
 * Returns ids from a static atomic counter: 0 on the first call, then one more on each call from
 * any thread.
 */
package com.belmelia.plugin.capture;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Simple id generator
 * 
 *
 */
public class IdGenerator {
	private static AtomicInteger startId = new AtomicInteger(1000);
	private static AtomicInteger counter = new AtomicInteger(0);
	
	public static int nextId(){
		return counter.getAndIncrement();
	}
}
