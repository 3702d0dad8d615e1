package net.ixlevia.app;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 0x7f030004;
    private color() {}
  }

  public static final class drawable {
    public static int ic_stat_leaf = 0x7f050006;
    public static int ic_stat_leaf_large = 0x7f050007;
    public static int ic_arrow_back = 0x7f050008;
    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f090000;
    public static int ic_launcher_foreground = 0x7f090001;
    public static int ic_launcher_round = 0x7f090002;
    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0a0001;
    private string() {}
  }

  public static final class style {
    public static int Theme_Leaf = 0x7f0b0008;
    private style() {}
  }
}
