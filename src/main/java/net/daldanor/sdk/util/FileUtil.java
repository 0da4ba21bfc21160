/*
 * Provides static helpers for the SDK's local storage: creating files and directories, writing a
 * stream, bytes or UTF-8 text to a file, copying single files or whole directory trees, deleting
 * by name pattern or by emptiness, and reading the first line of a file. The two write2SD methods
 * and writeFileText all go through createAbsFile, which first makes the parent directory, so
 * callers may pass paths whose folders do not exist yet. The creators, writers and copiers declare
 * exceptions and leave handling to the caller. The readers catch I/O errors and fall back to an
 * empty string or false.
 */
package net.daldanor.sdk.util;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.Scanner;
import java.util.StringTokenizer;

/**
 * ストレージ系のユーティリティクラス
 */
public class FileUtil
{

    /**
     * 在SD卡上创建一个文件
     *
     * @throws IOException
     */
    public static File creatSDFile(String fileName) throws IOException
    {
        // createNewFile returns false without error when the file already exists, so repeated
        // calls return the same File. A missing parent directory makes it throw IOException.
        File file = new File(fileName);
        file.createNewFile();
        return file;
    }

    /**
     * 在SD卡上创建一个文件
     *
     * @throws IOException
     */
    public static File createAbsFile(String fileAbsPath) throws IOException
    {
        File file = new File(fileAbsPath);

        //保存先ディレクトリが存在しなければ作成
        if (!file.exists())
        {
            // The parent directory is everything before the last "/", so "/a/b/c.txt" gives
            // "/a/b". A path with no "/" makes lastIndexOf return -1, and substring then throws,
            // so callers must pass a path containing "/".
            String dirAbsPath = fileAbsPath.substring(0, fileAbsPath.lastIndexOf("/"));
                creatSDDir(dirAbsPath);
        }

        // This also runs when the file already exists; createNewFile then returns false and leaves
        // the contents alone. Any truncation happens later, when a writer opens the file.
        file.createNewFile();
        return file;
    }

    /**
     * 在SD卡上创建一个目录
     *
     * @throws IOException
     */
    public static File creatSDDir(String dirName) throws IOException
    {
        File dir = new File(dirName);
        // mkdirs also creates missing parent directories. The same File is returned whether or not
        // creation succeeded.
        dir.mkdirs();
        return dir;
    }

    /**
     * 删除一个文件
     *
     * @throws IOException
     */
    public static boolean deleteFile(String fileName) throws IOException
    {
        File file = new File(fileName);
        return file.delete();
    }

    /**
     * 删除缓存目录
     *
     * @throws IOException
     */
    public static void del(String filepath) throws IOException
    {
        File f = new File(filepath);
        // A directory is emptied selectively, and a plain file is deleted outright.
        if (f.exists() && f.isDirectory())
        {
            if (f.listFiles().length == 0)
            {
                f.delete();
            }
            else
            {
                // String.matches must match the whole name. So "foo_i" and "foo_h" match, while
                // "foo_i.png" and "foo" do not, and only matching entries are deleted or recursed
                // into.
                File[] delFile = f.listFiles(getFileRegexFilter("^.*_(h|v|r|i)"));
                int del_len = delFile.length;
                for (int j = 0; j < del_len; j++)
                {
                    if (delFile[j].isDirectory())
                    {
                        del(delFile[j].getAbsolutePath());
                    }
                    else
                    {
                        delFile[j].delete();
                    }
                }
                // A directory delete succeeds only once the directory is empty, so any entry whose
                // name did not match keeps this directory in place.
                f.delete();
            }
        }
        else if (f.exists() && f.isFile())
        {
            f.delete();
        }
    }

    /**
     * The anonymous filter captures regex and tests it against each entry's bare name, not its
     * full path.
     */
    public static FilenameFilter getFileRegexFilter(
            final String regex) throws IOException
    {
        return new FilenameFilter()
        {
            @Override
            public boolean accept(File file, String name)
            {
                final boolean ret = name.matches(regex);
                return ret;
            }
        };
    }

    /**
     * 递归删除空目录
     *
     * @throws IOException
     */
    public static void deleteEmptyDir(File dir) throws IOException
    {
        //判断是否是一个目录
        if (dir.isDirectory())
        {
            // listFiles can return null, for example on an I/O error, so both the null check and
            // the length check guard the loop.
            File[] fs = dir.listFiles();
            if (fs != null && fs.length > 0)
            {
                //判断文件夹是否是空的
                for (int i = 0; i < fs.length; i++)
                {
                    File tmpFile = fs[i];
                    if (tmpFile.isDirectory())
                    {
                        // Children are handled first, so a chain of nested empty folders collapses
                        // bottom-up within a single call.
                        deleteEmptyDir(tmpFile);
                    }

                    // The child is checked again after the recursion because it may have just
                    // become empty. A child that still holds files is kept.
                    if (tmpFile.isDirectory() && tmpFile.listFiles().length <= 0)
                    {
                        tmpFile.delete();
                    }
                }
            }

            // Once every child is gone, the directory itself goes too. For example, a/ holding
            // only the empty chain b/c/ ends with a/ deleted as well.
            if ((dir.isDirectory()) && (dir.listFiles().length == 0))
            {
                dir.delete();
            }

        }
    }

