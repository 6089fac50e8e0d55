// Stand-in for the Motorola full-screen canvas class com.hellomoto.fullscreen.FullCn,
// which no package registry serves. It holds only what GameCanvas uses.
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {

    public void KEYPRESSED(int keyCode) {
    }

    public void KEYRELEASED(int keyCode) {
    }

    protected void keyPressed(int keyCode) {
        KEYPRESSED(keyCode);
    }

    protected void keyReleased(int keyCode) {
        KEYRELEASED(keyCode);
    }
}
