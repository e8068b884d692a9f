/*
 * Saves bitmaps into the app's external cache directory and reads them back. Saving picks PNG or
 * JPEG by file name and writes through a buffered stream. Loading reads the whole file into memory
 * in chunks and decodes the byte array, with null standing for any failure along the way.
 */
package cn.belletor.cig.uair.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileUtil
{
    public static Bitmap loadBitmap(String path, Context context)
    {
        // The path is appended to the cache directory path as is, so it must begin with a
        // separator, e.g. "/a.png". saveBitmap instead joins with File, so the same image is saved
        // under "a.png".
        return decodeFile(context.getExternalCacheDir().getPath() + path);
    }

    public static boolean isSdCardMounted()
    {
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    public static boolean saveBitmap(Bitmap bitmap, String fileName, Context context)
    {

        boolean sdCardExist = isSdCardMounted();
        if (sdCardExist)
        {
            File saveFile = context.getExternalCacheDir();
            BufferedOutputStream bos = null;
            try
            {

                bos = new BufferedOutputStream(new FileOutputStream(new File(saveFile, fileName)));
                // The match is on a substring, so "a.png.tmp" is also written as PNG. Any other
                // name gets JPEG at quality 100.
                if(fileName!=null&&(fileName.contains(".png") || fileName.contains(".PNG"))){
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                }else{
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                }

                bos.flush();

            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
            finally
            {
                if (bos != null)
                {
                    try
                    {
                        bos.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // True is returned even when closing the stream fails, since that error is only
            // printed.
            return true;
        }
        else
        {
            return false;
        }
    }

    public static byte[] readFileBytes(String path)
    {
        byte[] bytes = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedInputStream bis = null;
        try
        {

            bis = new BufferedInputStream(new FileInputStream(new File(path)));
            // The file is copied in 8 KB chunks into memory until read returns -1.
            byte[] buf = new byte[1024 * 8];
            int len = 0;
            while ((len = bis.read(buf)) != -1)
            {
                baos.write(buf, 0, len);
                baos.flush();
            }
            bytes = baos.toByteArray();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // If the file could not be opened, bis is still null and closing it throws here. That
            // is caught too, so the method returns null.
            try
            {
                baos.close();
                bis.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    public static Bitmap decodeFile(String path)
    {
        byte[] decodeFileBytes = readFileBytes(path);
        Bitmap bitmap = null;
        // Null comes back both when the file is unreadable and when its bytes are not a decodable
        // image.
        if (decodeFileBytes != null)
        {
            bitmap = BitmapFactory.decodeByteArray(decodeFileBytes, 0, decodeFileBytes.length);
            if (bitmap != null)
            {
                return bitmap;
            }
        }
        return null;
    }
}
