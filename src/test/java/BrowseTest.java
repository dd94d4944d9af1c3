import static org.junit.Assert.assertEquals;

import org.junit.Test;

// A category opens its articles, and back returns to the categories at the same row
public class BrowseTest
{
    @Test
    public void opensACategoryAndGoesBackToItsRow() throws Exception
    {
        Phone phone = new Phone();
        
        phone.key(Phone.DOWN);
        assertEquals(1, phone.get("selectedIndex"));
        phone.key(Phone.DOWN);
        // The list wraps past its last row
        assertEquals(0, phone.get("selectedIndex"));
        phone.key(Phone.UP);
        assertEquals(1, phone.get("selectedIndex"));
        
        // Row 1 opens as category 2, because row 0 of itemNames holds the category names.
        phone.key(Phone.FIRE);
        assertEquals(1, phone.main.mode);
        assertEquals(2, phone.main.category);
        assertEquals("Журнал", phone.get("statusText"));
        assertEquals(0, phone.get("selectedIndex"));
        
        // The left soft key goes back and puts the cursor on the row it left.
        phone.key(Phone.LEFT_SOFT);
        assertEquals(0, phone.main.category);
        assertEquals("Need-4-Game 9", phone.get("statusText"));
        assertEquals(1, phone.get("selectedIndex"));
    }
}
