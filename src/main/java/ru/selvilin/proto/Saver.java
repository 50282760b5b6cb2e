/*
 * Persists game state as a list of keyed Serializable blobs in the local file save.bin, using Java
 * object serialization. Registered Savables supply blobs when the main screen is about to be
 * disposed. When the main screen is created, the file is read and every Savable is told the blobs
 * are ready, after which the in-memory list is cleared. Blobs whose keys no current Savable
 * provides stay in the file across saves.
 */
package ru.selvilin.proto;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import ru.selvilin.proto.main.MainScreen;
import ru.selvilin.proto.main.terrain.TerrainData;
import ru.selvilin.proto.utils.EventLogger;

public class Saver {
    /**
     * save returns this object's blob; mementosReady runs after loading, with true when there was
     * nothing saved, and is where getMemento should be called.
     */
    public interface Savable {
        MementoBlob save();
        void mementosReady(boolean firstTime);
    }

    public static class MementoBlob implements Serializable {
        private static final long serialVersionUID = 1L;
        public String key;
        public Serializable value;
        public MementoBlob(String key, Serializable value) {
            this.key = key;
            this.value = value;
        }
    }

    private static Saver instance;
    private Saver() {}

    private Array<Savable> savables = new Array<Savable>();
    private Array<MementoBlob> mementos = new Array<MementoBlob>();

    private static final String saveFileName = "save.bin";

    public static final String lastLevelParamsKey = "lastLevelParams";

    public static void init() {
        instance = new Saver();

        new ZimGame.GameNotificator() {
            @Override
            public void gotNotification(ZimGame.GameEvent event) {
                if (event == ZimGame.GameEvent.GameDidDispose) {
                    instance.savables.clear();
                    instance.mementos.clear();
                    instance = null;
                } else if (event == ZimGame.GameEvent.ScreenWillDispose) {
                    if (ZimGame.getLastDisposedScreen() == MainScreen.class) {
                        instance.save();
                    }
                } else if (event == ZimGame.GameEvent.ScreenDidCreate) {
                    // Blobs exist in memory only while the main screen's Savables read them; every
                    // created screen, main or not, ends with the list cleared.
                    if (ZimGame.getLastCreatedScreen() == MainScreen.class) {
                        instance.load();
                        instance.distribute();
                    }
                    instance.clear();
                }
            }
        };
    }

    private void load() {
        // A non-empty list is taken as already loaded, for example after getLastLevelParams, and
        // is reused rather than read again.
        if (mementos.size != 0) {
            return;
        }

        FileHandle file = Gdx.files.local(saveFileName);
        if (file.exists()) {
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(file.readBytes());
                ObjectInput in = new ObjectInputStream(bis);

                // The file holds one serialized MementoBlob array, the same shape save writes.
                mementos.addAll((MementoBlob[])in.readObject());

                bis.close();
                in.close();
            } catch (Exception e) {
                throw new RuntimeException("can't load file: " + e);
            }

            EventLogger.LogGameLoaded();
        }
    }

    private void save() {
        // Loading first keeps the blobs of Savables not registered now: a file with keys A and B
        // plus a fresh B blob writes the old A and the new B.
        if (mementos.size == 0) {
            load();
        }

        for (Savable s : savables) {
            MementoBlob blob = s.save();

            int blobIndex = -1;
            for (int i=0; i<mementos.size; ++i) {
                if (mementos.get(i).key.equals(blob.key)) {
                    blobIndex = i;
                    break;
                }
            }

            if (blobIndex != -1) {
                mementos.set(blobIndex, blob);
            } else {
                mementos.add(blob);
            }
        }

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);

            // The whole list is rewritten each time; writeBytes with false replaces the file.
            oos.writeObject(mementos.toArray(MementoBlob.class));

            FileHandle file = Gdx.files.local(saveFileName);
            file.writeBytes(bos.toByteArray(), false);

            bos.close();
            oos.close();
        } catch (IOException e) {
            throw new RuntimeException("can't save file: " + e);
        }

        EventLogger.LogGameSaved();
    }

    private void distribute() {
        // When the list is empty, as when no save file exists, each Savable is told this is a
        // first start.
        boolean empty = mementos.size == 0;
        for (Savable s : savables) {
            s.mementosReady(empty);
        }
    }

    public static MementoBlob getMemento(String key) {
        // Linear search by key; returns null if the key is absent, and fails if init has not run.
        for (MementoBlob memento : instance.mementos) {
            if (key.equals(memento.key)) {
                return memento;
            }
        }

        return null;
    }

    private void clear() {
        mementos.clear();
    }

    public static void register(Savable saver) {
        instance.savables.add(saver);
    }

    public static void unregister(Savable saver) {
        instance.savables.removeValue(saver, true);
    }

    public static void clearSaving() {
        Gdx.files.local(saveFileName).delete();
    }

    public static boolean hasSaving() {
        return Gdx.files.local(saveFileName).exists();
    }

    public static TerrainData.LevelParams getLastLevelParams() {
        // Leaves the loaded blobs in memory, so the next main screen creation reuses them instead
        // of reading the file.
        instance.load();
        MementoBlob memento = getMemento(lastLevelParamsKey);
        if (memento != null) {
            return (TerrainData.LevelParams)memento.value;
        }
        return null;
    }
}
