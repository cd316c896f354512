/*
 * Extracts every entry of a zip archive under a folder, keeping each entry's relative path, and
 * can report progress through an Android Handler.
 */
package com.ellaza.android.navigation.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import android.os.Handler;

public class ZipUtil {

	/**
	 * 解压zip中的所有文件到folderPath(按zip中的相对路径); handler不为空时每解压一项发送消息(arg1为已解压项数)
	 */
	public static void upZipFile(File zipFile, String folderPath, Handler handler) throws Exception {
		ZipFile zf = new ZipFile(zipFile);
		int count = 0;
		try {
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File f = new File(folderPath, entry.getName());
				if (entry.isDirectory()) {
					f.mkdirs();
				} else {
					// Parent directories are created before each file is written, because an
					// archive may list a file without listing its directory first.
					f.getParentFile().mkdirs();
					InputStream in = zf.getInputStream(entry);
					OutputStream out = new FileOutputStream(f);
					byte[] buf = new byte[8192];
					int n;
					// The copy loop stops when read returns -1 at the end of the entry, or when it
					// returns 0.
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
					in.close();
					out.close();
				}
				if (handler != null) {
					// Each message has what 0 and arg1 set to the running count. Directories are
					// counted too, so the third entry of any kind sends arg1 3. The total is never
					// sent.
					handler.sendMessage(handler.obtainMessage(0, ++count, 0));
				}
			}
		} finally {
			// The archive is closed even if extraction fails, and the exception still reaches the
			// caller.
			zf.close();
		}
	}
}
