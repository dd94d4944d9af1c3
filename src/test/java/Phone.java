import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

/**
 * Test helper: starts the real MIDlet in MicroEmulator's headless mode as a 240x320 phone and
 * drives its canvas through the key and pointer handlers that the emulator calls.
 */
class Phone
{
    /**
     * MicroEmulator's default key codes: Up -1, Down -2, Left -3, Fire -5, the soft keys -6 and
     * -7.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    final Main main;
    final HoroscopeCanvas canvas;

    Phone() throws Exception
    {
        this("loc");
    }

    // loadSource: the MIDlet's Load-Source property
    Phone(String loadSource) throws Exception
    {
        // A temporary descriptor sets the MIDlet's Load-Source property.
        File jad = File.createTempFile("horoscope", ".jad");
        jad.deleteOnExit();
        try (FileWriter out = new FileWriter(jad))
        {
            out.write("Load-Source: " + loadSource + "\n");
        }
        // The system class loader makes the MIDlet's classes the same ones this test casts to Main
        // and HoroscopeCanvas.
        String[] args = {"--usesystemclassloader", "--resizableDevice", "240", "320", "Main", "--propertiesjad", jad.getPath()};
        // The emulator runs on its own thread, so this constructor can wait for the MIDlet to show
        // up.
        new Thread(() -> Headless.main(args)).start();
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Main
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof HoroscopeCanvas);
        main = (Main) MIDletBridge.getCurrentMIDlet();
        canvas = (HoroscopeCanvas) Display.getDisplay(main).getCurrent();
        // Waits until the frame loop has run a few ticks, so the state the tests read has been
        // set.
        waitFor(() -> (long) get("tickCounter") > 2);
    }

    // Presses and releases a key, leaving the frame loop time to act on it
    void key(int code) throws InterruptedException
    {
        canvas.keyPressed(code);
        // The key is held long enough for a frame to see it pressed.
        Thread.sleep(150);
        canvas.keyReleased(code);
        Thread.sleep(100);
    }

    void tap(int x, int y) throws InterruptedException
    {
        canvas.pointerPressed(x, y);
        Thread.sleep(100);
        canvas.pointerReleased(x, y);
        Thread.sleep(150);
    }

    // Opens the menu row given, moving the cursor down from where it stands
    void menuRow(int row) throws Exception
    {
        key(RIGHT_SOFT);
        waitFor(() -> (boolean) get("menuActive"));
        // The cursor wraps at row 5, so every row from 1 to 5 can be reached by moving down.
        while ((int) get("menuCursor") != row)
            key(DOWN);
        key(FIRE);
    }

    Object get(String name) throws Exception
    {
        Field field = HoroscopeCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    // The colour of one pixel of the last frame drawn
    int pixel(int x, int y) throws Exception
    {
        // The canvas's frames are drawn into GameCanvas's private off-screen image.
        Field field = GameCanvas.class.getDeclaredField("offscreenBuffer");
        field.setAccessible(true);
        int[] rgb = new int[1];
        ((Image) field.get(canvas)).getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha is dropped, so the result can be compared with plain 0xRRGGBB values.
        return rgb[0] & 0xffffff;
    }

    // Sends the program's HTTP requests to a proxy on this machine
    static void proxy(int port)
    {
        // The emulator opens its HTTP connections through java.net, which reads these properties.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    // Starts the stand-in for the publisher's servers on a free port, as the proxy
    static HttpServer publisher() throws IOException
    {
        // Port 0 picks a free port; the files it sends come from the "stubs" directory.
        HttpServer server = PublisherServer.start(0, new File("stubs"));
        proxy(server.getAddress().getPort());
        return server;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception
    {
        // Polls every 20 ms and fails after 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for the program");
            Thread.sleep(20);
        }
    }
}
