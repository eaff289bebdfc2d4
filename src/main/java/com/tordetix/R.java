package com.tordetix;

public final class R {
  private R() {}
}
