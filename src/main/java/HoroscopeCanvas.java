/*
 * Runs a full-screen list-and-article reader on its own frame thread. Key and pointer callbacks
 * mostly just raise flags or record touch positions. run() then consumes those flags roughly every
 * 40 ms to move the selection, scroll, open pages, drive the pop-up menu and slide the bars, and
 * it calls render() on every second tick to paint the off-screen buffer. setMode switches among
 * list modes 1, 3 and 5 and article modes 2 and 4. For article modes it calls buildPage, which
 * fills a TextPage from a resource, an HTTP body, a help text or the index that loadRemoteText
 * downloads and splits into itemNames, itemValues and itemCounts. The constructor needs
 * main.init() to have loaded the images first, and it fetches graphics before setMode and
 * loadImages use it.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

// Horoscope canvas: item lists, article pages, the pop-up menu and the bottom icon bar.

public final class HoroscopeCanvas extends GameCanvas implements Runnable
{
    /**
     * run() keeps looping while this is true; start() sets it before launching the thread.
     */
    private boolean running;
    
    /**
     * Shared model read by every method: images, fonts, screen size, current mode and category,
     * the built-in item lists and per-item text cache.
     */
    private Main main = null;
        
    // Rows and other vars definition
    private int scrollBase = 10; //Rows Y offset                                                                   
    /**
     * Row under the cursor in list modes. Negative values -1..-5 are set from the pop-up menu
     * (selectedIndex = -menuCursor) and make buildPage show helpTexts[-selectedIndex-1].
     */
    private int selectedIndex;
    /**
     * Selection at the top level (category 0), restored by the back action. buildPage also uses it
     * as the category index: the category is savedSelection+1, and it sums the item counts of the
     * categories before it.
     */
    private int savedSelection;
    /**
     * Selection inside a category. It is restored when backing out of an article, and it picks the
     * item within the category in buildPage.
     */
    private int savedIndex;
    
    /**
     * Y position of the article scrollbar thumb, computed in render.
     */
    private int scrollY;
    
    /**
     * 1-based number of the highlighted link, copied from textPage.activeLink; 0 means none. While
     * it is 0, the action key opens no link and the middle bar cell is drawn in its "on" image.
     */
    private int linkIndex;
    /**
     * Raised by the * key only in modes 2 and 4, and cleared by run() after stepping to the next
     * link.
     */
    private boolean nextLinkPressed = false;
    /**
     * scrollOffsetY at pointer press; pointerDragged adds the finger's travel (y - pointerStartY)
     * to it.
     */
    private int dragStartY;
    private int dragStartOffset;
    /**
     * Pointer y at press, the origin for both list and article drags.
     */
    private int pointerStartY;
    /**
     * Counts characters while a stream is read. loadRemoteText then reuses it as the category
     * number while parsing.
     */
    private int readCount;
    /**
     * Expected byte count for buildPage's read. A negative value (unknown HTTP length) makes the
     * loop read until end of stream.
     */
    private int resourceSize;
    /**
     * Length reported by the index download; negative means read until end of stream.
     */
    private int contentLength;
    /**
     * Slot being filled while a '|'-separated block is split; it starts at -1 so the first
     * increment gives slot 0.
     */
    private int itemIndex;
                                                                             
    // Input Data Map                                                                 
    private boolean leftPressed;
    /**
     * Key flags are set by keyPressed and the pointer handlers and cleared by run() once acted on.
     * Up and down are not cleared in the article branches, only by keyReleased, so holding them
     * scrolls on every tick.
     */
    private boolean selectPressed;
    private boolean upPressed;
    private boolean downPressed;
    private boolean actionPressed;
    private boolean backPressed;
    private boolean menuPressed;
    /**
     * Keypad 9, 3, 7 and 1 page down, page up, jump to the end and jump to the top in article
     * modes.
     */
    private boolean key9Pressed;
    private boolean key3Pressed;
    private boolean key7Pressed;
    private boolean key1Pressed;
    /**
     * Keeps the right bar cell drawn pressed while the menu is open; render clears it whenever the
     * menu is closed.
     */
    private boolean menuPartLit = false;
    /**
     * Row of the previous tap, compared on release to detect a second tap on the same row. It
     * starts at -3, and pointerPressed sets -1 for taps outside the rows, so neither case can
     * match a row index.
     */
    private int lastSelected = -3;

    /**
     * Static holder for the most recent HTTP connection, so the read loop can ask its length and
     * close it afterwards.
     */
    private static HttpConnection connection = null;

    /**
     * Twelve entries; mode 5 draws this list and wraps the cursor at its length.
     */
    private String[] zodiacNames = {"\u041e\u0432\u0435\u043d", "\u0422\u0435\u043b\u0435\u0446",
            "\u0411\u043b\u0438\u0437\u043d\u0435\u0446\u044b", "\u0420\u0430\u043a", "\u041b\u0435\u0432",
            "\u0414\u0435\u0432\u0430", "\u0412\u0435\u0441\u044b", "\u0421\u043a\u043e\u0440\u043f\u0438\u043e\u043d",
            "\u0421\u0442\u0440\u0435\u043b\u0435\u0446", "\u041a\u043e\u0437\u0435\u0440\u043e\u0433",
            "\u0412\u043e\u0434\u043e\u043b\u0435\u0439", "\u0420\u044b\u0431\u044b"};
    
    /**
     * Bodies for menu help pages, indexed by menuCursor-1. Slot 0 is replaced by
     * main.defaultHelpText in the constructor.
     */
    private String[] helpTexts;
    /**
     * Five labels drawn on menu rows 0..4 while the menu is open, in the same order as the menu
     * icons.
     */
    private String[] menuLabels;
                                         
    /**
     * Buffer graphics from getGraphics; render and loadRemoteText draw here and flushGraphics
     * shows the result.
     */
    private Graphics graphics = null;
    /**
     * Thread running run(); volatile so the field's latest value is visible across threads.
     */
    private volatile Thread animThread = null;

    /**
     * Frame timing: run() sleeps frameDelay minus the tick's work time. For example, a tick that
     * takes 15 ms sleeps 25 ms, giving about 25 ticks and 12 drawn frames per second.
     */
    private long frameStartTime;
    private long frameElapsed;
    private int frameDelay = 40;
        
/**
 * Sets main.mode and resets the layout fields that mode uses. Every call puts scrollBase back to
 * 20 and clears loading. Modes 2 and 4 call buildPage, so switching to them blocks the frame
 * thread while text is read. Callers set selectedIndex before calling, because mode 1 positions
 * the list around it.
 */
private void setMode(int mode)
    {
        // 20 is the top limit that render clamps article scrolling to and that key 1 restores, so
        // any article scroll is discarded.
        scrollBase = 20;
        
        main.mode=mode;
        
        if (main.mode==1) //Main screen
        {
            // Row 0 of main.itemNames holds the category names, so category c's title sits at
            // index c-1.
            if (main.category > 0)
            {
                statusText = main.itemNames[0][main.category-1];
            }
            else
            {
                statusText = "Need-4-Game 9";
            }
            
            // The banner is drawn at scrollOffsetY+scrollBase-titleOffset, so the rows begin
            // titleOffset pixels below the banner top.
            titleOffset = main.bannerImage.getHeight()+5;
            scrollOffsetY = main.bannerImage.getHeight()+30;
            // Centres the banner horizontally.
            titleOffsetX=(main.screenWidth-main.bannerImage.getWidth())/2;
        
            // Keeps the selected row at least two rows above the bottom bar. Example: screen 320,
            // bar 40, row 30, scrollBase 20, selectedIndex 8 gives a limit of 320-40-60=220; if
            // the row top is below that, scrollOffsetY becomes 220-20-240=-40.
            if (scrollOffsetY+scrollBase+main.rowImage.getHeight()*selectedIndex > main.screenHeight-main.barImage.getHeight()-(main.rowImage.getHeight()<<1))
                scrollOffsetY = main.screenHeight-main.barImage.getHeight()-(main.rowImage.getHeight()<<1)-scrollBase-main.rowImage.getHeight()*selectedIndex; 
                
            // Keeps the selected row below three bar heights from the top of the screen.
            if (scrollOffsetY+scrollBase+main.rowImage.getHeight()*selectedIndex < main.barImage.getHeight()*3)
                scrollOffsetY = main.barImage.getHeight()*3-scrollBase-main.rowImage.getHeight()*selectedIndex; 
            
            // Applied last, so it wins over the two clamps above. The banner top never moves lower
            // than 10+scrollBase, so short lists stay pinned at the top.
            if (scrollOffsetY-titleOffset>10)
                scrollOffsetY = 10+titleOffset;
            
                // Rows plus two spare rows; pointerDragged uses it to stop the list from being
                // dragged past its end.
                listHeight = main.rowImage.getHeight()*(main.itemCounts[main.category]+2);
        }
        
        if (main.mode == 2) //Article screen
        {
            titleOffset = 0;
            scrollOffsetY = 0;
            titleOffsetX=0;
            // Restarts the status-text marquee from x 10, moving left.
            titleX = 10;
            titleScrollLeft = true;
            
            buildPage();
        }
        
        if (main.mode==3)    //Category Screen
        {    
            // Mode 3 uses this class's itemNames (filled by loadRemoteText), not main.itemNames.
            if (main.category > 0)
                statusText = itemNames[0][main.category-1];
            else
                statusText = "\u0421\u0430\u0439\u0442 N4G";
            
            // Category and zodiac lists start 10 pixels down with a small title offset and no
            // banner.
            titleOffset = 5;
            scrollOffsetY = 10;
        }
        
        if (main.mode == 5) //Zodiac screen
        {
            statusText = "\u0412\u044b\u0431\u043e\u0440 \u0437\u043d\u0430\u043a\u0430 \u0437\u043e\u0434\u0438\u0430\u043a\u0430";
            titleOffset = 5;
            scrollOffsetY = 10;
        }
        
        if (main.mode==4)    //Article Screen
        {    
            // Same reset as mode 2; buildPage takes the body from the downloaded itemValues in
            // this mode.
            titleOffset = 0;
            scrollOffsetY = 0;
            titleOffsetX=0;
            titleX = 10;
            titleScrollLeft = true;
            
            buildPage();
        }
        
        // run() sets loading before opening an article to draw the wait screen; clearing it here
        // removes that screen on the next render.
        loading = false;
    }
        
/**
 * Shows a connecting screen, downloads the index text and splits it into this class's itemNames,
 * itemCounts and itemValues for modes 3 and 4. As parsed, the text is a header of '|'-terminated
 * category names ending in '>', then one such block of item names per category, then every item
 * body ending in '>'. After each '>' two more characters are skipped. It runs on the frame thread,
 * so nothing else updates until the download ends; an IOException stops the parse, keeping
 * whatever was filled.
 */
