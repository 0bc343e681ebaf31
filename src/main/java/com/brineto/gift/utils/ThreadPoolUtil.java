/*
 * Lazily created process-wide singleton that hands out one cached pool and one ten-thread
 * scheduled pool. Each pool is created on first request and shared by every caller until clear
 * shuts both down; later calls then build fresh pools.
 */
package com.brineto.gift.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The pool of thread.
 */
public class ThreadPoolUtil {

	// The thread pool.
	private ScheduledExecutorService scheduled = null;

	private ExecutorService cached = null;

	// The instance.
	private static ThreadPoolUtil threadPool = null;

	private ThreadPoolUtil() {

	}

	public static ThreadPoolUtil getInstance() {
		// String literals are interned, so each block locks on one shared object per literal.
		synchronized ("ThreadPool.getInstance") {
			if (threadPool == null) {
				threadPool = new ThreadPoolUtil();
			}
			return threadPool;
		}
	}

	public ExecutorService Cached() {
		synchronized ("ThreadPool.Cached") {
			if (cached == null) {
				cached = Executors.newCachedThreadPool();
			}
			return cached;
		}
	}

	public ScheduledExecutorService Scheduled() {
		synchronized ("ThreadPool.Scheduled") {
			if (scheduled == null) {
				scheduled = Executors.newScheduledThreadPool(10);
			}
			return scheduled;
		}
	}

	public void clear() {
		synchronized ("ThreadPool.Cached") {
			// Cached() re-enters the lock already held; if no pool existed, one is created here
			// only to be shut down.
			Cached().shutdownNow();
			// Nulling lets the next Cached() call build a new pool instead of returning one that
			// is shut down.
			cached = null;
		}
		synchronized ("ThreadPool.Scheduled") {
			Scheduled().shutdownNow();
			scheduled = null;
		}
	}
}
