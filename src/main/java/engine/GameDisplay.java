package engine;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas that shows one Screen at a time, hands it the keys and runs its timers.
 * Ticks, key presses and painting hold one lock, so they never interleave.
 */
public class GameDisplay extends Canvas {
  public final int width, height;
  private final Object lock = new Object();
  private Screen current;
  private Graphics graphics;
  private Timer timer = new Timer();
  // Running timer tasks by tag.
  private Hashtable tasks = new Hashtable();

  public GameDisplay() {
    setFullScreenMode(true);
    width = getWidth();
    height = getHeight();
  }

  /**
   * Leaves the current screen, cancelling its timers, and shows next, starting it when start is
   * true.
   */
  public final void show(Screen next, boolean start) {
    synchronized (lock) {
      if (current != null) {
        current.release();
      }
      for (Enumeration e = tasks.elements(); e.hasMoreElements(); ) {
        ((TimerTask) e.nextElement()).cancel();
      }
      tasks.clear();
      current = next;
      next.attach(this);
      if (start) {
        next.start();
      }
    }
    repaint();
  }

  /**
   * Calls screen.tick(tag) every intervalMs, replacing a running timer of that tag.
   */
  public final void schedule(final Screen screen, final int tag, int intervalMs) {
    synchronized (lock) {
      cancelTimer(tag);
      final Integer key = new Integer(tag);
      TimerTask task = new TimerTask() {
        public void run() {
          synchronized (lock) {
            // A tick that waited for the lock while its timer was cancelled does not run.
            if (tasks.get(key) != this || !screen.tick(tag)) {
              return;
            }
          }
          repaint();
        }
      };
      tasks.put(key, task);
      timer.schedule(task, intervalMs, intervalMs);
    }
  }

  /**
   * Cancels the timer of that tag.
   */
  public final void cancelTimer(int tag) {
    synchronized (lock) {
      TimerTask task = (TimerTask) tasks.remove(new Integer(tag));
      if (task != null) {
        task.cancel();
      }
    }
  }

  /**
   * Passes the key to the current screen: game actions of negative codes become -80 (LEFT), -81
   * (DOWN), -82 (FIRE), -83 (RIGHT) and -84 (UP), the soft keys -85; other codes pass unchanged.
   */
  protected final void keyPressed(int keyCode) {
    if (keyCode == -6 || keyCode == -7) {
      keyCode = -85;
    } else if (keyCode < 0) {
      switch (getGameAction(keyCode)) {
        case LEFT:
          keyCode = -80;
          break;
        case DOWN:
          keyCode = -81;
          break;
        case FIRE:
          keyCode = -82;
          break;
        case RIGHT:
          keyCode = -83;
          break;
        case UP:
          keyCode = -84;
          break;
      }
    }
    synchronized (lock) {
      if (current == null || !current.onKey(keyCode)) {
        return;
      }
    }
    repaint();
  }

  protected final void paint(Graphics g) {
    synchronized (lock) {
      graphics = g;
      if (current != null) {
        current.paint(g);
      }
    }
  }

  /**
   * Splits text into lines: each '\n' ends a line, and words wrap so that no line is wider than
   * width.
   */
  public static Vector wrap(String text, GameFont font, int width) {
    Vector lines = new Vector();
    int start = 0;
    while (start < text.length()) {
      int end = text.indexOf('\n', start);
      if (end < 0) {
        end = text.length();
      }
      String rest = text.substring(start, end);
      while (font.stringWidth(rest) > width) {
        // The longest prefix that fits, cut back to its last space where it has one.
        int cut = rest.length() - 1;
        while (cut > 1 && font.stringWidth(rest.substring(0, cut)) > width) {
          cut--;
        }
        int space = rest.lastIndexOf(' ', cut);
        if (space > 0) {
          lines.addElement(rest.substring(0, space));
          rest = rest.substring(space + 1);
        } else {
          lines.addElement(rest.substring(0, cut));
          rest = rest.substring(cut);
        }
      }
      lines.addElement(rest);
      start = end + 1;
    }
    return lines;
  }

  /**
   * Draws the lines one font height apart from y, on the Graphics being painted: centred within
   * width from x, or starting at x when left is true.
   */
  public final void drawLines(Vector lines, GameFont font, int width, int x, int y, boolean left) {
    for (int i = 0; i < lines.size(); i++) {
      font.draw(graphics, (String) lines.elementAt(i), left ? x : x + width / 2, y + i * font.getHeight(), left);
    }
  }
}
