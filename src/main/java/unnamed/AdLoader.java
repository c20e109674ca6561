package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import LorviTro.Ad;
import LorviTro.LorviTro;

/**
 * Loads the ads from the ad server (the JAD's Ad-Server setting) on its own thread and hands them
 * to the injector. The response, kept as the stored ad, is the click url base on its first line,
 * then one ad a line: id|type|url|text.
 */
public class AdLoader extends Thread {

  private int adSpaceId;
  private int publisherId;
  private String userAgent;
  private String storedAd;
  private LorviTro injector;
  private MIDlet midlet;

  public AdLoader(int adSpaceId, int publisherId, String userAgent, String storedAd, LorviTro injector, MIDlet midlet) {
    this.adSpaceId = adSpaceId;
    this.publisherId = publisherId;
    this.userAgent = userAgent;
    this.storedAd = storedAd;
    this.injector = injector;
    this.midlet = midlet;
  }

  public void run() {
    String response;
    // When the server can't be reached, the stored ad from an earlier run is used.
    try { response = request(); }
    catch (Exception ex) { response = storedAd; }

    // The ad is stored before the ads are added, so that it takes record 1 before any impression.
    Vector ads = parseAds(response);
    // Only a response holding ads replaces record 1, so an answer without ads keeps the earlier
    // stored ad.
    if (ads.size() > 0) injector.storeAd(response);
    else injector.setError("No ads found");
    // Everything before the first newline. It is the whole response when there is no newline, and
    // an empty string for an empty stored ad.
    injector.clickUrlBase = split(response, "\n", 2)[0].trim();
    for (int i = 0; i < ads.size(); i++) injector.addAd((Ad) ads.elementAt(i));

    // The screen showing the loading ad shows the loaded ads without waiting for a key.
    Displayable current = Display.getDisplay(midlet).getCurrent();
    // Only a Canvas is repainted; other current screens are left alone.
    if (current instanceof Canvas) ((Canvas) current).repaint();
  }

  private String request() throws IOException {
    // Zone 11 and publisher 1, for example, append ?zone=11&publisher=1 to the Ad-Server setting.
    HttpConnection connection = (HttpConnection) Connector.open(midlet.getAppProperty("Ad-Server") + "?zone=" + adSpaceId + "&publisher=" + publisherId);
    try {
      connection.setRequestProperty("User-Agent", userAgent);
      // Any status but 200 throws, so run() falls back to the stored ad.
      if (connection.getResponseCode() != HttpConnection.HTTP_OK) throw new IOException("Ad server answered " + connection.getResponseCode());
      InputStream in = connection.openInputStream();
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      for (int b = in.read(); b >= 0; b = in.read()) data.write(b);
      return new String(data.toByteArray(), "UTF-8");
    }
    finally { connection.close(); }
  }

  private Vector parseAds(String response) {
    Vector ads = new Vector();
    String[] lines = split(response, "\n", 0);
    for (int i = 1; i < lines.length; i++) {
      // Limit 4 keeps any '|' in the text inside the fourth field. "5|1||a" gives id 5, type 1, an
      // empty url and text "a". Lines with fewer fields, such as a trailing empty line, are
      // skipped.
      String[] fields = split(lines[i].trim(), "|", 4);
      if (fields.length == 4) ads.addElement(new Ad(parseInt(fields[0]), fields[2], fields[3], parseInt(fields[1])));
    }
    return ads;
  }

  /**
   * @param limit The most parts to return, the last holding the rest of the text (0: no limit)
   */
  public static String[] split(String text, String delimiter, int limit) {
    Vector parts = new Vector();
    int start = 0;
    // split("a-b-c", "-", 2) gives "a" and "b-c", and limit 0 gives "a", "b" and "c". Text without
    // the delimiter, even empty text, gives one part.
    for (int end = text.indexOf(delimiter); end >= 0 && (limit == 0 || parts.size() < limit - 1); end = text.indexOf(delimiter, start)) {
      parts.addElement(text.substring(start, end));
      start = end + delimiter.length();
    }
    parts.addElement(text.substring(start));
    String[] result = new String[parts.size()];
    parts.copyInto(result);
    return result;
  }

  /**
   * @return The number, or 0 when the text is missing or is no number
   */
  public static int parseInt(String text) {
    // A null text throws inside the try and so also gives 0.
    try { return Integer.parseInt(text.trim()); }
    catch (Exception ex) { return 0; }
  }
}
