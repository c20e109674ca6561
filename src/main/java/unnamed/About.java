/*
 * Shows the current ad at the top of the canvas, with a title image and a logo below it. Each
 * paint fetches the ad again through LorviTro.getAd, so the ad rotation that getAd does advances
 * with repaints. The back command sends an "AboutBack" command to MO.main.commandAction. The ad
 * command passes the last painted ad to LorviTro.onAdClick.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class About extends Canvas implements CommandListener  {

  Image MobilOkosLogo;
  Image MobilOkosTitle;
  String s_Back = "Vissza";
  
  Command openAd = null;
  
  public About() {

    String s_Ad = "Open ad";
	openAd = new Command(s_Ad, Command.SCREEN, 2);
    
    try {
      // The logo is chosen by canvas height, with below 110 pixels taking the small image, and the
      // title by width, with over 160 taking the big one. A failed load is only printed and leaves
      // the field null.
      if(getHeight() < 110) {
        MobilOkosLogo = Image.createImage("/mobilokos_small.png");
        System.out.println("mob kicsi");
      }
      else {
        MobilOkosLogo = Image.createImage("/mobilokos_big.png");
        System.out.println("mob nagy");
      }

    }
    catch (Exception e) { System.out.println("Valami baj van a k\u00E9ppel"+e);}
    try {
      if(getWidth() > 160) MobilOkosTitle = Image.createImage("/mobilokostitle_big.png");
      else MobilOkosTitle = Image.createImage("/mobilokostitle_small.png");
    }
    catch (Exception e) { System.out.println("Valami baj van a k\u00E9ppel"+e);}

    addCommand(new Command(s_Back, Command.SCREEN, 1));
    addCommand(openAd);
    setCommandListener(this);

  }
  public void commandAction(Command c, Displayable d) {
    String s = c.getLabel();
    // Compares by reference against s_Back, the same string the back command was created with.
    if(s == s_Back) {
      //show back
      MO.main.commandAction(new Command("AboutBack", Command.SCREEN, 2),null);
    }
    else if(c.equals(openAd))
    {
    	// MO.ad holds the ad stored by the latest paint, so the click acts on whatever was last
    	// drawn, which may be a placeholder.
    	MO.lorviTro.onAdClick(MO.ad);
    }
  }
  public void paint(Graphics g) {

	// The ad's height is kept in MO.AD_HEIGHT so every element below is shifted down by it.
	MO.ad = MO.lorviTro.getAd();
	MO.ad.setMaxWidth(getWidth());
	MO.ad.setBorder(0);
	MO.ad.setBackground(0xFECC81);
	MO.AD_HEIGHT = MO.ad.getHeight();
	MO.ad.draw(this, g, 0, 0, true);

	Font MyFont;
    if(MO.CanvHeight <= 110) MyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    else MyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    g.setFont(MyFont);
    int TitleBarHeight = (MyFont.getHeight() * 4) / 3;
    if(MO.CanvWidth > 160) TitleBarHeight = 34;
    else TitleBarHeight = 25;

    MO.ScreenTexture(g);

    MyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    g.setFont(MyFont);

    g.setColor(100,10,100);
    TitleBarHeight = TitleBarHeight + 5;
    // TitleBarHeight is 34 on canvases wider than 160, else 25, and then gets 5 added. The title
    // is centred at AD_HEIGHT + 39/2 - 1 = AD_HEIGHT + 18, or AD_HEIGHT + 14 for 30.
    g.drawImage(MobilOkosTitle, getWidth() / 2, MO.AD_HEIGHT + ((TitleBarHeight / 2)-1), Graphics.HCENTER | Graphics.VCENTER);
    if(getWidth() > 160) TitleBarHeight = TitleBarHeight - 5;
    g.drawImage(MobilOkosLogo, getWidth() / 2, MO.AD_HEIGHT + (getHeight() / 2) + 5, Graphics.HCENTER | Graphics.VCENTER);
    // Right-aligned 2 pixels from the right edge and one font line plus 2 above the bottom.
    MO.drawStringOutline(g, "wap.games.example", MO.CanvWidth - 2, MO.CanvHeight - (MyFont.getHeight() + 2), 0, MO.ColRgbToInt(255, 255, 255), Graphics.TOP | Graphics.RIGHT);

  }
}
