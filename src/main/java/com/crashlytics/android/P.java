/*
 * Runnable that holds a controller, date, thread and throwable and passes them to v.access$4800
 * when run.
 */
package com.crashlytics.android;

import java.util.Date;

final class P implements Runnable {
  private v d;
  private Date a;
  private Thread b;
  private Throwable c;

  P(v controller, Date date, Thread thread, Throwable throwable) {
    d = controller;
    a = date;
    b = thread;
    c = throwable;
  }

  @Override
  public final void run() {
    // The call is skipped whenever the controller's m flag reads true at run time.
    if (!d.m.get()) v.access$4800(d, a, b, c);
  }
}
