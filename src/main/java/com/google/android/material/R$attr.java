/*
 * Holds mutable int attribute identifiers for the material package, and other tables reuse the
 * same numbers. For example, shapeAppearance is 0x7f03042d, and that value also appears in the
 * MaterialShape, MaterialButton and both sheet layout arrays of R$styleable.
 */
package com.google.android.material;

/**
 * The class is abstract and has only static fields, so values are always read through the class.
 */
public abstract class R$attr {

  /**
   * These fields are not final, so they are not compile-time constants. Readers fetch the field's
   * current value at run time, and these values cannot serve as switch case labels.
   */
  public static int bottomSheetStyle = 0x7f030086;
  public static int colorOnSurface = 0x7f03011d;
  public static int colorPrimaryVariant = 0x7f03012d;
  public static int colorSurface = 0x7f030133;
  public static int elevationOverlayAccentColor = 0x7f0301c9;
  public static int elevationOverlayColor = 0x7f0301ca;
  public static int elevationOverlayEnabled = 0x7f0301cb;
  public static int isMaterial3Theme = 0x7f030295;
  public static int isMaterialTheme = 0x7f030296;
  public static int materialButtonStyle = 0x7f030337;
  public static int materialSizeOverlay = 0x7f03035b;
  public static int materialThemeOverlay = 0x7f030362;
  public static int motionDurationLong2 = 0x7f030388;
  public static int motionDurationMedium4 = 0x7f03038e;
  public static int motionEasingEmphasizedInterpolator = 0x7f030398;
  public static int motionSpringFastSpatial = 0x7f0303ae;
  public static int shapeAppearance = 0x7f03042d;
  public static int shapeAppearanceOverlay = 0x7f030438;
  public static int state_error = 0x7f030481;
  public static int state_indeterminate = 0x7f030482;
  public static int textAppearanceLineHeightEnabled = 0x7f0304e9;
}
