import static org.junit.Assert.assertEquals;

import org.junit.Test;

// The MIDlet opens on the main list of the categories
public class StartTest
{
    @Test
    public void opensOnTheMainListWithBannerCategoriesAndBars() throws Exception
    {
        Phone phone = new Phone();
        
        assertEquals(1, phone.main.mode);
        assertEquals(0, phone.main.category);
        assertEquals(240, phone.main.screenWidth);
        assertEquals(320, phone.main.screenHeight);
        assertEquals("Need-4-Game 9", phone.get("statusText"));
        assertEquals(2, phone.main.itemCounts[0]);
        // Title bar, banner, the first category's selection bar and the bottom bar
        Phone.waitFor(() -> phone.pixel(5, 5) == 0xdde6f0);
        Phone.waitFor(() -> phone.pixel(120, 50) == 0xe8a33d);
        Phone.waitFor(() -> phone.pixel(150, 90) == 0x1f4e79);
        Phone.waitFor(() -> phone.pixel(5, 285) == 0x2f3e5c);
    }
}
