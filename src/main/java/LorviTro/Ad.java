package LorviTro;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* One advertisement: a text (types 0 and 1) or a banner image fetched from its url (type 2)
*/
public class Ad implements Runnable
{
	// The advertisement identifier (0: loading ad, negative: no-ad ad)
	int id;

	// The injector to tell when a type 2 image fails
	LorviTro injector;

	// The banner image address of a type 2 advertisement
	private String url;

	// The advertisement text (the alternative text of a type 2 advertisement)
	private String text;

	/**
	 * Types 0 and 1 are both drawn as text; only type 2 fetches an image from url.
	 */
	private int type;

	// The drawing settings
	private int maxWidth;
	private int border;
	private int background = 0xFFFFFF;

	// The fetched banner image, and true while it is fetched
	private Image image;
	/**
	 * Keeps repeated paints during one fetch from starting a second thread.
	 */
	private boolean fetching;

	// The canvas to repaint once the image is fetched
	private Canvas canvas;

	private static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public Ad(int id, String url, String text, int type)
	{
		this.id = id;
		this.url = url;
		this.text = text;
		this.type = type;
	}

	public int getType() { return type; }

	/**
	* Free the banner image; it is fetched again when the ad is shown again
	*/
	public void release() { image = null; }

	public void setMaxWidth(int maxWidth) { this.maxWidth = maxWidth; }

	public void setBorder(int border) { this.border = border; }

	public void setBackground(int background) { this.background = background; }

	/**
	* @return The height of the image, or of the text wrapped to the width, with the border
	*/
	public int getHeight()
	{
		// Read once, because the fetch thread can set image between a check and its use.
		Image img = image;
		// For example, 3 wrapped lines in a 14-pixel font with border 2 give 3 * 14 + 2 * 2 = 46.
		return (img != null ? img.getHeight() : lines().size() * FONT.getHeight()) + 2 * border;
	}

	/**
	* Draw the ad: the border, the background, then the image or the text
	*
	* @param center True to centre the content horizontally, else it is left aligned
	*/
	public void draw(Canvas canvas, Graphics g, int x, int y, boolean center)
	{
		Image img = image;
		int height = getHeight();
		g.setColor(0);
		// The black fill shows only as a frame of border pixels around the background fill; with
		// border 0 it is fully covered.
		g.fillRect(x, y, maxWidth, height);
		g.setColor(background);
		g.fillRect(x + border, y + border, maxWidth - 2 * border, height - 2 * border);

		// Start fetching the banner image; the text stands in for it meanwhile
		if(type == 2 && img == null && !fetching)
		{
			// Set before the thread starts, so the next paint does not start another fetch.
			fetching = true;
			this.canvas = canvas;
			new Thread(this).start();
		}

		int left = center ? x + maxWidth / 2 : x + border;
		int anchor = (center ? Graphics.HCENTER : Graphics.LEFT) | Graphics.TOP;
		if(img != null) g.drawImage(img, left, y + border, anchor);
		else
		{
			Vector lines = lines();
			g.setColor(0);
			g.setFont(FONT);
			for(int i = 0; i < lines.size(); i++)
				g.drawString((String)lines.elementAt(i), left, y + border + i * FONT.getHeight(), anchor);
		}
	}

	/**
	* Fetch the banner image; on failure the injector falls back to the no-ad advertisement
	*/
	public void run()
	{
		try
		{
			HttpConnection connection = (HttpConnection)Connector.open(url);
			try { image = Image.createImage(connection.openInputStream()); }
			finally { connection.close(); }
			canvas.repaint();
		}
		catch(Exception ex) { injector.failAndRepaint(canvas); }
		// Cleared after success and failure alike, so a draw after release() fetches again.
		fetching = false;
	}

	/**
	* @return The text wrapped at spaces to the width inside the border
	*/
	private Vector lines()
	{
		Vector lines = new Vector();
		String line = "";
		int start = 0;
		// The <= lets the part after the last space be read too. For "ab cd" the words are "ab"
		// (end 2) and "cd" (end 5), then start 6 ends the loop.
		while(start <= text.length())
		{
			int end = text.indexOf(' ', start);
			if(end < 0) end = text.length();
			String word = text.substring(start, end);
			String joined = line.equals("") ? word : line + " " + word;
			// A word is never split: a word wider than the width still gets a line of its own and
			// overflows it.
			if(!line.equals("") && FONT.stringWidth(joined) > maxWidth - 2 * border)
			{
				lines.addElement(line);
				joined = word;
			}
			line = joined;
			start = end + 1;
		}
		// Always added, so empty text yields one empty line and getHeight() counts one font
		// height.
		lines.addElement(line);
		return lines;
	}
}
