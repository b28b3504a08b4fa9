package jp.co.evrevan.shanghaifree;

public final class R {
  private R() {}

  public static final class string {
    private string() {}
    public static int app_name = 2131820578;
  }

  public static final class mipmap {
    private mipmap() {}
    public static int app_icon = 2131623936;
    public static int app_icon_round = 2131623937;
    public static int ic_launcher_background = 2131623939;
    public static int ic_launcher_foreground = 2131623940;
  }
}
