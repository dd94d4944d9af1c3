/*
 * Starts the horoscope MIDlet and holds the state that the canvas reads and writes directly
 * through package-private fields. On the first startApp it creates the canvas, shows it and starts
 * it. init must fill the screen size, fonts, PNG art, the built-in category and title tables, the
 * Load-Source property and the text cache before any of these fields are read. decodeChar turns
 * single windows-1251 bytes into chars, and exit ends the MIDlet.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Horoscope MIDlet: starts the canvas and holds the screen state, the issue's tables, fonts and art.

public final class Main extends MIDlet
{
    /**
     * Stays null until the first startApp, and the check there relies on that.
     */
    private HoroscopeCanvas canvas = null;
    
    // Screen state shared with the canvas
    int mode;
    /**
     * 0 on the main list; opening category row r sets it to r+1, as BrowseTest finds 2 after
     * opening the second row.
     */
    int category;
    boolean hasCategory;
    String statusText;
    /**
     * Tests pass "loc" to read articles from built-in resources, and any other value to fetch them
     * over the network.
     */
    String loadSource;
    /**
     * Measured with full-screen mode on, so the size includes the soft-key area: 240 by 320 in the
     * tests.
     */
    int screenWidth;
    int screenHeight;
    int textColor;
    /**
     * Set to 5 in init, the number of menu rows that MenuTest steps through.
     */
    int menuLimit;
    /**
     * The page that the first menu row opens.
     */
    String defaultHelpText;
    
    // Row 0 holds the category names, row c (from 1) the titles of category c
    String[][] itemNames;
    /**
     * Entry c counts the used names in itemNames row c; entry 0 is the number of categories.
     */
    int[] itemCounts;
    /**
     * A cache of 20 article texts; ReadTest finds /2.txt, the second title of category 1, at index
     * 1.
     */
    String[] loadedText;
    
    Font textFont;
    Font smallFont;
    Font menuFont;
    
    /**
     * Each field is read by init from the PNG resource of the same name.
     */
    Image bannerImage;
    Image backgroundImage;
    Image topBarImage;
    Image barImage;
    Image rowImage;
    Image altRowImage;
    Image selectionImage;
    Image rowEdgeImage;
    Image cursorTopIcon;
    Image cursorBottomIcon;
    Image dividerIcon;
    Image linkStartIcon;
    Image linkMidIcon;
    Image linkEndIcon;
    Image linkBulletShadow;
    Image linkBullet;
    Image menuRowImage;
    Image menuCursorImage;
    Image menuEditorialIcon;
    Image menuEditorialShadow;
    Image menuPastIssuesShadow;
    Image menuControlsShadow;
    Image menuAboutShadow;
    Image menuExitShadow;
    Image menuPastIssuesIcon;
    Image menuControlsIcon;
    Image menuAboutIcon;
    Image menuExitIcon;
    Image toolbarIcon;
    Image navLeftOff;
    Image navLeftOn;
    Image navMidOff;
    Image navMidOn;
    Image navRightOff;
    Image navPrevIcon;
    Image navNextIcon;
    Image navHomeIcon;
    Image pressedOverlay;
    Image pressedBackground;
    Image pressedIcon;
    
    // Made by the canvas from the row colours
    Image fadeImageLarge;
    Image fadeImageSmall;
    Image rowFadeImage;
    Image altRowFadeImage;
    
    /**
     * MIDP calls startApp again after a pause, so the null check keeps a resume from building a
     * second canvas.
     */
    protected void startApp()
    {
        if (canvas == null)
        {
            canvas = new HoroscopeCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
    }
    
    protected void pauseApp()
    {
    }
    
    /**
     * Left empty; exit calls it just before notifyDestroyed.
     */
    protected void destroyApp(boolean unconditional)
    {
    }
    
    /**
     * Fills everything the canvas reads: the full-screen size, fonts, images, the built-in table
     * of contents and the caches. The canvas calls it first thing in its constructor.
     */
    void init()
    {
        // This canvas is never shown and serves only to measure the screen.
        Canvas screen = new Canvas()
        {
            protected void paint(Graphics g)
            {
            }
        };
        // Full-screen mode must be on before measuring, or the size would leave out the area kept
        // for soft-key labels.
        screen.setFullScreenMode(true);
        screenWidth = screen.getWidth();
        screenHeight = screen.getHeight();
        
        textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        
        // A missing resource makes loadImage throw, so init stops here rather than leaving a null
        // image.
        bannerImage = loadImage("bannerImage");
        backgroundImage = loadImage("backgroundImage");
        topBarImage = loadImage("topBarImage");
        barImage = loadImage("barImage");
        rowImage = loadImage("rowImage");
        altRowImage = loadImage("altRowImage");
        selectionImage = loadImage("selectionImage");
        rowEdgeImage = loadImage("rowEdgeImage");
        cursorTopIcon = loadImage("cursorTopIcon");
        cursorBottomIcon = loadImage("cursorBottomIcon");
        dividerIcon = loadImage("dividerIcon");
        linkStartIcon = loadImage("linkStartIcon");
        linkMidIcon = loadImage("linkMidIcon");
        linkEndIcon = loadImage("linkEndIcon");
        linkBulletShadow = loadImage("linkBulletShadow");
        linkBullet = loadImage("linkBullet");
        menuRowImage = loadImage("menuRowImage");
        menuCursorImage = loadImage("menuCursorImage");
        menuEditorialIcon = loadImage("menuEditorialIcon");
        menuEditorialShadow = loadImage("menuEditorialShadow");
        menuPastIssuesShadow = loadImage("menuPastIssuesShadow");
        menuControlsShadow = loadImage("menuControlsShadow");
        menuAboutShadow = loadImage("menuAboutShadow");
        menuExitShadow = loadImage("menuExitShadow");
        menuPastIssuesIcon = loadImage("menuPastIssuesIcon");
        menuControlsIcon = loadImage("menuControlsIcon");
        menuAboutIcon = loadImage("menuAboutIcon");
        menuExitIcon = loadImage("menuExitIcon");
        toolbarIcon = loadImage("toolbarIcon");
        navLeftOff = loadImage("navLeftOff");
        navLeftOn = loadImage("navLeftOn");
        navMidOff = loadImage("navMidOff");
        navMidOn = loadImage("navMidOn");
        navRightOff = loadImage("navRightOff");
        navPrevIcon = loadImage("navPrevIcon");
        navNextIcon = loadImage("navNextIcon");
        navHomeIcon = loadImage("navHomeIcon");
        pressedOverlay = loadImage("pressedOverlay");
        pressedBackground = loadImage("pressedBackground");
        pressedIcon = loadImage("pressedIcon");
        
        // Two categories of two articles each; the articles are /1.txt to /4.txt in this order.
        // The tables are as large as the canvas's own, whose indexes also reach them.
        itemNames = new String[20][20];
        itemCounts = new int[20];
        itemNames[0][0] = "\u0413\u043e\u0440\u043e\u0441\u043a\u043e\u043f";
        itemNames[0][1] = "\u0416\u0443\u0440\u043d\u0430\u043b";
        itemCounts[0] = 2;
        // Rows 1 and 2 hold two titles each, one row for each of the two categories counted in
        // itemCounts[0].
        itemNames[1][0] = "\u0417\u0432\u0435\u0437\u0434\u044b \u043d\u0435\u0434\u0435\u043b\u0438";
        itemNames[1][1] = "\u0413\u043e\u0440\u043e\u0441\u043a\u043e\u043f \u043d\u0430 \u043c\u0435\u0441\u044f\u0446";
        itemCounts[1] = 2;
        itemNames[2][0] = "\u041e \u0436\u0443\u0440\u043d\u0430\u043b\u0435";
        itemNames[2][1] = "\u0421\u043e\u0432\u0435\u0442 \u043d\u043e\u043c\u0435\u0440\u0430";
        itemCounts[2] = 2;
        hasCategory = true;
        
        // getAppProperty returns null when neither the JAD nor the manifest defines the key.
        loadSource = getAppProperty("Load-Source");
        loadedText = new String[20];
        menuLimit = 5;
        // The " /n " words in the text end lines when TextPage lays it out, and two of them in a
        // row leave an empty line.
        defaultHelpText = "\u0413\u043b\u0430\u0432\u043d\u044b\u0439 \u0440\u0435\u0434\u0430\u043a\u0442\u043e\u0440 - \u0410\u043d\u043d\u0430 \u0421\u043e\u043a\u043e\u043b\u043e\u0432\u0430. /n \u0410\u0441\u0442\u0440\u043e\u043b\u043e\u0433 - \u041c\u0430\u0440\u0438\u044f \u0412\u043e\u043b\u043a\u043e\u0432\u0430. /n  /n \u041d\u043e\u0432\u044b\u0439 \u043d\u043e\u043c\u0435\u0440 \u0432\u044b\u0445\u043e\u0434\u0438\u0442 \u043a\u0430\u0436\u0434\u044b\u0439 \u043c\u0435\u0441\u044f\u0446.";
    }
    
    /**
     * Prefixes "/" so the name is looked up from the root of the JAR, and turns an IOException
     * into a RuntimeException that carries the path.
     */
    private Image loadImage(String name)
    {
        try
        {
            return Image.createImage("/"+name+".png");
        }
        catch (IOException e)
        {
            throw new RuntimeException("/"+name+".png");
        }
    }
    
    /**
     * One byte of windows-1251 text to its char: the Cyrillic letters 0xC0-0xFF, Yo at 0xA8 and
     * 0xB8, anything else as it is.
     */
    char decodeChar(int code)
    {
        // code must be the unsigned byte value 0 to 255. For example, 0xC0 becomes U+0410 and 0xFF
        // becomes 0xFF-0xC0+0x0410 = U+044F.
        if (code >= 0xC0)
            return (char)(code-0xC0+0x0410);
        if (code == 0xA8)
            return '\u0401';
        if (code == 0xB8)
            return '\u0451';
        // Every other byte keeps its value, so ASCII passes unchanged; '/' stays '/', which keeps
        // the /n, /i and /l markers readable.
        return (char)code;
    }
    
    // The menu's last row, Exit
    void exit()
    {
        // notifyDestroyed does not call destroyApp itself, so the cleanup hook is called first.
        destroyApp(true);
        notifyDestroyed();
    }
}
