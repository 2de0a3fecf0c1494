/*
 * Stores each item as serialized bytes under a fresh key, in one shared map guarded by the
 * instance's lock. put serializes and returns the key; take removes the bytes and deserializes
 * them into a new object. Each key therefore yields the item at most once, and items that are
 * never taken stay in memory.
 */
package com.seldanix.evreni.abb.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

/**
 * Hands objects that are too large for an intent (play queues) from a screen to a player in the
 * same process. Only the key travels in the intent. An item is stored as a serialized copy, so
 * later changes to the caller's lists do not reach the player, and it is taken out once.
 */
public class SerializedCache {

    private static SerializedCache instance;

    private final HashMap<String, byte[]> items = new HashMap<>();

    public static synchronized SerializedCache getInstance() {
        if (instance == null) {
            instance = new SerializedCache();
        }
        return instance;
    }

    /**
     * Returns the key to take the item with, or null when the item cannot be serialized.
     */
    @Nullable
    public synchronized <T extends Serializable> String put(@NonNull T item, @NonNull Class<T> type) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writing a non-serializable object inside the item fails with an IOException, and then
        // nothing is stored and null is returned.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(item);
        } catch (IOException e) {
            return null;
        }
        // The type name keeps keys readable, and the random UUID gives each put its own entry,
        // even for equal items.
        String key = type.getSimpleName() + "-" + UUID.randomUUID();
        items.put(key, bytes.toByteArray());
        return key;
    }

    /**
     * Removes the item and returns it, or null when the key is unknown or already taken.
     */
    @Nullable
    public synchronized <T extends Serializable> T take(@NonNull String key, @NonNull Class<T> type) {
        // Removed before reading, so an item that fails to deserialize is dropped all the same.
        byte[] data = items.remove(key);
        if (data == null) return null;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            // A stored object of another class than the one asked for fails the cast, and take
            // returns null.
            return type.cast(in.readObject());
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }
}
