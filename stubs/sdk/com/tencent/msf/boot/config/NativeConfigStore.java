// Stand-in for the messaging framework's native config store: key/value pairs kept in a
// properties file under the save root path.
package com.tencent.msf.boot.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import android.content.Context;

public class NativeConfigStore {
	private final Properties values = new Properties();
	private File file;

	public NativeConfigStore(Context context) {
		file = new File(context.getFilesDir(), "config.store");
	}

	public void setSaveRootPath(String path) {
		file = new File(path, "config.store");
	}

	public synchronized void loadConfig(Context context, boolean reset) {
		values.clear();
		if (!reset && file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				values.load(in);
			} catch (IOException e) {
				android.util.Log.e("NativeConfigStore", e.toString());
			}
		}
	}

	public synchronized String getConfig(String key) {
		return values.getProperty(key);
	}

	public synchronized void setConfig(String key, String value) {
		values.setProperty(key, value);
		save();
	}

	public synchronized void removeConfig(String key) {
		values.remove(key);
		save();
	}

	// values of all keys that start with the prefix
	public synchronized String[] getConfigList(String prefix) {
		ArrayList<String> list = new ArrayList<String>();
		for (String key : values.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				list.add(values.getProperty(key));
			}
		}
		return list.toArray(new String[0]);
	}

	private void save() {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			values.store(out, null);
		} catch (IOException e) {
			android.util.Log.e("NativeConfigStore", e.toString());
		}
	}
}
