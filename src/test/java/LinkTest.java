import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.app.ui.Message;

// '*' steps to a link on screen and fire hands its address to the phone
public class LinkTest
{
    @Test
    public void stepsToTheLinkAndOpensItOnce() throws Exception
    {
        List<String> requests = new CopyOnWriteArrayList<>();
        // Keeps every message the emulator shows; opening a link is expected to show one that ends
        // in its address.
        Message.addListener((level, title, text, error) -> requests.add(text));
        Phone phone = new Phone();
        
        // '*' on the list, before any page was opened, changes nothing
        phone.key('*');
        phone.key(Phone.FIRE);
        assertEquals(1, phone.main.category);
        
        phone.key(Phone.FIRE);
        Phone.waitFor(() -> phone.main.mode == 2);
        TextPage page = (TextPage) phone.get("textPage");
        assertEquals(1, page.imageCount);
        assertEquals(1, page.linkCount);
        // 0 means that no link is chosen; links count from 1.
        assertEquals(0, page.activeLink);
        
        phone.key('*');
        // From none, '*' picks link 1, the first.
        assertEquals(1, page.activeLink);
        phone.key(Phone.FIRE);
        Phone.waitFor(() -> requests.size() == 1);
        assertTrue(requests.get(0).endsWith("http://example.com/stars"));
        
        // A page opened afterwards has no link chosen, so opening it requests nothing
        phone.key(Phone.LEFT);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        Phone.waitFor(() -> phone.main.mode == 2);
        // Gives a wrong request time to show before the count is checked.
        Thread.sleep(300);
        assertEquals(1, requests.size());
        
        // Its first link is on screen and its last one below it: '*' picks the first
        phone.key('*');
        assertEquals(1, ((TextPage) phone.get("textPage")).activeLink);
        phone.key(Phone.FIRE);
        Phone.waitFor(() -> requests.size() == 2);
        assertTrue(requests.get(1).endsWith("http://example.com/moon"));
    }
}
