package com.jaltazo.yofotovr.service;

import java.util.List;

/**
 * Local cache operations for one bean type T.
 */
public interface IService<T> {

	/**
	 * 查询集合数据
	 *
	 * @param startIndex
	 *          查询起始位置
	 * @param limit
	 *          查询条数
	 */
	List<T> queryList(String param, Integer startIndex, Integer limit) throws Exception;

	/**
	 * 新增或更新数据到本地
	 *
	 */
	void addOrUpdate(T t);

	/**
	 * 添加数据到本地
	 *
	 */
	void add(T t);

	/**
	 * 清空缓存
	 *
	 */
	void clearDb();

	/**
	 * 查询最近更新时间
	 *
	 */
	long getUpdateTime(String param);
}
