/*
 * Stand-in for Realm (io.realm), whose real library needs its bytecode transformer and Android
 * native libraries. An object store: the objects of each class are kept in memory and written
 * to one file in the app's files folder at each commit; getDefaultInstance() reads that file,
 * so the stored objects survive a restart of the app.
 */
package io.realm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Realm {
    private static File file;

    /** Stored objects by class name, each list in the order of storing. */
    private final LinkedHashMap<String, ArrayList<Object>> tables;

    private Realm(LinkedHashMap<String, ArrayList<Object>> tables) {
        this.tables = tables;
    }

    public static void init(Context context) {
        file = new File(context.getFilesDir(), "default.realm");
    }

    @SuppressWarnings("unchecked")
    public static Realm getDefaultInstance() {
        if (file == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        if (!file.exists()) {
            return new Realm(new LinkedHashMap<>());
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return new Realm((LinkedHashMap<String, ArrayList<Object>>) in.readObject());
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>((List<E>) (List<?>) table(clazz));
    }

    /**
     * Does nothing, so changes outside a transaction go through; real Realm throws on them.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(tables);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            E object = clazz.getConstructor().newInstance();
            table(clazz).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz + " needs a public constructor without arguments", e);
        }
    }

    public void insertOrUpdate(RealmObject object) {
        List<Object> table = table(object.getClass());
        // Matches by equals, not by primary key as Realm does.
        if (!table.contains(object)) {
            table.add(object);
        }
    }

    private ArrayList<Object> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz.getName(), name -> new ArrayList<>());
    }
}
