/*
 * Drives the whole game through the emulator with Phone's helpers, sending host key codes and
 * polling with until, because keys and reel timers run on other threads. SlotScreen's private
 * fields are read by reflection, and these tests treat state 0 as waiting, 1 as spinning, 3 as
 * game over, 4 as the pay table, 5 as the exit prompt and 6 as name entry.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import engine.TextEntry;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * One test a job, through SlotMidlet running in MicroEmulator.
 */
public class GameTest {
  @Before
  public void start() throws Exception {
    // The MIDlet keeps running between tests, so each one starts from the menu with a stored
    // balance of 0.
    ready();
  }

  @Test
  public void launchShowsTheMenu() throws Exception {
    assertTrue(MIDletBridge.getCurrentMIDlet() instanceof SlotMidlet);
    assertEquals(display, Display.getDisplay(midlet).getCurrent());
    // These sizes come from the resizableDevice arguments given in Phone.ready.
    assertEquals(240, display.width);
    assertEquals(320, display.height);
    assertEquals(menu, screen());
  }

  @Test
  public void playStartsAtOneHundredOrTheStoredBalanceAboveIt() throws Exception {
    play();
    assertEquals(100, slotInt("balance"));
    // Showing the menu again lets the next Play pick up the new saved balance.
    resources.savedBalance = 250;
    display.show(menu, true);
    play();
    assertEquals(250, slotInt("balance"));
  }

  @Test
  public void leftAndRightKeepTheCursorOnTheButtons() throws Exception {
    play();
    keys(LEFT, LEFT);
    until("the cursor on Exit", () -> slotInt("cursor") == 3);
    keys(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, LEFT);
    until("the cursor on Bet Max", () -> slotInt("cursor") == 1);
  }

  @Test
  public void betOneCyclesTheStakeThenRefundsIt() throws Exception {
    play();
    keys(FIRE, FIRE, FIRE);
    // Three Bet One presses stake 3, so the balance is 100 - 3 = 97.
    until("a stake of 3", () -> slotInt("bet") == 3 && slotInt("balance") == 97);
    keys(FIRE);
    until("the refund", () -> slotInt("bet") == 0 && slotInt("balance") == 100);
    // The reels land on 1, 2, 1, which RulesTest shows to be a losing line.
    landReels(1, 2, 1);
    keys(FIRE, RIGHT, RIGHT, FIRE);
    until("the spin", () -> slotInt("state") == 1);
    // The test also waits for inputEnabled, so the keys sent next are not lost while the spin
    // finishes.
    until("the loss", () -> slotInt("state") == 0 && get(slot, "inputEnabled").equals(Boolean.TRUE));
    keys(LEFT, LEFT, FIRE);
    // After the loss of 1 the balance is 99, and a new stake of 1 leaves 98.
    until("a new stake of 1", () -> slotInt("bet") == 1 && slotInt("balance") == 98);
  }

  @Test
  public void betMaxCountsUpToThreeAndSpins() throws Exception {
    play();
    keys(RIGHT, FIRE);
    until("the reels spinning at a stake of 3",
        () -> slotInt("state") == 1 && slotInt("bet") == 3 && slotInt("balance") == 97);
  }

  @Test
  public void spinCountsAWinIntoTheBalance() throws Exception {
    play();
    // Stake 1 and a win of 100 give 100 - 1 + 100 = 199.
    landReels(4, 4, 4);
    keys(FIRE, RIGHT, RIGHT, FIRE);
    until("the win of 100 counted", () -> slotInt("state") == 0 && slotInt("balance") == 199);
    assertEquals(100, slotInt("payout"));
    assertEquals(4, slotInt("reelCursor3"));
  }

  @Test
  public void zeroShowsThePayTableAndAnyKeyReturns() throws Exception {
    play();
    // The character code 48 is positive, so keyPressed passes it through unchanged.
    keys('0');
    until("the pay table", () -> slotInt("state") == 4);
    keys(DOWN);
    until("the slot screen", () -> slotInt("state") == 0);
  }

  @Test
  public void exitPromptResumesOnNoAndStoresTheBalanceOnYes() throws Exception {
    play();
    // The host code -6 reaches the screen as -85.
    keys(SOFT);
    until("the exit prompt", () -> slotInt("state") == 5);
    keys(DOWN, FIRE);
    until("the game resumed", () -> slotInt("state") == 0);
    keys(FIRE, LEFT, FIRE, UP, FIRE);
    until("the menu", () -> screen() == menu);
    // A fresh GameResources reads the store again, so this checks what was written rather than the
    // shared copy.
    assertEquals(100, new GameResources().savedBalance);
    play();
    landReels(1, 2, 1);
    keys(RIGHT, FIRE);
    until("the spin", () -> slotInt("state") == 1);
    keys(SOFT, DOWN, FIRE);
    until("the spin to end", () -> slotInt("state") == 0 && get(slot, "inputEnabled").equals(Boolean.TRUE));
  }

  @Test
  public void gameOverClearsTheStoredBalance() throws Exception {
    play();
    // The stored 300 gives game over a value to clear.
    GameResources.saveBalance(300);
    set(slot, "balance", 1);
    landReels(1, 2, 1);
    keys(FIRE, RIGHT, RIGHT, FIRE);
    until("game over", () -> slotInt("state") == 3);
    keys(FIRE);
    until("the menu", () -> screen() == menu);
    assertEquals(0, new GameResources().savedBalance);
  }

  @Test
  public void newHighScoreNeedsANameAndIsStored() throws Exception {
    play();
    set(slot, "balance", 150);
    keys(LEFT, FIRE);
    until("the name entry", () -> slotInt("state") == 6);
    keys(FIRE, 'A');
    until("a name being typed", () -> ((TextEntry) get(slot, "nameEntry")).getText().equals("A"));
    // FIRE on an empty name did not leave the entry.
    assertEquals(6, slotInt("state"));
    keys('n', 'n', FIRE);
    until("the menu", () -> screen() == menu);
    GameResources stored = new GameResources();
    assertEquals("Ann", stored.highNames[0]);
    // 150 goes to the top and the last 100 drops off.
    assertArrayEquals(new int[]{150, 100, 100, 100, 100}, stored.highScores);
    assertEquals(150, stored.savedBalance);
  }

  @Test
  public void menuShowsHighScoresAndExitEndsTheMidlet() throws Exception {
    keys(DOWN, FIRE);
    until("the table", () -> get(menu, "showScores").equals(Boolean.TRUE));
    keys(FIRE);
    until("the items", () -> get(menu, "showScores").equals(Boolean.FALSE));
    // choice is still 1 from the table, so DOWN moves to Exit.
    keys(DOWN, FIRE);
    until("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
  }
}
