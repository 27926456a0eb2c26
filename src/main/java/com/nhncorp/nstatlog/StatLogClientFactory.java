/*
 * Builds AceClient instances that share one ClientInfo and one small background thread pool, both
 * created once in the constructor. Every client made here queues its HTTP requests on that same
 * executor, so shutting the pool down affects all of them.
 */
package com.nhncorp.nstatlog;

import android.content.Context;

import com.nhncorp.nstatlog.ace.AceClient;
import com.nhncorp.nstatlog.ace.ParamRepository;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class StatLogClientFactory {

	/**
	 * Core and maximum size are both this value, so the pool holds exactly two threads and the
	 * zero keep-alive time never applies.
	 */
	private static final int DEFAULT_CORE_POOL_SIZE = 2;
	/**
	 * Bounded capacity: with two requests running and four waiting, a seventh request makes
	 * DiscardOldestPolicy drop the oldest waiting one and queue the new one.
	 */
	private static final int DEFAULT_WORK_QUEUE_SIZE = 4;

	private Context context;
	private ClientInfo clientInfo;
	private ExecutorService executor;

	public StatLogClientFactory(Context context, String packageName) {
		this.context = context;
		clientInfo = new ClientInfo(packageName, context);
		executor = createExecutionPool();
	}

	/**
	 * Defaults to using the login cookie (true), the same as the overload that takes a
	 * ParamRepository.
	 */
	public AceClient createAceClient(String aceServer) {
		return new AceClient(context, aceServer, clientInfo,
				executor, true);
	}
	
	public AceClient createAceClient(String aceServer, ParamRepository aceParamRepository) {
		/* aceParamRepository is ignored. */
		return new AceClient(context, aceServer, clientInfo, executor,
				true);
	}

	public AceClient createAceClient(String aceServer, ParamRepository aceParamRepository, boolean useNidWebkitCookie) {
		/* aceParamRepository is ignored. */
		return new AceClient(context, aceServer, clientInfo, executor,
				useNidWebkitCookie);
	}
	
	public AceClient createAceClient(String aceServer, boolean useNidWebkitCookie) {
		return new AceClient(context, aceServer, clientInfo, executor,
				useNidWebkitCookie);
	}
	
	protected ThreadPoolExecutor createExecutionPool() {
		RejectedExecutionHandler rejectedExecutionHandler = new ThreadPoolExecutor.DiscardOldestPolicy();
		final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(
				DEFAULT_WORK_QUEUE_SIZE);
		return new ThreadPoolExecutor(DEFAULT_CORE_POOL_SIZE,
				DEFAULT_CORE_POOL_SIZE, 0, TimeUnit.SECONDS, workQueue,
				rejectedExecutionHandler);
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	/**
	 * After shutdown, the DiscardOldestPolicy handler silently drops any new task, so later log
	 * calls from clients built here send nothing.
	 */
	public void shutdownThreadPool() {
		executor.shutdown();
	}

}