private void loadRemoteText()
    {   
        graphics.drawImage(main.backgroundImage,0,0,Graphics.TOP|Graphics.LEFT);
            
        graphics.setColor(255,255,255);
        graphics.setFont(main.textFont);
        // Centres the text vertically between the bars: topBar + (screen - topBar - bottomBar -
        // fontHeight)/2.
        graphics.drawString("\u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435...",main.screenWidth/2,main.topBarImage.getHeight()+(main.screenHeight-main.topBarImage.getHeight()-main.barImage.getHeight()-graphics.getFont().getHeight())/2,Graphics.HCENTER|Graphics.TOP);
        // Flushed before connecting so the message is visible while the open call blocks.
        this.flushGraphics();

        pageText = "";
        
        try
        {
            // The connection is kept in the static field so its length can be read and it can be
            // closed below.
            InputStream in = (connection = (HttpConnection)Connector.open("http://files.example/stat.txt")).openInputStream();
            
            readCount = 0;
            contentLength = (int)connection.getLength();
            this.flushGraphics();
                
            StringBuffer tempText = new StringBuffer();
            int nextChar;
        
            // Reads one byte at a time, mapping each through main.decodeChar, until the reported
            // length is reached or the stream ends.
            while ((contentLength < 0 || readCount < contentLength) && (nextChar = in.read()) != -1)
            {
                tempText.append(main.decodeChar(nextChar));
                readCount++;
            }
            in.close();
            connection.close();
            
            rawText = tempText.toString();
        
            pageText = pageText + rawText;
       
            readCount = 0;
            // readCount is 0 here, so this resets itemCounts[0], the number of categories.
            itemCounts[readCount] = 0;
        
            // Header block: category names separated by '|', terminated by '>'
            indexPos = pageText.indexOf(">",0);
            // tempString takes the header up to '>'. pageText drops that header plus three more
            // characters: the '>' and the two after it.
            tempString = pageText.substring(0,indexPos);
            pageText = pageText.substring(tempString.length()+3,pageText.length());
            itemIndex = -1;
        
            // Each pass takes one name up to its '|' while more than 3 characters remain. It stops
            // early enough that every category c keeps a count slot itemCounts[c]. Example
            // "Love|Work|": "Love" is stored, "Work|" remains (5 > 3), "Work" is stored, ""
            // remains, and the count ends at 2.
            while (tempString.length()>3 && itemIndex+1 < itemCounts.length-1 && itemIndex+1 < itemNames[readCount].length)
            {
                itemIndex++;
                indexPos = tempString.indexOf("|",0);
                itemCounts[readCount]++;
                itemNames[readCount][itemIndex] = tempString.substring(0,indexPos);
            
                // Drops the stored name and its '|' from the front of the remaining header.
                tempString = tempString.substring(itemNames[readCount][itemIndex].length()+1,tempString.length());
            }
        
            // Categories are numbered from 1, so block c fills itemNames[c] and itemCounts[c].
            readCount=1;
        
            // One block of item names per category
            while (readCount<=itemCounts[0])
            {
                itemCounts[readCount]=0;
            
                indexPos = pageText.indexOf(">",0);
                tempString = pageText.substring(0,indexPos);
                pageText = pageText.substring(tempString.length()+3,pageText.length());
                itemIndex = -1;
        
                // Same split as the header, bounded by the 20-slot row.
                while (tempString.length()>3 && itemIndex+1 < itemNames[readCount].length)
                {
                    itemIndex++;
                    indexPos = tempString.indexOf("|",0);
                    itemCounts[readCount]++;
                    itemNames[readCount][itemIndex] = tempString.substring(0,indexPos);
                    tempString = tempString.substring(itemNames[readCount][itemIndex].length()+1,tempString.length());
                }
            
                readCount++;
            }
        
            // Bodies follow in category order, itemCounts[c] per category, so itemValues[c][i] is
            // the body of itemNames[c][i].
            readCount=1;
        
            // Item bodies, each terminated by '>'
            while (readCount<=itemCounts[0])
            {
                indexPos=0;
                while (indexPos<itemCounts[readCount])
                {
                    // Each body runs up to the next '>', which is dropped with the two characters
                    // after it.
                    delimPos = pageText.indexOf(">",0);
                    tempString = pageText.substring(0,delimPos);
                    itemValues[readCount][indexPos] = tempString;
                    pageText = pageText.substring(tempString.length()+3,pageText.length());
                    indexPos++;
                }
            
                readCount++;
            }
        }
        catch (IOException e){}
     }
    
/**
 * Chooses the body text for the current article and lays it out in a fresh TextPage. Mode 4 takes
 * a downloaded body. Otherwise a negative selectedIndex gives a menu help page, and a non-negative
 * one reads text from a numbered resource or over HTTP, depending on main.loadSource. Finally it
 * copies the page's images into pageImages for render.
 */
private void buildPage()
    {
        if (main.mode == 4)
        {
            // Categories are 1-based in itemValues, hence savedSelection+1; savedIndex is the item
            // within it.
            pageBody = itemValues[savedSelection+1][savedIndex];
        }
        else
        {
            if (selectedIndex < 0)
            {
                // Maps menu cursor 1..5 (stored as -1..-5) to helpTexts 0..4, padded with the same
                // " /n " tokens the help texts use.
                pageBody = " /n "+helpTexts[-selectedIndex-1]+" /n  /n ";
                statusText = menuLabels[-selectedIndex-1];
            }
            else
            {
                // main.statusText was set to the item's title when it was opened, so the top bar
                // shows that title.
                statusText = main.statusText;
                InputStream in = null;
                main.loadedText[selectedIndex] = "";

                try
                {
                    // Turns category and item into one running item number: the counts of
                    // categories 1..savedSelection plus savedIndex. Example: counts 4 and 3,
                    // savedSelection 2 and savedIndex 1 give 8, so the resource read is "/9.txt".
                    tempSum=0;
                    
                    loopIndex=1;
                    while (loopIndex<=savedSelection)
                    {
                        tempSum += main.itemCounts[loopIndex];
                        loopIndex++;
                    }

                    tempSum += savedIndex;

                    // compareTo returning 0 means loadSource equals "loc": read from the
                    // application's own resources.
                    if (main.loadSource.compareTo("loc")==0)
                    {
                        in = this.getClass().getResourceAsStream("/"+String.valueOf(tempSum+1)+".txt");
                        // available() supplies the length, so the read loop stops after that many
                        // bytes.
                        resourceSize = in.available();
                    }
                    else
                    {
                        in = (connection = (HttpConnection)Connector.open("http://kiosk.example/add.php?znak=aries")).openInputStream();
                        // getLength returns -1 when the server sends no length, which makes the
                        // loop read to end of stream.
                        resourceSize = (int)connection.getLength();
                    }

                    readCount = 0;
                    StringBuffer text = new StringBuffer();
                    // The inner catch keeps the characters read before an error.
                    try
                    {
                        int nextChar;
                        while ((resourceSize < 0 || readCount < resourceSize) && (nextChar = in.read()) != -1)
                        {
                            text.append(main.decodeChar(nextChar));
                            readCount++;
                        }
                    }
                    catch (IOException e){}

                    // Cached in main.loadedText under the row index; it was set to "" before
                    // reading, so a failed read leaves an empty page.
                    main.loadedText[selectedIndex] = text.toString();
                    in.close();
                    if (main.loadSource.compareTo("loc")!=0)
                        connection.close();
                }
                catch (IOException e){}
                pageBody = main.loadedText[selectedIndex];
            }
        }
        
        // No link is highlighted on a new page.
        linkIndex = 0;
        
        // A new TextPage per page, so nothing from the previous page's object carries over. It
        // gets a 10-pixel margin and the height between the two bars.
        textPage = new TextPage();
		textPage.init(10, 10, main.screenWidth-20, main.screenHeight-main.topBarImage.getHeight()-main.barImage.getHeight(), 1, Font.SIZE_SMALL,Font.STYLE_PLAIN,Font.FACE_PROPORTIONAL,graphics,pageBody,false,main.textColor);
		textPage.scrollY = 0;
		
		// Clears all ten slots first so images from the previous page are not drawn.
		for (loopIndex=0;loopIndex<pageImages.length;loopIndex++)
		{
			pageImages[loopIndex] = null;
		}
		
		// Copies each image the TextPage found; render draws textPage.imageCount of them.
		for (loopIndex=0;loopIndex<textPage.imageCount;loopIndex++)
		{
			pageImages[loopIndex] = Image.createImage(textPage.imageSources[loopIndex],0,0,textPage.imageSources[loopIndex].getWidth(),textPage.imageSources[loopIndex].getHeight(),Sprite.TRANS_NONE);
			pageImageCount++;
		}
        
    }
    
