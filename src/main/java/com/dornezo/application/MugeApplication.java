/*
 * Sets up app-wide state at start: it creates the lyric directory and publishes its path, loads
 * the saved user data and initialises the map helper. User data lives in one field, is read lazily
 * from a private file and is written back only when _storeUserData is called.
 */
package com.dornezo.application;

import android.app.Application;

import com.dornezo.map.MapUtils;
import com.dornezo.server.entity.UserData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MugeApplication extends Application {
	private static final String USER_DATA_FILE = "user_data";
	// 歌词文件目录
	public static String lrcPath;

	private UserData userData;
	private int screenWidth;
	private String registrationID;

	@Override
	public void onCreate() {
		super.onCreate();
		File lrcDir = new File(getFilesDir(), "lrc");
		lrcDir.mkdirs();
		// Static so LyricDownloadManager can build file paths without a context; it is null until
		// onCreate has run.
		lrcPath = lrcDir.getAbsolutePath();
		_getUserData();
		MapUtils.getinstance().init(this);
	}

	/**
	 * The signed-in user's data, read from the file that _storeUserData wrote; an empty UserData
	 * when there is none.
	 */
	public UserData _getUserData() {
		// The file is read only while the field is null, and after that every call returns the
		// same object. Any failure, including no file on first launch, gives an empty UserData.
		if (userData == null) {
			try {
				ObjectInputStream in = new ObjectInputStream(openFileInput(USER_DATA_FILE));
				try {
					userData = (UserData) in.readObject();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				userData = new UserData();
			}
		}
		return userData;
	}

	public void _storeUserData() throws FileNotFoundException, IOException {
		ObjectOutputStream out = new ObjectOutputStream(openFileOutput(USER_DATA_FILE, MODE_PRIVATE));
		try {
			out.writeObject(_getUserData());
		} finally {
			out.close();
		}
	}

	public void _deleteUserData() throws FileNotFoundException, IOException {
		userData = new UserData();
		deleteFile(USER_DATA_FILE);
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public String getRegistrationID() {
		return registrationID;
	}

	public void setRegistrationID(String registrationID) {
		this.registrationID = registrationID;
	}
}
