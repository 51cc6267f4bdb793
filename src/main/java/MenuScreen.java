/*
 * Shows a scrollable, wrapping list of up to 50 text items on a Canvas, with one left and one
 * right command drawn as soft key labels. Arrow keys, drags and taps move selectedIndex, and
 * clampWindow then keeps the inclusive row window firstVisible..lastVisible around it. FIRE, the
 * left soft key or a tap on a row hands leftCommand to the registered listener. showNotify loads
 * images and wakes a worker thread that repaints every 60 ms until hideNotify clears running and
 * frees the images.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Canvas implements Runnable
{
	/**
	 * Capacity of items; the array is sized from it when the object is built, so changing it later
	 * does not resize the list.
	 */
	public int maxItems = 50;
	public Thread worker;
	public CommandListener commandListener;
	public String title;
	public Image selectIcon; 
	public Image menuBackground;
	public int itemCount = 0;
	public int selectedIndex = 0;
	public int width;
	public int height;
	public int imageAnchor = Graphics.TOP | Graphics.LEFT;
	public String[] items = new String [ maxItems ];
	public int firstVisible = 0;
	public int lastVisible = 0;
	public Command leftCommand, rightCommand;
	public Font font = Font.getFont( Font.FACE_SYSTEM , Font.STYLE_PLAIN , Font.SIZE_SMALL );
	/**
	 * Most rows the window holds; clampWindow and appendItem keep lastVisible - firstVisible below
	 * it.
	 */
	public int visibleRows = 5;
	/**
	 * Read by the worker loop: true repaints every 60 ms, false parks the thread in wait() until
	 * showNotify notifies.
	 */
	public boolean running;
	public LostCity game;
	// Customizable constants
	public byte rowPadding = 10;
	public int listTop = 80;
	public int rowGap = 10;
	public int touchRowHeight = 40;
	public int pressTolerance = 20;
	public int textSize = 12;
	public int softkeyHeight=22;
	public int rowHeight=30;
	public int mainMenuMargin=180;
	public int infoMenuMargin=190;
	public int resumeMenuMargin=140;
	public int leftSoftkeyWidth=90;
	public int rightSoftkeyWidth=90;
	public int dragThreshold=20;
	
	public MenuScreen( String title, LostCity game )
	{
		this.game = game; 
		this.title = title;
		game.initCanvas( this );
		width = game.screenWidth;
		height = game.screenHeight;
	}

	/**
	 * Moves the window only as far as needed to include selectedIndex. With 8 items and 5 rows,
	 * window 0..4 and selection 5 give 1..5, and wrapping from 7 to 0 gives 0..4. A window
	 * narrower than visibleRows, as after a removal, grows up by one, and the last two lines clip
	 * it to the item range.
	 */
	private void clampWindow()
	{
		if ( selectedIndex < firstVisible )
		{
			firstVisible = selectedIndex;
			lastVisible = firstVisible + visibleRows - 1;
		}
		else if ( selectedIndex > lastVisible )
		{
			lastVisible = selectedIndex;
			firstVisible = lastVisible - visibleRows + 1;
		} 	
		else if ( lastVisible - firstVisible < ( visibleRows-1 ) )
			firstVisible--;

		if ( lastVisible >= itemCount ) lastVisible = itemCount - 1;
		if ( firstVisible < 0 ) firstVisible = 0;
	}

	public final void keyPressed( int keyCode )
	{
		switch( getGameAction( keyCode ) )
		{			
			case Canvas.UP: 
				if ( itemCount > 0 ) 
				{
					// Java's % keeps the sign, so from 0 with 6 items this gives -1, which the
					// next line turns into 5, wrapping to the last item.
					selectedIndex = ( selectedIndex - 1 ) % itemCount;
					if ( selectedIndex < 0 )
						selectedIndex += itemCount;
					clampWindow();
					repaint();
				}
				break;
			case Canvas.DOWN:
				if ( itemCount > 0 )   
				{
					selectedIndex = ( selectedIndex + 1 ) % itemCount;
					clampWindow();
					repaint();
				}
				break;
		}
		
		// FIRE acts like the left soft key; the save flag is cleared even when no left command is
		// set.
		if ( keyCode == game.leftSoftKey || getGameAction( keyCode ) == Canvas.FIRE)
		{
			game.gameScreen.saveData.extraFlag2=false;
			if ( leftCommand != null && commandListener != null )
				commandListener.commandAction( leftCommand, this );
		}

		if ( keyCode == game.rightSoftKey )
		{
			if ( rightCommand != null && commandListener != null )
				commandListener.commandAction( rightCommand, this );
		}		
	}

	public int pressX, pressY; 
	public boolean pressed;
	
	public final void keyRepeated( int keyCode )
	{
		keyPressed( keyCode ); 
	}
	
	public final void pointerPressed( int x, int y )
	{
		pressX = x;
		pressY = y;
		pressed = true;

		// Taps in the bottom softkeyHeight band act as soft keys, the left within leftSoftkeyWidth
		// of the left edge and the right within rightSoftkeyWidth of the right edge.
		if( x >= 1 && x <= leftSoftkeyWidth && y >= (height - softkeyHeight ) )
		{			
			keyPressed(game.leftSoftKey); 
		}
		if( x >= (width - rightSoftkeyWidth) && y >= (height-softkeyHeight))
		{			
			keyPressed(game.rightSoftKey);  
		}
	}

	public final void pointerDragged( int x, int y )
	{
		// Only drags in the list band scroll. Each 20-pixel step sends one key press and resets
		// pressY, so a long drag steps repeatedly; clearing pressed stops the release from also
		// picking a row.
		if(y>listTop && y< (height-dragThreshold))
		{
			if ( pressY - y > 20 ) 
			{
				pressed = false;
				pressY = y;
				keyPressed( -2 );
			}
			else if ( y - pressY > 20 ) 
			{
				pressed = false;
				pressY = y;
				keyPressed( -1 );
			}
		}
	}

	public final void pointerReleased( int x, int y )
	{ 
		if( game.hasResume)
		{
			if( game.screenId == 1 )
			{
				// The tap band starts pressTolerance above listTop and ends at a bottom margin
				// chosen by hasResume and screenId. With listTop 80, tolerance 20 and row height
				// 40, y = 145 gives (145 - 60) / 40 = 2, so firstVisible + 2 is selected before
				// the left command fires.
				if ( pressed && y > listTop - pressTolerance && y < height - resumeMenuMargin)
				{
					pressed = false;	
					int rowClick = ( y - ( listTop - pressTolerance ) ) / touchRowHeight;
					selectedIndex = firstVisible + rowClick;
					keyPressed(game.leftSoftKey); 
				}
			}
			else
			{
				if ( pressed && y > listTop - pressTolerance && y < height -infoMenuMargin)
				{
					pressed = false;
					int rowClick = ( y - ( listTop - pressTolerance ) ) / touchRowHeight;
					selectedIndex = firstVisible + rowClick;
					keyPressed(game.leftSoftKey); 
				}
			}
		}
		else 
		{
			if( game.screenId == 1 )
			{
				if ( pressed && y > listTop - pressTolerance && y < height -mainMenuMargin)
				{
					pressed = false;
					int rowClick = ( y - ( listTop - pressTolerance ) ) / touchRowHeight;
					selectedIndex = firstVisible + rowClick;
					keyPressed(game.leftSoftKey); 
				}
			}
			else
			{		
				if ( pressed && y > listTop - pressTolerance && y < height -infoMenuMargin)
				{
					pressed = false;
					int rowClick = ( y - ( listTop - pressTolerance ) ) / touchRowHeight;
					selectedIndex = firstVisible + rowClick;
					keyPressed(game.leftSoftKey);  
				}
			}
		}
	}

	public final void run()
	{
		Thread currentThread = Thread.currentThread();
		// Ends once worker points to another thread or null; the timed wait paces repaints, the
		// untimed one idles until showNotify calls notify.
		while ( currentThread == worker )
		{
			if ( running ) 
			{
				try 
				{ 
					synchronized(this) {wait(60);}
				}
				catch (Exception ie) {}
				repaint();
			} 
			else 
			{
				try 
				{
					synchronized(this) {wait();}
				}
				catch (Exception ie){} 
			}
		}
	}
	

	private void loadImages() 
	{
		try 
		{
			selectIcon = Image.createImage( "/selectIcon.png" );
			menuBackground = Image.createImage( "/menu.jpg" );
		}
		catch( Exception e ) 	{	System.out.println( "amenu image error " + e );		}	
	}
	
	private void releaseImages() 
	{
		selectIcon=null;
		menuBackground=null;
	}
	
	public final void showNotify()
	{		
		game.gameScreen.saveData.extraFlag3=false;
		loadImages();
		game.playSound(1);

		try
		{
			// Only one worker is created; later shows reuse it by notifying.
			if ( worker == null )
			{
				worker = new Thread( this );
				worker.start();
			}
		}
		catch ( Exception ie ) {}

		// Set before notify so the woken loop, which rechecks running, repaints instead of waiting
		// again.
		running = true;

		{
			try 
			{
				synchronized ( this ) {notify();}
			}
			catch ( Exception ie ) {}
		}
	}

	public final void hideNotify()
	{
		if ( isShown() ) // shown again: the host hides it after showing it anew
			return;
		// The worker sees running false on its next pass and parks; images come back with the next
		// showNotify.
		running = false;
		releaseImages();
		game.stopSound(1);
		System.gc();		
	}

	public final void paint( Graphics g )
	{
		try
		{
			g.setFont( font );
			int drawPos = 0;

			if( menuBackground != null )
				g.drawImage( menuBackground, 0, 0, imageAnchor );
			else 
			{
				g.setColor( 198, 237, 231 );
				g.fillRect( 0, 0, width, height );
			}

			g.setColor( 255, 255, 255 );

			if ( itemCount <= 0 )
				BitmapFont.drawString(g, "No Data", ( width - BitmapFont.stringWidth( "No Data", textSize ) ) / 2 + 1, listTop, imageAnchor, textSize, false,true,false );
			else
				for ( int loop = firstVisible; loop <= lastVisible; loop++ )
				{  
					// Rows step by rowHeight + rowGap with the icon raised by rowPadding, so
					// window row 2 has its icon at 80 + 2 * 40 - 10 = 150 and its text at 160. The
					// selected row's text uses different BitmapFont flags and is drawn only while
					// selectIcon is loaded.
					g.drawImage( selectIcon, ( width - selectIcon.getWidth() ) / 2,  
																listTop + drawPos * ( rowHeight + rowGap ) - rowPadding, imageAnchor );
					if( selectedIndex == loop )
					{
						if( selectIcon != null )
							BitmapFont.drawString( g, items[loop], ( width - BitmapFont.stringWidth( items[loop], textSize ) )/2 , listTop + drawPos * ( rowHeight + rowGap ),Graphics.TOP|Graphics.LEFT,textSize,false,false,true );
					}
					else
						BitmapFont.drawString( g, items[loop], ( width - BitmapFont.stringWidth( items[loop], textSize ) )/2 , listTop + drawPos * ( rowHeight + rowGap ),Graphics.TOP|Graphics.LEFT,textSize,true,false,false );				
					drawPos++;
				}

			g.setColor(255,255,255);

			if ( leftCommand != null)
				BitmapFont.drawString( g, leftCommand.getLabel(), 0 , height , Graphics.BOTTOM | Graphics.LEFT,textSize,true,false,false);
			if( rightCommand != null)
				BitmapFont.drawString(g,rightCommand.getLabel(),game.screenWidth-BitmapFont.stringWidth(rightCommand.getLabel(),textSize),height,Graphics.BOTTOM |Graphics.LEFT,textSize,true,false,false);
		}
		catch(Exception e)
		{ 
			System.out.println("Error in menu paint ========"+e); 
		}
	}

	public final void removeCommand(Command cmd)
	{
		if(cmd == leftCommand)
			leftCommand = null;
		else if( cmd == rightCommand )
			rightCommand = null;
	}

	/**
	 * CANCEL, EXIT and BACK commands go to the right soft key and every other type to the left; a
	 * later command for the same side replaces the earlier one.
	 */
	public final void addCommand( Command cmd )
	{		
		int ct = cmd.getCommandType();
		if( ct == Command.CANCEL || ct == Command.EXIT || ct==Command.BACK )
			rightCommand = cmd;
		else 
			leftCommand = cmd;
	}

	public final void setCommandListener( CommandListener cmdL )
	{
		commandListener = cmdL;
	}

	/**
	 * Also widens the window by one row while it holds fewer than visibleRows rows and fewer rows
	 * than items, so the first five appends fill 0..4.
	 */
	public final void appendItem( String name )
	{
		items[ itemCount++ ] = name;
		if ( ( lastVisible - firstVisible < ( visibleRows-1 ) ) && lastVisible < ( itemCount - 1 ) )
			lastVisible++;
	}

	public final void setTitle( String _title )
	{
		if( _title != null )
			title = _title;
	}
	
	/**
	 * Shifts later items down one place and nulls the freed slot; pos at or beyond itemCount is
	 * ignored.
	 */
	public final void removeItem( int pos )
	{
		if( pos < itemCount && itemCount > 0 )
		{
			for( int i = pos; i < itemCount - 1; i++ )
				items[ i ] = items[ i + 1 ];
			items[ itemCount - 1 ] = null;
			itemCount--;
			clampWindow();
			repaint();
		}
	}
	
	public final void clearItems()
	{
		for( int i=itemCount-1;i>=0;i-- )
			removeItem(i);
	}
}
