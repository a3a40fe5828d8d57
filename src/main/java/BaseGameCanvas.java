/*
 * Provides a full-screen canvas base for games drawn on a fixed 240 by 320 area. paint centres
 * that area on the real screen, hands it to the subclass's renderScene and blacks out any leftover
 * margins. Key events become small action codes, stored in lastAction and in direction and fire
 * flags, and are flagged for one-time polling through wasKeyPressed. Images come from a single
 * packed resource: loadImages reads its index and raw bytes into shared static arrays, and
 * releaseUnusedImages later decodes only the requested frames and drops the rest, so loadImages
 * must run first. Visibility changes become paired pauseGame and resumeGame calls.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class BaseGameCanvas extends FullCanvas implements Runnable {

  // 文字區域
  static {
    Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  }

  /**
   * Font set on the Graphics at the start of every paint, before the subclass draws.
   */
  public static Font defaultFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  // 系統設定
  private static int screenWidth = 240;

  /**
   * Real screen size, static and so shared by all canvases; it starts at 240 by 320 and initScreen
   * overwrites it with the size of the most recently constructed canvas.
   */
  private static int screenHeight = 320;

  // 是否執行
  public boolean running = false;

  // 顯示圖片
  public static Image images[] = null;
  

  // 旗標
  private boolean upKey;
  private boolean downKey;
  private boolean leftKey;
  private boolean fireKey;
  private boolean rightKey;
  /**
   * Set on every key press and cleared only by wasKeyPressed, so several presses between polls
   * count as one.
   */
  private boolean keyPending = false;

  // 動作
  public int lastAction;

  // 圖檔資料
  private static int frameBounds[][] = null;
  /**
   * Raw bytes of every image in the pack, back to back; frameBounds[i][1] holds the end offset of
   * image i in this array and frameBounds[i][0] its stored index.
   */
  private static byte[] imageData = null;
  /**
   * Set by loadImages; releaseUnusedImages refuses to decode until it is true.
   */
  private static boolean resourcesLoaded = false;

  /**
   * Reused by every readResourceBytes call, which resets it first.
   */
  private static ByteArrayOutputStream buffer= new ByteArrayOutputStream();

  /**
   * Pixels added to y when drawing text that is not bottom-anchored.
   */
  private static int baselineOffset= 2;

  public BaseGameCanvas() {
    super();

    initScreen();
  }

  public BaseGameCanvas(MIDlet m) {
    super();

    initScreen();
  }

/**
 * Switches to full-screen mode before reading the size, so getWidth and getHeight report the whole
 * display.
 */
