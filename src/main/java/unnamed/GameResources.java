package unnamed;

import engine.GameFont;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The images, fonts and stored data that the screens share. The PNGs are blank placeholders of one
 * flat colour each.
 */
public final class GameResources {
  // The balance has a store of its own: SlotScreen deletes and rewrites the high-score store.
  private static final String BALANCE_STORE = "slots.balance";
  static final String SCORE_STORE = "brightAI.slots.pref";
  Image symbol1, symbol2, symbol3, symbol4, symbol5, symbol6;
  Image reelImage1, reelImage2, reelImage3;
  Image panelTop, panelMiddle, panelBottom, panelTopAlt;
  Image cursorImage, logo, arrowImage, hintImage;
  GameFont textFont, scoreFont, dialogFont;
  int savedBalance;
  // Five rows at the starting balance, so that only a balance above it reaches the table.
  int[] highScores = {100, 100, 100, 100, 100};
  String[] highNames = {"---", "---", "---", "---", "---"};

  GameResources() {
    symbol1 = image("symbol1");
    symbol2 = image("symbol2");
    symbol3 = image("symbol3");
    symbol4 = image("symbol4");
    symbol5 = image("symbol5");
    symbol6 = image("symbol6");
    reelImage1 = image("reelImage1");
    reelImage2 = image("reelImage2");
    reelImage3 = image("reelImage3");
    panelTop = image("panelTop");
    panelMiddle = image("panelMiddle");
    panelBottom = image("panelBottom");
    panelTopAlt = image("panelTopAlt");
    cursorImage = image("cursorImage");
    logo = image("logo");
    arrowImage = image("arrowImage");
    hintImage = image("hintImage");
    textFont = new GameFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xFFFFFF);
    scoreFont = new GameFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), 0xFFDC78);
    dialogFont = new GameFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), 0xFFFFFF);
    // A store that is missing or unreadable leaves the defaults.
    try {
      savedBalance = Integer.parseInt(readRecords(BALANCE_STORE)[0]);
    } catch (Exception ex) {
    }
    try {
      String[] records = readRecords(SCORE_STORE);
      String[] names = split(records[0]);
      String[] scoreTexts = split(records[1]);
      int[] scores = new int[scoreTexts.length];
      for (int i = 0; i < scores.length; i++) {
        scores[i] = Integer.parseInt(scoreTexts[i]);
      }
      highNames = names;
      highScores = scores;
    } catch (Exception ex) {
    }
  }

  /**
   * Stores the balance, replacing the stored one.
   */
  static void saveBalance(int balance) {
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(BALANCE_STORE, true);
      byte[] data = String.valueOf(balance).getBytes();
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
    } catch (Exception ex) {
    }
    close(store);
  }

  private static Image image(String name) {
    try {
      return Image.createImage("/" + name + ".png");
    } catch (Exception ex) {
      throw new RuntimeException("Cannot load " + name + ".png");
    }
  }

  /**
   * The records of an existing store as text, in record order.
   */
  private static String[] readRecords(String storeName) throws Exception {
    RecordStore store = RecordStore.openRecordStore(storeName, false);
    try {
      String[] records = new String[store.getNumRecords()];
      for (int i = 0; i < records.length; i++) {
        records[i] = new String(store.getRecord(i + 1));
      }
      return records;
    } finally {
      close(store);
    }
  }

  private static void close(RecordStore store) {
    try {
      if (store != null) {
        store.closeRecordStore();
      }
    } catch (Exception ex) {
    }
  }

  /**
   * Splits text on '\u00ac', the separator SlotScreen joins the table with.
   */
  private static String[] split(String text) {
    Vector parts = new Vector();
    int start = 0;
    int end;
    while ((end = text.indexOf('\u00ac', start)) >= 0) {
      parts.addElement(text.substring(start, end));
      start = end + 1;
    }
    parts.addElement(text.substring(start));
    String[] result = new String[parts.size()];
    parts.copyInto(result);
    return result;
  }
}
