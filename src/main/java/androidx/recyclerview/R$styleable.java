/*
 * Pairs a twelve-entry attribute array with index fields that name positions in it; for example,
 * RecyclerView_spanCount is 10, which selects 0x7f03045d.
 */
package androidx.recyclerview;

public abstract class R$styleable {

  public static int RecyclerView_android_orientation = 0;
  public static int RecyclerView_reverseLayout = 9;
  public static int RecyclerView_spanCount = 10;
  public static int RecyclerView_stackFromEnd = 11;
  /**
   * The values are in ascending numeric order, and stackFromEnd 11 reads the last of the twelve
   * positions.
   */
  public static int[] RecyclerView = {
    0x010100c4,
    0x010100eb,
    0x010100f1,
    0x7f030215,
    0x7f030216,
    0x7f030217,
    0x7f030218,
    0x7f030219,
    0x7f0302c8,
    0x7f030415,
    0x7f03045d,
    0x7f030472
  };
}
