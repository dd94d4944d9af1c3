import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

// Past issues, from the feed that the stand-in for the publisher's server sends
public class PastIssuesTest
{
    @Test
    public void listsPastIssuesAndOpensTheirArticles() throws Exception
    {
        HttpServer server = Phone.publisher();
        Phone phone = new Phone();
        
        phone.menuRow(2);
        Phone.waitFor(() -> phone.main.mode == 3);
        assertEquals("Сайт N4G", phone.get("statusText"));
        // Two issues in the feed.
        assertEquals(2, ((int[]) phone.get("itemCounts"))[0]);
        
        // The second issue, at 60 to 90, opens on its second tap and lists its two articles
        phone.tap(100, 75);
        phone.tap(100, 75);
        Phone.waitFor(() -> phone.main.category == 2);
        assertEquals("Выпуск 7, июль", phone.get("statusText"));
        // The chosen issue's articles are kept in category 2.
        assertEquals(2, ((int[]) phone.get("itemCounts"))[2]);
        assertEquals("Звёзды июля", ((String[][]) phone.get("itemNames"))[2][0]);
        
        // The first article's row lies at 30 to 60, above the second issue's row.
        phone.tap(100, 45);
        phone.tap(100, 45);
        Phone.waitFor(() -> phone.main.mode == 4);
        assertEquals("Июль принесёт Ракам удачу в делах, а Близнецам - новые знакомства. /n", phone.get("pageBody"));
        assertTrue(((TextPage) phone.get("textPage")).textHeight > 0);
        
        // Back: the issue's articles, the issues, then the main list with the menu open
        phone.key(Phone.LEFT);
        assertEquals(3, phone.main.mode);
        assertEquals(2, phone.main.category);
        phone.key(Phone.LEFT);
        assertEquals(0, phone.main.category);
        assertEquals(3, phone.main.mode);
        phone.key(Phone.LEFT);
        assertEquals(1, phone.main.mode);
        assertTrue((boolean) phone.get("menuActive"));
        
        // By keys: Down moves down both lists to the second issue's second article, whose page a
        // drag scrolls
        phone.key(Phone.RIGHT_SOFT);
        phone.menuRow(2);
        Phone.waitFor(() -> phone.main.mode == 3);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        assertEquals(2, phone.main.category);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        Phone.waitFor(() -> phone.main.mode == 4);
        assertTrue(((String) phone.get("pageBody")).startsWith("Луна в июле."));
        // A 100-pixel drag upwards. scrollBase starts at 20, so a value below 20 shows that the
        // page moved.
        phone.canvas.pointerPressed(120, 200);
        phone.canvas.pointerDragged(120, 100);
        Thread.sleep(200);
        assertTrue((int) phone.get("scrollBase") < 20);
        // Released only after the check, so the drag is still going while scrollBase is read.
        phone.canvas.pointerReleased(120, 100);
        server.stop(0);
    }
}