private void initScreen() {
    setFullScreenMode(true);
    screenWidth = getWidth();
    screenHeight = getHeight();
}

	
  /**
   * Only clears running; no loop is run here.
   */
  public void run() {
	running = false;
  }

  // 控制 key
  private int translateKey(int code) {
    // 用實體按鍵 (5 鍵對應 6, 6 鍵對應 5)
    switch (code) {
    // Negative device codes -7, -6 and -5 become 22, 21 and 23, and # and * become 20 and 19;
    // digit keys keep their digit apart from the swap noted above.
    case -7:
      return 22;
    case -6:
      return 21;
    case -5:
      return 23;
    case Canvas.KEY_POUND:
      return 20;
    case Canvas.KEY_STAR:
      return 19;
    case Canvas.KEY_NUM0:
      return 0;
    case Canvas.KEY_NUM1:
      return 1;
    case Canvas.KEY_NUM2:
      return 2;
    case Canvas.KEY_NUM3:
      return 3;
    case Canvas.KEY_NUM4:
      return 4;
    case Canvas.KEY_NUM5:
      return 6;
    case Canvas.KEY_NUM6:
      return 5;
    case Canvas.KEY_NUM7:
      return 7;
    case Canvas.KEY_NUM8:
      return 8;
    case Canvas.KEY_NUM9:
      return 9;
    }
    // 用程式按鍵
    try {
      // Reached only for codes not matched above; getGameAction throws IllegalArgumentException
      // for codes the device does not know, and the catch turns that into -1. Directions give 14
      // to 17, fire 18, and game keys A to D give 10 to 13.
      switch (getGameAction(code)) {
      case Canvas.UP:
          return 14;
      case Canvas.LEFT:
          return 16;
      case Canvas.RIGHT:
          return 17;
      case Canvas.DOWN:
          return 15;
      case Canvas.FIRE:
          return 18;
      case Canvas.GAME_A:
          return 10;
      case Canvas.GAME_B:
          return 11;
      case Canvas.GAME_C:
          return 12;
      case Canvas.GAME_D:
          return 13;
      }
    } catch (Exception e) {}
    // 其他未定義
    return -1;
  }

  public final void keyPressed(int code) 
  {
      // Each flag accepts either the keypad digit or the game-action code, e.g. key 6 translates
      // to 5, which sets rightKey; fire also accepts 23 from code -5. At most one flag is true
      // after a press.
      lastAction = translateKey(code);
      
	  upKey = (lastAction == 2 || lastAction == 14);
	  downKey = (lastAction == 8 || lastAction == 15);
	  leftKey = (lastAction == 4 || lastAction == 16);
	  rightKey = (lastAction == 5 || lastAction == 17);
	  fireKey = (lastAction == 6 || lastAction == 18 || lastAction == 23);
	  
	  
	  keyPending = true;
  }


  public final void keyReleased(int code) {
	  // Recomputes the flags from the released key exactly as keyPressed does, but leaves
	  // keyPending untouched.
	  lastAction = translateKey(code);
	  
	  upKey = (lastAction == 2 || lastAction == 14);
	  downKey = (lastAction == 8 || lastAction == 15);
	  leftKey = (lastAction == 4 || lastAction == 16);
	  rightKey = (lastAction == 5 || lastAction == 17);
	  fireKey = (lastAction == 6 || lastAction == 18 || lastAction == 23);
  }

  /**
   * Called by paint with the origin moved to the top-left of the centred 240 by 320 area and the
   * default font set.
   */
  public abstract void renderScene(Graphics g);


  public final void repaintScreen() {
    repaint(); // 呼叫畫面重畫
  }

  public void paint(Graphics g) {
    int curX, curY;
    // Offsets that centre the 240 by 320 area; e.g. a 240 by 400 screen gives curX 0 and curY 40,
    // while a 176 by 208 screen gives -32 and -56, so the area is cropped and no margins are
    // painted.
    curX= (screenWidth-240)>>1;
    curY= (screenHeight-320)>>1;
   
    
    
    g.setFont(defaultFont);
    g.translate(curX, curY);
    
    renderScene(g);
    
    // Undoes the shift so the margin rectangles below use real screen coordinates.
    g.translate(-curX, -curY);
    
    g.setColor(0);
    // Resets the clip to the whole screen since renderScene may leave a narrower one; the margins
    // are painted after the scene so they cover anything drawn outside the area.
    g.setClip(0, 0, screenWidth, screenHeight);
    
    // 非全螢幕部分填成黑色
    if (curY>0)
    {
        // With curY 40 on a 400-high screen these fill rows 0 to 39 and 360 to 399.
        fillRect(g, 0, 0, screenWidth, curY);
        fillRect(g, 0, curY+320, screenWidth, curY);
    }
    
    if (curX>0)
    {
        // Side bars span only the 320 rows of the area; the corners are already covered by the
        // full-width top and bottom bars.
        fillRect(g, 0, curY, curX, 320);
        fillRect(g, curX+240, curY, curX, 320);
    }
  }

  /*
   * 暫存的寫法是
   * 第一個24位元數值 圖檔張數
   * 每幅兩個24位元數值 頭為圖檔索引 尾為圖檔長度
   * 
   */
  public static void loadImages(String fileName) 
  {
	resourcesLoaded = true;

	// Drops the first six characters of the given name before looking it up.
	fileName = fileName.substring(6);
	
    // Any failure, including a missing resource, is printed and swallowed, so callers get no error
    // signal.
    try {
    	int size = 0;
    	InputStream is = new Object().getClass().getResourceAsStream(fileName);
    	
    	int startPos = 0;
    	int idx;

        int totalImages = readUnsigned24(is);
        
        images = new Image[totalImages];
        frameBounds = new int[totalImages][2];
        
        // Ends are cumulative: e.g. lengths 100 and 50 give end offsets 100 and 150, so imageData
        // gets 150 bytes and image 1 occupies bytes 100 to 149.
        for (idx = 0; idx < images.length;idx++)
        {
        	// 索引
        	frameBounds[idx][0] = readUnsigned24(is); 
        	// 累計結束位置
        	frameBounds[idx][1] = size + readUnsigned24(is);
        	size = frameBounds[idx][1];
        	
        }

        imageData = new byte[size];

        startPos = 0;

        int bytesRead;
        // read may return fewer bytes than asked, so it loops until the buffer is full or the
        // stream ends.
        while (startPos < imageData.length && (bytesRead = is.read(imageData, startPos, imageData.length - startPos)) > 0)
        {
            startPos += bytesRead;
        }
        is.close();

        // Every slot is left empty; images are decoded from imageData only on demand by
        // releaseUnusedImages.
        for (idx=0; idx<images.length; idx++) 
        {
          images[idx] = null;
        }

      } catch (Exception e) 
      {
        e.printStackTrace(); // 例外處理
      }
  }

  /**
   * Two passes: first drops every decoded image whose index is not in indexesToKeep, then decodes
   * each kept index that is still empty from its slice of imageData. A repeated index is decoded
   * once, since the second visit finds it filled; an index outside the loaded range raises
   * ArrayIndexOutOfBoundsException.
   */
  public static void releaseUnusedImages(int indexesToKeep[]) throws Exception
  {
          boolean keeper;
          for (int i= 0; i<images.length; i++)
          {
              if (images[i]!=null)
              {
                  keeper= false;
                  for (int k=0; k<indexesToKeep.length; k++)
                  {
                      if (i==indexesToKeep[k])
                      {
                          keeper= true;
                          break;
                      }
                  }
                  if (!keeper)
                  {
                      images[i]= null;
                  }
              }
          }

          int end;
          int start;

          for (int k=0; k<indexesToKeep.length; k++)
          {
              if (images[indexesToKeep[k]]==null)
              {
                  int idx= indexesToKeep[k];
                  if (!resourcesLoaded) 
                  {
                      throw new Exception ("Please set Image file list first.");
                  }
                  if (images[idx] == null) {
                    // Image idx starts where the previous one ends; with end offsets 100 and 150,
                    // image 1 is createImage(imageData, 100, 50).
                    start = idx > 0 ? frameBounds[idx-1][1] : 0;
                    end = frameBounds[idx][1];
                    images[idx] = Image.createImage(imageData, start, end-start);
                  }
              }
          }
  }

  public static void clearImages()
  {
      // Keeps frameBounds and imageData, so any image can still be decoded again later.
      for (int i= 0; i<images.length; i++)
      {
          images[i]= null;
      }
  }

  // reads an unsigned 24 bit little-endian value as an int
  public static int readUnsigned24(InputStream is) {
    int result = 0;
    try {    	
    	// Little-endian: bytes 0x10, 0x02, 0x00 give 0x10 | 0x200 | 0 = 528. An exception leaves
    	// the result at 0.
    	result = is.read() | (int)(is.read()<<8) | (int)(is.read()<<16);
    } catch(Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public static byte[] readResourceBytes(String resourceName) throws IOException
  {
          InputStream istrm = new Object().getClass().getResourceAsStream(resourceName);
          // Clearing the shared buffer keeps earlier contents out of this result; a missing
          // resource yields an empty array, and toByteArray returns a fresh copy each time.
          buffer.reset();
          if (istrm != null)
          {
              int character;
              while ((character = istrm.read()) != -1) 
              {
                  buffer.write(character);
              }
              istrm.close();        
          }
          return buffer.toByteArray();
  }

  /**
   * Repeats and pointer events are ignored; final keeps subclasses from handling them.
   */
  public final void keyRepeated(int keyCode) {}

  public final void pointerPressed(int x, int y) {}

  public final void pointerReleased(int x, int y) {}

  public final void pointerDragged(int x, int y) {}

  // 填色
  public static void fillRectWithColor(Graphics g, int x, int y, int width, int height, int c) {
    // 設定顏色
    g.setColor(c); // 顏色
    // 畫矩形實心
    g.fillRect(x, y, width, height);
  }

  // 直接繪圖
  public static void fillRect(Graphics g, int x, int y, int width, int height) {
    g.fillRect(x, y, width, height); // 畫矩形實心
  }

  public static void drawFrame(Graphics g, int x, int y, int width, int height, int x2, int y2, int c) {
    g.setColor(c); // 顏色
    // Left and right edges take the full height; the top and bottom edges are shortened by two and
    // moved in one pixel so corners are not painted twice, e.g. width 10 gives 8-pixel edges from
    // x+1.
    g.fillRect(x, y, 1, height);
    g.fillRect(x + width - 1, y, 1, height);
    width = width - 2;
    x++;
    g.fillRect(x, y, width, 1);
    g.fillRect(x, y + height - 1, width, 1);
  }

  // 畫框
  public static void drawRectWithColor(Graphics g, int x, int y, int width, int height, int c) {
    // 設定顏色
    g.setColor(c); // 顏色
    // 畫矩形外框
    g.drawRect(x, y, width, height);
  }

  // 填色圓角矩形
  public static void fillRoundRectWithColor(Graphics g, int x, int y, int width, int height, int x2, int y2, int c) {
    // 設定顏色
    g.setColor(c); // 顏色

    // Corner arcs are fixed at 5 pixels.
    g.fillRoundRect(x, y, width, height, 5, 5); // 畫圓角矩形實心
  }

  // 畫出文字
  public static void drawStringWithColor(Graphics g, String str, int x, int y, int anchor, int c) {
    // 設定顏色
    g.setColor(c); // 顏色

    // 設定導向
    if ((anchor & Graphics.BOTTOM) != 0) {
      // Bottom-anchored text is drawn as given; any other anchor is pushed down by baselineOffset,
      // e.g. y 10 with TOP becomes 12.
      g.drawString(str, x, y, anchor);
    } else {
      g.drawString(str, x, y + baselineOffset, anchor);
    }
  }

  /**
   * Same placement as drawStringWithColor but keeps the current colour.
   */
  public static void drawStringAligned(Graphics g, String str, int x, int y, int anchor) {
    if ((anchor & Graphics.BOTTOM) != 0) {
      g.drawString(str, x, y, anchor);
    } else {
      g.drawString(str, x, y + baselineOffset, anchor);
    }
  }

  /**
   * Draws the text at the eight one-pixel neighbours in outlineColor, which drawStringAligned
   * keeps, then once at the centre in textColor on top, giving a one-pixel outline.
   */
  public static void drawOutlinedString(Graphics g, String str, int x, int y, int anchor, int outlineColor, int textColor) {
    g.setColor(outlineColor);

    // 根據anchor對齊
    drawStringAligned(g, str, x - 1, y, anchor);
    drawStringAligned(g, str, x - 1, y - 1, anchor);
    drawStringAligned(g, str, x - 1, y + 1, anchor);
    drawStringAligned(g, str, x + 1, y, anchor);
    drawStringAligned(g, str, x + 1, y + 1, anchor);
    drawStringAligned(g, str, x + 1, y - 1, anchor);

    drawStringAligned(g, str, x, y - 1, anchor);
    drawStringAligned(g, str, x, y + 1, anchor);

    drawStringWithColor(g, str, x, y, anchor, textColor);
  }

  public static void drawImageAt(Graphics g, Image img, int x, int y, int anchor) {
    g.drawImage(img, x, y, anchor);
  }

  /**
   * Shows the clipWidth by clipHeight part of img that starts at (x2, y2), placed at (x, y), by
   * clipping to the target and shifting the image back. The clip stays set afterwards until
   * resetClip.
   */
  public static void drawImageClipped(Graphics g, Image img, int x, int y, int x2, int y2, int clipWidth, int clipHeight) {
    g.setClip(x, y, clipWidth, clipHeight);
    g.drawImage(img, x - x2, y - y2, Graphics.LEFT|Graphics.TOP);
  }

  public static void resetClip(Graphics g) {
    // Restores the clip to the 240 by 320 logical area, not the real screen.
    g.setClip(0, 0, 240, 320);
  }

  // 按鍵控制
  public final boolean wasKeyPressed() {
    // Consumes the pending flag, so each press is reported to one poll only.
    if (keyPending) { // 是按鍵的行為
      keyPending = false; // 重設旗標
      return true; // 回傳是
    }
    return false; // 回傳否
  }

  // 平台相關的functions (今天是用 J2ME MIDP 是 FullCanvas)
  public static int getImageWidth(Image img) {
    return img.getWidth();
  }

  public static int getImageHeight(Image img) {
    return img.getHeight();
  }

  public static int getStringWidth(String str, Font font) {
    return font.stringWidth(str);
  }

  public static int getCharWidth(char ch, Font font) {
    return font.charWidth(ch);
  }

  public static int getFontHeight(Font font) {
    return font.getHeight();
  }
  
  // 是否暫停顯示
  private boolean paused = false;
  
  // 顯示暫停時則停止
  public final void hideNotify() {
	super.hideNotify();
	// paused makes pause and resume strictly alternate: repeated hide notifications call pauseGame
	// once, and showNotify resumes only after a pause.
	if (!paused)
	{
		paused = true;
		pauseGame();
	}
		
  }
  
  // 顯示開始時則繼續
  public final void showNotify() {
	super.showNotify();
	if (paused)
	{
		paused = false;
		resumeGame();
	}
  }
  
  /**
   * Called from hideNotify and showNotify on the visibility changes handled there.
   */
  public abstract void pauseGame();
  public abstract void resumeGame();  
}
