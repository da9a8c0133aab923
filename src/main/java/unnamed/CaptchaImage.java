package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The captcha picture, centred in its box; an empty box until the first image arrives.
 */
public class CaptchaImage extends Component {
  private Image image;

  public void setImage(Image image) {
    this.image = image;
    repaint();
  }

  public void paint(Graphics g) {
    // The component's own background is painted first; the image goes on top, centred on the box.
    super.paint(g);
    if (image != null) {
      g.drawImage(image, getX() + getWidth() / 2, getY() + getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
  }
}