// Builds the alpha gradients from the top-left pixel colour of the row images
private void loadImages()
{
    // A 1x1 copy of the selection image's top-left pixel is enough to read its colour with getRGB.
    tempImage = Image.createImage(main.selectionImage,0,0,1,1,Sprite.TRANS_NONE);
        
        tempWidth = 1;
        tempHeight = 1;
        // Three gradients are built: 30 wide for the selection and 20 wide for the even and odd
        // rows, all as tall as the selection image.
        rgbWidth = 30;
        rgbHeight = main.selectionImage.getHeight();
        
        pixelBuffer=new int[1];
        gradientPixels=new int[rgbWidth*rgbHeight];
        
        tempImage.getRGB(pixelBuffer,0,tempWidth,0,0,tempWidth,tempHeight);
        
        // The shift pair pushes the alpha byte out, and setColor uses only the low 24 bits, so the
        // colour is the pixel's RGB. The graphics object is used here just to split it into
        // components.
        graphics.setColor(pixelBuffer[0]<<8>>8);
        // The selection colour also becomes main.textColor, which is passed to TextPage and used
        // for link text in render.
        main.textColor = graphics.getColor();
        redComponent = graphics.getRedComponent();
        greenComponent = graphics.getGreenComponent();
        blueComponent = graphics.getBlueComponent();
        
        for (int loopCounter=0;loopCounter<rgbHeight;loopCounter++)
        {
            for (int loopCounter2=0;loopCounter2<rgbWidth;loopCounter2++)
            {
                // Alpha rises 15 per column and is capped at 255: column 0 is transparent, column
                // 10 is 150, and columns 17 and up are opaque.
                alphaValue = loopCounter2*15;

                if (alphaValue>255)
                    alphaValue=255;

                // Packs alpha and the sampled RGB into one ARGB pixel, the format createRGBImage
                // expects.
                gradientPixels[loopCounter*rgbWidth+loopCounter2]=alphaValue<<24
                                                                |redComponent<<16
                                                                |greenComponent<<8
                                                                |blueComponent;        
            }
        }
        
        // processAlpha true keeps the per-pixel transparency.
        main.fadeImageLarge = Image.createRGBImage(gradientPixels,rgbWidth,rgbHeight,true);
        // Takes the first 15 columns (alpha 0..210) rotated 180 degrees, giving a strip that is
        // 210 at its left edge and fades to 0. render lays it over the left edge of a shifted
        // selected title.
        main.fadeImageSmall = Image.createImage(main.fadeImageLarge,0,0,15,main.fadeImageLarge.getHeight(),Sprite.TRANS_ROT180);
        
        // Same gradient in the even-row image's colour, 20 wide, for main.rowFadeImage.
        tempImage = Image.createImage(main.rowImage,0,0,1,1,Sprite.TRANS_NONE);
        
        tempWidth = 1;
        tempHeight = 1;
        rgbWidth = 20;
        rgbHeight = main.selectionImage.getHeight();
        
        pixelBuffer=new int[1];
        gradientPixels=new int[rgbWidth*rgbHeight];
        
        tempImage.getRGB(pixelBuffer,0,tempWidth,0,0,tempWidth,tempHeight);
        
        graphics.setColor(pixelBuffer[0]<<8>>8);
        redComponent = graphics.getRedComponent();
        greenComponent = graphics.getGreenComponent();
        blueComponent = graphics.getBlueComponent();
        
        for (int loopCounter=0;loopCounter<rgbHeight;loopCounter++)
        {
            for (int loopCounter2=0;loopCounter2<rgbWidth;loopCounter2++)
            {
                alphaValue = loopCounter2*15;

                if (alphaValue>255)
                    alphaValue=255;

                gradientPixels[loopCounter*rgbWidth+loopCounter2]=alphaValue<<24
                                                                |redComponent<<16
                                                                |greenComponent<<8
                                                                |blueComponent;        
            }
        }
        
        // render right-anchors this at the selection image's width on even rows.
        main.rowFadeImage = Image.createRGBImage(gradientPixels,rgbWidth,rgbHeight,true);
        
        // Same again for the odd-row image, producing main.altRowFadeImage.
        tempImage = Image.createImage(main.altRowImage,0,0,1,1,Sprite.TRANS_NONE);
        
        tempWidth = 1;
        tempHeight = 1;
        rgbWidth = 20;
        rgbHeight = main.selectionImage.getHeight();
        
        pixelBuffer=new int[1];
        gradientPixels=new int[rgbWidth*rgbHeight];
        
        tempImage.getRGB(pixelBuffer,0,tempWidth,0,0,tempWidth,tempHeight);
        
        graphics.setColor(pixelBuffer[0]<<8>>8);
        redComponent = graphics.getRedComponent();
        greenComponent = graphics.getGreenComponent();
        blueComponent = graphics.getBlueComponent();
        
        for (int loopCounter=0;loopCounter<rgbHeight;loopCounter++)
        {
            for (int loopCounter2=0;loopCounter2<rgbWidth;loopCounter2++)
            {
                alphaValue = loopCounter2*15;

                if (alphaValue>255)
                    alphaValue=255;

                gradientPixels[loopCounter*rgbWidth+loopCounter2]=alphaValue<<24
                                                                |redComponent<<16
                                                                |greenComponent<<8
                                                                |blueComponent;        
            }
        }
        
        main.altRowFadeImage = Image.createRGBImage(gradientPixels,rgbWidth,rgbHeight,true);
}
    
/**
 * The images, fonts and sizes that setMode(1) and loadImages read come from main, so main.init()
 * runs before anything else here.
 */
public HoroscopeCanvas(Main main)
{
		
		// Passing false keeps the keyPressed and keyReleased callbacks that feed the input flags.
		super(false);
		    
		main.init();
		this.main = main;
		
        // Slots 0..4 correspond to menu items 1..5; slot 0 is overwritten with
        // main.defaultHelpText below.
        helpTexts = new String[] {"","","\u0412\u044b\u0431\u043e\u0440 \u0441\u0442\u0430\u0442\u044c\u0438, \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435 - 5 /n  /n \u041f\u043e\u0441\u0442\u0440\u043e\u0447\u043d\u0430\u044f \u043f\u0440\u043e\u043a\u0440\u0443\u0442\u043a\u0430 - 2,8 /n  /n \u041f\u043e\u0441\u0442\u0440\u0430\u043d\u0438\u0447\u043d\u0430\u044f \u043f\u0440\u043e\u043a\u0440\u0443\u0442\u043a\u0430 - 3,9 /n  /n \u041f\u0435\u0440\u0435\u0439\u0442\u0438 \u043a \u043d\u0430\u0447\u0430\u043b\u0443 \u0441\u0442\u0430\u0442\u044c\u0438 - 1 /n  /n \u041f\u0435\u0440\u0435\u0439\u0442\u0438 \u043a \u043a\u043e\u043d\u0446\u0443 \u0441\u0442\u0430\u0442\u044c\u0438 - 7 /n  ","\u041f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0443 \u0440\u0430\u0437\u0440\u0430\u0431\u043e\u0442\u0430\u043b \u0418\u0432\u0430\u043d \u041f\u0435\u0442\u0440\u043e\u0432. /n \u0414\u0438\u0437\u0430\u0439\u043d \u0438 \u0441\u0431\u043e\u0440\u043a\u0430 \u041e\u043b\u0435\u0433 \u0421\u043c\u0438\u0440\u043d\u043e\u0432.",""};	
    
		// Order matches the menu cursor numbering 1..5: item 2 loads the downloaded list, and the
		// item equal to menuCount exits.
		menuLabels = new String[] {"\u0420\u0435\u0434\u0430\u043a\u0446\u0438\u044f","\u041f\u0440\u043e\u0448\u043b\u044b\u0435 \u0438\u0437\u0434\u0430\u043d\u0438\u044f","\u0423\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435","\u041e \u043f\u0440\u043e\u0435\u043a\u0442\u0435","\u0412\u044b\u0445\u043e\u0434"};
		pressedBarPart = 0;
    menuCursor=0;
    dragStartY = 0;
    
    titleOffset = 0;
    titleOffsetX = 0;
    
    // 20x20 tables for the downloaded index: row 0 holds category names, row c the items of
    // category c.
    itemNames = new String[20][20];
		itemValues = new String[20][20];
		itemCounts = new int[20];
		
		tempImage = null;
		
		// Ten image slots, cleared and refilled by buildPage for each page.
		pageImages = new Image[10];
    pageImageCount = 0;
    menuActive = false;
    menuX = 0;
    menuY = 0;
    // Placeholder only; render recomputes menuScrollY from bottomBarY every frame.
    menuScrollY = 500;
    barsShown = true;
    loading = false;
		    
		// Full-screen mode is set before the buffer graphics is fetched and drawn on.
		setFullScreenMode(true);
        
        graphics=this.getGraphics();		

		// Number of menu rows drawn and cycled through; the cursor wraps between 1 and this value.
		menuCount = main.menuLimit;
        
        // setMode(1) needs only main's images. loadImages comes after it because it needs
        // graphics, fetched just above.
        setMode(1);
        
        helpTexts[0] = main.defaultHelpText;
        
        loadImages();
        	
		}
		
/**
 * Creates a new thread running run() each time it is called.
 */
public final void start()
    {
        running = true;
        animThread = new Thread(this);
        animThread.start();
    }

/**
 * One tick, in order: step to the next link, move list or menu cursors, scroll articles, handle
 * action, menu action, back and menu toggle, slide the bars, then render on even ticks and sleep
 * off the remaining frame time. Since the flag-setting handlers only raise flags, mode changes and
 * page loads all happen on this thread.
 */
