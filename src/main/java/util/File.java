/*
 * Static file-system helpers built on java.io.File. They delete recursively with retries, resolve
 * and relativize paths, change extensions, copy files and folder trees, and read or write whole
 * files. Deletion runs deleteWait into deleteNoWait, which recurses with clearDirectoryNoWait.
 * Folder copying recurses through copyFolder and copy, resolving each target name with getFile.
 */
package util;

import com.bratator.util.Streams;
import com.bratator.util.Strings;

import java.io.BufferedOutputStream;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class File
{
    private File()
    {
    }


    public static void deleteReq(String path)
    {
        java.io.File file = new java.io.File(path);
        deleteWait(file);
    }


    /**
     * Retries up to 600 times with a one-second pause, giving a locked file about ten minutes. An
     * interrupt ends the wait at once without logging; otherwise a file that still exists is
     * reported on standard error.
     */
    public static void deleteWait(java.io.File file)
    {
        int attempts = 600;
        while(attempts>0 && file.exists())
        {
            deleteNoWait(file);
            if(!file.exists())
            {
                break;
            }

            try
            {
                Thread.sleep(1000);
            }
            catch(InterruptedException e)
            {
                return;
            }
            attempts--;
        }
        if(file.exists())
        {
            logCannotDelete(file);
        }
    }


    private static void logCannotDelete(java.io.File file)
    {
        System.err.println("cannot delete temporary file '" + file.getAbsolutePath() + "'");
    }


    /**
     * Empties a directory first because java.io.File.delete fails on a non-empty one. Failures are
     * ignored here, and callers check exists() afterwards.
     */
    public static void deleteNoWait(java.io.File file)
    {
        if(file.isDirectory())
        {
            clearDirectoryNoWait(file);
        }
        file.delete();
    }


    public static void clearDirectoryNoWait(java.io.File dir)
    {
        java.io.File[] contents = dir.listFiles();
        if (contents != null)
        {
            for (int i = 0; i < contents.length; i++)
            {
                deleteNoWait(contents[i]);
            }
        }
    }


    /**
     * Absolute paths are returned as given, and relative ones resolve under parentFolder.
     */
    public static java.io.File getFile(java.io.File parentFolder, String filePath) {
        java.io.File file = new java.io.File(filePath);
        if (!file.isAbsolute()) {
            return new java.io.File(parentFolder, filePath);
        }
        return file;
    }


    /**
     * Accepts '/' as a separator on any platform. For a file, only the parent folders are created:
     * "a/b/c.txt" creates parent/a/b and returns parent/a/b/c.txt without creating the file.
     */
    public static java.io.File createFile(java.io.File parent, String name, boolean isFolder)
    {
        if('/'!= java.io.File.separatorChar)
        {
            name = name.replace('/', java.io.File.separatorChar);
        }

        if(isFolder)
        {
            java.io.File res = getFile(parent, name);
            res.mkdirs();
            return res;
        }
        else
        {
            int pos = name.lastIndexOf(java.io.File.separatorChar);
            if(pos!=-1)
            {
                String lastName = name.substring(pos+1);

                String prefix = name.substring(0, pos);
                java.io.File dir = getFile(parent, prefix);
                dir.mkdirs();
                return getFile(dir, lastName);
            }
            else
            {
                return getFile(parent, name);
            }
        }
    }


    /**
     * Expresses _path relative to the _basePath folder. Both paths are first normalized to the
     * platform separator.
     */
    public static String makeRelativePath(String _path, String _basePath)
    {
        String path = _path.replace('/', java.io.File.separatorChar).replace('\\', java.io.File.separatorChar);
        String basePath = _basePath.replace('/', java.io.File.separatorChar).replace('\\', java.io.File.separatorChar);

        if(basePath.equals(path))
        {
            return "";
        }
        else if(basePath.startsWith(path + java.io.File.separator))
        {
            // Here path is an ancestor of basePath, so the result is one ".." per remaining
            // component: path "/x" and base "/x/y/z" give "../../".
            String base = basePath.substring(path.length()+1);

            String result = "";
            while(base.length()>0) {
                result += ".." + java.io.File.separator;

                int pos = base.indexOf(java.io.File.separatorChar);
                base = pos!=-1 ? base.substring(pos+1) : "";
            }
            return result;
        }
        else
        {
            // General case: trailing components of path move into result until the remaining
            // prefix equals basePath or begins it, then one ".." is added per leftover base
            // component. Example with '/': path "a/b/c.txt" and base "a/d" move "b" to give
            // "b/c.txt", match "a", leave "d", and return "../b/c.txt".
            int lastSlash = path.lastIndexOf(java.io.File.separatorChar);
            String result = lastSlash!=-1 ? path.substring(lastSlash+1) : path;
            String pathPrefix = lastSlash!=-1 ? path.substring(0, lastSlash) : "";

            String base = basePath;
            while( true )
            {
                if(pathPrefix.length()==0)
                {
                    while(base.length()>0) {
                        result = ".." + java.io.File.separator + result;

                        int pos = base.indexOf(java.io.File.separatorChar);
                        base = pos!=-1 ? base.substring(pos+1) : "";
                    }
                    break;
                }
                else if(base.length()==0 )
                {
                    // An empty base keeps the whole path as it is.
                    result = pathPrefix + java.io.File.separator + result;
                    break;
                }
                else if(base.equals(pathPrefix))
                {
                    break;
                }
                else if(base.startsWith(pathPrefix) && base.charAt(pathPrefix.length())==java.io.File.separatorChar)
                {
                    // The separator check stops "a/bc" from matching the prefix "a/b". Once a
                    // prefix matches, only the rest of the base needs ".." steps.
                    base = base.substring(pathPrefix.length()+1);
                    pathPrefix = "";
                }
                else
                {
                    lastSlash = pathPrefix.lastIndexOf(java.io.File.separatorChar);
                    if(lastSlash!=-1)
                    {
                        result = pathPrefix.substring(lastSlash+1) + java.io.File.separator + result;
                        pathPrefix = pathPrefix.substring(0, lastSlash);
                    }
                    else
                    {
                        result = pathPrefix + java.io.File.separator + result;
                        pathPrefix = "";
                    }
                }
            }

            return result;
        }
    }


    public static String changeExtension(String name, String oldExt, String newExt)
    {
        return changeExtension(name, oldExt, newExt, java.io.File.separatorChar);
    }


    /**
     * A matching oldExt is cut at its last occurrence and the dot is kept, so ("x.txt", "txt",
     * "md") gives "x.md". Otherwise the text after the last dot is replaced only if that dot
     * follows the last delim, so "dir.v1/readme" becomes "dir.v1/readme.md".
     */
    public static String changeExtension(String name, String oldExt, String newExt, char delim)
    {
        if(!Strings.isEmpty(oldExt))
        {
            if(name.endsWith("." + oldExt))
            {
                return name.substring(0, name.lastIndexOf(oldExt)) + newExt;
            }
        }

        int lastSlash = name.lastIndexOf(delim);
        int lastDot = name.lastIndexOf('.');
        if(lastDot!=-1 && lastDot>lastSlash)
        {
            return name.substring(0, lastDot) + "." + newExt;
        }

        return name + "." + newExt;
    }


    /**
     * Creates the destination and its parent folders first, then overwrites its contents from
     * nameFrom.
     */
    public static void copy(String nameFrom, String nameTo) throws IOException
    {
        java.io.File dstFile = new java.io.File(nameTo);
        if( !dstFile.exists() ) {
            if( dstFile.getParentFile() != null ) {
                dstFile.getParentFile().mkdirs();
            }

            dstFile.createNewFile();
        }

        FileInputStream is = null;
        FileOutputStream os = null;
        try {
            is = new FileInputStream(nameFrom);
            os = new FileOutputStream(nameTo);

            Streams.copy(is, os);
        }
        finally {
            if( is != null ) is.close();
            if( os != null ) os.close();
        }
    }


    public static void copy(java.io.File src, java.io.File dst) throws IOException {
        copy(src, dst, null);
    }


    /**
     * Directories go through copyFolder with canonical paths; the filter has no effect when src is
     * a single file.
     */
    public static void copy(java.io.File src, java.io.File dst, FileFilter filter) throws IOException {
        if( src.isDirectory() ) {
            copyFolder(src.getCanonicalPath(), dst.getCanonicalPath(), filter);
        }
        else {
            copy(src.getCanonicalPath(), dst.getCanonicalPath());
        }
    }


    public static void copyFolder(String sourceFolder, String destFolder) throws IOException {
        copyFolder(sourceFolder, destFolder, null);
    }


    public static void copyFolder(String sourceFolder, String destFolder, FileFilter filter) throws IOException {
        java.io.File dstFolder = new java.io.File(destFolder);
        java.io.File srcFolder = new java.io.File(sourceFolder);
        if( !dstFolder.exists() ) {
            dstFolder.mkdirs();
        }

        // The filter applies at every level, so a subfolder it rejects is skipped with everything
        // inside it.
        java.io.File[] listFiles = srcFolder.listFiles(filter);
        for( java.io.File file : listFiles ) {
            String destPath = getFile(dstFolder, file.getName()).getCanonicalPath();
            if( file.isDirectory() ) {
                copyFolder(file.getCanonicalPath(), destPath, filter);
            }
            else {
                copy(file.getCanonicalPath(), destPath);
            }
        }
    }


    /**
     * Counts non-directory entries recursively. An empty folder counts 0, and any path that is not
     * a directory counts 1, even a missing one.
     */
    public static int getFilesCount(java.io.File file) {
        if( file.isDirectory() ) {
            int sum = 0;
            java.io.File[] childs = file.listFiles();
            for( int i = childs.length - 1; i >= 0; i-- ) {
                sum += getFilesCount(childs[i]);
            }
            return sum;
        }
        else {
            return 1;
        }
    }


    /**
     * Creates missing parent folders, then replaces any existing file with bytes.
     */
    public static void writeBytesToFile(byte[] bytes, java.io.File file) throws IOException {
        if( file.getParentFile() != null ) {
            file.getParentFile().mkdirs(); // ensure directory exists
        }

        OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
        try {
            os.write(bytes);
        }
        finally {
            os.close();
        }
    }


    public static void appendStringToFile(String text, java.io.File file) throws IOException {
        writeStringToFile(text, file, "UTF-8", true);
    }


    public static void writeStringToFile(String text, java.io.File file) throws IOException {
        writeStringToFile(text, file, "UTF-8", false);
    }


    /**
     * Creates missing parent folders, then writes text encoded with enc, replacing the file unless
     * append is true.
     */
    public static void writeStringToFile(String text, java.io.File file, String enc, boolean append) throws IOException {
        if( file.getParentFile() != null ) {
            file.getParentFile().mkdirs(); // ensure directory exists
        }

        OutputStream os = new BufferedOutputStream(new FileOutputStream(file, append));
        try {
            os.write(text.getBytes(enc));
        }
        finally {
            os.close();
        }
    }


    /**
     * Directories yield 0 rather than a checksum.
     */
    public static long calculateChecksum(java.io.File file) throws IOException {
        if( file.isDirectory() ) {
            return 0;
        }

        FileInputStream is = new FileInputStream(file);
        try {
            return Streams.calculateCrc32(is);
        }
        finally {
            is.close();
        }
    }

	
    public static String getString(java.io.File file) throws IOException {
        FileInputStream is = new FileInputStream(file);
        try {
            return Streams.getString(is);
        }
        finally {
            is.close();
        }
    }

    /**
     * Platform line separator, read once when the class loads.
     */
    public final static String EOL = System.getProperty("line.separator");
}
