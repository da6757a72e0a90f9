/*
 * Subclass whose overridden a() always returns true, with a static boolean flag that starts false.
 */
package com.tencent.open.e.a;

import com.tencent.open.b_2;

public class a extends b_2.b
{
  public static boolean a = false;

  @Override
  public boolean a()
  {
    return true;
  }
}
