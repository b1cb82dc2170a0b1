/*
 * Maps each data-binding property name to a distinct int id, counting up from 0 for _all to 15 and
 * following the alphabetical order of the names, so every id here is unique.
 */
package com.alratia;

public class BR {
  public static final int _all = 0;

  public static final int currPage = 1;

  public static final int date = 2;

  public static final int defect = 3;

  public static final int folderItem = 4;

  public static final int fullSceen = 5;

  public static final int item = 6;

  public static final int model = 7;

  public static final int page = 8;

  public static final int path = 9;

  public static final int playing = 10;

  public static final int project = 11;

  public static final int projectPage = 12;

  public static final int section = 13;

  public static final int tagline = 14;

  public static final int videoPath = 15;
}
