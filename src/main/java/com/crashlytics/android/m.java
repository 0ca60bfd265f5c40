/*
 * Implements aU: a(aX) returns Crashlytics.access$4500 for the current activity and x.c, or true
 * when that path does not apply.
 */
package com.crashlytics.android;

import android.app.Activity;

import com.crashlytics.android.internal.aU;
import com.crashlytics.android.internal.aX;

final class m
  implements aU
{
  private Crashlytics a;
  
  m(Crashlytics crashlytics)
  {
    this.a = crashlytics;
  }
  
  @Override
  public final Object a(aX x)
  {
    Activity activity = com.crashlytics.android.internal.v.a().e();
    // All three checks must pass: an activity exists, it is not finishing, and j() is true;
    // otherwise the result is true.
    if ((activity != null) && (!activity.isFinishing()) && (this.a.j())) {
      return Crashlytics.access$4500(this.a, activity, x.c);
    }
    return true;
  }
}
