import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The bottom bar's thirds, a row tapped twice, and dragging a list or a page
public class TouchTest
{
    @Test
    public void drivesTheProgramByTouch() throws Exception
    {
        Phone phone = new Phone();
        
        // Right third: the menu opens and closes
        phone.tap(200, 300);
        assertTrue((boolean) phone.get("menuActive"));
        phone.tap(200, 300);
        assertFalse((boolean) phone.get("menuActive"));
        
        // The first row, at 85 to 115, opens on its second tap
        phone.tap(100, 100);
        assertEquals(0, phone.main.category);
        phone.tap(100, 100);
        assertEquals(1, phone.main.category);
        
        // Left third: back
        phone.tap(40, 300);
        assertEquals(0, phone.main.category);
        
        // Middle third: the action fires on release, not on press
        phone.canvas.pointerPressed(120, 300);
        // The pause gives a press time to act, so an unchanged category below shows the press
        // alone did nothing.
        Thread.sleep(150);
        assertEquals(0, phone.main.category);
        phone.canvas.pointerReleased(120, 300);
        // Same pause after release, so the action has had time to change the category before the
        // check.
        Thread.sleep(150);
        assertEquals(1, phone.main.category);
        
        // A list shorter than the screen stays where it is
        int listTop = (int) phone.get("scrollOffsetY");
        phone.canvas.pointerPressed(100, 200);
        phone.canvas.pointerDragged(100, 250);
        phone.canvas.pointerReleased(100, 250);
        assertEquals(listTop, phone.get("scrollOffsetY"));
        
        // A page follows the finger
        phone.tap(100, 130);
        phone.tap(100, 130);
        // The drag below must reach the opened page, so wait until mode is 2 first.
        Phone.waitFor(() -> phone.main.mode == 2);
        phone.canvas.pointerPressed(100, 200);
        phone.canvas.pointerDragged(100, 150);
        Thread.sleep(150);
        phone.canvas.pointerReleased(100, 150);
        assertEquals(-30, phone.get("scrollBase"));
    }
}