    public static boolean isFileExist(String filePath) throws IOException
    {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * 根据输入流创建文件
     *
     * @throws IOException
     */
    @SuppressWarnings("resource")
    public static File write2SDFromInputStream(String path,
            InputStream input) throws IOException
    {
        // The parent folders are created first. Opening FileOutputStream without append truncates
        // an existing file, so its old contents are replaced.
        File file = createAbsFile(path);

        OutputStream output = new FileOutputStream(file);
        byte buffer[] = new byte[4 * 1024];
        while (true)
        {
            // Each read fills up to 4096 bytes and returns -1 at end of stream. Only the i bytes
            // actually read are written, so the last partial chunk is not padded. The input is
            // read to its end but not closed here, so the caller keeps ownership of it.
            int i = input.read(buffer);
            if (i == -1)
            {
                break;
            }
            output.write(buffer, 0, i);
        }
        output.flush();
        output.close();
        return file;
    }

    /**
     * 根据字节数组创建文件
     *
     * @throws IOException
     */
    public static File write2SDFromBytes(String path, byte[] bytes)
            throws IOException
    {
        File file = createAbsFile(path);

        OutputStream output = new FileOutputStream(file);
        output.write(bytes);
        output.flush();
        output.close();
        return file;
    }

    /**
     * copy a file from src to dest
     *
     * @param absSrcFilePath source file 's path
     * @param destFileDir dest file directory
     * @return success-file size failed or not found src-> -1
     */
    @SuppressWarnings("resource")
    public static long copyFile(String absSrcFilePath, String destFileDir, String newFileName)
            throws Exception
    {
        // -1 means the source is missing or the new name is empty. After that guard the count
        // restarts at 0, so an empty source file copies successfully and returns 0.
        long fileSize = -1;
        if (!FileUtil.isFileExist(absSrcFilePath)
                || TextUtils.isEmpty(newFileName))
        {
            return fileSize;
        }

        fileSize = 0;
        if (!FileUtil.isFileExist(destFileDir))
        {
            FileUtil.creatSDDir(destFileDir);
        }

        BufferedInputStream bin = new BufferedInputStream(new FileInputStream(
                absSrcFilePath));

        // The target is newFileName inside destFileDir; an existing file with that name is
        // overwritten.
        File file = new File(destFileDir, newFileName);

        BufferedOutputStream bout = new BufferedOutputStream(
                new FileOutputStream(file));

        int b = -1;
        // One byte is read and written per step, with the buffered streams batching the disk
        // access. fileSize counts the bytes, so a 10-byte source returns 10.
        while ((b = bin.read()) != -1)
        {
            bout.write(b);
            fileSize++;
        }
        bout.flush();
        bin.close();
        bout.flush();
        bout.close();
        return fileSize;
    }

    /**
     * fast copy length the source file
     *
     * @param absSrcFilePath source's path
     * @param destFileDir dest's file directory
     * @return success-file size failed or not found src-> -1
     */
    @SuppressWarnings("resource")
    public static long copyFileFast(String absSrcFilePath, String destFileDir,
            String newFileName) throws Exception
    {
        // This has the same -1 contract as copyFile, but on success the size comes from the source
        // channel instead of a byte-by-byte count.
        long fileSize = -1;
        if (!FileUtil.isFileExist(absSrcFilePath)
                || TextUtils.isEmpty(newFileName))
        {
            return fileSize;
        }

        if (!FileUtil.isFileExist(destFileDir))
        {
            FileUtil.creatSDDir(destFileDir);
        }

        FileChannel fcin = new FileInputStream(absSrcFilePath).getChannel();
        FileChannel fcout = new FileOutputStream(
                new File(destFileDir, newFileName)).getChannel();
        fileSize = fcin.size();
        // transferTo copies from position 0 up to the source length. The value returned by the
        // method is that source length, read just before the transfer.
        fcin.transferTo(0, fcin.size(), fcout);

        fcin.close();
        fcout.close();

        return fileSize;
    }

    /**
     * 指定されたディレクトリを別な場所にコピーします。
     * @param sourceDir
     * @param targetDir
     * @throws Exception
     */
    public static void copyDirectiory(String sourceDir, String targetDir)
            throws Exception
    {
        // The target folder is created before the loop, so each file copy below finds its
        // destination directory in place.
        if (!FileUtil.isFileExist(targetDir))
        {
            FileUtil.creatSDDir(targetDir);// 新建目标目录
        }
        File[] file = (new File(sourceDir)).listFiles();
        for (int i = 0; i < file.length; i++)
        {
            File sourceFile = file[i];
            // Files are copied under their own names, and subdirectories recurse with paths joined
            // by "/", so the source tree's shape is mirrored. Entries that are neither files nor
            // directories are skipped.
            if (file[i].isFile())
            {
                FileUtil.copyFileFast(sourceFile.getAbsolutePath(), targetDir,
                        sourceFile.getName());
            }
            if (file[i].isDirectory())
            {// 如果是子文件夹
                String dir1 = sourceDir + "/" + sourceFile.getName();
                String dir2 = targetDir + "/" + sourceFile.getName();
                copyDirectiory(dir1, dir2);
            }
        }
    }

    /**
     * 判断在某个字符串存在于某个文件里面
     */
    public static boolean isWordInFile(String sWord, String sFileName)
    {
        Scanner scanner = null;
        try
        {
            // A missing file gives false without throwing.
            if (FileUtil.isFileExist(sFileName))
            {

                File f = new File(sFileName);
                scanner = new Scanner(f);
                while (scanner.hasNextLine())
                {
                    // The loop reads whitespace-separated tokens and tests for a substring, so
                    // searching "oba" finds "foobar". Any exception during the scan yields false.
                    String token = scanner.next();
                    if (!TextUtils.isEmpty(token) && token.indexOf(sWord) != -1)
                    {
                        return true;
                    }
                }
            }
            return false;
        }
        catch (Exception ex)
        {
            return false;
        }
        finally
        {
            if (scanner != null)
            {
                // The finally block also closes the scanner after the early true return.
                scanner.close();
            }
        }

    }

    public static void writeFileText(String filePath, String text, boolean isAppend) throws Exception
    {
        BufferedWriter writer = null;
        File file = FileUtil.createAbsFile(filePath);
        try
        {
            // isAppend true adds the text to the end of the file; false replaces the existing
            // contents. The text is encoded as UTF-8.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, isAppend), Constants.UTF_8));
            writer.write(text);
            writer.flush();
        }
        catch (Exception e)
        {
            // Any failure is rethrown wrapped in a plain Exception, keeping the original as its
            // cause.
            throw new Exception(e);
        }
        finally
        {
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (Exception e)
                {
                    throw new Exception(e);
                }
            }
        }
    }

