package ir.zallarex.trackpro.customer;

public final class R {
  private R() {}

  public static final class drawable {
    public static int sana_logo = 2130968595;

    private drawable() {}
  }

  public static final class font {
    public static int vazirmatn_bold = 2131034112;
    public static int vazirmatn_medium = 2131034113;
    public static int vazirmatn_regular = 2131034114;
    public static int yekan_full = 2131034115;
    public static int yekan_regular = 2131034116;

    private font() {}
  }

  public static final class string {
    public static int app_name = 2131296257;

    private string() {}
  }

  public static final class style {
    public static int Theme_TrackProCustomer = 2131361802;

    private style() {}
  }
}
