package com.raltavel.hdsale.activity;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
