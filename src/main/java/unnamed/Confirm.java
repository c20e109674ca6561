/*
 * Asks a yes/no question on a full-canvas fill in MO.ColAltD. It turns its OK and CANCEL commands
 * into "ConfirmOK" and "ConfirmCancel" commands passed to MO.main.commandAction with a null
 * displayable.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Confirm extends Canvas implements CommandListener 
{
  
  public Confirm() 
  {
	addCommand(new Command("Igen", Command.OK, 1));
    addCommand(new Command("Nem", Command.CANCEL, 1));
	setCommandListener(this);
  }
  public void paint(Graphics g) {
    g.setColor(MO.ColAltD);
    g.fillRect(0, 0, getWidth() ,getHeight());


    Font MyFont;
    MyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    
    g.setFont(MyFont);

 
    g.setColor(255, 0, 0);
    // The top is (height - font height) / 2, which centres the single line vertically.
    MO.drawStringOutline(g, "Biztos benne?", getWidth() / 2, (getHeight() - MyFont.getHeight()) / 2, MO.ColRgbToInt(255, 0, 0), MO.ColRgbToInt(255, 255, 255), Graphics.TOP | Graphics.HCENTER);

	
  }
  public void commandAction(Command c, Displayable d) {
	// Dispatches on command type, not label, so the label text can change freely.
	if(c.getCommandType() == Command.OK) MO.main.commandAction(new Command("ConfirmOK", Command.SCREEN, 2),null);
	if(c.getCommandType() == Command.CANCEL) MO.main.commandAction(new Command("ConfirmCancel", Command.SCREEN, 2),null);


  }

}
