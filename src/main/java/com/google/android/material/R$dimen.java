/*
 * Holds two mutable int dimension identifiers for the material package.
 */
package com.google.android.material;

public abstract class R$dimen {

  public static int mtrl_exposed_dropdown_menu_popup_elevation = 0x7f060387;
  public static int mtrl_min_touch_target_size = 0x7f0603a6;
}
