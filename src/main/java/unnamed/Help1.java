/*
 * Scrolls help text below the current ad and a title bar; SetText must be called before the first
 * paint, because TextDraw reads the array's length. Lines starting with '#' are topic headers, and
 * the first draw records each header's y position. LEFT and RIGHT then jump between topics, and UP
 * and DOWN scroll by 10 pixels. Word wrap breaks lines at spaces.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Help1 extends Canvas implements CommandListener {
  int m_TitleBarHeight;
  int m_TitleTextTop;
  /**
   * The y of the first text line, measured below the ad; it starts at m_TitleBarHeight + 5 and
   * falls as the user scrolls down.
   */
  int m_TextTop;
  String[] m_MsgText;
  String m_TitleText;
  /**
   * Room for 40 header positions, one slot written per header during the first draw.
   */
  int[] m_TopicPos = new int[40];
  /**
   * -1 means topics are not counted yet; the first TextDraw call fills in the count and positions.
   */
  int m_TopicCount = -1;
  /**
   * Index of the topic last jumped to with LEFT or RIGHT.
   */
  int m_TopicCurr = 0;
  Font MyFont;
  
  String s_Back = "Vissza";
  Command openAd = null;
  
  public Help1() {
	
	String s_Ad = "Open ad";
	openAd = new Command(s_Ad, Command.SCREEN, 2);
   
 
    addCommand(new Command(s_Back, Command.SCREEN, 1));
    addCommand(openAd);
    
    setCommandListener(this);

    if(MO.CanvHeight <= 110) MyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    else MyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    // For example, a font height of 20 gives a bar of 24, a title top of 2 and a text top of 29.
    m_TitleBarHeight = (MyFont.getHeight() * 6) / 5;
    m_TitleTextTop = (m_TitleBarHeight - MyFont.getHeight()) / 2;
    m_TextTop = (m_TitleBarHeight + 5);


    
    try  {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  public void SetText(String[] TextToSet) {
    m_MsgText = TextToSet;
  
  }
  public void SetTitle(String TextToSet) {
    m_TitleText = TextToSet;
  
  }

  public void commandAction(Command c, Displayable d) {
    String s = c.getLabel();
    if(s == s_Back) {
      //show back
      MO.main.commandAction(new Command("HelpBack", Command.SCREEN, 2),null);
    }
    else if(c.equals(openAd))
    {
    	MO.lorviTro.onAdClick(MO.ad);
    }
  }
  /**
   * Held keys keep scrolling because each repeat is handled as a press.
   */
  protected void keyRepeated(int Key) {
      keyPressed(Key);
  }
  protected void keyPressed(int Key) {
    int GameKey = getGameAction(Key);
    if (GameKey == Canvas.LEFT) {
      if(m_TopicCurr > 0) m_TopicCurr--;
      // Positions were stored while m_TextTop was bar+5, so this puts the header at bar+5. With a
      // bar of 24 and a header 100 below the text start, the stored value is 129, m_TextTop
      // becomes 58 - 129 = -71, and the header lands at 29.
      m_TextTop = (2 * (m_TitleBarHeight + 5)) - m_TopicPos[m_TopicCurr];
    }
    if (GameKey == Canvas.RIGHT) {
      if(m_TopicCurr < m_TopicCount - 1) m_TopicCurr++;
      m_TextTop = (2 * (m_TitleBarHeight + 5)) - m_TopicPos[m_TopicCurr];
    }
    if (GameKey == Canvas.UP) {
      // Scrolls up only while the text sits above its start position; DOWN has no lower limit.
      if(m_TitleBarHeight + 5 > m_TextTop) m_TextTop = m_TextTop + 10;
    }
    if (GameKey == Canvas.DOWN) {
      m_TextTop = m_TextTop - 10;
    }

    
    repaint();
  }


  public void paint(Graphics g) {

	MO.ad = MO.lorviTro.getAd();
	MO.ad.setMaxWidth(getWidth());
	MO.ad.setBorder(0);
	MO.ad.setBackground(0xFECC81);
	MO.AD_HEIGHT = MO.ad.getHeight();
	MO.ad.draw(this, g, 0, 0, true);
    
    MO.ScreenTexture(g);
    MO.ScreenDraw(m_TitleBarHeight, g);
    g.setFont(MyFont);
    MO.drawStringOutline(g, m_TitleText, getWidth() / 2, MO.AD_HEIGHT + m_TitleTextTop, MO.ColTitle, MO.ColTitleShadow, Graphics.TOP | Graphics.HCENTER);

    Font LocalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    g.setFont(LocalFont);

    g.setColor(0);

    // Clipping keeps the text out of the ad and title-bar area.
    g.setClip(0,MO.AD_HEIGHT + m_TitleBarHeight + 5, MO.CanvWidth, MO.CanvHeight - m_TitleBarHeight - 5);
    TextDraw(m_MsgText,6,2,MO.AD_HEIGHT + m_TextTop, g);

  }

  private void TextDraw(String[] TxtToDraw, int RowCount, int Left, int Top, Graphics g) {
    int TopCountTmp = 0;
    int TopMax = 0;
    Font MyFont = g.getFont();
    int FontHeight = MyFont.getHeight();
    int y = Top;
    int f;
    String TmpString = "";
    char SpaceChar = 32;
    char TmpChar;


    // Count the topic headers (lines starting with '#') on the first draw
    if(m_TopicCount < 0) {
      for ( int i = 0; i < TxtToDraw.length; i++ ) {
        TmpString = TxtToDraw[i];
        if (TmpString != "") {
          TmpChar = TxtToDraw[i].charAt(0);
          if((TmpChar == '#')) TopCountTmp++;
        }

      }
      TopMax = TopCountTmp;
    }
    else {
      TopMax = m_TopicCount;
    }
    TopCountTmp = 0;
    boolean IsEoL;
    boolean IsTopicHeader;
    // A '*' goes to MO.paintString at the top right while the text is scrolled down.
    if(m_TitleBarHeight + 5 > m_TextTop) MO.paintString(g, "*", getWidth() - 13 , MO.AD_HEIGHT + m_TitleBarHeight + 5, MO.ColRgbToInt(150, 150, 255), false, 2);

    for ( int i = 0; i < TxtToDraw.length; i++ ) {
      int StartPos = 0;
      int EndPosPrev = 0;
      if (TxtToDraw[i] != null) {
        IsTopicHeader = false;
        
        // Blank lines, compared by reference, add a third of a font height.
        if ((TxtToDraw[i] == "") | (TxtToDraw[i] == " ")) {
          y = y + (FontHeight / 3);
        }
        else {
          TmpString = TxtToDraw[i];
          TmpChar = TxtToDraw[i].charAt(0);
          // A header skips its '#', is drawn bold blue, and on the first draw stores its y without
          // the ad height.
          if((TmpChar == '#')) {
            StartPos = 1;
            IsTopicHeader = true;
            if(m_TopicCount < 0) {
              m_TopicPos[TopCountTmp] = y - MO.AD_HEIGHT;
            }
            TopCountTmp++;
            g.setColor(0, 0, 255);
            MyFont = Font.getFont(MyFont.getFace(), Font.STYLE_BOLD, MyFont.getSize());
            g.setFont(MyFont);
          }
          else {
            StartPos = 0;
            g.setColor(0, 0, 0);
            MyFont = Font.getFont(MyFont.getFace(), Font.STYLE_PLAIN, MyFont.getSize());
            g.setFont(MyFont);
          }
          // Word wrap: break at spaces when the line gets wider than the screen
          for ( f = 0; f < TmpString.length(); f++ ) {
            TmpChar = TmpString.charAt(f);
            IsEoL = (f == TmpString.length() - 1);
            // At each space or the last character, the width from StartPos is checked. At full
            // canvas width or more, the text up to the previous space is drawn and the next line
            // starts after that space.
            if ((TmpChar == SpaceChar)| IsEoL) {

              if ((MyFont.stringWidth(TmpString.substring(StartPos, f)) >= MO.CanvWidth)) {
                // Render until previus
                g.drawString(TmpString.substring(StartPos, EndPosPrev), Left, y, Graphics.TOP | Graphics.LEFT);
                StartPos = EndPosPrev + 1;
                y = y + FontHeight;
              }
              if (IsEoL) {
                int x = Left;
                // TopCountTmp already counts this header, so above 1 means it isn't the first one;
                // those headers get a "'" marker and a 9-pixel indent.
                if(IsTopicHeader && TopCountTmp > 1) {
                  MO.paintString(g, "'", x, y + 2, MO.ColRgbToInt(150, 150, 255), false, 2 );
                  x = 9;
                }

                // f + 1 makes the substring include the last character.
                if(IsEoL) EndPosPrev = f + 1;
                g.drawString(TmpString.substring(StartPos, EndPosPrev), Left + x, y, Graphics.TOP | Graphics.LEFT);

                // Each header except the last gets a "(" marker after its text, using the count
                // made before drawing.
                if(IsTopicHeader && TopCountTmp < TopMax) MO.paintString(g, "(", x + MyFont.stringWidth(TmpString.substring(StartPos, EndPosPrev)) + 3, y + 2, MO.ColRgbToInt(150, 150, 255), false, 2);

                // Every line end adds a quarter font height as a gap, on top of the normal line
                // advance.
                if(f == TxtToDraw[i].length()-1) y = y + (FontHeight / 4);
                y = y + FontHeight;
              }
              // Remembers the latest space as the next wrap point.
              EndPosPrev = f;
            }
          }
        }
      }
    }
    // A ")" goes to MO.paintString at the bottom right when the text runs past the canvas bottom.
    if (y > getHeight()) MO.paintString(g, ")", getWidth() - 13, getHeight() - 8, MO.ColRgbToInt(150, 150, 255), false, 2 );
    // Set only once, so later draws neither recount headers nor overwrite their stored positions.
    if(m_TopicCount < 0) m_TopicCount = TopCountTmp;
  }

  private void jbInit() throws Exception
  {

  }
}
