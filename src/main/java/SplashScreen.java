/*
 * Shows a white screen with a centred logo, then after one second the full splash image with
 * sound, and three seconds later calls game.refreshMenu to move on. A single thread runs this
 * sequence; showNotify starts it only on the first show. paint reloads the image on each repaint
 * and falls back to text if loading fails.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Canvas implements Runnable
{	
    private LostCity game;
    public boolean splashDone;
    public Thread myThread=new Thread(this);
    public boolean isRun=false;
	
    public SplashScreen(LostCity gm)
    {
        game=gm;
        game.initCanvas(this);
    }

    public final void showNotify()
    {
        if(!isRun && !myThread.isAlive())
            myThread.start();
    }

    public final void hideNotify()
    {
        System.gc();
    }

    public final void run()
    {
        isRun=true;	
		try { Thread.sleep(1000); }	        catch (InterruptedException ie){}	

		// Switches paint from the logo to the splash image.
		splashDone = true;	
		repaint();
		game.playSound(1);
		try { Thread.sleep(3000); }       catch (InterruptedException ie){}	

		game.refreshMenu();		
			
    }

    public final void paint(Graphics g)
    {
        try
        {
            if(splashDone)
                g.drawImage(Image.createImage("/splash.jpg"),0,0,Graphics.TOP|Graphics.LEFT);
            else
            {
                g.setColor(255,255,255); 
                g.fillRect(0,0,getWidth(),getHeight());
                g.drawImage(Image.createImage("/logo.jpg"),game.screenWidth/2,game.screenHeight/2,Graphics.VCENTER|Graphics.HCENTER);
            }
        }
        catch(IOException e)
        {
        	g.drawString("This is splash Screen",0,game.screenHeight/2,Graphics.TOP|Graphics.LEFT);
        }
    }
}
