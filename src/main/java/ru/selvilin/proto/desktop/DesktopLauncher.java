/*
 * Starts the game on the desktop: main builds an Lwjgl3 window configuration and passes it with a
 * new MainGame to the Lwjgl3 backend, which runs the game loop.
 */
package ru.selvilin.proto.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import ru.selvilin.proto.main.MainGame;

/**
 * Opens the game in a desktop window.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("proto");
        // Same 800 x 600 size that GameHarness reports for its headless window.
        config.setWindowedMode(800, 600);
        new Lwjgl3Application(new MainGame(), config);
    }
}
