/*
 * Converts a Serializable to Base64 text through Java object serialization, and back. NO_WRAP
 * keeps the text on one line, and both directions must use the same flag.
 */
package com.zalrotra.utilities;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable into a Base64 string that fits in preferences, and back.
 */
public final class ObjectSerializer {

    public static String serialize(Serializable object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        // Closing flushes the object stream so the byte array holds the complete object.
        out.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Throws for text that is not valid Base64 or not a serialized object. The caller casts the
     * returned Object.
     */
    public static Object deserialize(String text) throws Exception {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
