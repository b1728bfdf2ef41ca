/*
 * Runs a three-reel slot machine screen: key presses place a stake, spin the reels and leave, and
 * timer ticks animate the reels, count stakes and winnings, and end the game. The int field state
 * decides what onKey handles, what tick advances and what paint draws: 0 waits for input, 1 spins
 * the reels, 2 pays out, 3 shows game over, 4 shows an alternate panel, 5 asks to exit, 6 takes a
 * high score name, and 7 pauses before game over. Each timer is scheduled on the display with its
 * own tag: 40 counts the stake up, 10 drives the reel frames, 20 pays out and 30 delays game over.
 * tick acts on a tag only in the matching state. start fills the image arrays and the balance that
 * painting and spinning read, so it runs before play. Leaving goes through end, which hands
 * control back to the menu screen.
 */
package unnamed;

import engine.GameDisplay;
import engine.Screen;
import engine.TextEntry;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class SlotScreen implements Screen {
  private GameDisplay display;
  private GameResources resources;
  private Random random;
  /**
   * Screen shown again by end when the player leaves.
   */
  private MenuScreen menu;
  /**
   * images holds the three blurred frames a spinning reel cycles through. symbols holds the six
   * faces, indexed 0 to 5 by the reel cursors and the payout rules.
   */
  private Image[] images, symbols;
  /**
   * Labels are drawn left to right across the bottom bar, with Max drawn beneath buttons[2]. The
   * cursor values run the other way: 3 is Exit, 2 is Bet 1, 1 is Bet Max and 0 is Spin.
   */
  private String[] buttons = {"Exit", "Bet 1", " Bet", "Spin"};
  private String[] yesNo = {"YES", "NO"};
  private String[] ok = {"OK"};
  /**
   * balance is the player's money and bet is the stake on the table. payout is the amount won so
   * far on the last spin and is cleared when the next round starts.
   */
  private int balance, bet, payout;
  private int state;
  // The state that NO on the exit prompt returns to.
  private int resumeState;
  /**
   * cursor is the selected button, 0 to 3. yesNoCursor is the highlighted dialog option. Each
   * reelCursor is the symbol index, 0 to 5, shown in that reel's centre row.
   */
  private int cursor, yesNoCursor, reelCursor1, reelCursor2, reelCursor3;
  /**
   * A reel that is not stopped draws its blur frame instead of symbols and is advanced by tag 10
   * ticks.
   */
  private boolean reelStop1, reelStop2, reelStop3;
  private Image spinImage1, spinImage2, spinImage3;
  /**
   * spinIndex is the next blur frame to show and may reach 3 before tick wraps it to 0.
   */
  private int spinIndex1, spinIndex2, spinIndex3;
  /**
   * frameCount counts animation ticks until that reel stops. payoutRemaining is what is still to
   * be moved into balance, one unit per tag 20 tick.
   */
  private int frameCount1, frameCount2, frameCount3, payoutRemaining;
  /**
   * The stake that the tag 40 count-up raises bet to, one unit per tick while balance lasts.
   */
  private int countTarget;
  /**
   * Redrawn as 1 or 2 on every reel tick. When it is 1, the stop rules steer reels away from
   * symbol 0.
   */
  private int coinToss = 0;
  private int flashCount = 0;
  /**
   * True once Bet 1 has moved money from balance into bet. A Spin or Bet Max then uses that stake
   * as it stands instead of charging a fresh one, and clears the flag.
   */
  private boolean betPlaced;
  /**
   * Cleared when a Spin or Bet Max starts, and set again once the spin's result is known. While
   * false, state 0 ignores every key except the exit key, which is handled before the switch.
   */
  private boolean inputEnabled = true;
  /**
   * Holds the name typed in state 6.
   */
  private TextEntry nameEntry;

  SlotScreen(GameDisplay display, GameResources resources, MenuScreen menu) {
    this.display = display;
    this.resources = resources;
    random = new Random();
    this.menu = menu;
    nameEntry = new TextEntry(resources.textFont, 180, 9, false);
  }

  public final void attach(GameDisplay display) {
  }

  /**
   * Begins a fresh game with an empty stake and the cursor on Bet 1. The balance resumes from the
   * saved one only when that exceeds 100 and is otherwise 100; a saved 80 starts at 100 and a
   * saved 250 at 250. The reels start stopped, on random symbols, with random blur frames ready.
   */
  public final void start() {
    bet = 0;
    cursor = 2;
    symbols = new Image[]{resources.symbol1, resources.symbol2, resources.symbol3, resources.symbol4, resources.symbol5, resources.symbol6};
    images = new Image[]{resources.reelImage1, resources.reelImage2, resources.reelImage3};

    if (resources.savedBalance > 100) {
      balance = resources.savedBalance;
    } else {
      balance = 100;
    }
    spinIndex1 = Math.abs(random.nextInt()) % 3;
    spinIndex2 = Math.abs(random.nextInt()) % 3;
    spinIndex3 = Math.abs(random.nextInt()) % 3;
    spinImage1 = images[spinIndex1];
    spinImage2 = images[spinIndex2];
    spinImage3 = images[spinIndex3];
    reelStop1 = true;
    reelStop2 = true;
    reelStop3 = true;
    reelCursor1 = Math.abs(random.nextInt()) % 6;
    reelCursor2 = Math.abs(random.nextInt()) % 6;
    reelCursor3 = Math.abs(random.nextInt()) % 6;
    state = 0;
    reset();
  }

  /**
   * Clears the per-round counters and the payout readout before a new count-up or spin. Cancelling
   * tag 10 stops any reel animation still scheduled. Timers 40, 20 and 30 are not touched here.
   */
  private void reset() {
    payout = coinToss = 0;
    frameCount1 = 0;
    frameCount2 = 0;
    frameCount3 = 0;
    yesNoCursor = 0;
    payoutRemaining = 0;
    display.cancelTimer(10);
  }

  private void end() {
    display.show(menu, false);
  }

  /**
   * Handles a key for the current state. It returns false only for a key that state 0 does not use
   * while input is enabled; every other key counts as handled, even when ignored.
   */
  public final boolean onKey(int keyCode) {
    // The exit key opens the exit prompt from any state and remembers where to return, unless the
    // prompt is already open. Because this runs before the switch, the same key press then reaches
    // state 5, where it matches no option key.
    if (keyCode == -85) {
      if (state != 5) {
        resumeState = state;
      }
      state = 5;
    }
    switch (state) {
      case 0:
        if (inputEnabled) {
          switch (keyCode) {
            case -82:
              // Spin needs a stake. Without a fresh Bet 1 stake, the previous bet is charged
              // again: beginCountUp resets bet to 1, takes 1 from balance, then counts up to the
              // old bet. For example, bet 3 with balance 50 becomes 1/49, then 2/48 and 3/47
              // before the reels start. A fresh Bet 1 stake is already paid for, so the reels
              // start at once.
              if (cursor == 0) {
                if (bet > 0) {
                  inputEnabled = false;
                  System.out.println("BET");
                  if (betPlaced == false) {
                    beginCountUp(true, bet);
                  } else {
                    betPlaced = false;
                    beginCountUp(false, bet);
                  }
                }
              } else if (cursor == 1) {
                // Bet Max counts the stake up to 3, or to the whole balance if that is smaller.
                // With a Bet 1 stake already placed, counting continues from it; for example, bet
                // 1 with balance 20 ends at 3 and 18.
                inputEnabled = false;
                beginCountUp(true, Math.min(balance, 3));
                betPlaced = false;
                inputEnabled = false;
              } else if (cursor == 2) {
                if (keyCode == -82) {
                  // Bet 1 cycles the stake 0→1→2→3 and then refunds it. For example, balance 10
                  // goes 9/1, 8/2, 7/3 and back to 10/0. With an empty balance, the whole bet
                  // returns to it. A stake that a spin has spent is not refunded: Bet 1 starts anew.
                  if (!betPlaced) {
                    bet = 0;
                  }
                  if ((bet != 3) && (balance != 0)) {
                    bet++;
                    balance--;
                  } else if (((bet == 3) && (balance == 0)) || ((bet != 3) && (balance == 0))) {
                    balance = bet;
                    bet = 0;
                  } else if ((bet == 3) && (balance != 0)) {
                    balance += bet;
                    bet = 0;
                  }
                  betPlaced = true;
                }
              } else if (cursor == 3) {
                // Exit asks for a name when the balance beats the last entry of the high score
                // table. Otherwise it opens the exit prompt, with NO returning to play.
                if (balance > resources.highScores[resources.highScores.length - 1]) {
                  nameEntry.setText("");
                  state = 6;
                } else {
                  yesNoCursor = 0;
                  resumeState = 0;
                  state = 5;
                }
              }
              break;
            // -83 and -80 move the cursor down and up within 0 to 3, which on screen moves it
            // right and left.
            case -83:
              if (cursor > 0) {
                cursor--;
              }
              break;
            case -80:
              if ((cursor == 0) || ((state == 0) && (cursor < 3))) {
                cursor++;
              }
              break;
            // The 0 key switches to the alternate panel, and any key then returns from it.
            case Canvas.KEY_NUM0:
              state = 4;
              break;
            default:
              return false;
          }
        }
        break;
      case 1:
        break;
      case 2:
        break;
      // On game over, any key clears the saved balance and leaves.
      case 3:
        resources.savedBalance = 0;
        GameResources.saveBalance(0);
        end();
        break;
      case 4:
        state = 0;
        break;
      // -84 and -81 move the highlight between YES (0) and NO (1), and select confirms.
      case 5:
        if ((keyCode == -84) && (yesNoCursor > 0)) {
          yesNoCursor--;
        }
        if ((keyCode == -81) && (yesNoCursor < yesNo.length - 1)) {
          yesNoCursor++;
        }
        if (keyCode == -82) {
          if (yesNoCursor == 0) {
            // The bet counts as part of the balance. It is saved only if it beats the
            // stored value.
            if (balance + bet > resources.savedBalance) {
              resources.savedBalance = balance + bet;
              GameResources.saveBalance(balance + bet);
            }
            end();
          } else {
            // Name entry was opened by Exit, so NO from it returns to play.
            state = (resumeState == 6) ? 0 : resumeState;
          }
        }
        break;
      // In name entry, select submits a non-blank name and other keys go to the text field.
      case 6:
        if (keyCode == -82) {
          // A blank name is refused and the dialog stays open.
          if (nameEntry.getText().trim().equals("")) {
            return true;
          }
          int score = balance;
          String newName = nameEntry.getText().trim();
          // Shift lower entries down and insert the new score in order
          for (int i = resources.highScores.length - 1; i >= -1; i--) {
            if ((i > 0) && (score > resources.highScores[i])) {
              resources.highScores[i] = resources.highScores[i - 1];
              resources.highNames[i] = resources.highNames[i - 1];
              continue;
            }
            if ((i == -1) || (score <= resources.highScores[i])) {
              resources.highScores[i + 1] = score;
              resources.highNames[i + 1] = newName;
              break;
            }
          }
          RecordStore store = null;
          try {
            RecordStore.deleteRecordStore(GameResources.SCORE_STORE);
          } catch (Exception ex) {
          }
          try {
            store = RecordStore.openRecordStore(GameResources.SCORE_STORE, true);
            String names = "";
            for (int i = 0; i < resources.highNames.length; i++) {
              names += (i == 0 ? "" : "\u00ac") + resources.highNames[i];
            }
            byte[] nameData = names.getBytes();
            store.addRecord(nameData, 0, nameData.length);
            String scores = "";
            for (int i = 0; i < resources.highScores.length; i++) {
              scores += (i == 0 ? "" : "\u00ac") + resources.highScores[i];
            }
            byte[] scoreData = scores.getBytes();
            store.addRecord(scoreData, 0, scoreData.length);
            store.closeRecordStore();
          } catch (Exception ex) {
            try {
              if (store != null) {
                store.closeRecordStore();
              }
            } catch (Exception ex2) {
            }
          }
          // Unlike the exit prompt, this path saves balance+bet even if it is lower than the
          // stored value.
          resources.savedBalance = balance + bet;
          GameResources.saveBalance(balance + bet);
          end();
        } else if (keyCode == -85) {
          end();
        } else {
          // Other keys edit the typed name.
          nameEntry.typeKey(keyCode);
        }
        break;
    }
    return true;
  }

  public final void release() {
  }

  /**
   * Starts a round. With isBet, tag 40 ticks every 200 ms count the stake toward payAmount, and
   * tick then starts the reels; if no Bet 1 stake is placed, bet first restarts at 1, paid from
   * balance. Without isBet, the reels start at once on tag 10 ticks every 100 ms. reset runs first
   * so the previous payout and frame counts do not carry over.
   */
  private void beginCountUp(boolean isBet, int payAmount) {
    System.out.println("Aad");
    reset();
    if (isBet == true) {
      if (betPlaced != true) {
        bet = 1;
        balance--;
      }
      display.schedule(this, 40, 200);
      countTarget = payAmount;
    } else {
      reelStop1 = false;
      reelStop2 = false;
      reelStop3 = false;
      state = 1;
      display.schedule(this, 10, 100);
      countTarget = payAmount;
    }
  }

  /**
   * Clears to the dark background, then draws the three panel parts and the money readouts. bet
   * and payout are hidden while they are zero.
   */
  private void drawHud(Graphics graphics) {
    graphics.setClip(0, 0, display.width, display.height);
    graphics.setColor(43, 13, 7);
    graphics.fillRect(0, 0, display.width, display.height);
    graphics.drawImage(resources.panelTop, 0, 0, Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(resources.panelMiddle, 0, 98, Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(resources.panelBottom, 0, 253, Graphics.TOP | Graphics.LEFT);
    resources.scoreFont.draw(graphics, "$" + balance, 65, 68, false);
    if (bet != 0) {
      resources.scoreFont.draw(graphics, "$" + bet, 154, 68, false);
    }
    if (payout != 0) {
      resources.scoreFont.draw(graphics, "$" + payout, 210, 68, false);
    }
  }

  /**
   * Marks the selected button, then draws the four labels. The cursor's x position moves from
   * right to left as cursor goes from 0 to 3.
   */
  private void drawButtons(Graphics graphics) {
    if (cursor == 0) {
      graphics.drawImage(resources.cursorImage, 182, 261, Graphics.TOP | Graphics.LEFT);
    } else if (cursor == 1) {
      graphics.drawImage(resources.cursorImage, 123, 261, Graphics.TOP | Graphics.LEFT);
    } else if (cursor == 2) {
      graphics.drawImage(resources.cursorImage, 64, 261, Graphics.TOP | Graphics.LEFT);
    } else if (cursor == 3) {
      graphics.drawImage(resources.cursorImage, 5, 261, Graphics.TOP | Graphics.LEFT);
    }
    resources.scoreFont.draw(graphics, buttons[0], 32, 267, false);
    resources.scoreFont.draw(graphics, buttons[1], 92, 267, false);
    resources.scoreFont.draw(graphics, buttons[2], 149, 260, false);
    resources.scoreFont.draw(graphics, "Max", 149, 273, false);
    resources.scoreFont.draw(graphics, buttons[3], 208, 267, false);
  }

  /**
   * Each reel is drawn at its own centre x: 59, 120 and 181. A spinning reel shows its blur frame.
   * A stopped reel shows its symbol at y 144 with slivers of its neighbours above and below,
   * wrapping so symbol 0's upper neighbour is 5 and symbol 5's lower neighbour is 0.
   */
  private void drawReels(Graphics graphics) {
    if (!reelStop1) {
      graphics.drawImage(spinImage1, 59, 112, Graphics.TOP | Graphics.HCENTER);
    } else if (reelStop1) {
      int prev = reelCursor1 - 1;
      int next = reelCursor1 + 1;
      if (prev < 0) {
        prev = symbols.length - 1;
      }
      if (next > (symbols.length - 1)) {
        next = 0;
      }
      // Only a 38-by-19 strip starting halfway down the upper neighbour is visible, so just its
      // lower part peeks above the centre symbol. The clip is reset before the next draw.
      graphics.setClip(59 - (symbols[prev].getWidth() / 2), 95 + (symbols[prev].getHeight() / 2), 38, 19);
      graphics.drawImage(symbols[prev], 59, 95, Graphics.TOP | Graphics.HCENTER);
      graphics.setClip(0, 0, display.width, display.height);
      graphics.drawImage(symbols[reelCursor1], 59, 144, Graphics.TOP | Graphics.HCENTER);
      // The lower neighbour shows only its top 19 rows.
      graphics.setClip(59 - (symbols[next].getWidth() / 2), 195, 38, 19);
      graphics.drawImage(symbols[next], 59, 195, Graphics.TOP | Graphics.HCENTER);
      graphics.setClip(0, 0, display.width, display.height);
    }
    if (!reelStop2) {
      graphics.drawImage(spinImage2, 120, 112, Graphics.TOP | Graphics.HCENTER);
    } else if (reelStop2) {
      int prev = reelCursor2 - 1;
      int next = reelCursor2 + 1;
      if (prev < 0) {
        prev = symbols.length - 1;
      }
      if (next > (symbols.length - 1)) {
        next = 0;
      }
      graphics.setClip(120 - (symbols[prev].getWidth() / 2), 95 + (symbols[prev].getHeight() / 2), 38, 19);
      graphics.drawImage(symbols[prev], 120, 95, Graphics.TOP | Graphics.HCENTER);
      graphics.setClip(0, 0, display.width, display.height);
      graphics.drawImage(symbols[reelCursor2], 120, 144, Graphics.TOP | Graphics.HCENTER);
      graphics.setClip(120 - (symbols[next].getWidth() / 2), 195, 38, 19);
      graphics.drawImage(symbols[next], 120, 195, Graphics.TOP | Graphics.HCENTER);
      graphics.setClip(0, 0, display.width, display.height);
    }
    if (!reelStop3) {
      graphics.drawImage(spinImage3, 181, 112, Graphics.TOP | Graphics.HCENTER);
    } else if (reelStop3) {
      int prev = reelCursor3 - 1;
      int next = reelCursor3 + 1;
      if (prev < 0) {
        prev = symbols.length - 1;
      }
      if (next > (symbols.length - 1)) {
        next = 0;
      }

      graphics.setClip(181 - (symbols[prev].getWidth() / 2), 95 + (symbols[prev].getHeight() / 2), 38, 19);
      graphics.drawImage(symbols[prev], 181, 95, Graphics.TOP | Graphics.HCENTER);
      graphics.setClip(0, 0, display.width, display.height);
      graphics.drawImage(symbols[reelCursor3], 181, 144, Graphics.TOP | Graphics.HCENTER);
      graphics.setClip(181 - (symbols[next].getWidth() / 2), 195, 38, 19);
      graphics.drawImage(symbols[next], 181, 195, Graphics.TOP | Graphics.HCENTER);
      graphics.setClip(0, 0, display.width, display.height);
    }
  }

  private void drawLogo(Graphics graphics) {
    graphics.drawImage(resources.logo, 27, 163, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Draws a rounded box sized to the wrapped text and options, centred vertically, with the option
   * at yesNoCursor highlighted. It returns the y of the box's bottom edge so callers can draw
   * below it. Three stacked rounded rectangles give an outer border in the given colour, a lighter
   * rim and the dark face.
   */
  private int drawDialog(Graphics graphics, String title, String text, int color, String[] options, int field) {
    graphics.setClip(0, 0, display.width, display.height);
    int padding = 10;
    Vector lines = GameDisplay.wrap(text, resources.dialogFont, display.width - padding * 2 - 8);
    // The box height is 50, plus 10 per wrapped line, plus 13 per option and 4. For
    // example, 3 lines and 2 options give 110. The box is centred vertically.
    int boxHeight = 50 + lines.size() * 10;
    if (options != null && options.length > 0) {
      boxHeight += options.length * 13 + 4;
    }
    int boxTop = (display.height - boxHeight) / 2;
    graphics.setColor(color);
    graphics.fillRoundRect(padding - 2, boxTop - 2, display.width - padding * 2 + 5, boxHeight + 4, 15, 15);
    graphics.setColor(85, 58, 55);
    graphics.fillRoundRect(padding, boxTop, display.width - padding * 2 + 1, boxHeight, 15, 15);
    graphics.setColor(43, 13, 7);
    graphics.fillRoundRect(padding * 2 - 8, boxTop + 2, display.width - padding * 2 - 3, boxHeight - 4, 15, 15);
    resources.dialogFont.draw(graphics, title, display.width / 2, boxTop + 6, false);
    display.drawLines(lines, resources.dialogFont, display.width - padding * 2 - 8, 14, boxTop + 20, false);
    for (int i = 0; options != null && i < options.length; i++) {
      // Options stack upward from the bottom of the box, 13 pixels apart, so the last option sits
      // lowest.
      int y = boxTop + boxHeight - 30 - (options.length - i) * 13 + resources.dialogFont.getHeight();
      if (i == yesNoCursor) {
        graphics.setColor(231, 79, 37);
        graphics.fillRect(14, y - 3, display.width - padding * 2 - 8, 12);
      }
      resources.dialogFont.draw(graphics, options[i], display.width / 2, y - 2, false);
    }
    return boxTop + boxHeight;
  }

  /**
   * Draws the current state. States 0, 1, 2 and 7 share the machine view; state 0 adds the arrow
   * and state 2 the hint image.
   */
  public final void paint(Graphics graphics) {
    switch (state) {
      case 0:
        drawHud(graphics);
        drawButtons(graphics);
        drawReels(graphics);
        drawLogo(graphics);
        graphics.drawImage(resources.arrowImage, display.width / 2, 230, Graphics.TOP | Graphics.HCENTER);
        break;
      case 1:
        drawHud(graphics);
        drawButtons(graphics);
        drawReels(graphics);
        drawLogo(graphics);
        break;
      case 2:
        drawHud(graphics);
        drawButtons(graphics);
        drawReels(graphics);
        drawLogo(graphics);
        graphics.drawImage(resources.hintImage, display.width / 2, 236, Graphics.HCENTER | Graphics.VCENTER);
        break;
      case 3:
        drawDialog(graphics, "GAME OVER", "\n\n You have no balance remaining\n\nPress any key to exit", 0xFFFFFF, ok, 0);
        break;
      case 4:
        // The alternate panel replaces the reels and readouts. Only the bottom labels stay,
        // without a cursor.
        graphics.drawImage(resources.panelTopAlt, 0, 98, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(resources.panelBottom, 0, 253, Graphics.TOP | Graphics.LEFT);
        resources.scoreFont.draw(graphics, buttons[0], 32, 267, false);
        resources.scoreFont.draw(graphics, buttons[1], 92, 267, false);
        resources.scoreFont.draw(graphics, buttons[2], 149, 260, false);
        resources.scoreFont.draw(graphics, "Max", 149, 273, false);
        resources.scoreFont.draw(graphics, buttons[3], 208, 267, false);
        break;
      case 5:
        drawDialog(graphics, "EXIT?", "\n\nAre you sure you want to exit?", 0xFFFFFF, yesNo, 0);
        break;
      case 6:
        String info = "\n\nYour score has made it onto the High Score table!\n\n" +
                "Please enter your name and press OK to submit.\n";
        // The name box sits 20 pixels above the bottom edge returned by drawDialog, with an
        // underscore as the caret.
        int y = drawDialog(graphics, "New High Score!", info, 0x9199AB, null, 20);
        graphics.setColor(231, 79, 37);
        graphics.drawRect(60, y - 20, display.width - 120, 12);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(61, y - 19, display.width - 122, 10);
        resources.dialogFont.draw(graphics, nameEntry.getText() + "_", 63, y - 19, true);
        break;
      case 7:
        drawHud(graphics);
        drawButtons(graphics);
        drawReels(graphics);
        drawLogo(graphics);
        break;
    }
  }

  /**
   * Advances the timer that fired, identified by tag, for the current state. A tag that does not
   * belong to the state is ignored, and the method always returns true.
   */
  public final boolean tick(int tag) {
    switch (state) {
      case 0:
        // Stake count-up: one unit moves from balance to bet per tick until bet reaches
        // countTarget or balance runs out. Then the count timer stops and the reels start.
        if (tag == 40) {
          if (bet < countTarget && balance != 0) {
            System.out.println("COUNTING TIME");
            balance--;
            bet++;
          } else {
            display.cancelTimer(40);
            reelStop1 = false;
            reelStop2 = false;
            reelStop3 = false;
            System.out.println("COUNTED UP READY TO SPIN");
            display.schedule(this, 10, 100);
            state = 1;
          }
        }
        break;
      case 1:
        // Each reel tick advances the blur frame of every reel still spinning. Reel 1 stops on the
        // tick after 10 frames, reel 2 after 20 and reel 3 after 30. At 100 ms per tick they land
        // about a second apart, so each stop rule can read the reels that have already stopped.
        if (tag == 10) {
          coinToss = random.nextInt(2) + 1;
          if (!reelStop1) {
            if (frameCount1 < 10) {
              // spinIndex is wrapped before use because it is incremented past the last frame.
              if (spinIndex1 > (images.length - 1)) {
                spinIndex1 = 0;
              }
              spinImage1 = images[spinIndex1];
              spinIndex1++;
              frameCount1++;
            } else {
              reelCursor1 = Math.abs(random.nextInt()) % 6;
              // Symbol 0 is kept only when coinToss is 2 (it is drawn as 1 or 2 each tick).
              // Otherwise reel 1 is re-rolled to 1..4.
              if (reelCursor1 == 0 && coinToss != 2) {
                reelCursor1 = random.nextInt(4) + 1;
              }
              reelStop1 = true;
            }
          }
          if (!reelStop2) {
            if (frameCount2 < 20) {
              if (spinIndex2 > (images.length - 1)) {
                spinIndex2 = 0;
              }
              spinImage2 = images[spinIndex2];
              spinIndex2++;
              frameCount2++;
            } else {
              // With coinToss 1, reel 2 re-rolls a 0 to 1..4 unless reel 1 shows 4; otherwise,
              // with reel 1 at 5, reel 2 becomes 4. Symbol 5 is then removed, and put back only
              // when reels 1 and 2 both show 1, 2 or 3. For example, reels at 2 and 3 make reel 2
              // a 5.
              reelCursor2 = Math.abs(random.nextInt()) % 6;
              if (reelCursor2 == 0 && coinToss != 2) {
                if (reelCursor1 != 4) {
                  reelCursor2 = random.nextInt(4) + 1;
                }
              } else if (reelCursor1 == 5 && coinToss != 2) {
                reelCursor2 = 4;
              }
              while (reelCursor2 == 5) {
                reelCursor2 = random.nextInt(3) + 1;
              }
              if (countBonusSymbols(new int[]{reelCursor1, reelCursor2}) == 2) {
                reelCursor2 = 5;
              }
              reelStop2 = true;
            }
          }
          if (!reelStop3) {
            if (frameCount3 < 30) {
              if (spinIndex3 > (images.length - 1)) {
                spinIndex3 = 0;
              }
              spinImage3 = images[spinIndex3];
              spinIndex3++;
              frameCount3++;
            } else {
              reelCursor3 = Math.abs(random.nextInt()) % 6;
              // With coinToss 1, reel 3 re-rolls a 0 to 1..3. Whenever reel 2 shows 5, reel 3 is
              // set to 4, giving results such as 2, 5, 4, which matches no payout rule below.
              if (reelCursor3 == 0 && coinToss != 2) {
                reelCursor3 = random.nextInt(3) + 1;
              }
              if (countBonusSymbols(new int[]{reelCursor1, reelCursor2, reelCursor3}) > 2 || reelCursor2 == 5) {
                reelCursor3 = 4;
              }
              reelStop3 = true;
            }
          }
          // Once all three reels stop, the combination picks a multiplier for the bet.
          if (reelStop1 && reelStop2 && reelStop3) {
            display.cancelTimer(10);
            int slot1 = reelCursor1;
            int slot2 = reelCursor2;
            int slot3 = reelCursor3;
            // Payout multiplier for the stopped combination
            int score = 0;
            // Rules are tried in order and the first match wins, so later rules only see what
            // earlier ones missed. For example, 3, 3, 5 pays 30 under the pair-plus-5 rule, 0, 4,
            // 2 falls through to a single 0 and pays 2, and 1, 2, 4 pays nothing.
            if (score == 0 && countSymbol(new int[]{slot1, slot2, slot3}, 0) == 2 && countSymbol(new int[]{slot1, slot2, slot3}, 5) == 1) {
              score = 15;
            } else if (score == 0 && countSymbol(new int[]{slot1, slot2, slot3}, 1) == 2 && countSymbol(new int[]{slot1, slot2, slot3}, 5) == 1) {
              score = 10;
            } else if (score == 0 && countSymbol(new int[]{slot1, slot2, slot3}, 2) == 2 && countSymbol(new int[]{slot1, slot2, slot3}, 5) == 1) {
              score = 20;
            } else if (score == 0 && countSymbol(new int[]{slot1, slot2, slot3}, 3) == 2 && countSymbol(new int[]{slot1, slot2, slot3}, 5) == 1) {
              score = 30;
            } else if (score == 0 && countSymbol(new int[]{slot1, slot2, slot3}, 4) == 2 && countSymbol(new int[]{slot1, slot2, slot3}, 5) == 1) {
              score = 100;
            } else if (score == 0 &&
                    ((slot1 >= 1 && slot1 <= 3) && (slot2 >= 1 && slot2 <= 3) && countSymbol(new int[]{slot1, slot2, slot3}, 5) == 1) ||
                    (slot1 >= 1 && slot1 <= 3) && (slot3 >= 1 && slot3 <= 3) && countSymbol(new int[]{slot1, slot2, slot3}, 5) == 1 ||
                    ((slot2 >= 1 && slot2 <= 3) && (slot3 >= 1 && slot3 <= 3) && countSymbol(new int[]{slot1, slot2, slot3}, 5) == 1)) {
              // Any two reels in 1..3, in any mix, plus one 5 pay 5; for example, 1, 5, 3.
              score = 5;
            } else if (score == 0 && (countSymbol(new int[]{slot1, slot2, slot3}, 1) == 2 || countSymbol(new int[]{slot1, slot2, slot3}, 2) == 2 || countSymbol(new int[]{slot1, slot2, slot3}, 3) == 2) && countSymbol(new int[]{slot1, slot2, slot3}, 5) == 1) {
              score = 5;
            } else if (score == 0 && countSymbol(new int[]{slot1, slot2, slot3}, 0) == 1 && countSymbol(new int[]{slot1, slot2, slot3}, 5) == 2) {
              score = 15;
            } else if (score == 0 && countSymbol(new int[]{slot1, slot2, slot3}, 1) == 1 && countSymbol(new int[]{slot1, slot2, slot3}, 5) == 2) {
              score = 10;
            } else if (score == 0 && countSymbol(new int[]{slot1, slot2, slot3}, 2) == 1 && countSymbol(new int[]{slot1, slot2, slot3}, 5) == 2) {
              score = 20;
            } else if (score == 0 && countSymbol(new int[]{slot1, slot2, slot3}, 3) == 1 && countSymbol(new int[]{slot1, slot2, slot3}, 5) == 2) {
              score = 30;
            } else if (score == 0 && countSymbol(new int[]{slot1, slot2, slot3}, 4) == 1 && countSymbol(new int[]{slot1, slot2, slot3}, 5) == 2) {
              score = 100;
            } else if (score == 0 && countSymbol(new int[]{slot1, slot2, slot3}, 5) == 3) {
              score = 1200;
            } else if (score == 0 && countSymbol(new int[]{slot1, slot2, slot3}, 0) == 3) {
              score = 15;
            } else if (score == 0 && countSymbol(new int[]{slot1, slot2, slot3}, 1) == 3) {
              score = 10;
            } else if (score == 0 && countSymbol(new int[]{slot1, slot2, slot3}, 2) == 3) {
              score = 20;
            } else if (score == 0 && countSymbol(new int[]{slot1, slot2, slot3}, 3) == 3) {
              score = 30;
            } else if (score == 0 && countSymbol(new int[]{slot1, slot2, slot3}, 4) == 3) {
              score = 100;
            } else if (score == 0 && ((slot1 >= 1 && slot1 <= 3) && (slot2 >= 1 && slot2 <= 3) && (slot3 >= 1 && slot3 <= 3))) {
              // Three reels all in 1..3 without a full match, such as 1, 2, 3, pay 5.
              score = 5;
            } else if ((countSymbol(new int[]{slot1, slot2, slot3}, 0) == 2) ||
                    (countSymbol(new int[]{slot1, slot2, slot3}, 0) == 1 && countSymbol(new int[]{slot1, slot2, slot3}, 5) == 1)) {
              // Two 0s, or a 0 with a single 5, pay 5. A lone 0 pays 2.
              score = 5;
            } else if (countSymbol(new int[]{slot1, slot2, slot3}, 0) == 1) {
              score = 2;
            }
            // A win pays score times bet, counted into balance one unit per tag 20 tick. Bigger
            // totals tick faster: below 10 every 75 ms, 10 to 40 every 50 ms, 41 to 99 every 25
            // ms, and 100 or more every 1 ms. For example, 30 times a bet of 2 is 60, paid every
            // 25 ms.
            if (score > 0) {
              inputEnabled = true;
              payoutRemaining = score * bet;
              int interval = 75;
              if (payoutRemaining >= 10 && payoutRemaining <= 40) {
                interval = 50;
              } else if (payoutRemaining >= 40 && payoutRemaining < 100) {
                interval = 25;
              } else if (payoutRemaining >= 100) {
                interval = 1;
              }
              display.schedule(this, 20, interval);
              state = 2;
            } else {
              // A loss with nothing left waits one second in state 7, still showing the reels,
              // before the game over dialog. Otherwise play resumes.
              inputEnabled = true;
              if (balance <= 0) {
                display.schedule(this, 30, 1000);
                state = 7;
              } else {
                state = 0;
              }
            }
          }
        }
        break;
      case 2:
        if (tag == 20) {
          // Each payout tick moves one unit into balance and the payout readout. The tick after
          // the last unit stops the timer and returns to play.
          if (payoutRemaining > 0) {
            balance++;
            payout++;
            payoutRemaining--;
          } else {
            display.cancelTimer(20);
            state = 0;
          }
        }
        break;
      case 7:
        // Game over clears the saved balance, so the next start begins from 100.
        if (tag == 30) {
          display.cancelTimer(30);
          resources.savedBalance = 0;
          GameResources.saveBalance(0);
          yesNoCursor = 0;
          state = 3;
        }
    }
    return true;
  }

  /**
   * Counts entries equal to 1, 2 or 3, for the reel stop rules.
   */
  private static int countBonusSymbols(int[] symbols) {
    int count = 0;
    for (int i = 0; i < symbols.length; i++) {
      if (symbols[i] == 1 || symbols[i] == 2 || symbols[i] == 3) {
        count++;
      }
    }
    return count;
  }

  /**
   * Counts entries equal to symbolIndex, for the payout rules.
   */
  private static int countSymbol(int[] symbols, int symbolIndex) {
    int count = 0;
    for (int i = symbols.length - 1; i >= 0; i--) {
      if (symbols[i] == symbolIndex) {
        count++;
      }
    }
    return count;
  }
}
