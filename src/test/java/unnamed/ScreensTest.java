/*
 * Drives MO's main menu and its Help, About and Confirm screens inside the emulator. A menu pick
 * sets the list's selection and sends SELECT_COMMAND to MO, and each screen is painted into an
 * offscreen image of the canvas size so that single pixels can be checked.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu and the Help, About and Confirm screens, as MO joins them. */
public class ScreensTest {

  MO mo = Host.start();
  /**
   * MO's constructor sets CanvWidth and CanvHeight from About, so the image matches the screens'
   * size.
   */
  Image image = Image.createImage(MO.CanvWidth, MO.CanvHeight);

  void shows(Object screen) throws InterruptedException {
    assertTrue(Host.await(() -> Display.getDisplay(mo).getCurrent() == screen));
  }

  void pick(int item) {
    mo.menu.setSelectedIndex(item, true);
    mo.commandAction(List.SELECT_COMMAND, mo.menu);
  }

  int pixel(int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    // The mask drops the alpha byte, leaving the plain RGB value to compare.
    return rgb[0] & 0xFFFFFF;
  }

  @Test
  public void startShowsMainMenu() throws Exception {
    shows(mo.menu);
    assertEquals(3, mo.menu.size());
    assertTrue(MO.CanvWidth > 0 && MO.CanvHeight > 0);
  }

  @Test
  public void helpScrollsJumpsBetweenTopicsAndGoesBack() throws Exception {
    pick(0);
    Help1 help = mo.help;
    shows(help);
    help.paint(image.getGraphics());
    // The help text has four lines that start with '#', and each of them is a topic header.
    assertEquals(4, help.m_TopicCount);
    int top = help.m_TextTop;
    help.keyPressed(help.getKeyCode(Canvas.DOWN));
    // One DOWN press scrolls the text up by 10 pixels.
    assertEquals(top - 10, help.m_TextTop);
    // Scrolled past its start, the text gets the up marker right under the title bar.
    help.paint(image.getGraphics());
    assertEquals(0x9696FF, pixel(MO.CanvWidth - 9, MO.AD_HEIGHT + top + 6));
    help.keyPressed(help.getKeyCode(Canvas.UP));
    help.keyPressed(help.getKeyCode(Canvas.UP));
    assertEquals(top, help.m_TextTop);

    // A jump puts the topic's header at the top of the text area, right under the title bar.
    help.keyPressed(help.getKeyCode(Canvas.RIGHT));
    help.keyPressed(help.getKeyCode(Canvas.RIGHT));
    assertEquals(2, help.m_TopicCurr);
    assertEquals(top, help.m_TextTop + help.m_TopicPos[2] - help.m_TopicPos[0]);
    help.keyPressed(help.getKeyCode(Canvas.LEFT));
    assertEquals(1, help.m_TopicCurr);
    help.paint(image.getGraphics());

    // MO sends any command whose label is not ConfirmOK back to the main menu.
    help.commandAction(new Command(help.s_Back, Command.SCREEN, 1), help);
    shows(mo.menu);
  }

  @Test
  public void aboutPaintsAdBannerAndGoesBack() throws Exception {
    pick(1);
    shows(mo.about);
    mo.about.paint(image.getGraphics());
    assertNotNull(MO.ad);
    assertTrue(MO.AD_HEIGHT > 0);
    assertEquals(0xFECC81, pixel(MO.CanvWidth - 1, MO.AD_HEIGHT - 1));

    mo.about.commandAction(new Command(mo.about.s_Back, Command.SCREEN, 1), mo.about);
    shows(mo.menu);
  }

  @Test
  public void confirmNoGoesBackAndYesEndsTheMidlet() throws Exception {
    pick(2);
    shows(mo.confirm);
    mo.confirm.paint(image.getGraphics());
    mo.confirm.commandAction(new Command("Nem", Command.CANCEL, 1), mo.confirm);
    shows(mo.menu);

    pick(2);
    mo.confirm.commandAction(new Command("Igen", Command.OK, 1), mo.confirm);
    // Once the MIDlet has ended, the emulator's current MIDlet is no longer mo.
    assertNotSame(mo, MIDletBridge.getCurrentMIDlet());
  }
}
