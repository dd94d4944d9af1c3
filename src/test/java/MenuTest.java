/*
 * Checks that the right soft key toggles a five-row menu whose cursor wraps at both ends, that
 * rows 1, 3 and 4 open titled help pages which Left closes, and that row 5 ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

// The pop-up menu opens, moves and closes; its rows open the help pages and Exit ends the MIDlet
public class MenuTest
{
    @Test
    public void opensHelpPagesAndExits() throws Exception
    {
        Phone phone = new Phone();
        
        // The same key that opens the menu closes it again further on.
        phone.key(Phone.RIGHT_SOFT);
        assertTrue((boolean) phone.get("menuActive"));
        phone.key(Phone.DOWN);
        assertEquals(1, phone.get("menuCursor"));
        // The cursor wraps at both ends of the five rows
        phone.key(Phone.UP);
        assertEquals(5, phone.get("menuCursor"));
        phone.key(Phone.DOWN);
        assertEquals(1, phone.get("menuCursor"));
        phone.key(Phone.RIGHT_SOFT);
        assertFalse((boolean) phone.get("menuActive"));
        assertEquals(1, phone.main.mode);
        
        // Row 2 is skipped here because it opens the past issues, which need the network.
        int[] rows = {1, 3, 4};
        String[] titles = {"Редакция", "Управление", "О проекте"};
        String[] texts = {phone.main.defaultHelpText, "Построчная прокрутка - 2,8", "Программу разработал"};
        for (int i = 0; i < rows.length; i++)
        {
            phone.menuRow(rows[i]);
            assertEquals(2, phone.main.mode);
            assertEquals(titles[i], phone.get("statusText"));
            // A check that the page contains the text, rather than matching it whole, leaves room
            // for text after these openings.
            assertTrue(((String) phone.get("pageBody")).contains(texts[i]));
            phone.key(Phone.LEFT);
            assertEquals(1, phone.main.mode);
        }
        
        phone.menuRow(5);
        // The emulator's current MIDlet changes once this one has been destroyed.
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != phone.main);
    }
}
