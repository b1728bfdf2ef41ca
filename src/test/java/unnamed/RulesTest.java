/*
 * Checks the rules behind the jobs in GameTest: payouts from rigged reels, where new scores go in
 * the high-score table, how GameDisplay.wrap breaks lines and the limits of TextEntry. It uses the
 * running MIDlet's shared GameResources, and each scenario that needs a fresh slot screen calls
 * ready again first.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import engine.GameDisplay;
import engine.GameFont;
import engine.TextEntry;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on: payouts, the high-score table, wrapping and the name field.
 */
public class RulesTest {
  @Before
  public void start() throws Exception {
    ready();
  }

  /**
   * A Bet 1 spin of the stake that lands the reels on the symbols; returns the balance won or lost.
   */
  private int spin(int stake, int... symbols) throws Exception {
    // Resetting here lets several spins in one test each start from a balance of 100.
    ready();
    play();
    landReels(symbols);
    // Each FIRE on Bet One adds 1 to the stake.
    for (int i = 0; i < stake; i++) {
      keys(FIRE);
    }
    // RIGHT twice moves the cursor to Spin.
    keys(RIGHT, RIGHT, FIRE);
    until("the spin", () -> slotInt("state") == 1);
    until("the spin's end", () -> slotInt("state") == 0);
    return slotInt("balance") - 100;
  }

  @Test
  public void payoutsAreTimesTheStake() throws Exception {
    // A stake of 2 on 5, 4, 5 nets -2 + 200, so this line pays 100 times the stake.
    assertEquals(-2 + 2 * 100, spin(2, 5, 4, 5));
    assertEquals(-1 + 2, spin(1, 0, 4, 4));
    // Reels 1 and 2 in 1..3 force reel 2 to 5 and reel 3 to 4: a losing line.
    assertEquals(-1, spin(1, 1, 2, 1));
    // The landed reel positions differ from the rolled 1 and 2, so the screen adjusted them.
    assertEquals(5, slotInt("reelCursor2"));
    assertEquals(4, slotInt("reelCursor3"));
  }

  private void enterHighScore(int balance, String name) throws Exception {
    ready();
    play();
    set(slot, "balance", balance);
    keys(LEFT, FIRE);
    until("the name entry", () -> slotInt("state") == 6);
    for (int i = 0; i < name.length(); i++) {
      keys(name.charAt(i));
    }
    keys(FIRE);
    until("the menu", () -> screen() == menu);
  }

  @Test
  public void highScoresAreInsertedInOrder() throws Exception {
    // These arrays replace the shared table directly, so the new scores land in a known order.
    resources.highScores = new int[]{500, 400, 300, 200, 100};
    resources.highNames = new String[]{"a", "b", "c", "d", "e"};
    // 350 goes between 400 and 300 and pushes out 100, and then 250 goes between 300 and 200 and
    // pushes out 200.
    enterHighScore(350, "mid");
    enterHighScore(250, "low");
    assertArrayEquals(new int[]{500, 400, 350, 300, 250}, resources.highScores);
    assertArrayEquals(new String[]{"a", "b", "mid", "c", "low"}, resources.highNames);
  }

  @Test
  public void wrapEndsLinesAtNewlinesAndWidth() {
    GameFont font = resources.dialogFont;
    // The two leading newlines give two empty lines. The trailing one adds no line, because start
    // then equals the text length and the loop ends.
    Vector lines = GameDisplay.wrap("\n\nYour score has made it onto the High Score table!\n", font, 80);
    assertEquals("", lines.elementAt(0));
    assertEquals("", lines.elementAt(1));
    String joined = "";
    for (int i = 2; i < lines.size(); i++) {
      assertTrue(font.stringWidth((String) lines.elementAt(i)) <= 80);
      joined += (i == 2 ? "" : " ") + lines.elementAt(i);
    }
    // wrap drops the space at each cut, so joining the lines with single spaces rebuilds the
    // sentence.
    assertEquals("Your score has made it onto the High Score table!", joined);
    // With no spaces, each cut falls back to the longest prefix that fits.
    lines = GameDisplay.wrap("ABCDEFGHIJKLMNOPQRSTUVWXYZ", font, 40);
    assertTrue(lines.size() > 1);
    for (int i = 0; i < lines.size(); i++) {
      assertTrue(font.stringWidth((String) lines.elementAt(i)) <= 40);
    }
  }

  @Test
  public void textEntryKeepsItsLimitsAndClears() {
    TextEntry entry = new TextEntry(resources.textFont, 180, 9, false);
    for (int i = 0; i < 12; i++) {
      entry.typeKey('a' + i);
    }
    // maxLength 9 rejects 'j', 'k' and 'l'.
    assertEquals("abcdefghi", entry.getText());
    entry.typeKey(CLEAR);
    // -81 is below 32, so typeKey ignores it.
    entry.typeKey(-81);
    assertEquals("abcdefgh", entry.getText());
    // In numeric mode every 'x' is refused, and the '7's stop once the text would be wider than 20
    // pixels.
    TextEntry narrow = new TextEntry(resources.textFont, 20, 9, true);
    for (int i = 0; i < 9; i++) {
      narrow.typeKey('7');
      narrow.typeKey('x');
    }
    assertTrue(narrow.getText().length() > 0 && resources.textFont.stringWidth(narrow.getText()) <= 20);
    assertEquals(-1, narrow.getText().indexOf('x'));
  }
}
