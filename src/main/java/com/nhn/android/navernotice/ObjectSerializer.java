package com.nhn.android.navernotice;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable into a string that fits a preference value, and back.
 */
class ObjectSerializer {
    private ObjectSerializer() {
    }

    /**
     * Java serialization, Base64 encoded. null gives "".
     */
    static String serialize(Serializable object) throws IOException {
        if (object == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The object serialize wrote; null for an empty string.
     */
    static Object deserialize(String text) throws IOException, ClassNotFoundException {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