public final void run()
    {
        while (running)
        {
            frameStartTime=System.currentTimeMillis();
            
            if (nextLinkPressed)
            {
                // Moves to the next link. Passing linkCount wraps to 0, meaning no link.
                textPage.activeLink++;
                                
                if (textPage.activeLink>textPage.linkCount)
                {
                    textPage.activeLink=0;
                }
                else
                {
                    // Checks only the candidate link. If it is above the top bar the candidate
                    // moves one further and the loop checks again; if it is below the bottom bar
                    // the highlight resets to 0. Example: with links 1 and 2 scrolled above the
                    // bar and 3 on screen, one press from 0 lands on 3.
                    loopIndex = textPage.activeLink;
                    while (loopIndex==textPage.activeLink&loopIndex<=textPage.linkCount)
                    {
                        if (textPage.linkY[loopIndex-1]<main.topBarImage.getHeight())
                            textPage.activeLink++;
                        if (textPage.linkY[loopIndex-1]>main.screenHeight-main.barImage.getHeight())
                            textPage.activeLink=0;
                            
                        loopIndex++;
                    }
                }
                nextLinkPressed=false;
                linkIndex=textPage.activeLink;
            }
            
                                    // render runs only when this counter is even.
                                    tickCounter++;
            
            // On the lists, the down flag raises the index and the up flag lowers it, and the index
            // wraps at both ends. The flags are cleared here, so holding a key moves one row.
            if (!menuActive&(main.mode==1|main.mode==3)&(downPressed|upPressed))       
            {                                                        
                if (downPressed)
                {                       
                    selectedIndex++;
                    downPressed=false;
                }
                
                if (upPressed)
                {
                    selectedIndex--;
                    upPressed=false;
                }
                
                // Mode 1 counts from main.itemCounts and mode 3 from the downloaded itemCounts,
                // both for main.category. With 5 items, index 5 wraps to 0 and -1 wraps to 4.
                if (selectedIndex > (main.mode==1?main.itemCounts:itemCounts)[main.category] - 1)
                {
                    selectedIndex = 0;
                }
            
                if (selectedIndex < 0)
                {
                    selectedIndex = (main.mode==1?main.itemCounts:itemCounts)[main.category] - 1;
                }
            
                // Same visibility clamps as setMode but with three rows of room at the bottom,
                // followed by the top limit and the pin at the banner.
                if (scrollOffsetY+scrollBase+main.rowImage.getHeight()*selectedIndex > main.screenHeight-main.barImage.getHeight()-main.rowImage.getHeight()*3)
                    scrollOffsetY = main.screenHeight-main.barImage.getHeight()-main.rowImage.getHeight()*3-scrollBase-main.rowImage.getHeight()*selectedIndex; 
            
                    if (scrollOffsetY+scrollBase+main.rowImage.getHeight()*selectedIndex < main.barImage.getHeight()*3)
                        scrollOffsetY = main.barImage.getHeight()*3-scrollBase-main.rowImage.getHeight()*selectedIndex;
                    
                  if (scrollOffsetY-titleOffset>10)
                      scrollOffsetY = 10+titleOffset;        
                      
                  // Remembers the row per level: savedSelection at the top level and savedIndex
                  // inside a category, so back and buildPage can return to it.
                  if (main.category==0)
                      savedSelection = selectedIndex;
                  else
                      savedIndex = selectedIndex;
                  
                  // Without categories the list is flat, so savedIndex follows the top-level
                  // selection.
                  if (!main.hasCategory)
                    savedIndex = savedSelection;    
            }
            
            // Zodiac list: same stepping, but rows come from zodiacNames instead of an item count.
            if (!menuActive&main.mode==5&(downPressed|upPressed))       
            {                                                        
                if (downPressed)
                {                       
                    selectedIndex++;
                    downPressed=false;
                }
                
                if (upPressed)
                {
                    selectedIndex--;
                    upPressed=false;
                }
                // The zodiac list wraps at the length of zodiacNames.
                if (selectedIndex > zodiacNames.length-1)
                {
                    selectedIndex = 0;
                }
            
                if (selectedIndex < 0)
                {
                    selectedIndex = zodiacNames.length-1;
                }
            
                // Keeps the zodiac row two rows above the bottom bar, then applies the same top
                // clamps as the other lists.
                if (scrollOffsetY+scrollBase+main.rowImage.getHeight()*selectedIndex > main.screenHeight-main.barImage.getHeight()-(main.rowImage.getHeight()<<1))
                    scrollOffsetY = main.screenHeight-main.barImage.getHeight()-(main.rowImage.getHeight()<<1)-scrollBase-main.rowImage.getHeight()*selectedIndex; 
            
                    if (scrollOffsetY+scrollBase+main.rowImage.getHeight()*selectedIndex < main.barImage.getHeight()*3)
                        scrollOffsetY = main.barImage.getHeight()*3-scrollBase-main.rowImage.getHeight()*selectedIndex;
                    
                  if (scrollOffsetY-titleOffset>10)
                      scrollOffsetY = 10+titleOffset;
            }   
            
            if (menuActive)
            {
              // In the menu, select or down moves the cursor down and left or up moves it up,
              // wrapping within 1..menuCount. Cursor 0 means no row, which render draws off
              // screen.
              if (selectPressed|downPressed)
              {
                menuCursor++;
                
                if (menuCursor>menuCount)
                  menuCursor=1;
                  
                  selectPressed=false;
                  downPressed=false;
                }
                
                if (leftPressed|upPressed)
                {
                  menuCursor--;
                  
                  if (menuCursor<1)
                    menuCursor=menuCount;
                    
                  leftPressed=false;
                  upPressed = false;
                }
            }
            
            if (!menuActive&main.mode==2)
            {
                // Down subtracts 10 from scrollBase so the text moves up. The flag is cleared only
                // on key release, so a held key keeps scrolling. render later clamps scrollBase
                // between pageStep-textHeight and 20.
                if (downPressed)
                {   
                    scrollBase -= 10;
                    
                        textPage.activeLink = 0;                          
                }
                
                if (upPressed)
                {
                    
                    scrollBase += 10;
                        textPage.activeLink = 0;

                }
                    
                // Keys 9 and 3 move a whole pageStep and are cleared at once, so one press moves
                // one page.
                if (key9Pressed)                                
                {                                            
                    scrollBase-=textPage.pageStep;                    
                    key9Pressed = false;                    
                    textPage.activeLink = 0;                
                }                
                if (key3Pressed)                                
                {                                            
                    scrollBase+=textPage.pageStep;
                    key3Pressed = false;
                    textPage.activeLink = 0;
                }
                if (key7Pressed)                                
                {                                            
                    // Jumps to the end: render then clamps scrollBase so that pageStep minus
                    // scrollBase equals textHeight.
                    scrollBase=textPage.pageStep-textPage.textHeight;
                    key7Pressed = false;
                    textPage.activeLink = 0;
                }
                if (key1Pressed)                                
                {                                            
                    // Back to the top limit that render clamps to.
                    scrollBase=20;
                    key1Pressed = false;
                    textPage.activeLink = 0;
                }
            
                // Any scroll sets activeLink to 0, so this drops the highlight as well.
                linkIndex=textPage.activeLink;
            }
            
            if (!menuActive&main.mode==4)
            {
                // Mode 4 scrolls exactly like mode 2.
                if (downPressed)
                {   
                    scrollBase -= 10;
                    
                        textPage.activeLink = 0;                          
                }
                
                if (upPressed)
                {
                    
                    scrollBase += 10;
                        textPage.activeLink = 0;

                }
                    
                if (key9Pressed)                                
                {                                            
                    scrollBase-=textPage.pageStep;                    
                    key9Pressed = false;                    
                    textPage.activeLink = 0;                
                }                
                if (key3Pressed)                                
                {                                            
                    scrollBase+=textPage.pageStep;
                    key3Pressed = false;
                    textPage.activeLink = 0;
                }
                if (key7Pressed)                                
                {                                            
                    scrollBase=textPage.pageStep-textPage.textHeight;
                    key7Pressed = false;
                    textPage.activeLink = 0;
                }
                if (key1Pressed)                                
                {                                            
                    scrollBase=20;
                    key1Pressed = false;
                    textPage.activeLink = 0;
                }
            
                linkIndex=textPage.activeLink;
            }
            
            // Only runs when a real row is selected (index not negative). The branches below are
            // checked in turn against the mode that earlier branches may already have changed.
            // buildPage resets linkIndex to 0, so the link branch cannot fire in the same tick a
            // page opens.
            if ((actionPressed|selectPressed)&!menuActive&selectedIndex>=0)
            {
                // Flat list, or inside a category: open the item as an article. The wait screen is
                // drawn and flushed first because setMode(2) blocks while the text loads.
                if (main.mode==1&(!main.hasCategory|main.category!=0))
                {
                    main.statusText = main.itemNames[main.category][selectedIndex];
                    savedIndex = selectedIndex;
                    
                    loading = true;

                    render();
                    this.flushGraphics();
                    
                    setMode(2);
                }
                // Top level of a categorised list: enter category selectedIndex+1 (categories are
                // 1-based) and redraw the list from its first row.
                if (main.mode==1&main.hasCategory&main.category==0)
                {
                    main.category = selectedIndex+1;
                    selectedIndex = 0;
                    setMode(1);
                }
                if (main.mode==3&main.category>0)
                {
                    // Inside a downloaded category: open the body as mode 4, using savedIndex,
                    // which already holds the row.
                    main.statusText = itemNames[main.category][selectedIndex];
                    selectedIndex = 0;
                    setMode(4);
                }
                // Downloaded top level: enter the chosen category with both cursors at its first
                // row.
                if (main.mode==3&main.category==0)
                {
                    main.category = selectedIndex+1;
                    selectedIndex=0;
                    savedIndex=0;
                    
                    setMode(3);
                }
                if ((main.mode==2|main.mode==4)&(linkIndex>0))
                {
                    try
                    {
                        // linkUrls is 0-based while linkIndex counts from 1; platformRequest hands
                        // the address to the device.
                        main.platformRequest(textPage.linkUrls[linkIndex-1]);
                    }
                    catch (ConnectionNotFoundException c){}
                }
                
                actionPressed=false;
                selectPressed=false;
            }
            if (actionPressed&menuActive)       
            {                           
                    menuActive=false;
                    
                    // Menu items other than 2 also fall through to the help-page branch, so the
                    // last item opens its help text as well as calling exit.
                    if (menuCursor==menuCount)
                        main.exit();   
                    // Item 2 downloads the index and shows its category list from the top.
                    if (menuCursor==2)
                    {
                      menuActive=false;
                      
                      loadRemoteText();
                      
                      main.category = 0;
                      setMode(3);
                      
                      selectedIndex = 0;
                      savedSelection = 0;
                    }
                    // Any other item shows its help page: selectedIndex becomes -menuCursor, which
                    // buildPage maps back to helpTexts[menuCursor-1].
                    if (menuCursor!=2&menuCursor>0)
                    {
                      menuActive=false; 
                      
                      selectedIndex = -menuCursor;
                      setMode(2);
                    }
                actionPressed=false;            
            }
            // Back steps up one level. Mode 1 inside a category goes to the top level, mode 2 to
            // the list, mode 3 at the top to the main list with the menu open, mode 3 inside a
            // category to its top, mode 4 to mode 3 and mode 5 to the main list. Mode 1 at the top
            // level matches no branch, so back does nothing there.
            if ((backPressed|leftPressed)&!menuActive)       
            {                                                                   
                    if (main.mode==1&main.category>0)
                    {
                        main.category = 0;
                        selectedIndex=savedSelection;
                        setMode(1);
                    }
                    if (main.mode==2)
                    {
                        selectedIndex=savedIndex;
                        setMode(1);
                    }
                    if (main.mode==3&main.category==0)
                    {
                        selectedIndex=0;
                        setMode(1);
                        menuActive=true;
                    }
                    if (main.mode==3&main.category>0)
                    {
                        main.category = 0;
                        selectedIndex=savedSelection;
                        setMode(3);
                    }
                    if (main.mode == 4)
                    {
                        selectedIndex = savedIndex;
                        setMode(3);
                    }
                    if (main.mode == 5)
                    {
                        selectedIndex = 0;
                        setMode(1);
                    }
                backPressed=false;
                leftPressed=false;
            }
            // The menu key toggles the menu. Closing also clears any pressed bar cell; opening
            // lights the right cell.
            if (menuPressed)       
            {                                                                     
                    if (menuActive)
                    {
                        menuActive=false;
                        pressedBarPart = 0;
                    }
                    else
                    {
                        menuActive=true;
                        menuPartLit = true;
                    }
                                                
                menuPressed=false;    
            }
            
            // Bars slide 2 pixels per tick, then snap to their limit. Hidden means the top bar at
            // minus its height and the bottom bar at screenHeight; shown means 0 and screenHeight
            // minus the bar height. A 40-pixel bar takes 20 ticks.
            if (!barsShown)
            {
                if (titleY>-main.topBarImage.getHeight())
                    titleY-=2;
                    
                if (titleY<-main.topBarImage.getHeight())
                    titleY=-main.topBarImage.getHeight();
                    
                if (bottomBarY<main.screenHeight)
                    bottomBarY+=2;
                    
                if (bottomBarY>main.screenHeight)
                    bottomBarY=main.screenHeight;
            }
            else
            {
                if(titleY<0)
                    titleY+=2;
                    
                if (titleY>0)
                    titleY=0;
                    
                if (bottomBarY>main.screenHeight-main.barImage.getHeight())
                    bottomBarY-=2;
                    
                if (bottomBarY<main.screenHeight-main.barImage.getHeight())
                    bottomBarY=main.screenHeight-main.barImage.getHeight();
            }
            
            // Drawing every second tick halves the frame rate while input still updates every
            // tick.
            if (tickCounter%2==0)
            {
                render();
                flushGraphics();
            }
            
            frameElapsed=System.currentTimeMillis()-frameStartTime;
            
            // Sleeps only when the tick finished early; a slow tick starts the next one at once.
            if (frameElapsed<frameDelay)
            {
                try
                {
                    Thread.sleep(frameDelay-frameElapsed);
                }
                catch (InterruptedException e)
                {}
            }
        }
    }

