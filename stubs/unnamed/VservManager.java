/*
 * STAND-IN for the outside end-ad SDK's VservManager, which no registry serves. It holds the
 * configuration that LorviTro hands it and, in showAtEnd(), announces the end ad on the
 * console instead of fetching and showing one.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {

  private MIDlet midlet;
  private Hashtable config;

  public VservManager(MIDlet midlet, Hashtable config) {
    this.midlet = midlet;
    this.config = config;
  }

  public void showAtEnd() {
    System.out.println("VservManager stand-in: end ad of zone " + config.get("zoneId") + " for " + midlet.getAppProperty("MIDlet-Name"));
  }
}
