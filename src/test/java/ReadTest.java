/*
 * Reads the second built-in article, checks its decoding and layout, and checks the keypad scroll
 * keys: 8 and 2 move by a line, 9 and 3 by a page, 1 and 7 jump to the top and bottom. It then
 * checks that Left returns to the same list row, and tests decodeChar at the ends of its range.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// A built-in article is read from its resource, decoded, laid out and scrolled
public class ReadTest
{
    /**
     * Both tests share one emulator, so the order in which they run does not matter only because
     * the decoding test reads no screen state.
     */
    private static Phone phone;
    
    @BeforeClass
    public static void start() throws Exception
    {
        phone = new Phone();
    }
    
    @Test
    public void readsScrollsAndLeavesTheSecondArticleOfTheFirstCategory() throws Exception
    {
        // Fire opens category 1, Down moves to its second title, and Fire opens that article.
        phone.key(Phone.FIRE);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        Phone.waitFor(() -> phone.main.mode == 2);
        
        // Category 1, row 1 is the second article, /2.txt
        assertTrue(phone.main.loadedText[1].startsWith("Весь месяц Луна идёт по знакам земли"));
        assertEquals("Гороскоп на месяц", phone.get("statusText"));
        TextPage page = (TextPage) phone.get("textPage");
        assertTrue(page.ready);
        assertTrue(page.textHeight > page.pageStep);
        // 20 is the scroll value at the top of the page.
        assertEquals(20, phone.get("scrollBase"));
        
        phone.key('8');
        assertTrue((int) phone.get("scrollBase") < 20);
        phone.key('1');
        assertEquals(20, phone.get("scrollBase"));
        phone.key('9');
        assertEquals(20 - page.pageStep, phone.get("scrollBase"));
        phone.key('7');
        // At the bottom the value is pageStep - textHeight, so the last pageStep pixels of text
        // fill the page.
        assertEquals(page.pageStep - page.textHeight, phone.get("scrollBase"));
        phone.key('2');
        assertTrue((int) phone.get("scrollBase") > page.pageStep - page.textHeight);
        phone.key('3');
        phone.key('3');
        // Scrolling stops at the top
        assertEquals(20, phone.get("scrollBase"));
        
        // Back returns to the category list with the article's row still selected.
        phone.key(Phone.LEFT);
        assertEquals(1, phone.main.mode);
        assertEquals(1, phone.main.category);
        assertEquals(1, phone.get("selectedIndex"));
    }
    
    @Test
    public void decodesWindows1251Letters()
    {
        assertEquals('А', phone.main.decodeChar(0xC0));
        assertEquals('я', phone.main.decodeChar(0xFF));
        assertEquals('Ё', phone.main.decodeChar(0xA8));
        assertEquals('ё', phone.main.decodeChar(0xB8));
        assertEquals('/', phone.main.decodeChar('/'));
    }
}
