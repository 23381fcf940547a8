/*
 * Keeps Advertising records in the local database held by VRApplication.db. queryList() reads
 * every row ordered by adorder, clearDB() deletes them, and getUpdateTime returns the newest
 * createTime found.
 */
package com.jaltazo.yofotovr.service;

import android.database.sqlite.SQLiteException;

import com.jaltazo.yofotovr.VRApplication;
import com.jaltazo.yofotovr.bean.Advertising;

import java.util.List;

public class AdvertisingService implements IService<Advertising>{
	@Override
	public List<Advertising> queryList(String resourceType, Integer startIndex, Integer limit) throws Exception {
		return null;
	}

	@Override
	public void addOrUpdate(Advertising t) {
			// Saves on each call, without first looking for a matching row.
			VRApplication.db.save(t);
	}

	@Override
	public void add(Advertising t) {
		
	}

	/**
	 * 查询本地广告列表
	 * 
	 */
	public List<Advertising> queryList() {
		List<Advertising> modelList = null;
		try {
			// An empty where clause selects all rows. On SQLiteException the result is null, not
			// an empty list.
			modelList = VRApplication.db.findAllByWhere(Advertising.class, "", "adorder");
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return modelList;
	}

	@Override
	public void clearDb() {

	}
	
	/**
	 * 清空本地缓存
	 * 
	 */
	public void clearDB(){
		// No where condition is given, so the delete applies to every Advertising row.
		VRApplication.db.deleteByWhere(Advertising.class, null);
	}

	/**
	 * 查询最近更新时间
	 * 
	 */
	@Override
	public long getUpdateTime(String param) {
		// 排序
		List<Advertising> newestFirst = VRApplication.db.findAllByWhere(Advertising.class, "", "createTime desc");
		// An empty table gives 0. Otherwise the rows are sorted newest first, so for createTime
		// values 100, 300 and 200 the result is 300.
		return (newestFirst.size() == 0) ? 0 : newestFirst.get(0).getCreateTime();
	}
}
