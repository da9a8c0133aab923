package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A link in a chat message. Without a label of its own it shows its URL; activating it opens
 * the URL with the platform.
 */
public class LinkItem extends Label {
  public String url;
  /** true once a label other than the URL was set. */
  public boolean labelled;
  /** false draws the link without its underline (in a list that highlights the row). */
  public boolean underlined = true;

  public LinkItem(String url) {
    // The URL is the text until setLabel is called.
    super(url);
    this.url = url;
    textColor = 0x80c0ff;
  }

  /** a copy of src, for listing the links of a chat. */
  public LinkItem(LinkItem src) {
    this(src.url);
    // The text is set after this(), because the constructor set it to the URL.
    text = src.text;
    labelled = src.labelled;
    underlined = src.underlined;
  }

  public void setLabel(String text) {
    super.setLabel(text);
    labelled = true;
  }

  protected String getShownText() {
    // The text is shown as given and is never translated, so a URL starting with "_" stays as it
    // is.
    return text;
  }

  protected void drawLine(Graphics g, TextStyle f, String s, int x, int y, int color) {
    super.drawLine(g, f, s, x, y, color);
    if (underlined) {
      // The underline is on the last pixel row of the font, under each wrapped line.
      g.drawLine(x, y + f.getHeight() - 1, x + f.stringWidth(s), y + f.getHeight() - 1);
    }
  }

  /** opens the URL. */
  public void open() {
    AppContext.openUrl(url, false);
  }
}
