package com.garvivik;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
