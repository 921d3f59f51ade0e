package jp.selrovik.modelc2;

/**
 * Ids of the binding variables, in the order the data binding compiler gives them: _all first,
 * then the variable names alphabetically.
 */
public class BR {
  /**
   * These ids must match BR_NAMES in DataBinderMapperImpl; adding a variable shifts every id after
   * it.
   */
  public static final int _all = 0;

  public static final int item = 1;

  public static final int listener = 2;

  public static final int mainViewModel = 3;

  public static final int profile = 4;

  public static final int switchItem = 5;

  public static final int viewModel = 6;

  public static final int visible = 7;
}
