package com.priratix.filemanager;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * File typing, and the copying, moving, counting and removing that paste and delete run on.
 */
public class FileOperationsTest extends AppTest {

    private static void paste(File file, File target, DialogUtils.ToMode toMode, ClipboardMode mode) {
        DialogUtils.moveTo(file, target, toMode, mode, null, new byte[4]);
    }

    @Test
    public void getTypeTypesFoldersFirstThenTheLastSuffixInAnyCase() throws IOException {
        assertEquals(FileType.directory, FileUtils.getType(make("x.zip", null)));
        assertEquals(FileType.music, FileUtils.getType(make("Song.MP3", "m")));
        assertEquals(FileType.pZip, FileUtils.getType(make("a.tar.zip", "z")));
        assertEquals(FileType.video, FileUtils.getType(make("a.rmvb", "v")));
        assertEquals(FileType.file, FileUtils.getType(make("zip", "f")));
    }

    @Test
    public void pasteMergesFoldersAndLeavesTheSameFolderAlone() throws IOException {
        make("src/D/a.txt", "new a");
        make("src/D/sub/b.txt", "b");
        make("dst/D/a.txt", "old a");
        make("dst/D/keep.txt", "k");
        File dst = new File(root, "dst");
        paste(new File(root, "src/D"), dst, DialogUtils.ToMode.jump, ClipboardMode.copy);
        assertEquals("old a", read(new File(dst, "D/a.txt")));
        assertEquals("b", read(new File(dst, "D/sub/b.txt")));
        assertTrue(new File(dst, "D/keep.txt").exists());

        paste(new File(dst, "D/a.txt"), new File(dst, "D"), DialogUtils.ToMode.over, ClipboardMode.copy);
        paste(new File(dst, "D"), dst, DialogUtils.ToMode.over, ClipboardMode.move);
        assertEquals("old a", read(new File(dst, "D/a.txt")));
    }

    @Test
    public void moveRemovesOnlyEmptiedSourceFolders() throws IOException {
        make("src/D/a.txt", "a");
        make("src/D/b.txt", "new b");
        make("dst/D/b.txt", "old b");
        File dst = new File(root, "dst");
        paste(new File(root, "src/D"), dst, DialogUtils.ToMode.jump, ClipboardMode.move);
        assertTrue(new File(root, "src/D/b.txt").exists());
        assertFalse(new File(root, "src/D/a.txt").exists());

        paste(new File(root, "src/D"), dst, DialogUtils.ToMode.over, ClipboardMode.move);
        assertFalse(new File(root, "src/D").exists());
        assertEquals("new b", read(new File(dst, "D/b.txt")));
        assertEquals("a", read(new File(dst, "D/a.txt")));
    }

    @Test
    public void moveOverwritesAcrossStorageVolumes() throws IOException {
        // renameTo cannot cross volumes, and /dev/shm is a memory volume apart from the storage.
        File card = Files.createTempDirectory(Paths.get("/dev/shm"), "card").toFile();
        File file = new File(card, "c.txt");
        Files.write(file.toPath(), "new c".getBytes(StandardCharsets.UTF_8));
        make("c.txt", "old c");
        paste(file, root, DialogUtils.ToMode.over, ClipboardMode.move);
        assertEquals("new c", read(new File(root, "c.txt")));
        assertFalse(file.exists());
        card.delete();
    }

    @Test
    public void sizesCountEveryEntryAndRemoveTakesThemAll() throws IOException {
        File dir = make("D", null);
        make("D/a.txt", "a");
        make("D/empty", null);
        File file = make("f.txt", "f");
        assertEquals(3, DialogUtils.getSize(dir));
        assertEquals(4, DialogUtils.getSizeAll(Arrays.asList(dir, file)));

        DialogUtils.remove(dir, null);
        assertFalse(dir.exists());
        assertTrue(file.exists());
    }
}
