/*
 * Appends timestamped log entries to text files in the uair/TTS folder under the external storage
 * root, and does nothing when the static isWrite flag is false. Every infoSaveToSD overload takes
 * the same path: make sure the folder exists, build a file path, read the whole existing file
 * through readSDFile, add a separator and the new text, then rewrite the entire file. The path is
 * either a daily TTSLog file or a name the caller chooses. If an existing file cannot be read,
 * readSDFile returns null and the write is skipped, so the old log is never replaced by the new
 * entry alone.
 */
package cn.belletor.cig.uair.tts;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

/**
 * 读写日志文件类
 */
public class FileHelper {
    /**
     * Static switch checked first by every write overload; when false they return before touching
     * storage, and nothing in this class assigns it.
     */
    private static Boolean isWrite = true;// 是否写入文件
    /**
     * Resolved once when the class loads, as the external storage root followed by uair and TTS
     * joined with the platform separator.
     */
    private static String folder = Environment.getExternalStorageDirectory()
            .getPath() + File.separator + "uair" + File.separator + "TTS";

    private static FileHelper instance;

    /**
     * Lazily creates the single shared instance on first call; the class keeps no per-instance
     * state, so every caller writes to the same folder.
     */
    public static FileHelper getInstance() {
        if (instance == null) {
            instance = new FileHelper();
        }
        return instance;

    }

    // 当前日期作为文件名的后缀
    private String getFileName() {
        // Produces TTSLog_ plus eight digits of year, month and day plus .txt, so each calendar
        // day gets its own file and entries after midnight go to a new one.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return "TTSLog_" + format.format(new Date()) + ".txt";
    }

    // 判断文件是否存在
    private boolean isFileExists(String strFile) {
        return new File(strFile).exists();
    }

    // 判断文件夹是否存在,不存在就创建
    private boolean isFolderExists(String strFolder) {
        File file = new File(strFolder);
        // Returns true when the folder already exists or was just created; callers ignore the
        // result, so a failed mkdirs only shows up later as a FileNotFoundException that the write
        // swallows.
        return file.exists() || file.mkdirs();
    }

    // 播放TTS时可能出现的状态的首部信息
    private String playInfo(Boolean isTiming) {
        // The header is a line of 30 asterisks, then a status line reading Timing or realTime,
        // then the current time, all with CRLF line endings.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String curTime = formatter.format(new Date());
        String result = "******************************\r\n";
        if (isTiming) {
            result += "play status : Timing \r\nplay time : " + curTime
                    + "\r\n";
        } else {
            result += "play status : realTime \r\nplay time : " + curTime
                    + "\r\n";
        }
        return result;
    }

    // 写入播放状态信息
    public void infoSaveToSD(Boolean isTiming) {
        if (!isWrite)
            return;
        isFolderExists(folder);
        String strFilePath = folder + File.separator + getFileName();

        String strContent = "";
        // 判断是否存在文件，存在就读出内容
        if (isFileExists(strFilePath)) {
            // Null means the file exists but could not be read; returning here keeps the old
            // content from being replaced by the new entry alone.
            strContent = readSDFile(strFilePath);
            if (strContent == null)
                return;
        }
        // 获得首部信息
        strContent += playInfo(isTiming);

        File file = new File(strFilePath);
        FileOutputStream outputStream = null;
        try {
            // 写入文件
            outputStream = new FileOutputStream(file);
            // Encodes with the platform default charset, while readSDFile decodes as UTF-8; on
            // Android the default is UTF-8, so the two match.
            outputStream.write(strContent.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // 写入自定义信息
    public void infoSaveToSD(String info) {
        if (!isWrite)
            return;
        isFolderExists(folder);
        String strFilePath = folder + File.separator + getFileName();

        String strContent = "";
        // 判断是否存在文件，存在就读出内容
        if (isFileExists(strFilePath)) {
            strContent = readSDFile(strFilePath);
            if (strContent == null)
                return;
        }
        // 获得首部信息
        strContent += "******************************\r\n";
        strContent += info;

        File file = new File(strFilePath);
        FileOutputStream outputStream = null;
        try {
            // 写入文件
            outputStream = new FileOutputStream(file);
            outputStream.write(strContent.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }

    }

    // 写入自定义信息和播放状态
    public void infoSaveToSD(String info, Boolean isTiming) {
        if (!isWrite)
            return;
        isFolderExists(folder);
        String strFilePath = folder + File.separator + getFileName();

        String strContent = "";
        // 判断是否存在文件，存在就读出内容
        if (isFileExists(strFilePath)) {
            strContent = readSDFile(strFilePath);
            if (strContent == null)
                return;
        }

        // 获得状态首部信息
        strContent += playInfo(isTiming);

        // 获得自定义信息
        strContent += "\r\n";
        strContent += info;

        File file = new File(strFilePath);
        FileOutputStream outputStream = null;
        try {
            // 写入文件
            outputStream = new FileOutputStream(file);
            outputStream.write(strContent.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }

    }

    // 写入自定义文件信息和信息内容
    public void infoSaveToSD(String fileName, String info) {
        if (!isWrite)
            return;
        isFolderExists(folder);
        String strFilePath = folder + File.separator + fileName;

        String strContent = "";
        // 判断是否存在文件，存在就读出内容
        if (isFileExists(strFilePath)) {
            strContent = readSDFile(strFilePath);
            if (strContent == null)
                return;
        }
        // 获得首部信息
        strContent += "******************************\r\n";
        strContent += info;

        File file = new File(strFilePath);
        FileOutputStream outputStream = null;
        try {
            // 写入文件
            outputStream = new FileOutputStream(file);
            outputStream.write(strContent.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }

    }

    // 读取文件内容
    public String readSDFile(String fileName) {
        String res = null;
        try {
            File urlFile = new File(fileName);
            FileInputStream inputStream = new FileInputStream(urlFile);
            try {
                // Uses available() as the file length and reads it in a single call; an empty file
                // yields an empty string rather than null.
                int length = inputStream.available();
                byte[] buffer = new byte[length];
                inputStream.read(buffer);
                // Decodes the bytes as UTF-8 with the Apache HTTP library helper.
                res = EncodingUtils.getString(buffer, "UTF-8");
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
        }
        // Stays null when any IOException occurs, including a missing file, which the write
        // overloads treat as a signal to skip the write.
        return res;
    }
}
