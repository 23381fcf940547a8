/*
 * Converts rows read as afinal DbModel objects into instances of an entity class by reflection.
 * For each row it creates an instance with the no-argument constructor, then for each declared
 * field except "_id" calls the setter named "set" plus the capitalised field name, passing the
 * column value read as a string and converted by the field's type. A null value or the text "null"
 * skips the setter, leaving the field at its default.
 */
package com.jaltazo.yofotovr.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;

public class DbModelUtils {
	/**
	 * @Title: getBeanList
	 * @Description:将DBModel List 转为 数据库实体类List
	 * @param dbModelList
	 * @param cl
	 * @param <T>
	 * @return:List<T> 实体类集合
	 * @throws Exception
	 */
	public static <T> List<T> getBeanList(List<DbModel> dbModelList, Class<T> cl) throws Exception {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < dbModelList.size(); i++) {
			DbModel model = dbModelList.get(i);
			// Only fields declared on the class itself are mapped; inherited fields are not.
			Field[] fields = cl.getDeclaredFields();
			T t = cl.newInstance();
			for (Field field : fields) {
				String name = field.getName();
				Class<?> type = field.getType();
				if (!"_id".equals(name)) {
					// The setter must take exactly the field's type, or NoSuchMethodException ends
					// the whole conversion.
					Method setMethod = cl.getDeclaredMethod("set" + VRUtils.toUpperCaseFirstOne(name), type);
					String t_str = type.getSimpleName();
					Object o = model.getString(name);
					if (o != null && !"null".equals(o.toString())) {
						// Only the primitive type names are converted; a field of any other type
						// gets the raw string, so its setter must accept a String. Boolean.valueOf
						// yields false for any text but "true", and a non-numeric string makes the
						// numeric cases throw NumberFormatException.
						if ("int".equals(t_str)) {
							o = Integer.valueOf(o.toString());
						} else if ("long".equals(t_str)) {
							o = Long.valueOf(o.toString());
						} else if ("float".equals(t_str)) {
							o = Float.valueOf(o.toString());
						} else if ("boolean".equals(t_str)) {
							o = Boolean.valueOf(o.toString());
						} else if ("double".equals(t_str)) {
							o = Double.valueOf(o.toString());
						}
						setMethod.invoke(t, o);
					}
				}
			}
			list.add(t);
		}
		return list;
	}
}
