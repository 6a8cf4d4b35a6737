package com.EvnoLin.Donuts;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
