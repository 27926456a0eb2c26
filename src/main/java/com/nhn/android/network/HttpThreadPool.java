/*
 * Lazily creates one shared pool of four worker threads. execute records each task's Future under
 * the task itself until the task ends, so cancel can find it.
 */
package com.nhn.android.network;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Shared pool that runs the sessions' client tasks.
 */
public class HttpThreadPool
{
  static HttpThreadPool mInstance = null;
  ExecutorService mExecutor = Executors.newFixedThreadPool(4);
  /**
   * The map is keyed by the task object. Submitting the same task twice replaces the earlier
   * Future, and whichever run finishes first removes the entry.
   */
  final Map<Runnable, Future<?>> mFutures = new HashMap<Runnable, Future<?>>();

  public static synchronized HttpThreadPool getInstance()
  {
    if (mInstance == null)
      mInstance = new HttpThreadPool();
    return mInstance;
  }

  public void execute(final Runnable task)
  {
    synchronized (this.mFutures)
    {
      this.mFutures.put(task, this.mExecutor.submit(new Runnable()
      {
        public void run()
        {
          try
          {
            task.run();
          }
          finally
          {
            synchronized (HttpThreadPool.this.mFutures)
            {
              HttpThreadPool.this.mFutures.remove(task);
            }
          }
        }
      }));
    }
  }

  /**
   * Aborts a task's connection and drops it from the queue if it has not started.
   */
  public void cancel(HttpClientTask task)
  {
    if (task == null)
      return;
    task.abort();
    Future<?> future;
    synchronized (this.mFutures)
    {
      future = this.mFutures.remove(task);
    }
    if (future != null)
      future.cancel(false);
  }
}
