package com.privitor.qnzs;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
