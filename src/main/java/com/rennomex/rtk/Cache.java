/*
 * Persists data in app-private internal files: objects by Java serialization under a key used as
 * the file name, and bitmaps as PNG files.
 */
package com.rennomex.rtk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Cache {
    /**
     * The object and everything it references must be Serializable. MODE_PRIVATE replaces any file
     * already stored under the key.
     */
    public static void writeObject(Context context, String key, Object object) throws IOException {
        FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(object);
        oos.close();
        fos.close();
    }

    public static Object readObject(Context context, String key) throws IOException,
            ClassNotFoundException {
        // A key with no stored file makes openFileInput throw FileNotFoundException. Callers cast
        // the returned object themselves.
        FileInputStream fis = context.openFileInput(key);
        ObjectInputStream ois = new ObjectInputStream(fis);
        Object object = ois.readObject();
        ois.close();
        return object;
    }

    /**
     * Unlike the other two methods, this is an instance method. It appends ".png" to the name, and
     * on any exception it logs and returns false.
     */
    public boolean saveImageToInternalStorage(Context context, Bitmap image, String name) {

        try {
            FileOutputStream fos = context.openFileOutput(name + ".png", Context.MODE_PRIVATE);
            // Writing the bitmap to the output stream
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            return true;
        } catch (Exception e) {
            Log.e("saveToInternalStorage()", e.getMessage());
            return false;
        }
    }

}
