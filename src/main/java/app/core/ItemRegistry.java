/*
 * Keeps one shared ItemRegistry with a list of AppEntry items, made on first use under a class
 * lock. reset clears that list and drops the instance, so the next getInstance call builds a new
 * empty one.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

import app.model.AppEntry;

/**
 * Holds the installed app list as a lazily made singleton using double checked locking.
 */
public class ItemRegistry {
    public static boolean inBackground;
    public static Boolean enabled = Boolean.TRUE;
    public List<AppEntry> items;
    public static ItemRegistry instance;

    public static ItemRegistry getInstance() {
        if (instance == null) {
            synchronized (ItemRegistry.class) {
                if (instance == null)
                    instance = new ItemRegistry();
            }
        }
        return instance;
    }

    public ItemRegistry() {
        items = new ArrayList<AppEntry>();
    }


    public void reset() {
        if (instance != null) {
            if (items != null)
                items.clear();
            // After a reset, enabled holds null rather than TRUE.
            enabled = null;
            instance = null;
        }
    }
}
