/*
 * Checks two Common helpers against a temporary folder and a fixed string: regular-expression file
 * search, with and without descending into subfolders, and the MD5 hex digest.
 */
package com.garrator;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class CommonTest extends AppTestBase {

    @Test
    public void fileSearchKeepsToItsFolderUnlessAskedAndMd5IsStandardHex() throws Exception {
        File folder = temp.newFolder("photos");
        new File(folder, "a.jpg").createNewFile();
        new File(folder, "sub").mkdir();
        new File(folder, "sub/b.jpg").createNewFile();

        // Without recursion only a.jpg matches; recursion also finds sub/b.jpg, giving 2.
        assertEquals(Arrays.asList(new File(folder, "a.jpg")), Common.GetFiles(folder, ".*\\.jpg", false));
        assertEquals(2, Common.GetFiles(folder, ".*\\.jpg", true).size());
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Common.GetMd5Hash("a"));
    }
}
