/*
 * Drives the LostCity MIDlet inside MicroEmulator's headless device at 240 x 400 with an in-memory
 * record store, pressing keys and taps as a user would and checking screens, menu rows, save data,
 * players and pixels. start launches a fresh MIDlet and waits until it is current, while atMenu
 * reuses a running one, backing out of the game screen first. Helpers wait by polling (waitFor)
 * and then by queueing a callSerially task (showing). Tests run in name order and share one static
 * game, so later tests see what earlier ones saved.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the MIDlet in MicroEmulator's headless phone and drives it as a user does.
// The start test runs first, on the new emulator's empty store.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LostCityTest {

    /**
     * The MIDlet under test, shared by all tests; start replaces it once the previous one has
     * exited.
     */
    static LostCity game;

    static void start() throws Exception {
        // Kept so the wait below only succeeds on a MIDlet other than the one that ran before,
        // which tells a restart after Exit apart from the old instance.
        final LostCity old = game;
        // Headless.main runs on its own thread so this thread stays free to poll for the MIDlet.
        new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "400", "LostCity"});
            }
        }).start();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MIDletBridge.getCurrentMIDlet() instanceof LostCity && MIDletBridge.getCurrentMIDlet() != old;
            }
        });
        game = (LostCity) MIDletBridge.getCurrentMIDlet();
    }

    // a running MIDlet at its main menu
    static void atMenu() throws Exception {
        if (game == null || MIDletBridge.getCurrentMIDlet() != game)
            start();
        // Key code -7 on the game screen leads back to the menu, as the tests below also rely on.
        if (game.display.getCurrent() == game.gameScreen)
            game.gameScreen.keyPressed(-7);
        showing(game.menuScreen);
        // Screen id 1 is the main menu, as opposed to 12 for the Info submenu checked in
        // infoScreensAndBack.
        assertEquals(1, game.screenId);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 200 polls 50 ms apart, about 10 seconds; the final call is asserted, so a
        // timeout fails the test.
        for (int i = 0; i < 200 && !done.call(); i++)
            Thread.sleep(50);
        assertTrue(done.call());
    }

    // d is current, and the phone's pending events (show and hide) have run
    static void showing(final Displayable d) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return game.display.getCurrent() == d;
            }
        });
        // callSerially runs after events already queued on the display, so once the latch drops,
        // the screen's show handling has finished.
        final CountDownLatch done = new CountDownLatch(1);
        game.display.callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    static void choose(String item) throws Exception {
        MenuScreen menu = game.menuScreen;
        // Presses Down at most itemCount times and relies on the menu wrapping, so every row is
        // reached from any starting row; -6 then selects the row.
        for (int i = 0; i < menu.itemCount && !item.equals(menu.items[menu.selectedIndex]); i++)
            menu.keyPressed(menu.getKeyCode(Canvas.DOWN));
        assertEquals(item, menu.items[menu.selectedIndex]);
        menu.keyPressed(-6);
    }

    // started, and its sequence moves on: the phone really plays it
    static void playing(final Player p) throws Exception {
        assertNotNull(p);
        assertEquals(Player.STARTED, p.getState());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A started player whose media time stays 0 fails here once waitFor times out.
                return p.getMediaTime() > 0;
            }
        });
    }

    static String[] items() {
        // Only the first itemCount entries are live rows; any entries past that are ignored.
        return Arrays.copyOf(game.menuScreen.items, game.menuScreen.itemCount);
    }

    static void newGame() throws Exception {
        atMenu();
        choose("New Game");
        showing(game.gameScreen);
    }

    @Test
    public void aStartShowsSplashThenMenuWithTheme() throws Exception {
        start();
        // The splash screen must appear before the menu does.
        showing(game.introScreen);
        atMenu();
        assertArrayEquals(new String[] {"New Game", "Info", "Sound Off", "Exit"}, items());
        playing(game.welcomePlayer);
    }

    @Test
    public void newGameStartsAFreshGameAndRightSoftKeyOffersResume() throws Exception {
        newGame();
        SaveData save = game.gameScreen.saveData;
        assertTrue(save.gameInProgress);
        assertEquals(0, save.score);
        assertEquals(1, save.currentLevel);
        playing(game.gameplayPlayer);
        // Leaving the game with -7 must turn the first row into Resume and drop the gameplay
        // player to null.
        game.gameScreen.keyPressed(-7);
        atMenu();
        assertEquals("Resume", game.menuScreen.items[0]);
        assertNull(game.gameplayPlayer);
    }

    @Test
    public void resumeKeepsTheSavedGame() throws Exception {
        newGame();
        // Score and level are changed by hand, so Resume can be shown to keep them where New Game
        // would reset them.
        game.gameScreen.saveData.score = 70;
        game.gameScreen.saveData.currentLevel = 3;
        game.gameScreen.keyPressed(-7);
        atMenu();
        choose("Resume");
        showing(game.gameScreen);
        assertEquals(70, game.gameScreen.saveData.score);
        assertEquals(3, game.gameScreen.saveData.currentLevel);
        playing(game.gameplayPlayer);
    }

    @Test
    public void infoScreensAndBack() throws Exception {
        atMenu();
        choose("Info");
        showing(game.menuScreen);
        assertNotNull(game.menuScreen.selectIcon);
        assertArrayEquals(new String[] {"High Score", "Help", "Scoring", "About Us"}, items());
        // Each row holds the menu item, the expected title and the expected start of the first
        // line; null skips the line check.
        String[][] screens = {{"High Score", "High Scores", null}, {"Help", "Help", "Up and Down choose"},
            {"Scoring", "Scoring", "Your level and score"}, {"About Us", "About Us", "Lost City, a game"}};
        for (int i = 0; i < screens.length; i++) {
            choose(screens[i][0]);
            showing(game.textScreen);
            // Info screens have ids from 120 in menu order, and backing out returns to id 12, the
            // Info submenu.
            assertEquals(120 + i, game.screenId);
            assertEquals(screens[i][1], game.textScreen.title);
            if (screens[i][2] != null)
                assertTrue(game.textScreen.lines[0].startsWith(screens[i][2]));
            game.textScreen.keyPressed(-7);
            showing(game.menuScreen);
            assertEquals(12, game.screenId);
        }
        game.menuScreen.keyPressed(-7);
        atMenu();
        // Backing out of Info lands on the main menu with the Info row still selected.
        assertEquals("Info", game.menuScreen.items[game.menuScreen.selectedIndex]);
    }

    @Test
    public void helpFromTheGameReturnsToTheGame() throws Exception {
        newGame();
        game.gameScreen.keyPressed(-6);
        showing(game.textScreen);
        assertEquals("Help", game.textScreen.title);
        game.textScreen.keyPressed(-7);
        showing(game.gameScreen);
    }

    @Test
    public void soundOffAndOnIsKept() throws Exception {
        atMenu();
        choose("Sound Off");
        // Sound Off drops the welcome player and sets soundDisabled in the save data.
        assertNull(game.welcomePlayer);
        assertTrue(game.gameScreen.saveData.soundDisabled);
        choose("Sound On");
        showing(game.menuScreen);
        playing(game.welcomePlayer);
        choose("Sound Off");
        SaveData save = game.gameScreen.saveData;
        // Saving, clearing the field and loading again shows that soundDisabled comes from the
        // record store; sound is switched back on at the end for later tests.
        save.save();
        save.soundDisabled = false;
        save.load();
        assertTrue(save.soundDisabled);
        choose("Sound On");
    }

    @Test
    public void exitRowAndExitSoftKeySaveAndEnd() throws Exception {
        // Way 0 exits through the Exit row and way 1 through the -7 soft key on the main menu;
        // both must save before the MIDlet ends.
        for (int way = 0; way < 2; way++) {
            newGame();
            SaveData save = game.gameScreen.saveData;
            save.score = 55;
            game.gameScreen.keyPressed(-7);
            atMenu();
            choose("Sound Off");
            if (way == 0)
                choose("Exit");
            else
                game.menuScreen.keyPressed(-7);
            // The exited MIDlet is no longer current; on the next pass newGame starts a new one
            // through atMenu.
            assertNotSame(game, MIDletBridge.getCurrentMIDlet());
            // The fields are cleared on the kept SaveData, so load has to restore 55, true and
            // true from the store.
            save.score = 0;
            save.gameInProgress = false;
            save.soundDisabled = false;
            save.load();
            assertEquals(55, save.score);
            assertTrue(save.gameInProgress);
            assertTrue(save.soundDisabled);
        }
    }

    @Test
    public void firstRunWritesTheDefaults() throws Exception {
        atMenu();
        // Deletes the store named "Divas" so that load meets an empty store; the arrays are nulled
        // between the two loads, so the second load must fill them again.
        RecordStore.deleteRecordStore("Divas");
        SaveData save = game.gameScreen.saveData;
        save.load();
        save.names = null;
        save.scores = null;
        save.load();
        assertArrayEquals(new String[] {"A", "M", "S", "X", "Y"}, Arrays.copyOf(save.names, 5));
        assertArrayEquals(new int[] {50, 40, 30, 20, 10}, Arrays.copyOf(save.scores, 5));
    }

    @Test
    public void pauseStopsTheGameplayMusic() throws Exception {
        newGame();
        playing(game.gameplayPlayer);
        // Calling pauseApp as the platform would must release the gameplay player.
        game.pauseApp();
        assertNull(game.gameplayPlayer);
    }

    @Test
    public void menuWrapsAtBothEnds() throws Exception {
        atMenu();
        MenuScreen menu = game.menuScreen;
        while (menu.selectedIndex != 0)
            menu.keyPressed(menu.getKeyCode(Canvas.UP));
        // Up from row 0 wraps to the last row, and Down from there wraps back to 0.
        menu.keyPressed(menu.getKeyCode(Canvas.UP));
        assertEquals(menu.itemCount - 1, menu.selectedIndex);
        menu.keyPressed(menu.getKeyCode(Canvas.DOWN));
        assertEquals(0, menu.selectedIndex);
        // Press at y 200, then drag up one pixel at a time to 170; this 30-pixel upward drag must
        // move the selection from row 0 to row 1.
        menu.pointerPressed(120, 200);
        for (int y = 179; y > 169; y--)
            menu.pointerDragged(120, y);
        assertEquals(1, menu.selectedIndex);
    }

    @Test
    public void textBreaksWrapsAndScrolls() throws Exception {
        atMenu();
        TextScreen text = game.textScreen;
        // A newline forces a break, which gives two lines.
        text.setText("one\ntwo");
        assertEquals(2, text.lineCount);
        assertEquals("one", text.lines[0]);
        StringBuffer words = new StringBuffer();
        for (int i = 0; i < 120; i++)
            words.append("word ");
        // 120 copies of "word " must wrap into more than 16 lines, and each trimmed line must be
        // narrower than the 240-pixel screen at size 12.
        text.setText(words.toString());
        assertTrue(text.lineCount > 16);
        for (int i = 0; i < text.lineCount; i++)
            assertTrue(BitmapFont.stringWidth(text.lines[i].trim(), 12) < game.screenWidth);
        text.paint(Image.createImage(240, 400).getGraphics());
        // Down scrolls one line; the two Ups then stop at 0, so scrolling is clamped at the top.
        text.keyPressed(text.getKeyCode(Canvas.DOWN));
        assertEquals(1, text.firstLine);
        text.keyPressed(text.getKeyCode(Canvas.UP));
        text.keyPressed(text.getKeyCode(Canvas.UP));
        assertEquals(0, text.firstLine);
        // Press at 300, then drag up to 241, about 59 pixels, which must scroll by exactly one
        // line.
        text.pointerPressed(120, 300);
        for (int y = 249; y > 240; y--)
            text.pointerDragged(120, y);
        assertEquals(1, text.firstLine);
        // With a command attached, the screen draws a soft-key label; the command is removed again
        // so later tests see the screen without it.
        text.addCommand(game.okCommand);
        Image image = Image.createImage(240, 400);
        text.paint(image.getGraphics());
        text.removeCommand(game.okCommand);
        int[] bg = new int[1];
        // The background colour is sampled at (0, 380), and the 20 x 12 box at (0, 388) must hold
        // some pixel of another colour.
        image.getRGB(bg, 0, 1, 0, 380, 1, 1);
        assertTrue(inked(image, 0, 388, 20, 12, bg[0] & 0xFFFFFF));
    }

    @Test
    public void resourceTableIgnoresCaseAndMissesGiveNull() {
        ResourceTable table = new ResourceTable("/Game.txt");
        assertNotNull(table.lookup("about us"));
        // Lookup ignores case, so mixed-case and upper-case keys give the same entry.
        assertEquals(table.lookup("About Us"), table.lookup("ABOUT US"));
        assertNull(table.lookup("Missing"));
    }

    // some pixel of the w x h area at x, y differs from the colour bg
    static boolean inked(Image image, int x, int y, int w, int h, int bg) {
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, x, y, w, h);
        boolean inked = false;
        for (int i = 0; i < pixels.length; i++)
            inked |= (pixels[i] & 0xFFFFFF) != bg;
        return inked;
    }

    @Test
    public void bitmapFontWidthsAndExclamationGlyph() throws Exception {
        atMenu();
        // The expected width is written as one width per character, 8 + 4 + 3 = 15, at size 12.
        assertEquals(8 + 4 + 3, BitmapFont.stringWidth("A !", 12));
        int[] sizes = {9, 10, 12};
        for (int i = 0; i < sizes.length; i++) {
            int size = sizes[i];
            Image image = Image.createImage(3, size);
            Graphics g = image.getGraphics();
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 3, size);
            // Draws "!" into a white image exactly 3 pixels wide and size tall, at sizes 9, 10 and
            // 12; some pixel must be non-white, so the glyph is drawn inside that box.
            BitmapFont.drawString(g, "!", 0, 0, Graphics.TOP | Graphics.LEFT, size, false, true, false);
            assertTrue(inked(image, 0, 0, 3, size, 0xFFFFFF));
        }
    }
}
