/*
 * Holds three mutable int view identifiers for the material package.
 */
package com.google.android.material;

public abstract class R$id {

  public static int checked = 0x7f08007a;
  public static int indeterminate = 0x7f0800f3;
  public static int unchecked = 0x7f080204;
}
