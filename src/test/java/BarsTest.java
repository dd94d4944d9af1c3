/*
 * Key 0 moves the title bar to y -30 and the bottom bar to 320, both off the 320-pixel screen,
 * then back to 0 and 280; the pixel colours at the two bars confirm each move.
 */
import org.junit.Test;

// Key 0 slides the title and icon bars away and back
public class BarsTest
{
    @Test
    public void keyZeroHidesAndShowsTheBars() throws Exception
    {
        Phone phone = new Phone();
        
        phone.key('0');
        Phone.waitFor(() -> (int) phone.get("titleY") == -30 && (int) phone.get("bottomBarY") == 320);
        Phone.waitFor(() -> phone.pixel(5, 5) != 0xdde6f0 && phone.pixel(5, 300) != 0x2f3e5c);
        phone.key('0');
        Phone.waitFor(() -> (int) phone.get("titleY") == 0 && (int) phone.get("bottomBarY") == 280);
        Phone.waitFor(() -> phone.pixel(5, 5) == 0xdde6f0 && phone.pixel(5, 300) == 0x2f3e5c);
    }
}
