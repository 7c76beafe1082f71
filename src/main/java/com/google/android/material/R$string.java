/*
 * Holds five mutable int string identifiers; the three checkbox state description entries take the
 * consecutive values 0x7f100195 to 0x7f100197.
 */
package com.google.android.material;

public abstract class R$string {

  public static int bottomsheet_action_expand_halfway = 0x7f10005f;
  public static int mtrl_checkbox_state_description_checked = 0x7f100195;
  public static int mtrl_checkbox_state_description_indeterminate = 0x7f100196;
  public static int mtrl_checkbox_state_description_unchecked = 0x7f100197;
  public static int side_sheet_accessibility_pane_title = 0x7f1003ed;
}
