/*
 * Runs LorviTro inside the emulated MIDlet from Host, against the AdServer on Host.port and the
 * in-memory record store. Each test uses its own zone number, and a second client built for the
 * same zone sees what the first one stored, such as the ad response and the impressions. The tests
 * wait on the loader's thread through Host.await and check the requests that platformRequest
 * records in Host.requested.
 */
package LorviTro;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import unnamed.AdServer;
import unnamed.Host;

/** LorviTro with the MIDlet, the ad server stand-in and the record store. */
public class AdClientTest {

  MIDlet midlet = Host.start();
  HttpServer server;
  /**
   * This is the address AdServer answers on, so a click url base is this plus "/click?" and the ad
   * request's query.
   */
  String base = "http://localhost:" + Host.port;

  /** Serves the ads, one a line (id|type|url|text), from a folder that also holds banner.png. */
  void serve(String ads) throws Exception {
    // AdServer rereads this file on every request and serves the rest of its folder, so
    // /banner.png loads and /missing.png answers 404.
    File folder = Files.createTempDirectory("ads").toFile();
    Files.copy(Paths.get("stubs/banner.png"), new File(folder, "banner.png").toPath());
    File file = new File(folder, "ads.txt");
    Files.write(file.toPath(), ads.getBytes("UTF-8"));
    server = AdServer.start(file, Host.port);
  }

  @After
  public void stop() {
    // Stopping frees the fixed port for the next test's server, and resetting answer makes
    // platform requests report false again.
    if (server != null) server.stop(0);
    Host.answer = false;
  }

  /** A client of its own zone, once its loading ended. */
  LorviTro loaded(int zone, int refreshSeconds) throws Exception {
    LorviTro client = new LorviTro(midlet, zone, 1, refreshSeconds);
    // Id 0 is the loading ad, so a changed id means the loader has handed over its ads or the
    // no-ad ad.
    assertTrue(Host.await(() -> client.getAd().id != 0));
    return client;
  }

  @Test
  public void loadsAdsFromServerAndUsesTheStoredOnesWhenItIsDown() throws Exception {
    serve("5|1||Első hirdetés\n6|1||Második\n");
    LorviTro client = new LorviTro(midlet, 11, 1, 0);
    assertEquals(0, client.getAd().id);
    // Only the zone and publisher reach the click base: the query is zone=11&publisher=1.
    assertTrue(Host.await(() -> client.getAd().id == 5));
    assertEquals(base + "/click?zone=11&publisher=1", client.clickUrlBase);

    server.stop(0);
    server = null;
    // With the server down, the loader falls back to the response stored by the first client of
    // zone 11, so the ads, the click base and the empty error come back unchanged.
    LorviTro restarted = loaded(11, 0);
    assertEquals(5, restarted.getAd().id);
    restarted.nextAd();
    assertEquals(6, restarted.getAd().id);
    assertEquals(client.clickUrlBase, restarted.clickUrlBase);
    assertEquals("", restarted.getError());
  }

  @Test
  public void withNeitherServerNorStoredAdShowsFreeSoftware() throws Exception {
    LorviTro client = loaded(12, 0);
    // Zone 12 has neither a server nor a stored ad, so the no-ad ad (id -1) is shown with the
    // loader's error.
    assertEquals(-1, client.getAd().id);
    assertEquals("No ads found", client.getError());
  }

  @Test
  public void rotatesEveryRefreshSecondsAndOnNextAd() throws Exception {
    serve("5|1||a\n6|1||b\n7|1||c\n");
    LorviTro client = loaded(13, 1);
    LorviTro still = loaded(14, 0);
    assertEquals(5, client.getAd().id);
    client.nextAd();
    assertEquals(6, client.getAd().id);
    Thread.sleep(1100);
    // The one-second refresh moved 6 on to 7, and reading the ad twice does not advance it.
    assertEquals(7, client.getAd().id);
    assertEquals(7, client.getAd().id);
    assertEquals("5-1,6-1,7-1", client.serializeImpressions());
    assertEquals(5, still.getAd().id);
  }

