/*
 * Checks that ImageData writes a bitmap as a JPEG under external storage plus SaveFileName's
 * folder, making any missing folders, and reads it back. A name with no file reads back as null.
 */
package net.nordatro.app.android.shcam.ImageLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import net.nordatro.app.android.shcam.SaveFileName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageDataTest {

	@Test
	public void bitmapIsWrittenAsJpegIntoNewFoldersAndReadBack() throws Exception {
		SaveFileName.setDir("/Pictures/Made/Here/");
		ImageData.bmp2file("x.jpg", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures/Made/Here/x.jpg").isFile());
		Bitmap back = ImageData.file2bmp("x.jpg");
		assertEquals(40, back.getWidth());
		assertEquals(30, back.getHeight());
		assertNull(ImageData.file2bmp("missing.jpg"));
	}

	@Test
	public void aFolderThatCannotBeMadeFailsTheWrite() throws Exception {
		SaveFileName.setDir("/Blocked/");
		// A plain file named Blocked sits where the folder must go, so the folder cannot be made
		// and the write is expected to throw IOException.
		new File(Environment.getExternalStorageDirectory(), "Blocked").createNewFile();
		assertThrows(IOException.class,
				() -> ImageData.bmp2file("x.jpg", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));
	}
}
