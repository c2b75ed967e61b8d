/*
 * Runs doInBackground on a new thread and reports start, success or failure to a TaskCallback
 * through a Handler made when the task is built. start sets running and launches the worker
 * thread. run posts an init message, calls doInBackground, clears running, then posts either
 * success with the returned object or failure. ResultHandler hands these messages to listener on
 * the handler's thread and, after a result, interrupts the worker and drops the reference to it.
 */
package app.support;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

/**
 * Android 后台任务，
 */
@SuppressWarnings("unused")
public abstract class BackgroundTask implements Runnable {
  private static final int INIT_HANDLER = 0x0;
  private static final int ERROR_HANDLER = 0x2;
  private static final int SUCCESS_HANDLER = 0x1;

  /**
   * Set true by start and false by the worker once doInBackground returns or throws, just before
   * the result message is posted.
   */
  public boolean running = false;
  public Handler handler;
  public Thread worker;
  public TaskCallback listener;

  public BackgroundTask() {
    // The no-argument Handler binds to the Looper of the constructing thread, so the task must be
    // created on a thread with a Looper, and all callbacks run on that thread.
    this.handler = new ResultHandler();
  }

  public void start() {
    running = true;
    worker = new Thread(this);
    worker.start();
  }

  @Override
  public void run() {
    // 1. 初始化，调用初始化回调
    Message init = handler.obtainMessage();
    init.what = INIT_HANDLER;
    handler.sendMessage(init);

    // 2. 执行任务，
    Object data = null;
    try {
      // Any Throwable is printed and swallowed, leaving data null, so a thrown error is reported
      // as onFailure.
      data = this.doInBackground();
    } catch (Throwable e) {
      e.printStackTrace();
    }

    running = false;

    // 3. 根据任务执行情况，执行不同的回调
    boolean hasData = (data != null);
    // A null return is treated as failure even when nothing was thrown, so a task with no result
    // always ends in onFailure.
    int handlerType = hasData ? SUCCESS_HANDLER : ERROR_HANDLER;
    Message msg = handler.obtainMessage();
    msg.what = handlerType;
    if (data != null) {
      msg.obj = data;
    }
    handler.sendMessage(msg);
  }

  /**
   * 执行任务，返回的数据稍后可以在 callback 中回调，返回值可以空
   *
   * @return 执行任务后返回的数据
   */
  public abstract Object doInBackground();

  public interface TaskCallback {
    void onStart();

    void onSuccess(Object data);

    void onFailure();
  }

  @SuppressLint("HandlerLeak")
  public class ResultHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      // listener is read when each message is handled, not when it is posted, so setting it before
      // start ensures onStart is seen.
      super.handleMessage(msg);
      switch (msg.what) {
        case INIT_HANDLER:
          if (listener != null) {
            listener.onStart();
          }
          break;
        case SUCCESS_HANDLER:
          if (listener != null) {
            listener.onSuccess(msg.obj);
          }
          // 释放资源
          try {
            // By the time the result message is handled the worker has already left run, so the
            // interrupt only matters if it is still finishing; clearing the field lets the thread
            // be collected.
            BackgroundTask.this.worker.interrupt();
            BackgroundTask.this.worker = null;
          } catch (Exception e) {
            e.printStackTrace();
          }
          break;
        case ERROR_HANDLER:
          if (listener != null) {
            listener.onFailure();
          }
          // 释放资源
          try {
            BackgroundTask.this.worker.interrupt();
            BackgroundTask.this.worker = null;
          } catch (Exception e) {
            e.printStackTrace();
          }
          break;
        default:
          break;
      }
    }
  }
}
