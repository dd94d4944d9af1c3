import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

// When the past issues can't be downloaded, the "connecting" screen shows while it waits,
// then the program goes on with an empty list of past issues
public class FeedFailureTest
{
    @Test
    public void goesOnWhenTheDownloadFails() throws Exception
    {
        // A proxy that takes the request, never answers, and hangs up
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        proxy.setSoTimeout(5000);
        Phone.proxy(proxy.getLocalPort());
        Phone phone = new Phone();
        
        // Menu row 2 is the past issues.
        phone.menuRow(2);
        Socket request = proxy.accept();
        int[] background = new int[1];
        // While it waits for the answer, the top-left pixel is the background image's.
        phone.main.backgroundImage.getRGB(background, 0, 1, 0, 0, 1, 1);
        assertEquals(background[0] & 0xffffff, phone.pixel(0, 0));
        assertEquals(1, phone.main.mode);
        request.close();
        proxy.close();
        
        // After the hang-up, the past-issues screen opens with no issues in it.
        Phone.waitFor(() -> phone.main.mode == 3);
        assertEquals(0, ((int[]) phone.get("itemCounts"))[0]);
        long ticks = (long) phone.get("tickCounter");
        // Going back has to leave the frame loop running, and the tick count shows that it still
        // advances.
        phone.key(Phone.LEFT);
        assertEquals(1, phone.main.mode);
        Phone.waitFor(() -> (long) phone.get("tickCounter") > ticks + 2);
    }
}
