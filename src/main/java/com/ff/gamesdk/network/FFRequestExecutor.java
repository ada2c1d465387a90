/*
 * Runs submitted work on a fixed pool of three daemon threads; further tasks wait until a thread
 * is free.
 */
package com.ff.gamesdk.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络请求线程池
 */
public class FFRequestExecutor {

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			// incrementAndGet starts at 1, so the threads are named ff-request-1, ff-request-2 and
			// ff-request-3.
			Thread t = new Thread(r, "ff-request-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});

	public static void doAsync(Runnable runnable) {
		POOL.execute(runnable);
	}
}
