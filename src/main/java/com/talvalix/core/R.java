package com.talvalix.core;

@SuppressWarnings("all")
public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher = 0x7f040007;

    public static int ic_launcher_foreground = 0x7f040008;
  }

  public static final class style {
    private style() {}

    public static int Theme_TalvaLix = 0x7f09000a;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 0x7f0b0000;
  }
}
