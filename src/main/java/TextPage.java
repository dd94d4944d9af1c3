import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Article page layout. The text's words are split at white space; the word /n ends a line,
 * "/i resource" puts that image on lines of its own and "/l url label words /n" is a link on a
 * line of its own. A page holds at most ten images and ten links. Positions count from the page's
 * origin: on screen they lie scrollY lower.
 */
public final class TextPage
{
    /**
     * False until init has laid the whole text out.
     */
    boolean ready = false;
    int scrollY;
    int pageStep;
    int textHeight;
    int textX;
    
    int imageCount;
    Image[] imageSources = new Image[10];
    int[] imageY = new int[10];
    
    int linkCount;
    int activeLink;
    String[] linkUrls = new String[10];
    String[] linkText = new String[10];
    int[] linkX = new int[10];
    int[] linkY = new int[10];
    boolean[] linkVisible = new boolean[10];
    private int[] linkTop = new int[10];
    
    private Vector lines = new Vector();
    private Vector lineTops = new Vector();
    
    private Graphics graphics;
    private Font font;
    private int color;
    private int lineHeight;
    private int position;
    
    /**
     * Lays the text out in width pixels from (x, y), in the font that size, style and face name,
     * with lineGap pixels between lines; height is one page. The canvas passes false for the
     * flag, which nothing reads.
     */
    void init(int x, int y, int width, int height, int lineGap, int size, int style, int face, Graphics graphics, String text, boolean flag, int color)
    {
        this.graphics = graphics;
        this.color = color;
        font = Font.getFont(face, style, size);
        // Each line advances by the font height plus the gap; for example a 13-pixel font and a
        // gap of 1 give 14.
        lineHeight = font.getHeight()+lineGap;
        textX = x;
        pageStep = height;
        
        StringBuffer line = new StringBuffer();
        int top = y;
        String word;
        position = 0;
        
        while ((word = nextWord(text)) != null)
        {
            if (word.equals("/n"))
            {
                top = addLine(line, top);
            }
            else if (word.equals("/i") | word.equals("/l"))
            {
                // Flushes the words gathered so far, so the image or link starts on a line of its
                // own.
                if (line.length() > 0)
                    top = addLine(line, top);
                
                if (word.equals("/i"))
                {
                    try
                    {
                        // The resource name is the next word. A missing resource throws, and the
                        // image is skipped without taking any space.
                        imageSources[imageCount] = Image.createImage(nextWord(text));
                        imageY[imageCount] = top;
                        // An image moves the next line down by its own height plus the gap.
                        top += imageSources[imageCount].getHeight()+lineGap;
                        imageCount++;
                    }
                    catch (IOException e){}
                }
                else
                {
                    // The buffer was emptied just above, so the label starts from nothing.
                    linkUrls[linkCount] = nextWord(text);
                    // The label runs to the next /n, which ends the link's line
                    while ((word = nextWord(text)) != null && !word.equals("/n"))
                    {
                        line.append(line.length() > 0 ? " " : "").append(word);
                    }
                    linkText[linkCount] = line.toString();
                    line.setLength(0);
                    // The link takes one line of height but is not added to lines, so layout
                    // places it and does not draw it.
                    linkTop[linkCount] = top;
                    top += lineHeight;
                    linkCount++;
                }
            }
            else
            {
                // A word only wraps when the line already has words, so a single word wider than
                // width keeps a line of its own.
                if (line.length() > 0 && font.stringWidth(line.toString()+" "+word) > width)
                    top = addLine(line, top);
                line.append(line.length() > 0 ? " " : "").append(word);
            }
        }
        
        if (line.length() > 0)
            top = addLine(line, top);
        
        // For example, four lines and one 60-pixel image with a gap of 1 give 4*lineHeight+61.
        textHeight = top-y;
        ready = true;
    }
    
    /**
     * Draws the lines that fall inside the graphics' clip at the current scrollY, and places the
     * links on screen.
     */
    void layout()
    {
        int clipTop = graphics.getClipY();
        int clipBottom = clipTop+graphics.getClipHeight();
        int lineY;
        
        graphics.setFont(font);
        graphics.setColor(color);
        
        for (int i = 0; i < lines.size(); i++)
        {
            // Line tops count from the page's origin, and scrollY moves them onto the screen.
            lineY = scrollY+((Integer)lineTops.elementAt(i)).intValue();
            // A line that only partly overlaps the clip is still drawn.
            if (lineY+lineHeight > clipTop && lineY < clipBottom)
                graphics.drawString((String)lines.elementAt(i), textX, lineY, Graphics.TOP|Graphics.LEFT);
        }
        
        for (int i = 0; i < linkCount; i++)
        {
            linkX[i] = textX;
            linkY[i] = scrollY+linkTop[i];
            linkVisible[i] = linkY[i]+lineHeight > clipTop && linkY[i] < clipBottom;
        }
    }
    
    // The next word from position on, or null at the end of the text; words end at white space
    private String nextWord(String text)
    {
        // Any char up to the space, including tab, CR and LF, counts as white space.
        while (position < text.length() && text.charAt(position) <= ' ')
            position++;
        
        int start = position;
        while (position < text.length() && text.charAt(position) > ' ')
            position++;
        
        return position > start ? text.substring(start, position) : null;
    }
    
    /**
     * An empty buffer still gives an empty line, which is how a second /n in a row makes a blank
     * line.
     */
    private int addLine(StringBuffer line, int top)
    {
        lines.addElement(line.toString());
        lineTops.addElement(new Integer(top));
        line.setLength(0);
        return top+lineHeight;
    }
}
