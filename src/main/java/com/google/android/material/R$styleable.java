/*
 * Pairs attribute arrays with index fields that name positions in them, so the value read at an
 * index belongs to the attribute at that position of the matching array. Each index field carries
 * its array's name as a prefix, and an index holds only against that array:
 * MaterialTextView_lineHeight is 2 but MaterialTextAppearance_lineHeight is 4, and both select
 * 0x7f030312. Every field is static and not final, so readers see the value held at run time
 * rather than an inlined constant.
 */
package com.google.android.material;

/**
 * The index fields come first, sorted by name, and the arrays follow. The two groups must stay in
 * step, because an index past an array's last position falls outside it.
 */
public abstract class R$styleable {

  /**
   * BottomSheetBehavior_Layout indices do not follow name order: the three android attributes take
   * 0 to 2 in the order of their array values, so maxWidth is 0 and elevation is 2.
   */
  public static int BottomSheetBehavior_Layout_android_elevation = 2;
  public static int BottomSheetBehavior_Layout_android_maxHeight = 1;
  public static int BottomSheetBehavior_Layout_android_maxWidth = 0;
  public static int BottomSheetBehavior_Layout_backgroundTint = 3;
  public static int BottomSheetBehavior_Layout_behavior_draggable = 4;
  public static int BottomSheetBehavior_Layout_behavior_draggableOnNestedScroll = 5;
  public static int BottomSheetBehavior_Layout_behavior_expandedOffset = 6;
  public static int BottomSheetBehavior_Layout_behavior_fitToContents = 7;
  public static int BottomSheetBehavior_Layout_behavior_halfExpandedRatio = 8;
  public static int BottomSheetBehavior_Layout_behavior_hideable = 9;
  public static int BottomSheetBehavior_Layout_behavior_peekHeight = 10;
  public static int BottomSheetBehavior_Layout_behavior_saveFlags = 11;
  public static int BottomSheetBehavior_Layout_behavior_significantVelocityThreshold = 12;
  public static int BottomSheetBehavior_Layout_behavior_skipCollapsed = 13;
  public static int BottomSheetBehavior_Layout_gestureInsetBottomIgnored = 14;
  public static int BottomSheetBehavior_Layout_marginLeftSystemWindowInsets = 15;
  public static int BottomSheetBehavior_Layout_marginRightSystemWindowInsets = 16;
  public static int BottomSheetBehavior_Layout_marginTopSystemWindowInsets = 17;
  public static int BottomSheetBehavior_Layout_paddingBottomSystemWindowInsets = 18;
  public static int BottomSheetBehavior_Layout_paddingLeftSystemWindowInsets = 19;
  public static int BottomSheetBehavior_Layout_paddingRightSystemWindowInsets = 20;
  public static int BottomSheetBehavior_Layout_paddingTopSystemWindowInsets = 21;
  public static int BottomSheetBehavior_Layout_shapeAppearance = 22;
  /**
   * shouldRemoveExpandedCorners is 24, the last of the array's 25 positions; position 23 holds
   * 0x7f030438, the value R$attr gives shapeAppearanceOverlay.
   */
  public static int BottomSheetBehavior_Layout_shouldRemoveExpandedCorners = 24;
  /**
   * Carousel_carousel_alignment selects position 0 of the eleven-entry Carousel array, which holds
   * 0x7f0300ac.
   */
  public static int Carousel_carousel_alignment = 0;
  /**
   * autoHide is 0 in both floating action button behavior arrays, and both arrays begin with
   * 0x7f03006f, so this index selects the same attribute in each.
   */
  public static int ExtendedFloatingActionButton_Behavior_Layout_behavior_autoHide = 0;
  public static int ExtendedFloatingActionButton_Behavior_Layout_behavior_autoShrink = 1;
  public static int FloatingActionButton_Behavior_Layout_behavior_autoHide = 0;
  /**
   * MaterialAutoCompleteTextView indices run 0 to 6 and cover every position of its seven-entry
   * array, with the two android attributes first.
   */
  public static int MaterialAutoCompleteTextView_android_inputType = 0;
  public static int MaterialAutoCompleteTextView_android_popupElevation = 1;
  public static int MaterialAutoCompleteTextView_dropDownBackgroundTint = 2;
  public static int MaterialAutoCompleteTextView_simpleItemLayout = 3;
  public static int MaterialAutoCompleteTextView_simpleItemSelectedColor = 4;
  public static int MaterialAutoCompleteTextView_simpleItemSelectedRippleColor = 5;
  public static int MaterialAutoCompleteTextView_simpleItems = 6;
  /**
   * MaterialButton's seven android attributes take 0 to 6 in the order of their array values
   * rather than by name, so checked is 1 while checkable is 6.
   */
  public static int MaterialButton_android_background = 0;
  public static int MaterialButton_android_checkable = 6;
  public static int MaterialButton_android_checked = 1;
  public static int MaterialButton_android_insetBottom = 5;
  public static int MaterialButton_android_insetLeft = 2;
  public static int MaterialButton_android_insetRight = 3;
  public static int MaterialButton_android_insetTop = 4;
  /**
   * backgroundTint is 7 here but 3 in both sheet layout arrays; all three positions hold
   * 0x7f030057, so one attribute needs a different index in each array.
   */
  public static int MaterialButton_backgroundTint = 7;
  public static int MaterialButton_backgroundTintMode = 8;
  public static int MaterialButton_cornerRadius = 9;
  public static int MaterialButton_elevation = 10;
  public static int MaterialButton_icon = 11;
  public static int MaterialButton_iconGravity = 12;
  public static int MaterialButton_iconPadding = 13;
  public static int MaterialButton_iconSize = 14;
  public static int MaterialButton_iconTint = 15;
  public static int MaterialButton_iconTintMode = 16;
  public static int MaterialButton_opticalCenterEnabled = 17;
  public static int MaterialButton_rippleColor = 18;
  /**
   * As a worked check, MaterialButton[19] is 0x7f03042d, which equals R$attr.shapeAppearance, so
   * this index and the array agree.
   */
  public static int MaterialButton_shapeAppearance = 19;
  /**
   * strokeColor resumes at 21; position 20 holds 0x7f030438, the R$attr shapeAppearanceOverlay
   * value.
   */
  public static int MaterialButton_strokeColor = 21;
  public static int MaterialButton_strokeWidth = 22;
  /**
   * toggleCheckedStateOnClick 23 is the last position of the 24-entry MaterialButton array.
   */
  public static int MaterialButton_toggleCheckedStateOnClick = 23;
  public static int MaterialCheckBox_android_button = 0;
  public static int MaterialCheckBox_buttonCompat = 1;
  public static int MaterialCheckBox_buttonIcon = 2;
  public static int MaterialCheckBox_buttonIconTint = 3;
  public static int MaterialCheckBox_buttonIconTintMode = 4;
  /**
   * centerIfNoTextEnabled follows buttonIconTintMode 4 at 6; position 5 holds 0x7f0300a2, the
   * value MaterialRadioButton_buttonTint selects at 0 in its own array.
   */
  public static int MaterialCheckBox_centerIfNoTextEnabled = 6;
  public static int MaterialCheckBox_checkedState = 7;
  public static int MaterialCheckBox_errorAccessibilityLabel = 8;
  public static int MaterialCheckBox_errorShown = 9;
  public static int MaterialCheckBox_useMaterialThemeColors = 10;
  /**
   * MaterialRadioButton's array has two entries, so only 0 and 1 are valid here;
   * useMaterialThemeColors 1 selects 0x7f030577, the same value
   * MaterialCheckBox_useMaterialThemeColors reaches at 10.
   */
  public static int MaterialRadioButton_buttonTint = 0;
  public static int MaterialRadioButton_useMaterialThemeColors = 1;
  /**
   * MaterialShape holds exactly the R$attr shapeAppearance and shapeAppearanceOverlay values,
   * 0x7f03042d at 0 and 0x7f030438 at 1.
   */
  public static int MaterialShape_shapeAppearance = 0;
  public static int MaterialShape_shapeAppearanceOverlay = 1;
  /**
   * MaterialSpring indices 0 and 1 cover its whole two-entry array.
   */
  public static int MaterialSpring_damping = 0;
  public static int MaterialSpring_stiffness = 1;
  /**
   * android_lineHeight is 2 here but 1 in MaterialTextView; both positions hold 0x0101057f.
   */
  public static int MaterialTextAppearance_android_lineHeight = 2;
  public static int MaterialTextAppearance_lineHeight = 4;
  /**
   * MaterialTextView indices follow array value order, so android_textAppearance, at 0x01010034,
   * takes position 0 ahead of android_lineHeight.
   */
  public static int MaterialTextView_android_lineHeight = 1;
  public static int MaterialTextView_android_textAppearance = 0;
  public static int MaterialTextView_lineHeight = 2;
  /**
   * behavior_overlapTop 0 is the only position of the one-entry ScrollingViewBehavior_Layout
   * array.
   */
  public static int ScrollingViewBehavior_Layout_behavior_overlapTop = 0;
  /**
   * ShapeAppearance indices 0 to 9 each select one of the array's ten entries. The values jump
   * from 0x7f030174 to 0x7f030176 between cornerFamilyTopRight and cornerSize, but index order and
   * value order still line up.
   */
  public static int ShapeAppearance_cornerFamily = 0;
  public static int ShapeAppearance_cornerFamilyBottomLeft = 1;
  public static int ShapeAppearance_cornerFamilyBottomRight = 2;
  public static int ShapeAppearance_cornerFamilyTopLeft = 3;
  public static int ShapeAppearance_cornerFamilyTopRight = 4;
  public static int ShapeAppearance_cornerSize = 5;
  public static int ShapeAppearance_cornerSizeBottomLeft = 6;
  public static int ShapeAppearance_cornerSizeBottomRight = 7;
  public static int ShapeAppearance_cornerSizeTopLeft = 8;
  public static int ShapeAppearance_cornerSizeTopRight = 9;
  /**
   * SideSheetBehavior_Layout shares its first five values with BottomSheetBehavior_Layout, so
   * elevation 2, backgroundTint 3 and draggable 4 match there, but shapeAppearance is 6 here
   * against 22.
   */
  public static int SideSheetBehavior_Layout_android_elevation = 2;
  public static int SideSheetBehavior_Layout_backgroundTint = 3;
  public static int SideSheetBehavior_Layout_behavior_draggable = 4;
  public static int SideSheetBehavior_Layout_coplanarSiblingViewId = 5;
  public static int SideSheetBehavior_Layout_shapeAppearance = 6;
  /**
   * ThemeEnforcement_android_textAppearance and MaterialTextView_android_textAppearance are both
   * 0, and both arrays begin with 0x01010034.
   */
  public static int ThemeEnforcement_android_textAppearance = 0;
  public static int ThemeEnforcement_enforceMaterialTheme = 1;
  public static int ThemeEnforcement_enforceTextAppearance = 2;
  /**
   * The array has 25 entries at positions 0 to 24, in ascending numeric order like every array
   * here. The index fields depend on this order, so inserting a value shifts every later index.
   */
  public static int[] BottomSheetBehavior_Layout = {
    0x0101011f,
    0x01010120,
    0x01010440,
    0x7f030057,
    0x7f030071,
    0x7f030072,
    0x7f030073,
    0x7f030074,
    0x7f030075,
    0x7f030076,
    0x7f030078,
    0x7f030079,
    0x7f03007a,
    0x7f03007b,
    0x7f030255,
    0x7f03032b,
    0x7f03032c,
    0x7f03032d,
    0x7f0303d0,
    0x7f0303d2,
    0x7f0303d3,
    0x7f0303d7,
    0x7f03042d,
    0x7f030438,
    0x7f030444
  };
  /**
   * Holds eleven consecutive values from 0x7f0300ac to 0x7f0300b6; Carousel_carousel_alignment
   * reads position 0.
   */
  public static int[] Carousel = {
    0x7f0300ac,
    0x7f0300ad,
    0x7f0300ae,
    0x7f0300af,
    0x7f0300b0,
    0x7f0300b1,
    0x7f0300b2,
    0x7f0300b3,
    0x7f0300b4,
    0x7f0300b5,
    0x7f0300b6
  };
  /**
   * Two entries, read at 0 by behavior_autoHide and at 1 by behavior_autoShrink.
   */
  public static int[] ExtendedFloatingActionButton_Behavior_Layout = {
    0x7f03006f,
    0x7f030070
  };
  public static int[] FloatingActionButton_Behavior_Layout = { 0x7f03006f };
  /**
   * Seven entries, with the two 0x0101 values, read by inputType 0 and popupElevation 1, ahead of
   * the 0x7f ones.
   */
  public static int[] MaterialAutoCompleteTextView = {
    0x01010220,
    0x0101048c,
    0x7f0301c0,
    0x7f030451,
    0x7f030452,
    0x7f030453,
    0x7f030454
  };
  /**
   * 24 entries; the first seven values start with 0x0101 and carry the android_ index fields 0 to
   * 6.
   */
  public static int[] MaterialButton = {
    0x010100d4,
    0x01010106,
    0x010101b7,
    0x010101b8,
    0x010101b9,
    0x010101ba,
    0x010101e5,
    0x7f030057,
    0x7f030058,
    0x7f030175,
    0x7f0301c8,
    0x7f030273,
    0x7f030275,
    0x7f030277,
    0x7f030278,
    0x7f03027a,
    0x7f03027b,
    0x7f0303cc,
    0x7f030416,
    0x7f03042d,
    0x7f030438,
    0x7f03048b,
    0x7f03048c,
    0x7f030544
  };
  /**
   * Eleven entries at positions 0 to 10; android_button 0 reads 0x01010107, the one 0x0101 value
   * in this array.
   */
  public static int[] MaterialCheckBox = {
    0x01010107,
    0x7f030098,
    0x7f03009a,
    0x7f03009c,
    0x7f03009d,
    0x7f0300a2,
    0x7f0300b7,
    0x7f0300c7,
    0x7f0301de,
    0x7f0301e5,
    0x7f030577
  };
  public static int[] MaterialRadioButton = { 0x7f0300a2, 0x7f030577 };
  public static int[] MaterialShape = { 0x7f03042d, 0x7f030438 };
  public static int[] MaterialSpring = { 0x7f030190, 0x7f03048a };
  /**
   * Five entries; lineHeight 4 reads the last one, 0x7f030312, which is also the last entry of
   * MaterialTextView.
   */
  public static int[] MaterialTextAppearance = {
    0x010104b6,
    0x01010570,
    0x0101057f,
    0x7f03024e,
    0x7f030312
  };
  public static int[] MaterialTextView = { 0x01010034, 0x0101057f, 0x7f030312 };
  public static int[] ScrollingViewBehavior_Layout = { 0x7f030077 };
  /**
   * Ten entries; 0x7f030175, which MaterialButton holds at position 9 for cornerRadius, is not
   * among them.
   */
  public static int[] ShapeAppearance = {
    0x7f030170,
    0x7f030171,
    0x7f030172,
    0x7f030173,
    0x7f030174,
    0x7f030176,
    0x7f030177,
    0x7f030178,
    0x7f030179,
    0x7f03017a
  };
  /**
   * Eight entries; coplanarSiblingViewId 5 reads 0x7f03016f, the one value here not found in
   * BottomSheetBehavior_Layout.
   */
  public static int[] SideSheetBehavior_Layout = {
    0x0101011f,
    0x01010120,
    0x01010440,
    0x7f030057,
    0x7f030071,
    0x7f03016f,
    0x7f03042d,
    0x7f030438
  };
  /**
   * Three entries, read at 0 to 2 by the ThemeEnforcement index fields; enforceMaterialTheme and
   * enforceTextAppearance select 0x7f0301da and 0x7f0301db.
   */
  public static int[] ThemeEnforcement = {
    0x01010034,
    0x7f0301da,
    0x7f0301db
  };
}