/**
 * Paints a whole frame into the buffer in layers: background, the current mode's list or page, the
 * wait screen, the menu, and then the top and bottom bars with the status marquee and cell states.
 * The bars are drawn last, so they cover the content and the closed menu.
 */
private void render()
    {       
      graphics.setColor(0xfbfbfb); 
      graphics.fillRect(0,0,main.screenWidth,main.screenHeight);
      
        if (main.mode==1)
        {    
            // The banner scrolls with the list, titleOffset above the first row.
            graphics.drawImage(main.bannerImage,titleOffsetX,scrollOffsetY+scrollBase-titleOffset,Graphics.LEFT | Graphics.TOP);
            
            graphics.setColor(220,220,220);
            
            for (itemLoopIndex = 0;itemLoopIndex<main.itemCounts[main.category];itemLoopIndex++)
            {            
                graphics.setFont(main.smallFont);
                graphics.setColor(0x000000);
                
                // A name wider than the screen moves the shared textX one pixel per drawn row,
                // reversing at 0 and at screenWidth minus the name's width; other names are drawn
                // at x 5.
                if (graphics.getFont().stringWidth(main.itemNames[main.category][itemLoopIndex])>main.screenWidth)
                {
                    if (textX == -graphics.getFont().stringWidth(main.itemNames[main.category][itemLoopIndex])+main.screenWidth)
                    textDirection = 2;
                    
                    if (textX == 0)
                    textDirection = 1;
                    
                    if (textDirection == 1)
                    textX-=1;
                    else textX+=1;
                }
                else textX = 5;
                
                // Only even rows get the row image; odd rows keep the fill colour.
                if (itemLoopIndex%2==0)
                graphics.drawImage(main.rowImage,0,scrollOffsetY+scrollBase+main.rowImage.getHeight()*itemLoopIndex,Graphics.LEFT|Graphics.TOP);
                
                // The text is anchored at its bottom, so the row middle plus half the font height
                // centres it vertically.
                fontMid = main.rowImage.getHeight()/2+graphics.getFont().getHeight()/2;
                
                // Names are drawn only when their baseline is on screen.
                if (scrollOffsetY+scrollBase+fontMid+main.rowImage.getHeight()*itemLoopIndex>0&scrollOffsetY+scrollBase+fontMid+main.rowImage.getHeight()*itemLoopIndex<main.screenHeight)
                graphics.drawString(main.itemNames[main.category][itemLoopIndex],textX,scrollOffsetY+scrollBase+fontMid+main.rowImage.getHeight()*itemLoopIndex,Graphics.LEFT|Graphics.BOTTOM);

            // Right edge of the selection image; the fades are right-anchored here so they end at
            // that edge.
            iconColumn=main.selectionImage.getWidth();

            if (itemLoopIndex%2==0)
                graphics.drawImage(main.rowFadeImage,iconColumn,scrollOffsetY+scrollBase+main.rowImage.getHeight()*itemLoopIndex,Graphics.TOP|Graphics.RIGHT);
            else
                graphics.drawImage(main.altRowFadeImage,iconColumn,scrollOffsetY+scrollBase+main.rowImage.getHeight()*itemLoopIndex,Graphics.TOP|Graphics.RIGHT);
            
            graphics.drawImage(main.rowEdgeImage,iconColumn,scrollOffsetY+scrollBase+main.rowImage.getHeight()*itemLoopIndex,Graphics.LEFT|Graphics.TOP);
            graphics.drawImage(main.rowEdgeImage,0,scrollOffsetY+scrollBase+main.rowImage.getHeight()*itemLoopIndex,Graphics.TOP|Graphics.RIGHT);
            
                if (itemLoopIndex==selectedIndex)
                {
                    graphics.drawImage(main.selectionImage,0,scrollOffsetY+scrollBase+main.rowImage.getHeight()*itemLoopIndex,Graphics.LEFT|Graphics.TOP);
                    
                    graphics.setColor(255,255,255);
                    
                    // Titles that fit within the row width minus 20 stay at textX. Longer ones
                    // move 4 pixels per frame: left until x is below rowWidth-width-10, then right
                    // until past textX. Example: row 240 and title 260 turn back below -30.
                    measuredWidth=graphics.getFont().stringWidth(main.itemNames[main.category][itemLoopIndex]);
                    
                    // Long selected titles scroll back and forth
                    if (measuredWidth<=main.rowImage.getWidth()-20)
                        textScrollX = textX;
                    else
                        if (scrollReverse)
                        {
                            if (textScrollX<main.rowImage.getWidth()-measuredWidth-10)
                                scrollReverse = false;
                            else
                                textScrollX-=4;
                        }
                        else
                        {
                            if (textScrollX>textX)
                                scrollReverse = true;
                            else
                                textScrollX+=4;
                        }
                    
                    graphics.setColor(255,255,255);
                    
                    graphics.drawString(main.itemNames[main.category][itemLoopIndex],textScrollX,scrollOffsetY+scrollBase+fontMid+main.rowImage.getHeight()*itemLoopIndex,Graphics.LEFT|Graphics.BOTTOM);
                    
                    cursorY=scrollOffsetY+scrollBase+main.rowImage.getHeight()*itemLoopIndex+main.rowImage.getHeight()/2;
                    
                    // Fades the right end of the selected row into the selection colour.
                    graphics.drawImage(main.fadeImageLarge,iconColumn,scrollOffsetY+scrollBase+main.rowImage.getHeight()*itemLoopIndex,Graphics.TOP|Graphics.RIGHT);
                    
                    // The left fade appears only while the title is shifted from its start.
                    if (textScrollX!=textX)
                    graphics.drawImage(main.fadeImageSmall,0,scrollOffsetY+scrollBase+main.rowImage.getHeight()*itemLoopIndex,Graphics.LEFT|Graphics.TOP);
                    
                    // Two cursor icons, one pixel apart, centred on the row middle 10 pixels left
                    // of iconColumn.
                    graphics.drawImage(main.cursorTopIcon,iconColumn-10,cursorY-1,Graphics.RIGHT|Graphics.VCENTER);

                    graphics.drawImage(main.cursorBottomIcon,iconColumn-10,cursorY,Graphics.RIGHT|Graphics.VCENTER);
                }
            }
            
            graphics.setFont(main.menuFont);
                
                graphics.setColor(0xefefef);
                graphics.drawLine(0, scrollOffsetY+scrollBase+main.rowImage.getHeight()*main.itemCounts[main.category]+4, main.screenWidth, scrollOffsetY+scrollBase+main.rowImage.getHeight()*main.itemCounts[main.category]+4);
                graphics.drawImage(main.dividerIcon,main.screenWidth/2,scrollOffsetY+scrollBase+main.rowImage.getHeight()*main.itemCounts[main.category]+10,Graphics.TOP|Graphics.HCENTER);
                graphics.setColor(0x000000);
                if (scrollOffsetY+scrollBase+main.rowImage.getHeight()*(main.itemCounts[main.category]+1)<main.screenHeight)
                {
                    graphics.drawString(" ",main.screenWidth/2,scrollOffsetY+scrollBase+main.rowImage.getHeight()*(main.itemCounts[main.category]+1),Graphics.TOP|Graphics.HCENTER);
                    graphics.drawString(" ",main.screenWidth/2,scrollOffsetY+scrollBase+main.rowImage.getHeight()*(main.itemCounts[main.category]+1)+graphics.getFont().getHeight(),Graphics.TOP|Graphics.HCENTER);
                }
            
            // List scrollbar: a 10-pixel thumb at 30 + selectedIndex*track/count. Example: screen
            // 320 gives track 240, so row 4 of 8 sits at 30+4*240/8=150.
            barTop = 30;
            barBottom = 40;
            barThumb = 10;
            barTrack = main.screenHeight-barBottom-barTop-barThumb;
            
            graphics.setColor(0xcbcac5);
            graphics.fillRect(main.screenWidth-6,barTop+selectedIndex*barTrack/main.itemCounts[main.category],3,barThumb);
            graphics.drawLine(main.screenWidth-6+1,barTop+selectedIndex*barTrack/main.itemCounts[main.category]-1,main.screenWidth-6+1,barTop+selectedIndex*barTrack/main.itemCounts[main.category]+barThumb);
            
            graphics.setColor(0xcbcac5);
        }
        
        
        if (main.mode==2|main.mode==4)
        {
            graphics.setColor(0x000000);
            
            // Nothing is drawn for the page until the TextPage reports ready.
            if (textPage.ready)
            {     
                // Limits the scroll to between pageStep-textHeight and 20. Example: pageStep 240
                // and text 600 give a minimum scrollBase of -360, the value key 7 sets.
                if (textPage.pageStep-scrollBase>textPage.textHeight)
                    scrollBase = textPage.pageStep-textPage.textHeight;
                
                if (scrollBase>20)
                    scrollBase=20;
                        
                    // The scroll is handed to the TextPage before layout(), ahead of the drawing
                    // below that reads its image and link fields.
                    textPage.scrollY=scrollBase;                            
                
			   textPage.layout();
                 graphics.setColor(0xcbcac5);   
                // The scrollbar appears only for text taller than the screen. Example: screen 320
                // and text 1000 give a ratio of 3 (integer), a thumb of 106 and a track of 139;
                // scrollY -340 puts the thumb at 30+139*340/680=99. Ratios below 2 use half the
                // screen.
                if (textPage.textHeight>main.screenHeight)
                {
                    barTop = 30;
                    barBottom = 40;
                    barThumb = main.screenHeight/(textPage.textHeight/main.screenHeight);
                    
                    if ((textPage.textHeight/main.screenHeight)<2)
                      barThumb = main.screenHeight/2;
                      
                    barTrack = main.screenHeight-barThumb-5-barBottom-barTop;
                    
                    scrollY = barTop+barTrack*-textPage.scrollY/(textPage.textHeight-main.screenHeight);
                    
                    if (scrollY > main.screenHeight - barBottom-barThumb)
                      scrollY = main.screenHeight - barBottom-barThumb;
                      
                    graphics.fillRect(main.screenWidth-6,scrollY+1,3,barThumb-1);
                    graphics.drawLine(main.screenWidth-6+1,scrollY,main.screenWidth-6+1,scrollY+barThumb);
                }
                
			   for (loopIndex=0;loopIndex<textPage.imageCount;loopIndex++)
			   {
			    // Images are centred horizontally and scroll with the page.
			    graphics.drawImage(pageImages[loopIndex],(main.screenWidth-pageImages[loopIndex].getWidth())/2,textPage.scrollY+textPage.imageY[loopIndex],Graphics.LEFT|Graphics.TOP);
			   }			   
			                
                // Each visible link is drawn as a button of start, middle and end images with a
                // bullet and its shadow. The text is drawn twice: in textColor, then one pixel
                // higher in red for the active link (activeLink is 1-based) or white for the
                // others.
                for (loopIndex=0;loopIndex<textPage.linkCount;loopIndex++)
                {
                    if (textPage.linkVisible[loopIndex])
                    {
                        graphics.drawImage(main.linkStartIcon,textPage.linkX[loopIndex],textPage.linkY[loopIndex],Graphics.LEFT|Graphics.TOP);
                        graphics.drawImage(main.linkMidIcon,textPage.linkX[loopIndex]+main.linkStartIcon.getWidth(),textPage.linkY[loopIndex],Graphics.LEFT|Graphics.TOP);
                        graphics.drawImage(main.linkEndIcon,textPage.linkX[loopIndex]+main.linkStartIcon.getWidth()+main.linkMidIcon.getWidth(),textPage.linkY[loopIndex],Graphics.LEFT|Graphics.TOP);
                        graphics.drawImage(main.linkBulletShadow,textPage.linkX[loopIndex]+main.linkStartIcon.getWidth()+1,textPage.linkY[loopIndex]+main.linkMidIcon.getHeight()/2,Graphics.LEFT|Graphics.VCENTER);
                        graphics.drawImage(main.linkBullet,textPage.linkX[loopIndex]+main.linkStartIcon.getWidth()+1,textPage.linkY[loopIndex]+main.linkMidIcon.getHeight()/2-1,Graphics.LEFT|Graphics.VCENTER);
                        graphics.setColor(main.textColor);
                        graphics.drawString(textPage.linkText[loopIndex],textPage.textX+main.linkStartIcon.getWidth()+main.linkBulletShadow.getWidth()+10,textPage.linkY[loopIndex]+main.linkMidIcon.getHeight()/2-graphics.getFont().getHeight()/2,Graphics.TOP|Graphics.LEFT);
                        if (textPage.activeLink==loopIndex+1)
                        graphics.setColor(255,0,0);
                        else
                        graphics.setColor(255,255,255);
                        graphics.drawString(textPage.linkText[loopIndex],textPage.textX+main.linkStartIcon.getWidth()+main.linkBulletShadow.getWidth()+10,textPage.linkY[loopIndex]+main.linkMidIcon.getHeight()/2-graphics.getFont().getHeight()/2-1,Graphics.TOP|Graphics.LEFT);
                    }
                }
            }
        }
        
        // The downloaded list: fixed x 15, with no marquee or per-row fades; only the selected row
        // gets the fade and cursor.
        if (main.mode==3)
        {
            graphics.setColor(220,220,220);
            
            for (itemLoopIndex = 0;itemLoopIndex<itemCounts[main.category];itemLoopIndex++)
            {  
                graphics.setFont(main.smallFont);
                graphics.setColor(0x000000);
                
                textX = 15;
                
                if (itemLoopIndex%2==0)
                graphics.drawImage(main.rowImage,0,scrollOffsetY+scrollBase+main.rowImage.getHeight()*itemLoopIndex,Graphics.LEFT|Graphics.TOP);
                
                if (itemLoopIndex==selectedIndex)
                {
                    graphics.drawImage(main.selectionImage,0,scrollOffsetY+scrollBase+main.rowImage.getHeight()*itemLoopIndex,Graphics.LEFT|Graphics.TOP);
                    graphics.setColor(255,255,255);
                }
                
                fontMid = main.rowImage.getHeight()/2+graphics.getFont().getHeight()/2;
                
                graphics.drawString(itemNames[main.category][itemLoopIndex],textX,scrollOffsetY+scrollBase+fontMid+main.rowImage.getHeight()*itemLoopIndex,Graphics.LEFT|Graphics.BOTTOM);
                
                if (itemLoopIndex==selectedIndex)
                {
                iconColumn=main.selectionImage.getWidth();
                cursorY = scrollOffsetY+scrollBase+main.rowImage.getHeight()*itemLoopIndex+main.rowImage.getHeight()/2;
                graphics.drawImage(main.fadeImageLarge,iconColumn,scrollOffsetY+scrollBase+main.rowImage.getHeight()*itemLoopIndex,Graphics.TOP|Graphics.RIGHT);
                graphics.drawImage(main.cursorTopIcon,iconColumn-10,cursorY-1,Graphics.RIGHT|Graphics.VCENTER);
                graphics.drawImage(main.cursorBottomIcon,iconColumn-10,cursorY,Graphics.RIGHT|Graphics.VCENTER);
                }
            }
            
            graphics.setFont(main.menuFont);
            graphics.setColor(0x000000);
        }
        
        // Zodiac list, drawn like mode 3 but from zodiacNames.
        if (main.mode==5)
        {
            graphics.setColor(220,220,220);
            
            for (itemLoopIndex = 0;itemLoopIndex<zodiacNames.length;itemLoopIndex++)
            {  
                graphics.setFont(main.smallFont);
                graphics.setColor(0x000000);
                
                textX = 15;
                
                if (itemLoopIndex%2==0)
                graphics.drawImage(main.rowImage,0,scrollOffsetY+scrollBase+main.rowImage.getHeight()*itemLoopIndex,Graphics.LEFT|Graphics.TOP);
                
                if (itemLoopIndex==selectedIndex)
                {
                    graphics.drawImage(main.selectionImage,0,scrollOffsetY+scrollBase+main.rowImage.getHeight()*itemLoopIndex,Graphics.LEFT|Graphics.TOP);
                    graphics.setColor(255,255,255);
                }
                
                fontMid = main.rowImage.getHeight()/2+graphics.getFont().getHeight()/2;
                
                graphics.drawString(zodiacNames[itemLoopIndex],textX,scrollOffsetY+scrollBase+fontMid+main.rowImage.getHeight()*itemLoopIndex,Graphics.LEFT|Graphics.BOTTOM);
                
                if (itemLoopIndex==selectedIndex)
                {
                iconColumn=main.selectionImage.getWidth();
                cursorY = scrollOffsetY+scrollBase+main.rowImage.getHeight()*itemLoopIndex+main.rowImage.getHeight()/2;
                graphics.drawImage(main.fadeImageLarge,iconColumn,scrollOffsetY+scrollBase+main.rowImage.getHeight()*itemLoopIndex,Graphics.TOP|Graphics.RIGHT);
                graphics.drawImage(main.cursorTopIcon,iconColumn-10,cursorY-1,Graphics.RIGHT|Graphics.VCENTER);
                graphics.drawImage(main.cursorBottomIcon,iconColumn-10,cursorY,Graphics.RIGHT|Graphics.VCENTER);
                }
            }
            
            graphics.setFont(main.menuFont);
            graphics.setColor(0x000000);
        }
        
        // The wait screen covers the content, but the menu and bars are still drawn over it.
        if (loading)
        {
            graphics.drawImage(main.backgroundImage,0,0,Graphics.TOP|Graphics.LEFT);
                
            graphics.setColor(255,255,255);
            graphics.setFont(main.textFont);
            graphics.drawString("\u041f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435 . . .", main.screenWidth/2, main.topBarImage.getHeight()+(main.screenHeight-main.topBarImage.getHeight()-main.barImage.getHeight()-graphics.getFont().getHeight())/2,Graphics.HCENTER|Graphics.TOP);
        }
                                                                         
        graphics.setFont(main.menuFont);
        
        // The menu rows sit right above the bottom bar and go with it when key 0 hides the
        // bars.
        if (menuActive) menuScrollY=bottomBarY-main.menuRowImage.getHeight()*menuCount;
        // When closed, the menu starts at bottomBarY and reaches downward, behind the bar or off
        // screen.
        if (!menuActive)
        {
          menuScrollY=bottomBarY;
          menuPartLit = false;
        }
        
        for (loopIndex=0;loopIndex<menuCount;loopIndex++)
        {
          graphics.drawImage(main.menuRowImage,0,menuScrollY+main.menuRowImage.getHeight()*loopIndex,Graphics.LEFT|Graphics.TOP);
        }
        
        // The cursor image goes on row menuCursor-1; cursor 0 moves it to the bottom-right corner,
        // outside the screen.
        menuX=0;
        menuY=menuScrollY+main.menuRowImage.getHeight()*(menuCursor-1);
        if (menuCursor==0)
        {
          menuX=main.screenWidth;
          menuY=main.screenHeight;
        }
        
        graphics.drawImage(main.menuCursorImage,menuX,menuY,Graphics.LEFT|Graphics.TOP);
        // Icons sit in the top third of each row, with shadows one pixel lower drawn first. Five
        // rows are drawn in a fixed order.
        iconY=menuScrollY+main.menuRowImage.getHeight()/3-main.menuEditorialIcon.getHeight()/2;
        centerX = main.screenWidth/2;
        
        graphics.drawImage(main.menuEditorialShadow,centerX-main.menuEditorialShadow.getWidth()/2,iconY+1,Graphics.LEFT|Graphics.TOP);
        graphics.drawImage(main.menuPastIssuesShadow,centerX-main.menuPastIssuesShadow.getWidth()/2,iconY+main.menuRowImage.getHeight()+1,Graphics.LEFT|Graphics.TOP);
        graphics.drawImage(main.menuControlsShadow,centerX-main.menuPastIssuesShadow.getWidth()/2,iconY+(main.menuRowImage.getHeight()<<1)+1,Graphics.LEFT|Graphics.TOP);
        graphics.drawImage(main.menuAboutShadow,centerX-main.menuPastIssuesShadow.getWidth()/2,iconY+main.menuRowImage.getHeight()*3+1,Graphics.LEFT|Graphics.TOP);
        graphics.drawImage(main.menuExitShadow,centerX-main.menuPastIssuesShadow.getWidth()/2,iconY+(main.menuRowImage.getHeight()<<2)+1,Graphics.LEFT|Graphics.TOP);

        graphics.drawImage(main.menuEditorialIcon,centerX-main.menuEditorialShadow.getWidth()/2,iconY,Graphics.LEFT|Graphics.TOP);
        graphics.drawImage(main.menuPastIssuesIcon,centerX-main.menuPastIssuesShadow.getWidth()/2,iconY+main.menuRowImage.getHeight(),Graphics.LEFT|Graphics.TOP);
        graphics.drawImage(main.menuControlsIcon,centerX-main.menuPastIssuesShadow.getWidth()/2,iconY+(main.menuRowImage.getHeight()<<1),Graphics.LEFT|Graphics.TOP);
        graphics.drawImage(main.menuAboutIcon,centerX-main.menuPastIssuesShadow.getWidth()/2,iconY+main.menuRowImage.getHeight()*3,Graphics.LEFT|Graphics.TOP);
        graphics.drawImage(main.menuExitIcon,centerX-main.menuPastIssuesShadow.getWidth()/2,iconY+(main.menuRowImage.getHeight()<<2),Graphics.LEFT|Graphics.TOP);
        
        if (menuActive)
        {
          // Labels sit at three fifths of the row height (integer division first: a 32-pixel row
          // gives 6*3=18), white one pixel lower under black.
          iconY=menuScrollY+main.menuRowImage.getHeight()/5*3;
          
          graphics.setColor(0xffffff);
          graphics.drawString(menuLabels[0],centerX,iconY+1,Graphics.TOP|Graphics.HCENTER);
          graphics.drawString(menuLabels[1],centerX,iconY+main.menuRowImage.getHeight()+1,Graphics.TOP|Graphics.HCENTER);
          graphics.drawString(menuLabels[2],centerX,iconY+(main.menuRowImage.getHeight()<<1)+1,Graphics.TOP|Graphics.HCENTER);
          graphics.drawString(menuLabels[3],centerX,iconY+main.menuRowImage.getHeight()*3+1,Graphics.TOP|Graphics.HCENTER);
          graphics.drawString(menuLabels[4],centerX,iconY+(main.menuRowImage.getHeight()<<2)+1,Graphics.TOP|Graphics.HCENTER);
          
          graphics.setColor(0x000000);
          graphics.drawString(menuLabels[0],centerX,iconY,Graphics.TOP|Graphics.HCENTER);
          graphics.drawString(menuLabels[1],centerX,iconY+main.menuRowImage.getHeight(),Graphics.TOP|Graphics.HCENTER);
          graphics.drawString(menuLabels[2],centerX,iconY+(main.menuRowImage.getHeight()<<1),Graphics.TOP|Graphics.HCENTER);
          graphics.drawString(menuLabels[3],centerX,iconY+main.menuRowImage.getHeight()*3,Graphics.TOP|Graphics.HCENTER);
          graphics.drawString(menuLabels[4],centerX,iconY+(main.menuRowImage.getHeight()<<2),Graphics.TOP|Graphics.HCENTER);
        }
        
        // Both bars follow titleY and bottomBarY, so hiding and showing slide them together with
        // the menu.
        graphics.drawImage(main.topBarImage,0,titleY,Graphics.LEFT|Graphics.TOP);
        graphics.drawImage(main.barImage,0,bottomBarY,Graphics.LEFT|Graphics.TOP);
        
        // Separators at one third and two thirds of the width split the bottom bar into three
        // cells.
        graphics.drawImage(main.toolbarIcon,main.screenWidth/3,bottomBarY,Graphics.LEFT|Graphics.TOP);
        graphics.drawImage(main.toolbarIcon,main.screenWidth/3<<1,bottomBarY,Graphics.LEFT|Graphics.TOP);
        
        // The status text is measured in menuFont. If it fits it is centred; otherwise it moves 2
        // pixels per frame between x 10 and screenWidth minus its width minus 10.
        titleWidth = graphics.getFont().stringWidth(statusText);
        
        if (titleWidth<=main.screenWidth)
        {
            titleX = (main.screenWidth-titleWidth)/2;
        }
        else
            if (titleScrollLeft)
            {
                if (titleX<main.screenWidth-titleWidth-10)
                    titleScrollLeft = false;
                else
                    titleX-=2;
            }
            else
            {
                if (titleX>10)
                    titleScrollLeft = true;
                else
                    titleX+=2;
            }
        
        graphics.setColor(49,110,165);
        graphics.drawString(statusText,titleX,titleY+main.topBarImage.getHeight()/2-10,Graphics.TOP|Graphics.LEFT);
         
        // centerX becomes one third of the screen here. iconX centres an icon in the first cell,
        // and the other cells add centerX or twice centerX to it.
        iconY=bottomBarY+main.barImage.getHeight()/2-main.navLeftOff.getHeight()/2;
        centerX=main.screenWidth/3;
        iconX=centerX/2-main.navLeftOff.getWidth()/2;
              
        // Pressed-cell highlight, set by pointerPressed and cleared on release or when the finger
        // drags out of the cell.
        if (pressedBarPart==1)
        {
          graphics.drawImage(main.pressedOverlay,0,bottomBarY+1,Graphics.LEFT|Graphics.TOP);
          graphics.drawImage(main.pressedBackground,0,bottomBarY+1,Graphics.LEFT|Graphics.TOP);
          graphics.drawImage(main.pressedIcon,centerX-2,bottomBarY+1,Graphics.LEFT|Graphics.TOP);
        }
        
        if (pressedBarPart==2)
        {
          graphics.drawImage(main.pressedOverlay,centerX+1,bottomBarY+1,Graphics.LEFT|Graphics.TOP);
          graphics.drawImage(main.pressedBackground,centerX+1,bottomBarY+1,Graphics.LEFT|Graphics.TOP);
          graphics.drawImage(main.pressedIcon,(centerX<<1)-2,bottomBarY+1,Graphics.LEFT|Graphics.TOP);
        }
        
        if (pressedBarPart==3)
        {
          graphics.drawImage(main.pressedOverlay,(centerX<<1)+1,bottomBarY+1,Graphics.LEFT|Graphics.TOP);
          graphics.drawImage(main.pressedBackground,(centerX<<1)+1,bottomBarY+1,Graphics.LEFT|Graphics.TOP);
          graphics.drawImage(main.pressedIcon,main.screenWidth-2,bottomBarY+1,Graphics.LEFT|Graphics.TOP);
        }
        
        // While the menu is open, the right cell looks pressed even without a touch.
        if (menuPartLit)
        {
            graphics.drawImage(main.pressedOverlay,(centerX<<1)+1,bottomBarY+1,Graphics.LEFT|Graphics.TOP);
          graphics.drawImage(main.pressedBackground,(centerX<<1)+1,bottomBarY+1,Graphics.LEFT|Graphics.TOP);
          graphics.drawImage(main.pressedIcon,main.screenWidth-2,bottomBarY+1,Graphics.LEFT|Graphics.TOP);
        }
        
        //Icon Bar Icons
        gap=1;
        
        // Base icons are drawn one pixel lower; the on or off images below are drawn over them.
        graphics.drawImage(main.navPrevIcon,iconX,iconY+gap,Graphics.LEFT|Graphics.TOP);
        graphics.drawImage(main.navNextIcon,centerX+iconX,iconY+gap,Graphics.LEFT|Graphics.TOP);
        graphics.drawImage(main.navHomeIcon,(centerX<<1)+iconX+2,iconY+gap-1,Graphics.LEFT|Graphics.TOP);

        // The left cell shows its "on" image at the main list's top level, where back matches no
        // branch.
        if (main.category==0&main.mode==1)
        {
          graphics.drawImage(main.navLeftOn,iconX,iconY,Graphics.LEFT|Graphics.TOP);
        }
        else
        {
          if (pressedBarPart!=1)
          {
            graphics.drawImage(main.navLeftOff,iconX,iconY,Graphics.LEFT|Graphics.TOP);
          }
        }
        
        // The middle cell shows its "on" image on an article with no link highlighted.
        if ((main.mode==2|main.mode==4)&(linkIndex==0))
        {
          graphics.drawImage(main.navMidOn,centerX+iconX,iconY,Graphics.LEFT|Graphics.TOP);
        }
        else
        {
          if (pressedBarPart!=2)
          {
            graphics.drawImage(main.navMidOff,centerX+iconX,iconY,Graphics.LEFT|Graphics.TOP);
          }
        }
        
        // The right cell's "off" image is skipped while that cell is lit or pressed.
        if (!menuPartLit&pressedBarPart!=3)
        {
          graphics.drawImage(main.navRightOff,(centerX<<1)+iconX+2,iconY-1,Graphics.LEFT|Graphics.TOP);
        }
    }
                
    /**
     * Turns key codes into flags for run(). The negative codes handled are -1 up, -2 down, -3
     * left, -4 select, -5 action, -6 back and -7 menu. Keypad 2, 8, 4, 5 and 6 duplicate up, down,
     * left, action and select; * steps links and 0 toggles the bars.
     */
    protected final void keyPressed(int keyCode)                                
    {                                                        
      // Restarts the selected title's marquee on any key.
      textScrollX=textX;
      
        switch(keyCode)                                                
        {                                                         
            case -3:
                leftPressed = true;
                break;
                                                                        
            case -2:            
                downPressed = true;                                               
                break;
                                                                        
            case -1:            
                upPressed = true;                                                
                break;
                
            case -6:            
                backPressed = true;                                                
                break;
                                                                                                                                
            case -5:            
                actionPressed = true;                                                
                break;
                
            case -4:            
                selectPressed=true;                                                
                break;
                
             case -7:            
                menuPressed=true;                                                                            
                break;                                               
            
            case KEY_NUM6:
                selectPressed = true;
                break;
            
            case KEY_NUM2:
                upPressed = true;
                break;
            
            case KEY_NUM8:
                downPressed = true;
                break;
            
            case KEY_NUM5:
                actionPressed = true;
                break;  
                
            case KEY_NUM9:
                key9Pressed = true;
                break;
                
            case KEY_NUM1:

                key1Pressed = true;
                break;  
                  
            case KEY_NUM7:
                key7Pressed = true;
                break;
                
            case KEY_NUM3:
                key3Pressed = true;
                break;
                
            case KEY_NUM4:
                
                leftPressed = true;
                
                break;
                
            case KEY_STAR:
                // Set to false outside article modes, so * does nothing there.
                this.nextLinkPressed = main.mode==2|main.mode==4;                                                                        
                break; 
                
            case KEY_NUM0:
                // Key 0 toggles barsShown; run() slides the bars toward the new state.
                if (!barsShown)
                    barsShown = true;
                else
                    barsShown = false;                                                                
                break;                                               
        }                                                                        
    }                                                                        
    
    /**
     * Only up and down are cleared on release. This ends held-key scrolling in article modes;
     * every other flag is cleared by run().
     */
    protected final void keyReleased(int keyCode)                                
    {                                                        
      switch(keyCode)                                                
        {                                                                                                                
            case -2:
                downPressed = false;
                break;
                
            case KEY_NUM8:
                downPressed = false;
                break; 
            
            case KEY_NUM2:
                upPressed = false;
                break;   
                
            case -1:
                upPressed = false;
                // return here has the same effect as break.
                return;                                               
        }                                                                        
    }      
    
    /**
     * Hit-tests a press. The bottom bar is split into thirds, the open menu's rows are checked,
     * and the content area selects a list row and records the drag origin. The bar cells act only
     * on release, in pointerReleased.
     */
    protected final void pointerPressed(int x, int y)
    {
      textScrollX=textX;
      pressedBarPart = 0;
      
      if (y>bottomBarY&y<main.screenHeight)
      {
        if (x>=0&
          x<main.screenWidth/3)
          {
            // Reads as (category!=0 & mode==1) | mode!=1: the back cell can be pressed anywhere
            // except the main list's top level.
            if (main.category!=0&main.mode==1|main.mode!=1)
            {
              pressedBarPart = 1;
            }
            
            menuActive=false;
          }
          
          // Division binds tighter than the shift, so screenWidth/3<<1 is two thirds of the width.
          // The middle cell works on lists, or on articles with a highlighted link.
          if (x>=main.screenWidth/3&x<main.screenWidth/3<<1&
            (main.mode==1|main.mode==3|(main.mode==2&linkIndex>0)|(main.mode==4&linkIndex>0)))
            {
              pressedBarPart = 2;
              
              menuActive=false;
            }

            if (x>=main.screenWidth/3<<1&
          x<main.screenWidth)
            {
              pressedBarPart = 3;
            }
      }
      
      // A press above the open menu closes it.
      if (y<bottomBarY-main.menuRowImage.getHeight()*menuCount)
      {
        menuActive=false;
      }
      
      // Rows are counted upward from the bottom bar, so the row loopIndex from the bottom is
      // cursor menuCount-loopIndex. With 5 items the bottom row is 5 and the top row is 1.
      menuCursor=0;
      if (menuActive)
      {
        for (loopIndex=0;loopIndex<menuCount;loopIndex++)
        {
          if (y>bottomBarY-main.menuRowImage.getHeight()*(loopIndex+1)&y<bottomBarY-main.menuRowImage.getHeight()*loopIndex)
          {
            menuCursor=menuCount-loopIndex;
          }
        }
      }
      
      if (y>main.topBarImage.getHeight()&y<bottomBarY&!menuActive)
      {
        // 20 is the usual scrollBase. Example: y 150, scrollOffsetY 40 and row 30 give
        // (150-40-20)/30=3. Rows past the end, or taps above the list, fall back to row 0 and set
        // lastSelected to -1, so the release cannot count as a second tap.
        selectedIndex = (y-scrollOffsetY-20)/main.rowImage.getHeight();
        
        if (main.mode==1&selectedIndex>=main.itemCounts[main.category])
        {
            selectedIndex = 0;
            lastSelected = -1;
        }
        if (main.mode==3&selectedIndex>=itemCounts[main.category])
        {
            selectedIndex = 0;
            lastSelected = -1;
        }
        if (y - scrollOffsetY<0)
        {
            selectedIndex = 0;
            lastSelected = -1;
        }
        
        // The drag origin: scroll offsets and pointer y at the moment of the press.
        dragStartY = scrollOffsetY;
        pointerStartY = y;
        dragStartOffset = scrollBase;
      }
    }
    
    protected final void pointerDragged(int x, int y)
    {
      // x/(screenWidth/3) gives the cell 0..2 under the finger. Moving to another cell or above
      // the bar cancels the pressed cell, so release does nothing.
      if (pressedBarPart>0&!menuActive&(x/(main.screenWidth/3)!=pressedBarPart-1|y<bottomBarY))
        pressedBarPart = 0;
      
      if (y>main.topBarImage.getHeight()&y<bottomBarY&!menuActive)
      {
        // The list follows the finger by the distance dragged since the press.
        scrollOffsetY = dragStartY-(pointerStartY-y);
        
        if (main.mode==1)
        {
        // Stops when the list end (its rows plus two spare rows) would rise above the bottom bar,
        // and keeps the banner top within 10 pixels.
        if (scrollOffsetY+scrollBase+listHeight<bottomBarY)
          scrollOffsetY = bottomBarY-scrollBase-listHeight;
          
          if (scrollOffsetY-titleOffset>10)
          scrollOffsetY = 10+titleOffset;
        }
        
        if (main.mode==3)
        {
            // The downloaded list keeps one spare row at the end and a top limit of 10.
            if (scrollOffsetY+scrollBase+main.rowImage.getHeight()*(itemCounts[main.category]+1) <bottomBarY)
            scrollOffsetY = bottomBarY-scrollBase-main.rowImage.getHeight()*(itemCounts[main.category]+1);
            if (scrollOffsetY>10)
                scrollOffsetY=10;
        }
        
        if (main.mode==2|main.mode==4)
        {
            // Articles scroll through scrollBase instead, which render then clamps.
            scrollBase = dragStartOffset-(pointerStartY-y);
        }
        else
          scrollBase = 20;
        
      }
    }
    
    /**
     * Turns releases into the same flags the keys raise. Releasing on the menu row that was
     * pressed acts on it. A second tap on an already selected row opens it. The bar cells give
     * back, action and menu. The menu cell leaves pressedBarPart at 3 until the menu is closed or
     * the next press.
     */
    protected final void pointerReleased(int x, int y)
    {
        if (menuActive)
        {
            for (loopIndex=0;loopIndex<menuCount;loopIndex++)
            {
                if (y>bottomBarY-main.menuRowImage.getHeight()*(loopIndex+1)&y<bottomBarY-main.menuRowImage.getHeight()*loopIndex)
                if (menuCursor==menuCount-loopIndex)
                {
                    actionPressed=true;
                }
            }
        }
        
        if (y>main.topBarImage.getHeight()&y<bottomBarY&!menuActive&(main.mode==1|main.mode==3))
        {
            // A second tap on the same row opens it
            if (lastSelected==selectedIndex)
            {
                // Stores the tapped row where the keyboard path would have put it, so back and
                // buildPage find it.
                if (main.category==0)
                    savedSelection = selectedIndex;
                else
                    savedIndex = selectedIndex;
                
                if (!main.hasCategory&main.mode==2)
                    savedIndex = savedSelection;
        
                // Title for the opened item is taken from main.itemNames in both list modes.
                main.statusText = main.itemNames[main.category][selectedIndex];
                actionPressed=true;
            }
            
            // Recording the row makes the next tap on it open the item.
            lastSelected = selectedIndex;
        }
        
        if (pressedBarPart==1)
        {
          backPressed=true;
          pressedBarPart=0;
          menuCursor=0;
        }
        
        if (pressedBarPart==2)
        {
          actionPressed=true;
          pressedBarPart=0;
          menuCursor=0;
        }
        
        if (pressedBarPart==3)
        {
          menuPressed=true;
          
          menuCursor=0;
        }
    }

	/**
	 * Whole downloaded text.
	 */
	private String        rawText;
	/**
	 * Unparsed part of the download; each block is cut off the front as it is split.
	 */
	private String 		  pageText;
	
	private int               indexPos;
	
	/**
	 * Text given to the TextPage for the current article.
	 */
	private String 		  pageBody;
	
	/**
	 * Layout of the current article, replaced by buildPage on every page change.
	 */
	private TextPage      textPage;
	
	/**
	 * Images copied from the current page, drawn by render at their layout positions.
	 */
	private Image[]       pageImages;
	private int 		        pageImageCount;
  
  /**
   * Menu open. While it is open, run() and the pointer handlers route input to the menu instead of
   * the content.
   */
  private boolean       menuActive;
  /**
   * Highlighted menu row from 1 to menuCount; 0 means none.
   */
  private int           menuCursor;
  /**
   * Pressed bottom-bar cell: 0 for none, 1..3 from left to right.
   */
  private int           pressedBarPart;
  
  private int           menuCount;
  private int           menuX;
  private int           menuY;
  /**
   * Top of the menu rows, recomputed from bottomBarY each frame.
   */
  private int           menuScrollY;
  
  /**
   * Direction of the status-text marquee.
   */
  private boolean       titleScrollLeft;
  private int           titleX;
  private int           titleWidth;
  
  /**
   * Target state of the bars, toggled by key 0.
   */
  private boolean       barsShown;
  /**
   * Top bar y: 0 when shown, minus its height when hidden.
   */
  private int           titleY;
  /**
   * Bottom bar y. It starts at 0, and the first tick snaps it to screenHeight minus the bar
   * height.
   */
  private int           bottomBarY;
  
  /**
   * Running item number that buildPage turns into a resource name.
   */
  private int           tempSum;
  
  /**
   * Downloaded names: row 0 holds the categories, row c the items of category c.
   */
  private String[][]    itemNames;
  /**
   * Downloaded bodies; [c][i] belongs to itemNames[c][i].
   */
  private String[][]    itemValues;
  /**
   * Entry 0 counts categories; entry c counts the items of category c.
   */
  private int[]         itemCounts;
	
	private int           delimPos;
	
	private String        tempString;
	
	private int           measuredWidth;
	
	/**
	 * Text shown in the top bar.
	 */
	private String        statusText;

	/**
	 * Scratch counter used by buildPage, run, render and the pointer handlers.
	 */
	private int			loopIndex;
	
	private int 		  itemLoopIndex;
	
    /**
     * Marquee position and direction (1 left, 2 right) for over-wide names in mode 1; modes 3 and
     * 5 set it to 15.
     */
    private int           textX;
    private int           textDirection;
    
    /**
     * x of the selected title, reset to textX on each key or touch.
     */
    private int           textScrollX;
    
    private boolean       scrollReverse;
    
    /**
     * Scratch values used only while loadImages builds the gradients.
     */
    private Image         tempImage;
    