    /**
     * 根据文件名读取1行 常时处理SDカード缓存数据(不需要直接读取整个文件)
     */
    public static String readLineSdFile(String path)
    {
        String line = "";
        try
        {
            // A missing file gives "". For an existing file, only the first line is read, without
            // its terminator. An empty file makes readLine return null, and that null is what the
            // method returns.
            if (FileUtil.isFileExist(path))
            {
                FileReader fr = new FileReader(path);
                BufferedReader br = new BufferedReader(fr);
                line = br.readLine();
                br.close();
            }else{
                line = "";
            }

        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
        }

        return line;
    }

    /**
     * FOXからXUNIQを取得する
     * @param filePath __FOX_XUNIQ__ ファイルのパス
     * @return
     */
    public static String getXuniqFromFOX(String filePath)
    {
        String xuniqLine = "";
        String xuniq = "";
        try
        {
            if (FileUtil.isFileExist(filePath))
            {
                FileReader fr = new FileReader(filePath);
                BufferedReader br = new BufferedReader(fr);
                xuniqLine = br.readLine();
                br.close();
                fr.close();
                // An empty file yields null here; replacing it with "" keeps the string calls
                // below from failing, and the method then returns "".
                if (xuniqLine == null)
                {
                    xuniqLine = "";
                }
                // Both the ASCII space and the full-width ideographic space are stripped, so input
                // such as " a , b " splits into the clean values "a" and "b".
                xuniqLine = xuniqLine.replace(" ","");
                xuniqLine = xuniqLine.replace("　","");

                // カンマ区切りの最後の値を使用する
                StringTokenizer st = new StringTokenizer(xuniqLine, ",");

                // StringTokenizer skips empty fields, and each pass overwrites xuniq, so the last
                // non-empty value wins. "x,y,z" gives "z", "x,y," gives "y", and "" gives "".
                while (st.hasMoreTokens()) {
                    xuniq = st.nextToken();
                }
            }

        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
        }

        // The result is "" when the file is missing or reading it throws an IOException.
        return xuniq;
    }

    /**
     * drawable取得
     * @param cacheFilePath
     * @return
     * @throws IOException
     */
    public static Drawable getImageDrawable(String cacheFilePath)
            throws IOException
    {

        // TextUtils.isEmpty is true for both null and "", so either one returns null without
        // touching storage.
        if (!TextUtils.isEmpty(cacheFilePath))
        {
            // Decoding the image is left entirely to Drawable.createFromPath, given the path
            // unchanged.
            return Drawable.createFromPath(cacheFilePath);
        }
        else
        {
            return null;
        }

    }
}