  @Test
  public void clickRequestsTheAdsAddressWithImpressionsThenClearsThem() throws Exception {
    serve("5|1||a\n6|1||b\n");
    LorviTro client = loaded(15, 0);
    client.nextAd();
    // Starting at 5, two nextAd calls go 5, 6, 5, so ad 5 counts 2 impressions and ad 6 counts 1.
    client.nextAd();
    assertTrue(client.onAdClick(client.getAd()));
    assertEquals(client.clickUrlBase + "&version=1.2&clickID=5&imps=5-2,6-1", Host.requested);
    assertEquals("", client.serializeImpressions());
    // A fresh client of the same zone shows the click cleared the stored impressions too.
    assertEquals("", new LorviTro(midlet, 15, 1, 0).serializeImpressions());
    client.nextAd();
    assertEquals("6-1", new LorviTro(midlet, 15, 1, 0).serializeImpressions());

    Host.requested = null;
    // Clicking the loading ad is refused and makes no request at all.
    assertFalse(client.onAdClick(new Ad(0, "", "Please wait.. Loading..", 0)));
    assertNull(Host.requested);
    client.onAdClick(new Ad(-1, "", "Free software", 0));
    assertEquals("http://wap.getjar.com", Host.requested);
  }

  @Test
  public void impressionsAreKeptInTheRecordStoreForTheNextStart() throws Exception {
    serve("5|1||a\n6|1||b\n");
    LorviTro client = loaded(16, 0);
    client.nextAd();
    client.nextAd();
    assertEquals("5-2,6-1", new LorviTro(midlet, 16, 1, 0).serializeImpressions());
  }

  @Test
  public void imageAdDrawsItsBannerAndFallsBackToNoAdWhenItFails() throws Exception {
    serve("8|2|" + base + "/banner.png|Banner\n9|2|" + base + "/missing.png|Missing\n");
    LorviTro client = loaded(17, 0);
    Ad banner = client.getAd();
    Canvas canvas = new Canvas() { protected void paint(Graphics g) { } };
    Graphics g = Image.createImage(176, 60).getGraphics();
    banner.setMaxWidth(176);
    // This is the text height, taken before any image exists.
    int textHeight = banner.getHeight();
    banner.draw(canvas, g, 0, 0, true);
    // Drawing starts the fetch on the ad's own thread, and the height becomes the banner's 30
    // pixels once it arrives.
    assertTrue(Host.await(() -> banner.getHeight() == 30));

    client.nextAd();
    // Moving to the next ad releases the banner, so its height falls back to the wrapped text.
    assertEquals(textHeight, banner.getHeight());
    client.getAd().draw(canvas, g, 0, 0, true);
    // Ad 9's image answers 404, so the failed fetch switches the client to the no-ad ad.
    assertTrue(Host.await(() -> client.getAd().id == -1));
    assertEquals("8-1", client.serializeImpressions());
  }

  @Test
  public void endAdStartsOnceWhenThePlatformRequestIsAnswered() throws Exception {
    serve("5|1||a\n");
    LorviTro client = loaded(18, 0);
    Host.answer = true;
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      assertTrue(client.onAdClick(client.getAd()));
      client.nextAd();
      assertFalse(client.onAdClick(client.getAd()));
      assertEquals(client.clickUrlBase + "&version=1.2&clickID=5&imps=5-1", Host.requested);
      assertEquals("", client.serializeImpressions());
    }
    finally { System.setOut(out); }
    // Splitting gives one more part than there are matches, so subtracting one counts the printed
    // end-ad lines, which must be exactly one.
    assertEquals(1, printed.toString().split("VservManager stand-in: end ad of zone YOUR_ZONE_ID").length - 1);
  }
}
