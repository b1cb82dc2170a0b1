package com.alratia.easyplayer;

/**
 * Wrapper class for easyplayer library resources.
 */
public final class R {
  private R() {}
}
