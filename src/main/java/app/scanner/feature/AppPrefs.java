/*
 * Lazily created shared instance; isPurchased just reads the public purchased field, which starts
 * false.
 */
package app.scanner.feature;

/**
 * The app's purchase state. Nothing is bought in the app, so it answers false.
 */
public class AppPrefs {
    public static AppPrefs instance;

    public boolean purchased = false;

    public static AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }

    public boolean isPurchased() {
        return purchased;
    }
}
