/*
 * Holds fixed colours, strings and sizes, and works out the soft-key height and grid cell size on
 * demand. Cell width is a quarter of resource image 0's width, and cell height follows cell width.
 */
package unnamed;

public class AppConfig {
  public static final int backgroundColor = 1063256;
  /**
   * A negative value makes the getter compute the size on every call instead of returning a stored
   * one.
   */
  private static int cachedCellHeight = -1;
  private static int cachedCellWidth = -1;
  public static final int borderColor = 1063256;

  public static final String deviceVendor = "Nokia";
  public static final String screenResolution = "360x640";
  public static final String playerName = "Player";

  public static final int accentColor = 14899995;

  public static final String siteUrl = "http://wap.portal.example";

  public static final String thousandSuffix = "thousand";

  public static final String sendingKey = "_sending";
  public static final String pbSearchingKey = "_pbsearching";

  public static final String mainThreadName = "MThr";

  public static int getSoftkeyHeight(){
    if (AppContext.hasPointerEvents()){
      return 56;
    } else {
      return 37;
    }
  }

  public static int getCellWidth(){
    if (cachedCellWidth >= 0){
      return cachedCellWidth;
    }
    // The shift by 2 divides by four, so an image 96 pixels wide gives cells 24 pixels wide.
    return Resources.getImage(0).getWidth() >> 2;
  }

  public static int getCellHeight(){
    if (cachedCellHeight >= 0){
      return cachedCellHeight;
    }
    return getCellWidth();
  }
}
