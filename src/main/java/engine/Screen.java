package engine;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameDisplay shows: it gets the keys, the timer ticks and the painting.
 */
public interface Screen {
  void attach(GameDisplay display);

  void start();

  /**
   * Returns true when the display should repaint.
   */
  boolean onKey(int keyCode);

  void release();

  void paint(Graphics graphics);

  /**
   * Called by the timer of that tag; returns true when the display should repaint.
   */
  boolean tick(int tag);
}
