package com.calnolor.jpmall;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
