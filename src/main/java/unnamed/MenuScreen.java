/*
 * Shows either a three-item menu or the stored high-score table on one screen, switched by the
 * showScores flag. Keys arrive already mapped by GameDisplay, so -84 is UP, -81 is DOWN and -82 is
 * FIRE. Play hands the display to the one SlotScreen built here, which is given this menu so it
 * can come back. Each start returns to the first item with the table hidden.
 */
package unnamed;

import engine.GameDisplay;
import engine.Screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The menu: Play opens the slot screen, High Scores shows the stored table, Exit ends the MIDlet.
 */
public final class MenuScreen implements Screen {
  private GameDisplay display;
  private GameResources resources;
  private MIDlet midlet;
  /**
   * Built once and reused by every Play.
   */
  private SlotScreen slotScreen;
  private String[] items = {"Play", "High Scores", "Exit"};
  /**
   * Index into items, kept within 0..2 by onKey.
   */
  private int choice;
  private boolean showScores;

  MenuScreen(GameDisplay display, GameResources resources, MIDlet midlet) {
    this.display = display;
    this.resources = resources;
    this.midlet = midlet;
    slotScreen = new SlotScreen(display, resources, this);
  }

  public final void attach(GameDisplay display) {
  }

  public final void start() {
    choice = 0;
    showScores = false;
  }

  /**
   * UP and DOWN stop at the ends rather than wrapping.
   */
  public final boolean onKey(int keyCode) {
    // Any key leaves the table.
    if (showScores) {
      showScores = false;
    } else if (keyCode == -84 && choice > 0) {
      choice--;
    } else if (keyCode == -81 && choice < items.length - 1) {
      choice++;
    } else if (keyCode == -82) {
      if (choice == 0) {
        // show releases this menu and starts the slot screen.
        display.show(slotScreen, true);
      } else if (choice == 1) {
        showScores = true;
      } else {
        midlet.notifyDestroyed();
      }
    }
    // Returning true for every key, even an ignored one, makes the display repaint after each
    // press.
    return true;
  }

  public final void release() {
  }

  public final void paint(Graphics graphics) {
    graphics.setClip(0, 0, display.width, display.height);
    graphics.setColor(43, 13, 7);
    graphics.fillRect(0, 0, display.width, display.height);
    int rowHeight = resources.dialogFont.getHeight() + 8;
    if (showScores) {
      resources.dialogFont.draw(graphics, "High Scores", display.width / 2, 40, false);
      // highNames is indexed with the same i, so it must be at least as long as highScores.
      for (int i = 0; i < resources.highScores.length; i++) {
        int y = 80 + i * rowHeight;
        resources.dialogFont.draw(graphics, (i + 1) + ". " + resources.highNames[i], 40, y, true);
        resources.dialogFont.draw(graphics, "$" + resources.highScores[i], 180, y, false);
      }
      return;
    }
    for (int i = 0; i < items.length; i++) {
      int y = 120 + i * rowHeight;
      if (i == choice) {
        graphics.setColor(231, 79, 37);
        // The bar spans from x 50 to width minus 50 and starts 4 pixels above the text, so a
        // 240-pixel screen gets a bar 140 wide.
        graphics.fillRect(50, y - 4, display.width - 100, rowHeight);
      }
      resources.dialogFont.draw(graphics, items[i], display.width / 2, y, false);
    }
  }

  public final boolean tick(int tag) {
    return false;
  }
}
