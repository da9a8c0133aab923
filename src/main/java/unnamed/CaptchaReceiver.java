package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The receiver of captcha pictures and their prompt texts.
 */
public interface CaptchaReceiver {
  /** A new captcha; text (may be null) replaces the prompt. */
  void setCaptcha(Image image, String text);
}
