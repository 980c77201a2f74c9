/*
 * Deep-copies a Serializable object by writing it to an in-memory byte array with Java
 * serialisation and reading it back, so every object reachable through non-transient fields is
 * rebuilt rather than shared.
 */
package com.mm.android.direct.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CloneUtils {
    /** A deep copy made by serialising the object; null gives null. */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T clone(T obj) {
        if (obj == null) {
            return null;
        }
        // Any reachable object that is not Serializable makes writeObject throw
        // NotSerializableException, an IOException, which reaches the caller as
        // IllegalStateException.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (T) in.readObject();
        } catch (IOException e) {
            throw new IllegalStateException("not copied: " + obj.getClass().getName(), e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("not copied: " + obj.getClass().getName(), e);
        }
    }
}
