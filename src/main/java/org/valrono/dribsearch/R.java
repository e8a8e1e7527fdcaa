package org.valrono.dribsearch;

public final class R {
 public static final class attr {
  public static final int breadth=0x7f01002f;
  public static final int search_color=0x7f010030;
 }
 public static final class styleable {
  public  static final int[] DribSearchView = {
   0x7f01002f, 0x7f010030
  };
  public  static final int DribSearchView_breadth = 0;
  public  static final int DribSearchView_search_color = 1;
 };
}
