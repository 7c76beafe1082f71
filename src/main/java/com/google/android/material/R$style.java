/*
 * Holds six mutable int style identifiers; the checkbox and radio button styles sit next to each
 * other at 0x7f110484 and 0x7f110485.
 */
package com.google.android.material;

public abstract class R$style {

  public static int Motion_Material3_Spring_Standard_Fast_Spatial = 0x7f110140;
  public static int Widget_Design_BottomSheet_Modal = 0x7f110386;
  public static int Widget_Material3_SideSheet = 0x7f110435;
  public static int Widget_MaterialComponents_Button = 0x7f11046c;
  public static int Widget_MaterialComponents_CompoundButton_CheckBox = 0x7f110484;
  public static int Widget_MaterialComponents_CompoundButton_RadioButton = 0x7f110485;
}
