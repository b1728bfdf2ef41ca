package unnamed;

import engine.GameDisplay;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts: it shows the menu on the game's display.
 */
public final class SlotMidlet extends MIDlet {
  private GameDisplay display;

  protected void startApp() {
    if (display == null) {
      GameResources resources = new GameResources();
      display = new GameDisplay();
      MenuScreen menu = new MenuScreen(display, resources, this);
      display.show(menu, true);
    }
    Display.getDisplay(this).setCurrent(display);
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }
}
