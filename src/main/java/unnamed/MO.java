package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import LorviTro.Ad;
import LorviTro.LorviTro;

/**
 * The MIDlet: shows the main menu and the Help, About and Confirm screens, and holds what they
 * share (the ad client, the current ad, the screen size, colours and drawing helpers).
 */
public class MO extends MIDlet implements CommandListener {

  static MO main;
  static LorviTro lorviTro;
  static Ad ad;
  /**
   * The top y of the area under the ad; ScreenTexture and ScreenDraw start drawing here.
   */
  static int AD_HEIGHT;
  static int CanvWidth;
  static int CanvHeight;

  static int ColAltD = ColRgbToInt(255, 236, 190);
  static int ColTitle = ColRgbToInt(255, 255, 255);
  static int ColTitleShadow = ColRgbToInt(60, 30, 0);

  /**
   * The item order must match commandAction: index 0 opens help, 1 opens about, and any other
   * index opens confirm.
   */
  List menu = new List("F\u0151men\u00FC", List.IMPLICIT, new String[] { "S\u00FAg\u00F3", "N\u00E9vjegy", "Kil\u00E9p\u00E9s" }, null);
  About about;
  Help1 help;
  Confirm confirm = new Confirm();

  public MO() {
    main = this;
    // Publisher 1, zone 1; the rotation interval in seconds is the JAD's Ad-Refresh setting.
    lorviTro = new LorviTro(this, 1, 1, AdLoader.parseInt(getAppProperty("Ad-Refresh")));
    about = new About();
    // Help1 reads the canvas size in its constructor.
    CanvWidth = about.getWidth();
    CanvHeight = about.getHeight();
    help = new Help1();
    help.SetTitle("S\u00FAg\u00F3");
    help.SetText(new String[] {
      "#A j\u00E1t\u00E9k",
      "A f\u0151men\u00FCb\u0151l a S\u00FAg\u00F3, a N\u00E9vjegy \u00E9s a Kil\u00E9p\u00E9s \u00E9rhet\u0151 el.",
      "",
      "#Ir\u00E1ny\u00EDt\u00E1s",
      "A FEL \u00E9s LE gomb g\u00F6rgeti a sz\u00F6veget, a BAL \u00E9s JOBB gomb a t\u00E9mak\u00F6r\u00F6k k\u00F6z\u00F6tt ugrik.",
      "",
      "#Rekl\u00E1m",
      "A k\u00E9perny\u0151 tetej\u00E9n rekl\u00E1m l\u00E1that\u00F3. Az \"Open ad\" paranccsal megnyithat\u00F3.",
      " ",
      "#Kil\u00E9p\u00E9s",
      "A Kil\u00E9p\u00E9s men\u00FCpont meger\u0151s\u00EDt\u00E9s ut\u00E1n bez\u00E1rja a programot."
    });
    menu.setCommandListener(this);
  }

  protected void startApp() {
    Display.getDisplay(this).setCurrent(menu);
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }

  public void commandAction(Command c, Displayable d) {
    String s = c.getLabel();
    if (c == List.SELECT_COMMAND) {
      // A user action: show the next ad, as LorviTro.nextAd() asks.
      lorviTro.nextAd();
      int i = menu.getSelectedIndex();
      Display.getDisplay(this).setCurrent(i == 0 ? help : i == 1 ? about : confirm);
    }
    else if (s.equals("ConfirmOK")) {
      destroyApp(true);
      notifyDestroyed();
    }
    // AboutBack, HelpBack and ConfirmCancel return to the main menu.
    else Display.getDisplay(this).setCurrent(menu);
  }

  static int ColRgbToInt(int r, int g, int b) {
    // Each channel must be 0 to 255, or it spills into the next one. ColRgbToInt(255, 236, 190) is
    // 0xFFECBE.
    return (r << 16) | (g << 8) | b;
  }

  /** Fills the screen under the ad with a striped background. */
  static void ScreenTexture(Graphics g) {
    // Each 4-pixel step paints 2 rows of ColAltD and then 2 lighter rows. The last pair may reach
    // past CanvHeight.
    for (int y = AD_HEIGHT; y < CanvHeight; y += 4) {
      g.setColor(ColAltD);
      g.fillRect(0, y, CanvWidth, 2);
      g.setColor(ColRgbToInt(250, 226, 170));
      g.fillRect(0, y + 2, CanvWidth, 2);
    }
  }

  /** Draws the title bar of the given height under the ad. */
  static void ScreenDraw(int TitleBarHeight, Graphics g) {
    g.setColor(ColRgbToInt(200, 110, 20));
    g.fillRect(0, AD_HEIGHT, CanvWidth, TitleBarHeight);
    g.setColor(ColTitleShadow);
    // The line lies on the first row below the filled bar.
    g.drawLine(0, AD_HEIGHT + TitleBarHeight, CanvWidth, AD_HEIGHT + TitleBarHeight);
  }

  static void drawStringOutline(Graphics g, String text, int x, int y, int colour, int outlineColour, int anchor) {
    // Four copies offset by one pixel form the outline, then the text is drawn over them in its
    // own colour.
    g.setColor(outlineColour);
    g.drawString(text, x - 1, y, anchor);
    g.drawString(text, x + 1, y, anchor);
    g.drawString(text, x, y - 1, anchor);
    g.drawString(text, x, y + 1, anchor);
    g.setColor(colour);
    g.drawString(text, x, y, anchor);
  }

  /**
   * Draws text whose marker characters are arrows of 4 * scale pixels: '*' up, ')' down,
   * '\'' left, '(' right; other characters are drawn with the current font. A shadowed text is
   * drawn once more in black, one pixel down and right, beneath it.
   */
  static void paintString(Graphics g, String text, int x, int y, int colour, boolean shadow, int scale) {
    // The shadow goes first so the coloured text lies on top; the inner call has shadow false, so
    // the recursion stops there.
    if (shadow) paintString(g, text, x + 1, y + 1, 0, false, scale);
    g.setColor(colour);
    // With scale 2, arrows are 8 pixels wide and advance x by 9.
    int s = 4 * scale;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '*') g.fillTriangle(x, y + s, x + s, y + s, x + s / 2, y);
      else if (c == ')') g.fillTriangle(x, y, x + s, y, x + s / 2, y + s);
      else if (c == '\'') g.fillTriangle(x + s, y, x + s, y + s, x, y + s / 2);
      else if (c == '(') g.fillTriangle(x, y, x, y + s, x + s, y + s / 2);
      else {
        g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
        // Cancels the s + 1 added below, so a character advances by exactly its own width.
        x += g.getFont().charWidth(c) - s - 1;
      }
      x += s + 1;
    }
  }
}
