import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class LostCity extends MIDlet implements CommandListener {

    public GameContext gameScreen;   // The game canvas
    public Display display;                 // The display for this MIDlet

    public int leftSoftKey, rightSoftKey;

    public Player lifeLostPlayer;           // Sound that plays when you lose a life
    public Player levelCompletePlayer;      // Sound that plays when you complete a level
    public Player welcomePlayer;            // Sound that plays as the game's theme music
    public Player congratulationsPlayer;     // Congratulations jingle
    public Player gameplayPlayer;    // Sound that plays when you play the game itself.

    public SplashScreen introScreen;           // Splash screen
    public MenuScreen menuScreen;                  // Main background Menu screen

    public Command okCommand = new Command("Ok", Command.OK, 1);
    public Command backCommand = new Command("Back", Command.CANCEL, 1);
    public Command exitCommand = new Command("Exit", Command.CANCEL, 2);
    public Command selectCommand = new Command("Select", Command.OK, 1);
    public Command emptyCommand = new Command("", Command.OK, 1);
    public boolean hasResume = false; // indicates if resume option is enabled/disabled


    /**
     * 0 splash, 1 main menu, 10 and 11 game, 12 Info menu, 120 to 123 text pages; the value
     * divided by 10 is where Back leads.
     */
    public int screenId;
    public TextScreen textScreen = null;

    public boolean returning = false; // when set, Back returns to the game screen


    public ResourceTable gameText;

    public int screenWidth;
    public int screenHeight;

    /**
     * Only one tune plays at a time, since each case stops the other four first. A loop count of
     * -1 repeats until stopped and 1 plays once. Any failure, including a missing resource, is
     * swallowed and leaves that tune silent.
     */
    public void playSound (int sound_id) { // 1=welcome, 2=congratulations, 3=level complete, 4=life lost, 5=gameplay

        try {
            // Returns before stopping anything, so a tune already playing keeps going; the sound
            // toggle in showScreen stops the welcome tune itself.
            if (this.gameScreen.saveData.soundDisabled) { // if user doesnt want sound, then return
                return;
            }
            switch (sound_id) {
                case 1:
                    stopSound(2);   // stops previous sound if any plays
                    stopSound(3);   // stops previous sound if any plays
                    stopSound(4);   // stops previous sound if any plays
                    stopSound(5);   // stops previous sound if any plays
                   // Welcome and congratulations start only when a new player is made; an existing
                   // one is left as it is.
                   if (welcomePlayer == null) {
                       welcomePlayer = Manager.createPlayer(new DataInputStream(this.getClass().getResourceAsStream("/sound/welcome.mid")), "audio/midi");
                       welcomePlayer.setLoopCount(-1);
                       welcomePlayer.start();
                   }
                    break;
                case 2:
                    stopSound(1);   // stops previous sound if any plays
                    stopSound(3);   // stops previous sound if any plays
                    stopSound(4);   // stops previous sound if any plays
                    stopSound(5);   // stops previous sound if any plays
                    if (congratulationsPlayer == null) {
                        congratulationsPlayer = Manager.createPlayer(new DataInputStream(this.getClass().getResourceAsStream("/sound/congratulations.mid")), "audio/midi");
                        congratulationsPlayer.setLoopCount(1);
                        congratulationsPlayer.start();
                    }
                    break;
                case 3:
                    stopSound(1);   // stops previous sound if any plays
                    stopSound(2);   // stops previous sound if any plays
                    stopSound(4);   // stops previous sound if any plays
                    stopSound(5);   // stops previous sound if any plays
                    if (levelCompletePlayer == null) {
                        levelCompletePlayer = Manager.createPlayer(new DataInputStream(this.getClass().getResourceAsStream("/sound/levelcomplete.mid")), "audio/midi");
                    }
                    // Level complete, life lost and gameplay reuse an existing player and restart
                    // it only when it is not already playing.
                    if (levelCompletePlayer.getState() != Player.STARTED) {
                        levelCompletePlayer.setLoopCount(1);
                        levelCompletePlayer.start();
                    }
                    break;
                case 4:
                    stopSound(1);   // stops previous sound if any plays
                    stopSound(2);   // stops previous sound if any plays
                    stopSound(3);   // stops previous sound if any plays
                    stopSound(5);   // stops previous sound if any plays
                    if (lifeLostPlayer == null) {
                        lifeLostPlayer = Manager.createPlayer(new DataInputStream(this.getClass().getResourceAsStream("/sound/lifelost.mid")), "audio/midi");
                    }
                    if (lifeLostPlayer.getState() != Player.STARTED) {
                        lifeLostPlayer.setLoopCount(1);
                        lifeLostPlayer.start();
                    }
                    break;

                case 5:
                    stopSound(1);   // stops previous sound if any plays
                    stopSound(2);   // stops previous sound if any plays
                    stopSound(3);   // stops previous sound if any plays
                    stopSound(4);   // stops previous sound if any plays
                    if (gameplayPlayer == null) {
                        gameplayPlayer = Manager.createPlayer(new DataInputStream(this.getClass().getResourceAsStream("/sound/gameplay.mid")), "audio/midi");
                    }
                    if (gameplayPlayer.getState() != Player.STARTED) {
                        gameplayPlayer.setLoopCount(-1);
                        gameplayPlayer.start();
                    }
                    break;
            }
        } catch (Throwable t) { }
    }

    /**
     * Stops, frees and closes the player, then drops the reference so the next playSound builds a
     * fresh one.
     */
    public void stopSound (int sound_id) { // 1=welcome, 2=congratulations, 3=level complete, 4=life lost, 5=gameplay
        try {
            switch (sound_id) {
                case 1:
                    if (welcomePlayer != null) {
                      welcomePlayer.stop();
                      welcomePlayer.deallocate();
                      welcomePlayer.close();
                      welcomePlayer = null;
                      System.gc();
                    }
                    break;

                case 2:
                     if (congratulationsPlayer != null) {
                       congratulationsPlayer.stop();
                       congratulationsPlayer.deallocate();
                       congratulationsPlayer.close();
                       congratulationsPlayer = null;
                       System.gc();
                     }
                    break;

                case 3:
                     if (levelCompletePlayer != null) {
                       levelCompletePlayer.stop();
                       levelCompletePlayer.deallocate();
                       levelCompletePlayer.close();
                       levelCompletePlayer = null;
                       System.gc();
                     }
                    break;

                case 4:
                     if (lifeLostPlayer != null) {
                       lifeLostPlayer.stop();
                       lifeLostPlayer.deallocate();
                       lifeLostPlayer.close();
                       lifeLostPlayer = null;
                       System.gc();
                     }
                    break;

                case 5:
                     if (gameplayPlayer != null) {
                       gameplayPlayer.stop();
                       gameplayPlayer.deallocate();
                       gameplayPlayer.close();
                       gameplayPlayer = null;
                       System.gc();
                     }
                    break;
            }
        } catch (Exception e) { }
    }

    /**
     * Fonts are loaded and save data read before any screen is shown.
     */
    public LostCity() {
    
      display = Display.getDisplay(this);

      try {

          BitmapFont.loadFonts();

          introScreen = new SplashScreen(this);
          gameScreen = new GameContext(this);
          gameScreen.saveData.load();

          // dummy creation of menu to load resources into memory
          Image.createImage("/menu.png");

      } catch (Exception ex) {
      }

      menuScreen = new MenuScreen("Menu", this); // default title="Menu"
      // Menu and text screens report their commands to commandAction here.
      menuScreen.commandListener = this;

      textScreen = new TextScreen("About Us", this);
      textScreen.commandListener = this;

      gameText = new ResourceTable("/Game.txt");

      showScreen(0);
    }

    public void startApp() { }

    /**
     * Pausing is skipped while save data is marked dirty, which destroyApp sets before saving.
     */
    public void pauseApp() {
        if (!gameScreen.saveData.dirty) {
            gameScreen.pause();
        }
    }

    public void destroyApp (boolean unconditional) {
        gameScreen.saveData.dirty = true;
        try {
            Thread.sleep(50);
        } catch (Exception ex) { }
        gameScreen.saveData.save();
        this.notifyDestroyed();
    }


    //--[ Menu Item builders ]-------------------------------------------------

    public final void buildMenu (int menu) {
      // Item order must match the choice numbers in commandAction and showScreen: the main menu is
      // Resume (only with hasResume), New Game, Info, Sound, Exit; Info is High Score, Help,
      // Scoring, About Us.
      switch (menu) {
        case 1  :
            // The count is read before removing and row 0 is taken each time, so every row present
            // at the start is cleared.
            int itemCount = this.menuScreen.itemCount;
            for (int i=0; i<itemCount; i++) {
               this.menuScreen.removeItem(0);
            }
            this.menuScreen.setTitle("MENU");
            if (hasResume) {
               this.menuScreen.appendItem("Resume");
            }
            this.menuScreen.appendItem("New Game");
            this.menuScreen.appendItem("Info");
            if (this.gameScreen.saveData.soundDisabled == false) {
               this.menuScreen.appendItem("Sound Off");
            }
            else {
               this.menuScreen.appendItem("Sound On");
            }
            this.menuScreen.appendItem("Exit");

            this.menuScreen.removeCommand(backCommand);
            this.menuScreen.addCommand(exitCommand);
            this.menuScreen.addCommand(selectCommand);
            break;
        case 12 :
            this.menuScreen.clearItems();
            this.menuScreen.setTitle("Info");
            this.menuScreen.appendItem("High Score");
            this.menuScreen.appendItem("Help");
            this.menuScreen.appendItem("Scoring");
            this.menuScreen.appendItem("About Us");

            this.menuScreen.removeCommand(exitCommand);
            this.menuScreen.addCommand(backCommand);
            this.screenId = 12;
            break;
    }
    // Re-added on every build because commandAction takes Select off menuScreen each time it
    // fires.
    this.menuScreen.addCommand(selectCommand);
    }


    //--[ Screen control ]-----------------------------------------------------

    public void showScreen(int n) {
        switch (n) {
            case 0:
                display.setCurrent(introScreen);
                screenId = 0;
                return;
            case 1:
                this.buildMenu(n);
                display.setCurrent(this.menuScreen);
                screenId = n;
                return;
            case 10: // subscreen in response to menu choice
                gameScreen.resumeGame();
                this.display.setCurrent(gameScreen);
                screenId = 10;
                return;
            case 11: // subscreen in response to menu choice
                gameScreen.newGame();
                this.display.setCurrent(gameScreen);
                return;
            case 12: // subscreen in response to menu choice
                buildMenu(12);
                this.display.setCurrent(menuScreen);
                screenId = 12;
                return;
            case 120: // Info menu: high score
                textScreen.title = "High Scores";
                // A score of zero or below is shown as 0.
                if (gameScreen.saveData.score <=0 ) {
                    textScreen.setText( String.valueOf(0));
                }
                else {
                    textScreen.setText( String.valueOf(gameScreen.saveData.score));
                }
                textScreen.removeCommand(selectCommand);
                textScreen.addCommand(backCommand);
                display.setCurrent(textScreen);
                screenId = 120;
                return;
            case 121: // Info menu: help
                textScreen.title = "Help";
                textScreen.setText(gameText.lookup("Help"));
                textScreen.addCommand(backCommand);
                display.setCurrent(textScreen);
                screenId = 121;
                return;
            case 122: // subscreen in response to menu choice
                textScreen.title = "Scoring";
                textScreen.setText(gameText.lookup("Scoring"));
                textScreen.addCommand(backCommand);
                display.setCurrent(textScreen);
                screenId = 122;
                return;
            case 123: // subscreen in response to menu choice
                textScreen.title = "About Us";
                textScreen.setText(gameText.lookup("About Us"));
                textScreen.addCommand(backCommand);
                display.setCurrent(textScreen);
                screenId = 123;
                return;
            case 13: // command to toggle sound
                // The flag changes before playSound, which does nothing while sound is disabled;
                // the menu is then rebuilt so the row shows the opposite label.
                if (!gameScreen.saveData.soundDisabled) {
                    gameScreen.saveData.soundDisabled = true;
                    stopSound(1);
                }
                else {
                    gameScreen.saveData.soundDisabled = false;
                    playSound(1);
                }
                buildMenu(1);
                display.setCurrent(this.menuScreen);
                screenId = 1;
                return;
            case 14: // command to exit
                gameScreen.saveData.save();
                this.notifyDestroyed();
                return;
       }
    }


    /**
     * Shows the rebuilt main menu, with Resume only while a game is in progress.
     */
    public void refreshMenu() {
      // the Resume option is offered while a game is in progress
      hasResume = this.gameScreen.saveData.gameInProgress;
      showScreen(1); // to show the new build of menuScreen
    }



    //--[ Command handling ]----------------------------------------------------

    public void commandAction (Command c, Displayable s) {
      if (c==selectCommand) {
          this.menuScreen.removeCommand(selectCommand);
      }
      else
      if (c==okCommand) {
          this.textScreen.removeCommand(okCommand);
      }

      if ((c==List.SELECT_COMMAND) || (c==selectCommand) || (c==emptyCommand)) {

        // menu choice screen handling
        int choice, topMenuChoice;
        // Screen ids encode their parent: id/10 is where Back leads and a menu choice is id*10
        // plus the row. Below 10 is the main menu, where rows shift by one when Resume is absent,
        // so New Game is always 11, Info 12, Sound 13, Exit 14 and Resume 10.
        if ((this.screenId/10) == 0) {
           topMenuChoice = this.menuScreen.selectedIndex;
           if (!hasResume)
              topMenuChoice++; // to accomodate menu-list alignment for resume option check
           this.screenId = 1;
        }
        else {
           topMenuChoice = this.menuScreen.selectedIndex;
        }

        // From the Info menu (id 12) the rows give 120 to 123; Help at row 1 gives 121.
        choice = this.screenId*10;
        choice = choice + topMenuChoice;

        // Info always opens on its first row.
        if (choice == 12) { // "Info" option in main menu selected
           this.menuScreen.selectedIndex = 0;
        }
        showScreen(choice);
      }
      else
      if ((c==backCommand)||(c==okCommand)) {
          // Sends Back straight to the game screen once, then clears the flag.
          if (returning) {
              display.setCurrent(gameScreen);
              screenId=11;
              this.returning = false;
          }
          else {
            // Coming back from Info puts the highlight on the Info row, which is row 1 without
            // Resume and row 2 with it.
            if (screenId == 12) { // back from the "Info" options
               if (!hasResume) {
                  this.menuScreen.selectedIndex = 1;
               }
               else {
                  this.menuScreen.selectedIndex = 2;
               }
            }
            // Goes to the parent id: 12 gives 1, 121 gives 12, and 1 gives 0, the splash screen.
            showScreen(screenId/10);
          }
          return;
      }
      else
      if (c==exitCommand) {
          destroyApp(true); // unconditional exit
      }
    }


    // Canvas overrides -------------------------------------------------------

    // set the proper screen size
    public void initCanvas(Canvas c) {
        // A fixed 240 by 400 size is used whatever the device reports.
        screenWidth = 240;
        screenHeight = 400;
        c.setFullScreenMode(true);
        leftSoftKey = -6; // key code of the left soft key
        rightSoftKey = -7; // key code of the right soft key
    }

}
