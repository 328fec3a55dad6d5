/*
 * Tests SaveStorage against the Robolectric application's files directory. Each save moves the
 * previous file to "old_save.dat" before writing, and that copy is read in place of a deleted main
 * file. A damaged main file with no old copy loads as null. The first assertion expects each test
 * to start with no save file.
 */
package com.alrotra.spacedefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SaveStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only level is set, so each test tells saves apart by that value alone.
     */
    private static SaveData atLevel(int level) {
        SaveData save = new SaveData();
        save.level = level;
        return save;
    }

    @Test
    public void savesKeepThePreviousFileAsOldAndLoadBack() {
        assertFalse(SaveStorage.fileExists(context, "save.dat"));
        SaveStorage.saveObject(context, "save.dat", atLevel(2));
        SaveStorage.saveObject(context, "save.dat", atLevel(3));

        assertTrue(SaveStorage.fileExists(context, "save.dat"));
        assertEquals(3, ((SaveData) SaveStorage.loadObject(context, "save.dat")).level);
        // The second save keeps the first one's level, 2, under the "old_" name.
        assertEquals(2, ((SaveData) SaveStorage.loadObject(context, "old_save.dat")).level);
    }

    @Test
    public void aMissingMainFileFallsBackToTheOldCopy() {
        SaveStorage.saveObject(context, "save.dat", atLevel(4));
        SaveStorage.saveObject(context, "save.dat", atLevel(5));
        new File(context.getFilesDir(), "save.dat").delete();

        // fileExists still answers true because the old copy is counted.
        assertTrue(SaveStorage.fileExists(context, "save.dat"));
        // With "save.dat" gone, the load reads the level-4 old copy, not the level-5 save.
        assertEquals(4, ((SaveData) SaveStorage.loadObject(context, "save.dat")).level);
    }

    @Test
    public void aDamagedSaveWithoutAnOldCopyLoadsAsNothing() throws Exception {
        // These three bytes can't be read back as a save, and no old copy exists to fall back on.
        try (FileOutputStream damage = new FileOutputStream(new File(context.getFilesDir(), "save.dat"))) {
            damage.write(new byte[]{1, 2, 3});
        }
        assertNull(SaveStorage.loadObject(context, "save.dat"));
    }
}
