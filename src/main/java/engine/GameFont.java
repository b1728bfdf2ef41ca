package engine;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A system font drawn in one colour.
 */
public final class GameFont {
  private Font font;
  private int color;

  public GameFont(Font font, int color) {
    this.font = font;
    this.color = color;
  }

  /**
   * Draws text with its top at y: starting at x when left is true, centred on x otherwise.
   */
  public final void draw(Graphics graphics, String text, int x, int y, boolean left) {
    graphics.setFont(font);
    graphics.setColor(color);
    graphics.drawString(text, x, y, Graphics.TOP | (left ? Graphics.LEFT : Graphics.HCENTER));
  }

  public final int getHeight() {
    return font.getHeight();
  }

  public final int stringWidth(String text) {
    return font.stringWidth(text);
  }
}
