// Replacement for the in-house framework net.iaf.framework (small working version, members its callers use).
package net.iaf.framework.storage;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** 把可序列化对象按 key 存成应用私有目录下的文件 */
public class ObjectStorage {
	private final File dir;

	private ObjectStorage(Context context) {
		dir = new File(context.getFilesDir(), "objects");
	}

	public static ObjectStorage getInstance(Context context) {
		return new ObjectStorage(context);
	}

	/** 保存成功返回 true */
	public boolean saveObject(Object obj, String key) {
		ObjectOutputStream out = null;
		try {
			dir.mkdirs();
			out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)));
			out.writeObject(obj);
			return true;
		} catch (IOException e) {
			Log.e("ObjectStorage", "save " + key, e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/** 没有该 key 时返回 null */
	public Object getObject(String key) throws IOException, ClassNotFoundException {
		File file = new File(dir, key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
