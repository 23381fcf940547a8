/*
 * File helpers for deleting a file or a whole directory tree, choosing a cache directory path, and
 * writing and reading one Java-serialized object per file. DeleteFileOrDir dispatches to
 * deleteFile or deleteDirectory, and the latter recurses depth first and stops at the first
 * failure. Both serialization methods build the path as dir plus separator plus fileName; their
 * errors are printed and swallowed, so callers see only a void return or null.
 */
package com.jaltazo.yofotovr.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class FileUtils {
    /**
     * A path that does not exist returns false.
     */
    public static boolean DeleteFileOrDir(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        if (file.exists()) {
            if (file.isFile()) {
                flag = deleteFile(sPath);
            } else {
                flag = deleteDirectory(sPath);
            }
        }

        return flag;
    }


    /**
     * 删除单个文件
     *
     * @param sPath 被删除文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    private static boolean deleteFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且存在则进行删除
        if (file.isFile() && file.exists()) {
            // The result of delete() is not checked, so true here means only that a regular file
            // existed at the path.
            file.delete();
            flag = true;
        }
        return flag;
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     *
     * @param sPath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    private static boolean deleteDirectory(String sPath) {
        boolean result = false;
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        if (dirFile.exists() && dirFile.isDirectory()) {
            boolean flag = true;
            // 删除文件夹下的所有文件(包括子目录)
            File[] files = dirFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    flag = deleteFile(files[i].getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                } else {
                    // Subdirectories are emptied recursively; a failing child breaks the loop and
                    // leaves the remaining entries and this directory in place.
                    flag = deleteDirectory(files[i].getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                }
            }
            // The directory itself is deleted last, only after every child succeeded, because
            // delete() fails on a directory that is not empty.
            if (flag && dirFile.delete()) {
                result = true;
            }
        }
        return result;
    }
    
    public static String getCachePath(Context context) {
		String cachePath;
		// With external storage mounted the path is the external root, then the package name, then
		// "cache"; otherwise the same two segments sit under the app's internal cache dir. The
		// directory is not created here.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+context.getPackageName()+ File.separator + "cache";
		} else {
			cachePath = context.getCacheDir().getAbsolutePath() + File.separator+context.getPackageName()+File.separator + "cache";
		}
		return cachePath;

	}
    /**
     * 将对象序列化写入文件
     * @param dir 要写入的路径
     * @param fileName 要写入的文件名
     * @param src 要写入的对象
     */
    public static  void writeObjectToFile(String dir,String fileName,Object src){
		// 判断文件目录是否存在，不存在则创建
		File file = new File(dir);
		if (!file.exists()) {
			// The mkdirs result is ignored; if it fails, the FileOutputStream below throws
			// FileNotFoundException, which is caught and printed.
			file.mkdirs();
		}
    	ObjectOutputStream oos = null;
    	try{
    		oos = new ObjectOutputStream(new FileOutputStream(dir+File.separator+fileName));
            // src must be Serializable, or NotSerializableException, an IOException, is caught and
            // printed.
            oos.writeObject(src);
        } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
        } finally{
        	if(oos!=null){
        		try {
					oos.flush();
	        		// Closing the ObjectOutputStream also closes the FileOutputStream it wraps.
	        		oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
	}
    /***
     *
     *@param dir 文件路径
     *@param fileName 文件名称
     *@return Object 
     */
    public static Object readObjectFromFile(String dir,String fileName){
    	// Returns null when the file is missing or any read fails; otherwise it returns the stored
    	// object, which the caller must cast.
    	ObjectInputStream ois = null;
    	FileInputStream fis = null;
    	boolean fileExist = false;
    	Object temp = null;
		File file = new File(dir+File.separator+fileName);
		if (file.exists()) {
			fileExist = true;
		}
    	if(fileExist){
    		try {
    			
					fis = new FileInputStream(dir+File.separator+fileName);
					ois = new ObjectInputStream(fis);
					// ClassNotFoundException is thrown when the stored object's class is not
					// available to this app.
					temp = ois.readObject();
				
			} catch (StreamCorruptedException e1) {
				e1.printStackTrace();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}finally{
				if(ois!=null){
					try {
						// Closing ois also closes fis, so only one of the two needs closing.
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else if(fis!=null){
					// an empty or corrupt file stopped ois from being made around fis
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
    	} 
    	return temp;
	}
}
