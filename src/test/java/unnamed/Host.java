package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs MO in MicroEmulator with no window and memory record stores, from MO.jad with the ad server
 * on a free local port; platformRequest is answered by the test and its URL kept.
 */
public class Host {

  public static int port;
  public static boolean answer;
  public static String requested;
  private static Common common;

  /** Starts a new MO, and the emulator first when it is not running yet. */
  public static MO start() {
    // The emulator, the port and the JAD copy are built once per JVM. Later calls only start
    // another MIDlet on that same setup.
    if (common == null) try {
      // Port 0 lets the system pick a free port. The socket is closed at once so the ad server can
      // bind that port.
      ServerSocket socket = new ServerSocket(0);
      port = socket.getLocalPort();
      socket.close();
      File jad = File.createTempFile("MO-test", ".jad");
      String text = new String(Files.readAllBytes(new File("MO.jad").toPath()), "UTF-8");
      // This makes MO reach the test's ad server rather than port 8080.
      Files.write(jad.toPath(), text.replace("localhost:8080", "localhost:" + port).getBytes("UTF-8"));
      common = new Common(new EmulatorContext() {
        DisplayComponent displayComponent = new NoUiDisplayComponent();
        InputMethod inputMethod = new J2SEInputMethod();
        DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        FontManager fontManager = new J2SEFontManager();
        public DisplayComponent getDisplayComponent() { return displayComponent; }
        public InputMethod getDeviceInputMethod() { return inputMethod; }
        public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
        public FontManager getDeviceFontManager() { return fontManager; }
        // Resources resolve through the running MIDlet's class.
        public InputStream getResourceAsStream(String name) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name); }
        public boolean platformRequest(String url) { requested = url; return answer; }
      });
      // With the system class loader, the emulator runs the same MO class the tests read, so they
      // share its static fields.
      common.initParams(new ArrayList(Arrays.asList("--rms", "memory", "--usesystemclassloader", "unnamed.MO", "--propertiesjad", jad.getPath())),
          new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
    }
    catch (IOException ex) { throw new RuntimeException(ex); }
    common.initMIDlet(true);
    return MO.main;
  }

  /** Waits up to five seconds for the condition, which the emulator's or the loader's thread meets. */
  public static boolean await(BooleanSupplier condition) throws InterruptedException {
    // 500 polls of 10 ms make the five seconds. The check after the loop lets a condition met
    // during the last sleep still pass.
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
    return condition.getAsBoolean();
  }
}
