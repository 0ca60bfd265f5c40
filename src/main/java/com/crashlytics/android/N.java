/*
 * Callable that holds a controller, date, thread and throwable, and on call() passes them to
 * v.access$4400 and returns null, so the work can go where a Callable is required.
 */
package com.crashlytics.android;

import java.util.Date;
import java.util.concurrent.Callable;

final class N implements Callable {
  private v d;
  private Date a;
  private Thread b;
  private Throwable c;

  N(v controller, Date date, Thread thread, Throwable throwable) {
    d = controller;
    a = date;
    b = thread;
    c = throwable;
  }

  @Override
  public final Object call() throws Exception {
    v.access$4400(d, a, b, c);
    return null;
  }
}
