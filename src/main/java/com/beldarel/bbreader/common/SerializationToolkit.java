/*
 * Writes one object per file with ObjectOutputStream and reads it back, closing the stream in a
 * finally block even when writing or reading throws.
 */
package com.beldarel.bbreader.common;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Saves and reads objects as Java serialization files.
 */
public class SerializationToolkit {

    public static void saveObject(Serializable obj, String path) throws Exception {
        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path));
        try {
            oos.writeObject(obj);
        } finally {
            oos.close();
        }
    }

    /**
     * The cast checks the read object against clazz and throws ClassCastException on a mismatch.
     * The finally block still closes the stream.
     */
    public static <X> X readObject(Class<X> clazz, String path) throws Exception {
        ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path));
        try {
            return clazz.cast(ois.readObject());
        } finally {
            ois.close();
        }
    }
}
