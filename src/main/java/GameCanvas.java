/*
 * Full-screen canvas that passes platform callbacks on to static methods of Game: key presses and
 * releases, painting, commands, size changes and the Runnable run method. Pointer events do
 * nothing. Visibility changes update the shared paused flag and, unless Game.background is set,
 * pause or resume the game.
 */
import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends FullCn implements Runnable, CommandListener {

    /**
     * Set by hideNotify and cleared by showNotify, even when Game.background skips the pause or
     * resume.
     */
    public static boolean paused = false;

    public GameCanvas() {
        setFullScreenMode(true);
    }

    public final void hideNotify() {
        paused = true;
        if (!Game.background) {
            Game.pause(true);
        }
    }

    public final void showNotify() {
        paused = false;
        if (!Game.background) {
            Game.resume();
        }
    }

    public final void pointerPressed(int x,int y) {
    }

    public final void pointerReleased(int x,int y) {
    }

    public final void pointerDragged(int x,int y) {
    }

    public final void KEYPRESSED(int keyCode) {
        Game.handleKey(keyCode, true);
    }

    public final void KEYRELEASED(int keyCode) {
        Game.handleKey(keyCode, false);
    }

    public static void openUrl(MIDlet midlet, String url) {
        try {
            midlet.platformRequest(url);
            // The MIDlet exits only if platformRequest returns normally; any exception is
            // swallowed and the MIDlet keeps running.
            midlet.notifyDestroyed();
        } catch (Exception e) {
        }
    }

    public final void run() {
        Game.runLoop();
    }

    public final void paint(Graphics g) {
        Game.paint(g);
    }

    public final void commandAction(Command command, Displayable displayable) {
        Game.handleCommand(command);
    }

    public final void sizeChanged(int screenWidth, int screenHeight) {
        Game.resize(screenWidth, screenHeight);
    }
}
