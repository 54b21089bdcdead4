/*
 * Writes the files and subfolders of a folder into a new zip archive. Entry names are relative to
 * that folder, and each level of the walk adds one level of "/" prefix. writeBytesToZip and
 * writeInputStreamToZip each add a single complete entry to an archive stream that the caller
 * already holds and must close.
 */
package util.zip;

import com.bratator.util.Streams;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Runs zipFolderContents on two fixed local paths and prints any failure.
     */
    public static void main(String args[]) {
        try {
            String src ="E:\\work\\Java\\zip\\folder1";
            String dst = "D:\\temp\\folder.zip";

            ZipUtils.zipFolderContents(src, dst);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void zipFolderContents(String src, String dst) throws IOException {
        File srcFile = new File(src);
        File dstFile = new File(dst);
        zipFolderContents(srcFile, dstFile);
    }

    public static void zipFolderContents(File srcFolder, File zipFile) throws IOException {
        // Creates any missing parent folders first, because opening a FileOutputStream inside a
        // folder that does not exist fails.
        File parent = zipFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            // addSelf is false at the top, so the source folder gets no entry of its own and its
            // children sit at the root of the archive. The finally block closes the stream even
            // when zipping fails.
            zipFilesRecursively(zos, srcFolder, "", false);
        }
        finally {
            zos.close();
        }
    }

    /**
     * When addSelf is set, a folder gets its own entry named prefix + name + "/" and passes that
     * longer prefix to its children. A file becomes an entry named prefix + its name. For example,
     * a source folder holding a/b.txt gives the entries "a/" and "a/b.txt".
     */
    private static void zipFilesRecursively(ZipOutputStream zos, File file, String prefix, boolean addSelf) throws
            IOException {
        if (file.isDirectory()) {
            if (addSelf) {
                prefix = prefix + file.getName() + "/";
                ZipEntry entry = new ZipEntry(prefix);
                zos.putNextEntry(entry);
            }
            File[] childs = file.listFiles();
            // Children are visited from the last element of listFiles to the first, so entries
            // appear in the archive in reverse of that order.
            for (int i = childs.length - 1; i >= 0; i--) {
                zipFilesRecursively(zos, childs[i], prefix, true);
            }
            if (addSelf) {
                zos.closeEntry();
            }
        }
        else {
            ZipEntry entry = new ZipEntry(prefix + file.getName());
            zos.putNextEntry(entry);
            InputStream is = new BufferedInputStream(new FileInputStream(file));
            try {
                byte[] buf = new byte[4096];
                int len;
                // The loop ends only when read returns -1. A read of zero bytes just writes
                // nothing and goes on.
                while ((len = is.read(buf)) >= 0) {
                    zos.write(buf, 0, len);
                }
            }
            finally {
                is.close();
            }
            zos.closeEntry();
        }
    }

    /**
     * Opens, fills and closes one entry, then flushes. The stream stays open for further entries.
     */
    public static void writeBytesToZip(String zipEntryName, ZipOutputStream zos, byte[] bytes) throws IOException {
        zos.putNextEntry(new ZipEntry(zipEntryName));
        zos.write(bytes);
        zos.closeEntry();
        zos.flush();
    }

    public static void writeInputStreamToZip(String zipEntryName, ZipOutputStream zos, InputStream in) throws IOException {
        zos.putNextEntry(new ZipEntry(zipEntryName));
        Streams.copy(in, zos);
        zos.closeEntry();
        zos.flush();
    }
}
