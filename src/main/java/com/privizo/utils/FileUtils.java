/*
 * Copies files and directory trees on disk, and unpacks the bundled html assets into the app's
 * external files directory. copyDirectory walks a source tree, creating the target directory,
 * handing each regular file to copyFile and recursing into subdirectories until the first failure.
 * copyHtmlAssets overwrites each top-level html asset, then hands the js and css subfolders to
 * their own copiers, which skip names already on disk. The copy methods report failure by
 * returning false, and the asset methods report it by throwing IOException.
 */
package com.privizo.utils;

import android.content.res.AssetManager;

import com.privizo.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Returns false when the source is missing or not a directory, when the target exists and
     * isCover is false, or when the target cannot be created. Otherwise it returns the combined
     * result of copying the children.
     */
    public static boolean copyDirectory(String sourceDir, String targetDir, boolean isCover) {
        boolean flag = true;

        //获取源文件夹当下的文件或目录
        File source = new File(sourceDir);
        if (!source.exists()) {
            // 源文件不存在
            return false;
        }
        if (!source.isDirectory()) {
            return false;
        }

        // The trailing separator lets child names be appended directly, so "out" and "a.txt"
        // become "out/a.txt".
        if (!targetDir.endsWith(File.separator)) {
            targetDir = targetDir + File.separator;
        }

        File dir = new File(targetDir);
        if (dir.exists()) {
            // 目的目录已存在
            if (!isCover) {
                // 不允许覆盖
                return false;
            } else {
                File targetFile = new File(targetDir);
                // 删除已存在的目标目录
                targetFile.delete();
            }
        } else {
            // 目的目录不存在，新建目录
            System.out.println("目的目录不存在，准备创建。。。");
            if (!dir.mkdirs()) {
                // 复制目录失败：创建目的目录失败
                System.out.println("复制目录失败：创建目的目录失败！");
                return false;
            }
        }

        // Entries that are neither files nor directories are skipped and leave flag unchanged.
        File[] files = source.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                // 源文件
                flag = FileUtils.copyFile(files[i].getAbsolutePath(), targetDir + files[i].getName(), isCover);
                // The first failed child ends the loop, and children copied before it stay in the
                // target.
                if (!flag) {
                    break;
                }
            } else if (files[i].isDirectory()) {
                // 源目录
                flag = FileUtils.copyDirectory(files[i].getAbsolutePath(), targetDir + files[i].getName(), isCover);
                if (!flag) {
                    break;
                }
            }
        }
        // flag is still true for an empty source directory, so that case returns true.
        if (!flag) {
            // 复制目录失败
            return false;
        }
        // 复制目录成功
        return true;
    }

    /**
     * 文件拷贝
     *
     * @param sourceFilePath 源文件路径
     * @param targetFilePath 目标文件路径
     * @param isCover        是否先删除已存在的目标文件
     * @return true -- 复制成功
     */
    public static boolean copyFile(String sourceFilePath, String targetFilePath, boolean isCover) {
        File sourceFile = new File(sourceFilePath);
        if (!sourceFile.exists()) {
            // 源文件不存在
            return false;
        }
        if (!sourceFile.isFile()) {
            // 源文件不是文件
            return false;
        }

        File targetFile = new File(targetFilePath);
        // When the target exists and isCover is false, nothing is deleted here, and the
        // FileOutputStream below still opens and truncates it.
        if (targetFile.exists()) {
            // 目标文件已存在
            if (isCover) {
                // 删除已存在的目标文件
                targetFile = new File(targetFilePath);
                targetFile.delete();
            }
        } else {
            // 目标文件所在目录不存在
            if (!targetFile.getParentFile().exists()) {
                // 如果目标文件所在的目录不存在，则创建父目录
                if (!targetFile.getParentFile().mkdirs()) {
                    // 创建目标文件所在目录失败
                    return false;
                }
            }
        }

        // 准备复制文件
        // 读取的字节数
        int readByte = 0;
        InputStream in = null;
        OutputStream out = null;

        try {
            // 打开源文件
            in = new FileInputStream(sourceFile);
            // 打开目标文件的输出流
            out = new FileOutputStream(targetFile);
            // Copies in 1 KB chunks. read returns -1 only at end of file, and write uses the count
            // read, so the last chunk adds no padding.
            byte[] buffer = new byte[1024];
            // 将源文件写入到目标文件
            while ((readByte = in.read(buffer)) != -1) {
                out.write(buffer, 0, readByte);
            }
            // The finally block runs before this value reaches the caller, closing both streams.
            return true;
        } catch (FileNotFoundException e) {
            // 读写文件无法找到
            return false;
        } catch (IOException e) {
            // 读写文件失败
            return false;
        } finally {
            // 关闭流
            try {
                // The output is closed before the input. A close failure is only printed and does
                // not change the returned result.
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes children depth first, because a directory must be empty before it can be removed.
     * The first child that cannot be deleted makes the call return false and leaves the remaining
     * entries in place.
     */
    private static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Copies each asset under html/css into the matching folder of the external files directory.
     * Names already present are skipped, so existing copies are kept.
     */
    private static void copyCssAssets(AssetManager assetManager) throws IOException {
        String htmlCssPath = BaseApplication.instance().getExternalFilesDir(null).getAbsolutePath() + File.separator + "html/css";
        File htmlCssDir = new File(htmlCssPath);

        String[] fileNames = assetManager.list("html/css");
        if (!htmlCssDir.exists()) {
            // mkdir creates only the last level, so the html folder must already exist.
            // copyHtmlAssets creates it before calling this method.
            htmlCssDir.mkdir();
        }
        for (String fileName : fileNames) {
            String filePath = htmlCssPath + File.separator + fileName;
            File file = new File(filePath);
            if (!file.exists()) {
                InputStream is = assetManager.open("html/css" + File.separator + fileName);
                FileOutputStream fos = new FileOutputStream(filePath);
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取 buffer字节
                    fos.write(buffer, 0, byteCount);         // 将读取的输入流写入到输出流
                }

                is.close();
                fos.close();
            }
        }
    }

    /**
     * Rewrites every top-level html asset on each call, even when a copy already exists, then
     * fills the js and css folders.
     */
    public static void copyHtmlAssets(AssetManager assetManager) throws IOException {
        String htmlPath = BaseApplication.instance().getExternalFilesDir(null).getAbsolutePath() + File.separator + "html";
        File htmlDir = new File(htmlPath);
        String[] fileNames = assetManager.list("html");
        if (!htmlDir.exists()) {
            htmlDir.mkdir();
        }
        // A null listing returns early, so the js and css copies are skipped as well.
        if (fileNames == null) {
            return;
        }
        for (String fileName : fileNames) {
            String filePath = htmlPath + File.separator + fileName;
            File file = new File(filePath);
            // css and js are handled by their own copiers further down. equalsIgnoreCase also
            // skips names such as "CSS" or "Js".
            if ("css".equalsIgnoreCase(fileName) || "js".equalsIgnoreCase(fileName)) {
                continue;
            }
            InputStream is = assetManager.open("html" + File.separator + fileName);
            FileOutputStream fos = new FileOutputStream(filePath);
            // Uses a 100 KB buffer. The loop stops on any read result of 0 or less, and each chunk
            // is flushed as soon as it is written.
            byte[] buffer = new byte[1024 * 100];
            int byteCount = 0;
            while ((byteCount = is.read(buffer)) > 0) {// 循环从输入流读取 buffer字节
                fos.write(buffer, 0, byteCount);        // 将读取的输入流写入到输出流
                fos.flush();
            }
            is.close();
            fos.close();
        }
        // Runs after the html folder exists, so the single-level mkdir calls for html/js and
        // html/css can succeed.
        copyJsAssets(assetManager);
        copyCssAssets(assetManager);
    }

    /**
     * Follows the same scheme as copyCssAssets, applied to html/js: missing files are copied and
     * present ones are left alone.
     */
    private static void copyJsAssets(AssetManager assetManager) throws IOException {
        String htmlJsPath = BaseApplication.instance().getExternalFilesDir(null).getAbsolutePath() + File.separator + "html/js";
        File htmlJsDir = new File(htmlJsPath);

        String[] fileNames = assetManager.list("html/js");
        if (!htmlJsDir.exists()) {
            htmlJsDir.mkdir();
        }
        for (String fileName : fileNames) {
            String filePath = htmlJsPath + File.separator + fileName;
            File file = new File(filePath);
            if (!file.exists()) {
                InputStream is = assetManager.open("html/js" + File.separator + fileName);
                FileOutputStream fos = new FileOutputStream(filePath);
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取 buffer字节
                    fos.write(buffer, 0, byteCount);         // 将读取的输入流写入到输出流
                }
                is.close();
                fos.close();
            }
        }
    }
}
