import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

// With a Load-Source other than "loc", an article on the main list is read from the kiosk
public class NetworkArticleTest
{
    @Test
    public void readsTheArticleFromTheKiosk() throws Exception
    {
        HttpServer server = Phone.publisher();
        // Any Load-Source other than "loc" reads the article over the network.
        Phone phone = new Phone("net");
        
        phone.key(Phone.FIRE);
        phone.key(Phone.FIRE);
        Phone.waitFor(() -> phone.main.mode == 2);
        // The page must match the file decoded as windows-1251.
        String aries = new String(Files.readAllBytes(new File("stubs/kiosk/aries.txt").toPath()), "windows-1251");
        assertEquals(aries, phone.get("pageBody"));
        assertEquals("Звезды недели", phone.get("statusText"));
        server.stop(0);
    }
}
