/*
 * Lays out text with TextPage directly, using the arguments the canvas uses: x and y 10, page
 * height 250, a line gap of 1, and the small plain proportional font. The tests read its private
 * line list by reflection and check word wrapping, /n breaks, and the placing of images and links.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// The article page layout, as buildPage calls it, on the phone's small proportional font
public class TextPageTest
{
    /**
     * The MIDP constants 64, 0 and 8 are FACE_PROPORTIONAL, STYLE_PLAIN and SIZE_SMALL, the same
     * font that page passes to init.
     */
    private static Font font;
    
    @BeforeClass
    public static void start() throws Exception
    {
        // Starting the emulator makes the lcdui fonts and images work in this JVM.
        new Phone();
        font = Font.getFont(64, 0, 8);
    }
    
    private static TextPage page(String text, int width)
    {
        TextPage page = new TextPage();
        page.init(10, 10, width, 250, 1, 8, 0, 64, Image.createImage(240, 320).getGraphics(), text, false, 0);
        return page;
    }
    
    private static Vector<?> lines(TextPage page) throws Exception
    {
        Field field = TextPage.class.getDeclaredField("lines");
        field.setAccessible(true);
        return (Vector<?>) field.get(page);
    }
    
    @Test
    public void wrapsWordsToTheWidth() throws Exception
    {
        TextPage page = page("one two three four five six seven eight nine ten", 60);
        
        assertTrue(page.ready);
        assertTrue(lines(page).size() > 2);
        StringBuilder joined = new StringBuilder();
        for (Object line : lines(page))
        {
            // A line breaks only before a word that would overflow it, so with words this short
            // every line fits the width.
            assertTrue(font.stringWidth((String) line) <= 60);
            joined.append(joined.length() > 0 ? " " : "").append(line);
        }
        assertEquals("one two three four five six seven eight nine ten", joined.toString());
        // Each line advances the height by the font height plus the gap of 1, and there is nothing
        // else on the page.
        assertEquals(lines(page).size() * (font.getHeight() + 1), page.textHeight);
        assertEquals(250, page.pageStep);
    }
    
    @Test
    public void endsLinesAtSlashN() throws Exception
    {
        TextPage page = page(" /n one /n  /n two three", 220);
        
        // The leading /n ends an empty line, and " /n  /n " ends "one" and then another empty
        // line. "two three" is added at the end of the text.
        assertEquals("[, one, , two three]", lines(page).toString());
        assertEquals(4 * (font.getHeight() + 1), page.textHeight);
    }
    
    @Test
    public void placesImagesAndLinksOnLinesOfTheirOwn() throws Exception
    {
        int line = font.getHeight() + 1;
        // Trace, where line is the font height plus 1: "top" is placed at 10; the image starts at
        // 10+line and, by these numbers, is 60 pixels high plus the gap. "under" is placed at
        // 10+line+61 and the link at 10+2·line+61. "end" is placed at 10+3·line+61, and the failed
        // /missing.png adds nothing. The height comes to 4·line+61.
        TextPage page = page("top /i /picture.png under /l http://example.com/a the label /n end /i /missing.png", 220);
        
        assertEquals("[top, under, end]", lines(page).toString());
        assertEquals(1, page.imageCount);
        assertEquals(10 + line, page.imageY[0]);
        assertEquals(1, page.linkCount);
        assertEquals("http://example.com/a", page.linkUrls[0]);
        assertEquals("the label", page.linkText[0]);
        assertEquals(4 * line + 60 + 1, page.textHeight);
        
        page.scrollY = 20;
        page.layout();
        assertEquals(10, page.linkX[0]);
        // On screen the link sits scrollY lower than its place on the page: 20 plus its top of
        // 10+2·line+61.
        assertEquals(20 + 10 + 2 * line + 60 + 1, page.linkY[0]);
        assertTrue(page.linkVisible[0]);
        // At -400 the link ends above the top of the 320-pixel clip.
        page.scrollY = -400;
        page.layout();
        assertFalse(page.linkVisible[0]);
    }
}
