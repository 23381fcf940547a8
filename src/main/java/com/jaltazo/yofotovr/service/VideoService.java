/*
 * Wraps VideoDao as the Video implementation of IService. queryList turns DbModel rows into Video
 * beans through DbModelUtils, and addOrUpdate picks insert or update by looking the video id up
 * first. The other methods call the dao directly.
 */
package com.jaltazo.yofotovr.service;

import com.jaltazo.yofotovr.bean.Video;
import com.jaltazo.yofotovr.dao.VideoDao;
import com.jaltazo.yofotovr.util.DbModelUtils;

import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;

public class VideoService implements IService<Video> {
	private VideoDao dao;

	public VideoService() {
		dao = new VideoDao();
	}

	@Override
	public List<Video> queryList(String param, Integer startIndex, Integer limit) throws Exception {
		List<DbModel> modelList = dao.queryVideoList(param, startIndex, limit);
		return DbModelUtils.getBeanList(modelList,Video.class);
	}

	@Override
	public void addOrUpdate(Video video) {
		// The id is looked up as a string, so videoId 42 becomes "42". A null or empty result
		// saves a new row, and any match updates instead.
		List<Video> list = dao.queryVideoById(String.valueOf(video.getVideoId()));
		if (list == null || list.isEmpty()) {
			dao.save(video);
		} else {
			dao.update(video);
		}
	}

	@Override
	public void add(Video video) {
		// Saves without the lookup that addOrUpdate makes first.
		dao.save(video);
	}

	@Override
	public void clearDb() {
		dao.clearDb();
	}

	@Override
	public long getUpdateTime(String param) {
		return dao.getUpdateTime(param);
	}
}
