package com.jaltazo.yofotovr.dao;

import android.database.sqlite.SQLiteException;

import com.jaltazo.yofotovr.VRApplication;
import com.jaltazo.yofotovr.bean.VideoSearchKey;

import java.util.List;

/**
 * Search history through FinalDb.
 */
public class VideoSearchKeyDao {

	/**
	 * Stores the word with its time, replacing an earlier row of the same word; false when the
	 * write failed.
	 */
	public boolean addOrUpdate(VideoSearchKey key) {
		try {
			// The whole table is read to match words. The comparison is exact and case-sensitive.
			for (VideoSearchKey stored : VRApplication.db.findAll(VideoSearchKey.class)) {
				if (stored.getWord().equals(key.getWord())) {
					VRApplication.db.delete(stored);
				}
			}
			VRApplication.db.save(key);
			return true;
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Search history, newest first.
	 */
	public List<VideoSearchKey> querySearchKeyList() {
		// A row saved without a time has 0 and sorts last.
		return VRApplication.db.findAll(VideoSearchKey.class, "time desc");
	}

	public void clearSearchKeys() {
		VRApplication.db.deleteAll(VideoSearchKey.class);
	}
}
