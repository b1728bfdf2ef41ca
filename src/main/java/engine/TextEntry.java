package engine;

/**
 * A one-line text field filled by key codes: characters are appended, Clear (-8) erases the last.
 */
public final class TextEntry {
  private GameFont font;
  private int width, maxLength;
  private boolean numeric;
  private String text = "";

  public TextEntry(GameFont font, int width, int maxLength, boolean numeric) {
    this.font = font;
    this.width = width;
    this.maxLength = maxLength;
    this.numeric = numeric;
  }

  public final void setText(String text) {
    this.text = text;
  }

  public final String getText() {
    return text;
  }

  /**
   * Appends a character code of 32 and up while the text stays within maxLength characters and
   * width pixels (digits only when numeric); -8 removes the last character. Other codes are ignored.
   */
  public final void typeKey(int keyCode) {
    if (keyCode == -8) {
      if (text.length() > 0) {
        text = text.substring(0, text.length() - 1);
      }
    } else if (keyCode >= 32 && (!numeric || (keyCode >= '0' && keyCode <= '9'))) {
      String typed = text + (char) keyCode;
      if (typed.length() <= maxLength && font.stringWidth(typed) <= width) {
        text = typed;
      }
    }
  }
}
