/*
 * Holds three mutable int drawable identifiers for the material package.
 */
package com.google.android.material;

public abstract class R$drawable {

  public static int mtrl_checkbox_button = 0x7f0700ba;
  public static int mtrl_checkbox_button_checked_unchecked = 0x7f0700bb;
  public static int mtrl_checkbox_button_icon = 0x7f0700bc;
}
