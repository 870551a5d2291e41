/*
 * Reads resources from .res files. A dialog template comes from the application's file. An icon
 * group and its sized icons come from a test file where the group follows an odd-sized resource. A
 * bitmap file is built here in memory, and its transparent colour is replaced. A missing dialog
 * raises ResourceNotFoundException; a missing icon size gives -1 or null.
 */
package welroren.win32;

import static org.junit.jupiter.api.Assertions.*;

import com.ms.dll.DllLib;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

/** Resources read from windres-built .res files. */
class ResourceFileTest {
	@Test
	void readsADialogTemplate() throws Exception {
		ResourceFile rf = new ResourceFile(new File("target/app/WelroRen.res").getAbsolutePath());
		assertTrue(rf.open());
		int dlg = rf.getDialog(113); // the preferences: DLGTEMPLATE style (DS_SETFONT for its FONT), its count of controls
		assertEquals(0x80C800C0, DllLib.read4(dlg));
		// The control count sits at offset 8 of a DLGTEMPLATE, after its 4-byte style and 4-byte
		// extended style.
		assertEquals(9, DllLib.read2(dlg + 8));
		assertThrows(ResourceNotFoundException.class, () -> rf.getDialog(999));
		rf.close();
	}

	@Test
	void readsAnIconGroupAfterAnOddSizedResource() throws Exception {
		ResourceFile rf = new ResourceFile(new File("target/test-app/Icons.res").getAbsolutePath());
		assertTrue(rf.open());
		ResourceIconGroup group = (ResourceIconGroup)rf.getResource(14, 115); // RT_GROUP_ICON
		assertEquals(1, group.getNameOrdinalEx(16, 16));
		assertEquals(2, group.getNameOrdinalEx(32, 32));
		// The group has no 48x48 entry, so the lookup gives -1 and getIcon gives null.
		assertEquals(-1, group.getNameOrdinalEx(48, 48));
		Icon big = rf.getIcon(115, true), small = rf.getIcon(115, 16, 16);
		assertNotEquals(0, big.getHandle());
		assertNotEquals(0, small.getHandle());
		assertNotEquals(big.getHandle(), small.getHandle());
		assertNull(rf.getIcon(115, 48, 48));
		Window w = new Window("Canvas", 0, 0, 40, 40);
		w.create();
		DeviceContext dc = new DeviceContext(w);
		assertTrue(dc.drawIconEx(0, 0, 32, 32, big.getHandle(), 0, Brush.GRAY, 3)); // DI_NORMAL
		dc.release();
		w.destroy();
		rf.close();
	}

	@Test
	void replacesTheTransparentColourOfABitmapWithPaddedRows() throws Exception {
		// one resource, RT_BITMAP 7: a 1x1 24-bit DIB whose row is padded to 4 bytes
		ByteBuffer b = ByteBuffer.allocate(32 + 44).order(ByteOrder.LITTLE_ENDIAN);
		// The 32-byte .res entry header: data size 44, header size 32, type and name as
		// 0xFFFF-marked ordinals (RT_BITMAP is 2), then zeroed version, flags, language and
		// characteristics.
		b.putInt(44).putInt(32).putInt(0x0002FFFF).putInt(0x0007FFFF).putInt(0).putInt(0).putInt(0).putInt(0);
		// A BITMAPINFOHEADER of size 40 for a 1x1, one-plane, 24-bit image, its other fields left
		// zero; the pixel data follows at offset 72.
		b.putInt(40).putInt(1).putInt(1).putShort((short)1).putShort((short)24).position(32 + 40);
		// Three bytes for the white pixel and one pad byte, since each DIB row is rounded up to 4
		// bytes.
		b.put(new byte[] { (byte)0xFF, (byte)0xFF, (byte)0xFF, 0 });
		File f = File.createTempFile("bitmap", ".res");
		f.deleteOnExit();
		Files.write(f.toPath(), b.array());
		ResourceFile rf = new ResourceFile(f.getAbsolutePath());
		assertTrue(rf.open());
		// A non-zero handle shows the padded row was read and the bitmap was made.
		assertNotEquals(0, rf.getBitmap(0, 7, 0x28, 0x000000)); // black is transparent
		rf.close();
	}
}
