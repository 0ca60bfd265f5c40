/*
 * Runnable that, when run, passes the result of v.access$4600 for its controller and f.a to the
 * controller's a method.
 */
package com.crashlytics.android;

final class E implements Runnable {
  private v a;

  E(v controller) {
    a = controller;
  }

  @Override
  public final void run() {
    a.a(v.access$4600(a, f.a));
  }
}
