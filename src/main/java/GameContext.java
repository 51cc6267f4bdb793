/*
 * Canvas for a game in progress: it paints the level and score over black with "Help" and "Menu"
 * soft-key labels, and turns key presses and taps into screen changes on the owning LostCity. Its
 * SaveData holds score, level, grid and flags. newGame resets them and then goes through
 * resumeGame, which clears the dirty flag and starts sound 5, while pause stops that sound.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameContext extends Canvas
{
	public LostCity game;
	public SaveData saveData = new SaveData( this );
	public int textSize = 12;
	public int textTop = 150;
	public int lineHeight = 30;
	public int gridSize = 10;

	public GameContext( LostCity game )
	{
		this.game = game;
		game.initCanvas( this );
	}

	public final void resetProgress()
	{
		// A new gridSize x gridSize array starts all zero, so all grid progress is lost; with
		// gridSize 10 that is 100 cells.
		saveData.grid = new byte[ gridSize ][ gridSize ];
	}

	public final void newGame()
	{
		saveData.score = 0;
		saveData.currentLevel = 1;
		resetProgress();
		saveData.gameInProgress = true;
		// Resuming is the shared last step, so a new game and a resumed one both clear dirty and
		// start the same sound.
		resumeGame();
	}

	public final void resumeGame()
	{
		saveData.dirty = false;
		game.playSound( 5 );
	}

	public final void pause()
	{
		game.stopSound( 5 );
	}

	public final void paint( Graphics g )
	{
		g.setColor( 0, 0, 0 );
		g.fillRect( 0, 0, game.screenWidth, game.screenHeight );
		BitmapFont.drawString( g, "Level " + saveData.currentLevel, game.screenWidth / 2, textTop, Graphics.TOP | Graphics.HCENTER, textSize, false, false, true );
		BitmapFont.drawString( g, "Score " + saveData.score, game.screenWidth / 2, textTop + lineHeight, Graphics.TOP | Graphics.HCENTER, textSize, true, false, false );
		BitmapFont.drawString( g, "Help", 0, game.screenHeight, Graphics.BOTTOM | Graphics.LEFT, textSize, true, false, false );
		// Right-aligned by hand: x is the screen width less the label width, with a LEFT anchor.
		BitmapFont.drawString( g, "Menu", game.screenWidth - BitmapFont.stringWidth( "Menu", textSize ), game.screenHeight, Graphics.BOTTOM | Graphics.LEFT, textSize, true, false, false );
	}

	public final void keyPressed( int keyCode )
	{
		if ( keyCode == game.leftSoftKey )
		{
			game.returning = true;
			game.showScreen( 121 );
		}
		if ( keyCode == game.rightSoftKey )
		{
			pause();
			game.refreshMenu();
		}
	}

	public final void pointerPressed( int x, int y )
	{
		// Taps in the bottom strip of softkeyHeight pixels map to the soft keys; a tap at x 0
		// matches no left-key area, since x must be at least 1.
		if ( x >= 1 && x <= game.menuScreen.leftSoftkeyWidth && y >= ( game.screenHeight - game.menuScreen.softkeyHeight ) )
			keyPressed( game.leftSoftKey );
		if ( x >= ( game.screenWidth - game.menuScreen.rightSoftkeyWidth ) && y >= ( game.screenHeight - game.menuScreen.softkeyHeight ) )
			keyPressed( game.rightSoftKey );
	}
}
