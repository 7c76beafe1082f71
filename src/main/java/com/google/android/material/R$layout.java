/*
 * Holds a single mutable int layout identifier for the material package.
 */
package com.google.android.material;

public abstract class R$layout {

  public static int mtrl_auto_complete_simple_item = 0x7f0b0049;
}