private int           tempWidth;
    private int           rgbWidth;
    private int           tempHeight;
    private int           rgbHeight;
    
    private int[]         pixelBuffer;
    private int[]         gradientPixels;
    
    private int           redComponent;
    private int           greenComponent;
    private int           blueComponent;
    
    private int           alphaValue;
    
    /**
     * While true, render draws the wait screen over the content.
     */
    private boolean       loading;
        
    /**
     * Per-row values render recomputes for the text baseline, the right edge of the selection and
     * the cursor's vertical centre.
     */
    private int           fontMid;
    private int           iconColumn;
    private int           cursorY;
    
    private int gap;
    
    /**
     * Scrollbar geometry: top margin 30, bottom margin 40, thumb length and remaining track.
     */
    private int barTop;
    private int barBottom;
    private int barThumb;
    private int barTrack;
    
    /**
     * Pixel height of the main list including two spare rows, set by setMode(1).
     */
    private int           listHeight;
    
    /**
     * Distance from the banner top to the first row.
     */
    private int           titleOffset;
    private int           titleOffsetX;
    /**
     * List origin; rows are drawn at scrollOffsetY+scrollBase plus the row height times the row
     * number.
     */
    private int           scrollOffsetY;
    private int           centerX;
    private int           iconX;
    private int           iconY;
    
    /**
     * Tick count; render runs on even values.
     */
    private long          tickCounter;
	}
