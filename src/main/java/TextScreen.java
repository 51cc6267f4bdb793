/*
 * Draws either a five-row high-score table or word-wrapped text inside a white rounded box over a
 * background image. setText splits a string into lines by BitmapFont widths. paint draws from
 * firstLine down to the screen bottom, records visibleEnd and draws a scrollbar, while keys and
 * drags move firstLine and use visibleEnd to stop at the end. Soft keys and taps hand the left or
 * right command to the registered listener, and images are loaded on show and released on hide.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextScreen extends Canvas
{
	public String placeholder="No Data ";
	public String title; 
	/**
	 * Starts with five slots; ensureLineCapacity grows it by five whenever setText reaches its
	 * length.
	 */
	public String lines[]={
		null,null,null,null,null,
	};
	public int lineCount; 
	public int firstLine; 
	public int totalLines; 
	/**
	 * Index after the last line painted, set by paint and read by keyPressed to stop scrolling
	 * down.
	 */
	public int visibleEnd; 
	public int screenWidth , screenHeight , lineHeight, textGap = 6, imageX, imageY;
	
	public Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	public Command leftCommand, rightCommand; 
	public CommandListener commandListener;
	public Image background, aboutImage;  
	public int textSize ;
	public LostCity game;
	
	// Customizable constants
	public int nameX;
	public int scoreHeaderInset;
	public int tableTop;
	public int listTop;
	public int scoreColumnX;
	public int rowStep;
	public int contentTop;
	public int textStartY;
	public int bottomMargin;
	public int textX;
	public int scrollHeight; 
	public int scrollX;
	public int scrollPad;
	
	public int boxX;
	public int boxY;
	public int boxWidth;
	public int boxHeight;
	public int boxRadius;
	public int boxArc;
	public int textMargin;
	
	public TextScreen(String title,LostCity game)
	{
		this.title=title;
		this.game=game;
		game.initCanvas( this );
		screenWidth = game.screenWidth;
		screenHeight = game.screenHeight;
		lineHeight=18;
		
		setLayout();
	}
	
	public final void setTitle(String _title) 
	{ 
		title = _title;
	}

	private void loadImages()
	{
		try
		{
			background = Image.createImage( "/menu.jpg" );
			aboutImage=Image.createImage("/about-us.png");	
		}
		catch( Exception e ){ } 	
	}
	
	/**
	 * Fixed layout values; showNotify calls this again, so any runtime change to these fields is
	 * undone on each show.
	 */
	private void setLayout()
	{
			contentTop=18;
			textStartY = 90; 
			bottomMargin = 20; 
			textX=15; 
			imageX=8;
			imageY=110;
			nameX=35;
			scoreHeaderInset=80;
			tableTop=300; 
			listTop=145;
			scoreColumnX=200;  
			rowStep=24; 
			textMargin=15; 
			textSize=12;
			scrollHeight=300;
			scrollX=230;
			scrollPad=15;
			
			// background coordinate and size
			boxX=0; 
			boxY=71;
			boxWidth=240;
			boxHeight=200;
			boxRadius=20;
			boxArc=20;
	}

	public final void paint(Graphics g)
	{
		try
		{
			int linesDrawn = 0;
			if ( background != null )
				g.drawImage( background, 0, 0, Graphics.TOP | Graphics.LEFT );
			else 
			{	
				g.setColor(141,0,222);
				g.fillRect( 0, 0, screenWidth, screenHeight );
			}
			
			g.setColor( 255, 255, 255 );
			g.fillRoundRect( boxX,boxY,boxWidth,boxHeight,boxRadius,boxArc );
			
			if(title!=null)
				g.setColor( 0, 0, 0 );
			// Compares references, so the table shows only when title is the same String object as
			// this literal, such as an identical string literal elsewhere.
			if(title == "High Scores")
			{
				BitmapFont.drawString(g, "NAME",nameX, screenHeight-tableTop ,Graphics.TOP|Graphics.LEFT,textSize,false,true,false);
				BitmapFont.drawString(g, "SCORE",screenWidth-scoreHeaderInset, screenHeight-tableTop ,Graphics.TOP|Graphics.LEFT,textSize,false,true,false);
				g.setColor(235,205,205);
				// Draws the five saved name and score pairs, names left-aligned at nameX and
				// scores right-aligned at scoreColumnX.
				for( int i=0;i<5;i++)
				{
					BitmapFont.drawString(g,game.gameScreen.saveData.names[i],nameX, listTop+i*rowStep,Graphics.TOP|Graphics.LEFT,textSize,false,true, false);
					BitmapFont.drawString(g,String.valueOf(game.gameScreen.saveData.scores[i]),scoreColumnX, listTop+i*rowStep,Graphics.TOP|Graphics.RIGHT,textSize,false,true, false);
				}	
			}
			else
			{
				g.setFont(font);
				int posY = textStartY;
				if ( lineCount == 0 )
				{
					g.setColor( 0, 0, 0 );
					g.drawString( placeholder, ( screenWidth - font.stringWidth( placeholder ) ) / 2, posY + textGap / 2, Graphics.TOP | Graphics.LEFT );
				}
				else if ( lineCount == 1 )
				{
					// A single line is centred with the system font rather than BitmapFont.
					g.drawString( lines[0], screenWidth / 2, posY, Graphics.TOP | Graphics.HCENTER );
				}
				else
				{
					g.setColor( 0, 0, 0 );
					int line = firstLine;
					// Draws lines while the next still fits above bottomMargin: with textStartY
					// 90, lineHeight 18 and a 320-pixel screen, rows at 90 through 270 fit, so 11
					// lines show.
					while ( line < lineCount && posY + lineHeight < ( game.screenHeight - bottomMargin ) )
					{
						// On screenId 123 the about image is drawn at its fixed place instead of
						// the text lines.
						if(game.screenId==123)
							g.drawImage(aboutImage,imageX,imageY,Graphics.TOP|Graphics.LEFT);
						else
							BitmapFont.drawString(g,lines[ line ], textX, posY, Graphics.TOP | Graphics.LEFT , textSize ,false,true,false);
						posY += lineHeight;
						line++;
						linesDrawn++;
					}
					visibleEnd = line;
				}
				drawScrollbar( g, scrollX, textStartY, scrollHeight, lineCount, linesDrawn, firstLine,visibleEnd, 0,scrollPad );
			}
			
			g.setColor( 0, 0, 0 );
			if ( leftCommand!= null ) 
				BitmapFont.drawString( g, leftCommand.getLabel(), 0, game.screenHeight, Graphics.BOTTOM | Graphics.LEFT,textSize,true,false,false );			
			if ( rightCommand != null ) 
				BitmapFont.drawString( g, rightCommand.getLabel(),game.screenWidth-BitmapFont.stringWidth(rightCommand.getLabel(),textSize), game.screenHeight, Graphics.BOTTOM | Graphics.LEFT,textSize,true,false,false);

		}
		catch(Exception e){}
	}

	/**
	 * Draws a track and thumb only when there are more lines than were shown. The thumb offset
	 * scales startLine over height - pad: with height 300, pad 15, 20 lines and 11 shown,
	 * startLine 3 gives 285 * 3 / 9 = 95.
	 */
	private static void drawScrollbar( Graphics g, int x, int y, int height,int maxLines, int linesDisplayed,int startLine, int endLine, int scrollPos,int pad )
	{
		try
		{
			int range = height - pad;
			int barY = 0;
			int maxstart = maxLines - linesDisplayed;
	
			if ( maxstart > 0 ) 
			{ 
				barY = ( range * startLine ) / maxstart;
				if ( endLine - scrollPos < linesDisplayed && endLine == maxLines-1 )
					barY = range;
				
				g.setColor( 0, 0, 0 );
				g.fillRect( x - 2,  y,6, height );
				g.setColor( 255, 255, 255 ) ;
				g.drawRect(x-2,y,6,height);
				g.fillRect( x - 1, y + barY+1, 5, pad-1 );
			}
		}
		catch(Exception e) 
		{	
			System.out.println("in scrollbar");
			e.printStackTrace(); 
		}
	}

	public final void removeCommand( Command cmd )
	{
		if( cmd == leftCommand ) 
			leftCommand = null ;
		else if( cmd == rightCommand ) 
			rightCommand = null ;
	}

	public final void addCommand( Command cmd )
	{
		int ct = cmd.getCommandType();
		if( ct == Command.CANCEL || ct == Command.EXIT || ct == Command.BACK ) 
			rightCommand = cmd;
		else  leftCommand = cmd;
	}

	public final void setCommandListener( CommandListener cmdListener )
	{ 
		commandListener = cmdListener; 
	}

	/**
	 * Wraps to stWidth, the screen width less one "M" and textMargin. len is the width of the word
	 * being read, and oldLen is the width of the current line up to its last space. The appended
	 * space makes the final word flush through the space branch, and a carriage return or newline
	 * ends a line.
	 */
	public final void setText(String text)
	{
		int len = 0, oldLen = 0;
		int stWidth = game.screenWidth - BitmapFont.stringWidth( "M", textSize ) - textMargin;
	
		firstLine = 0;
		lines[ lineCount = 0 ] = "";
		char [] textArray = ( text + " " ).toCharArray();
		int start = 0; 
		boolean breakNext = false;

		for ( int i = 0; i < textArray.length; i++ )
		{
			len += BitmapFont.charWidth( textArray[ i ], textSize );

			if ( textArray[ i ] == '\r' || textArray[ i ] == '\n' )
			{
				lines[ lineCount ] = lines[ lineCount ] + new String( textArray, start, i - start );
				start = i + 1;
				lineCount++;
				ensureLineCapacity( lineCount );
				lines[ lineCount ] = "";
				oldLen = len = 0;
				continue;
			}
			if ( textArray[ i ] == ' ' )
			{
				lines[ lineCount ] = lines[ lineCount ] + 
					new String( textArray, start, i - start ) + " ";
				start = i + 1;
				breakNext = true;
				len = 0;
				
				oldLen = BitmapFont.stringWidth( lines[ lineCount ], textSize );
				continue;
			}
			
			// If a space was seen on this line, the partial word moves to a new line; otherwise
			// the overlong word is split, its start kept here and an empty line begun. Either way,
			// measuring restarts at character i, which is copied at the next space or break.
			if ( len + oldLen > stWidth )
			{
				if ( breakNext ) // next line has breakable string
				{
					ensureLineCapacity( ++ lineCount );
					lines[ lineCount ] = new String( textArray, start, i - start );
					breakNext = false;
				}
				else
				{
					lines[ lineCount ] += new String( textArray, start, i - start );
					ensureLineCapacity( ++ lineCount );
					lines[ lineCount ] = "";
				}	
				len = BitmapFont.charWidth( textArray[ i ] ,textSize );
				oldLen = BitmapFont.stringWidth( lines[ lineCount ],textSize );	
				start = i;
				continue;
			}
		}
		// Turns the last line index into a count.
		lineCount++;
		ensureLineCapacity( lineCount );
		totalLines = lineCount;
	}
	
	/**
	 * Grows only when lc equals the length, so each new index must be requested as it is reached.
	 */
	private void ensureLineCapacity( int lc )
	{
		if ( lc == lines.length )
		{
			String [] oldLines = lines;
			lines = new String[ oldLines.length + 5 ];
			System.arraycopy( oldLines, 0, lines, 0, oldLines.length );
			oldLines = null;
			System.gc();
		}
	}

	public final void keyPressed( int keyCode )
	{
		// DOWN moves only while lines remain past visibleEnd from the last paint; UP stops at the
		// first line.
		if ( getGameAction( keyCode ) == Canvas.DOWN )
		{	if ( totalLines > visibleEnd ) 
				 firstLine++;
		}
		else if ( getGameAction( keyCode ) == Canvas.UP )	
			if ( firstLine > 0 ) 
				--firstLine;
			
		if ( keyCode == game.leftSoftKey && leftCommand != null && commandListener != null )
			commandListener.commandAction( leftCommand, this );
		if ( keyCode == game.rightSoftKey && rightCommand != null && commandListener != null )
			commandListener.commandAction( rightCommand, this ); 
		repaint();
	}
	
	public int pressY;
	public boolean pressed;	
	public final void pointerPressed( int x, int y )
	{
		pressY = y;
		pressed = true;
		// Only the right soft key region is handled, using the menu screen's sizes.
		if( x >= ( screenWidth - game.menuScreen.rightSoftkeyWidth ) && y >= ( screenHeight - game.menuScreen.softkeyHeight ) )
			keyPressed(game.rightSoftKey);  		
	}

	public final void keyRepeated(int k)
	{
		keyPressed(k); 
	}

	public final void pointerDragged( int x, int y )
	{
		System.out.println("form pointerDragged x : "+x+" "+y);
		// Each 50-pixel drag step scrolls one line through keyPressed and resets pressY; clearing
		// pressed keeps the release from firing the left command.
		if ( pressY - y > 50 ) 
		{
			pressed = false;
			pressY = y;
			keyPressed( -2 );
		}
		else if ( y - pressY > 50 ) 
		{
			pressed = false;
			pressY = y;
			keyPressed( -1 );
		}
	}

	public final void pointerReleased( int x, int y )
	{
		// A tap that was not a drag, below the menu screen's listTop and above the soft key band,
		// acts as the left soft key.
		if ( pressed && y > game.menuScreen.listTop && y < ( screenHeight - game.menuScreen.softkeyHeight ) )
		{
			pressed = false;
			System.out.println("form pointerReleased x : "+x+" "+y);
			keyPressed(game.leftSoftKey);
		}
	}
	
	public final void showNotify()
	{
		setLayout();
		loadImages();			
	}

	public final void hideNotify()
	{
		releaseImages();	
		System.gc();
	}

	private void releaseImages()  
	{
		background = null;
		aboutImage=null;	
		System.gc();	
	}
}
