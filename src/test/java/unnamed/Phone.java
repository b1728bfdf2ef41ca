package unnamed;

import static org.junit.Assert.fail;

import engine.GameDisplay;
import engine.Screen;

import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs SlotMidlet in MicroEmulator, in-process, and drives it with the host's key codes.
 */
class Phone {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6, CLEAR = -8;
  static MIDlet midlet;
  static GameDisplay display;
  static GameResources resources;
  static MenuScreen menu;
  static SlotScreen slot;

  /**
   * Starts the MIDlet unless it runs, and shows the menu with nothing stored.
   */
  static void ready() throws Exception {
    if (!(MIDletBridge.getCurrentMIDlet() instanceof SlotMidlet)) {
      Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
          "--resizableDevice", "240", "320", "unnamed.SlotMidlet"});
      midlet = MIDletBridge.getCurrentMIDlet();
      until("the display is current", () -> Display.getDisplay(midlet).getCurrent() != null);
      display = (GameDisplay) Display.getDisplay(midlet).getCurrent();
      menu = (MenuScreen) screen();
      resources = (GameResources) get(menu, "resources");
      slot = (SlotScreen) get(menu, "slotScreen");
    }
    GameResources.saveBalance(0);
    resources.savedBalance = 0;
    display.show(menu, true);
  }

  static Screen screen() throws Exception {
    return (Screen) get(display, "current");
  }

  /**
   * Sends keys as the host does; they reach GameDisplay.keyPressed on the event thread.
   */
  static void keys(int... codes) {
    for (int code : codes) {
      MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
    }
  }

  /**
   * Sends the keys that open the slot screen from the menu, and waits for it.
   */
  static void play() throws Exception {
    keys(FIRE);
    until("the slot screen", () -> screen() == slot);
  }

  static int slotInt(String name) throws Exception {
    return ((Integer) get(slot, name)).intValue();
  }

  static Object get(Object target, String name) throws Exception {
    return field(target, name).get(target);
  }

  static void set(Object target, String name, Object value) throws Exception {
    field(target, name).set(target, value);
  }

  private static Field field(Object target, String name) throws Exception {
    Field field = target.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  interface Check {
    boolean holds() throws Exception;
  }

  /**
   * Polls until the check holds, failing after a generous time-out.
   */
  static void until(String what, Check check) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    while (!check.holds()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting for " + what);
      }
      Thread.sleep(20);
    }
  }

  /**
   * Lands the reels on the given symbols: each reel's roll takes the next one, and every bounded
   * draw returns its highest value (so symbol 0 is kept).
   */
  static void landReels(final int... symbols) throws Exception {
    set(slot, "random", new Random() {
      int next;

      public int nextInt() {
        return symbols[next++ % symbols.length];
      }

      public int nextInt(int bound) {
        return bound - 1;
      }
    });
  }
}
