package com.jaltazo.yofotovr.dao;

import com.jaltazo.yofotovr.VRApplication;
import com.jaltazo.yofotovr.bean.Video;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;

/**
 * Local videos through FinalDb; param is a where clause over the Video columns, used as given
 * (null or "" means every row).
 */
public class VideoDao {

	/**
	 * The table name is the class name with dots turned to underscores, e.g.
	 * com_jaltazo_yofotovr_bean_Video.
	 */
	private static final String TABLE = Video.class.getName().replace('.', '_');

	/**
	 * Rows newest lastModify first; limit rows from startIndex when limit is given. No rows
	 * while nothing has been stored.
	 */
	public List<DbModel> queryVideoList(String param, Integer startIndex, Integer limit) {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(TABLE);
		if (param != null && param.trim().length() > 0) {
			// param goes into the SQL exactly as written, so it must be a complete where clause
			// with its own quoting.
			sql.append(" WHERE ").append(param);
		}
		sql.append(" ORDER BY lastModify DESC");
		List<DbModel> rows = VRApplication.db.findDbModelListBySQL(sql.toString());
		if (limit == null) {
			return rows;
		}
		// Both ends are clamped to the row count, so a start past the end gives an empty list. For
		// example, 25 rows with start 20 and limit 10 gives rows 20 to 24.
		int from = Math.min(startIndex == null ? 0 : startIndex.intValue(), rows.size());
		// subList is a view backed by rows, not a copy.
		return rows.subList(from, Math.min(from + limit.intValue(), rows.size()));
	}

	public List<Video> queryVideoById(String videoId) {
		List<Video> list = new ArrayList<Video>();
		for (Video video : VRApplication.db.findAll(Video.class)) {
			// equals is called on the argument, so a null videoId throws, while a stored null id
			// never matches.
			if (videoId.equals(video.getVideoId())) {
				list.add(video);
			}
		}
		return list;
	}

	public void save(Video video) {
		VRApplication.db.save(video);
	}

	/**
	 * Replaces the stored row of the same videoId.
	 */
	public void update(Video video) {
		// Every stored row with this id is deleted before the save, so duplicates collapse to one
		// row. With nothing stored, this is a plain save.
		for (Video stored : queryVideoById(String.valueOf(video.getVideoId()))) {
			VRApplication.db.delete(stored);
		}
		VRApplication.db.save(video);
	}

	public void clearDb() {
		VRApplication.db.deleteAll(Video.class);
	}

	/**
	 * Latest update time: the newest lastModify of the rows param selects, 0 when there is none.
	 */
	public long getUpdateTime(String param) {
		List<Video> list = VRApplication.db.findAllByWhere(Video.class, param, "lastModify desc");
		// The rows come sorted newest first, so the first one holds the latest time.
		return list.isEmpty() ? 0 : list.get(0).getLastModify();
	}
}
