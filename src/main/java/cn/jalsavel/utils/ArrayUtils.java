package cn.jalsavel.utils;

public class ArrayUtils {
	
	/**
	 * 数组查找
	 * @param array
	 * @param obj
	 * @return
	 */
	public static boolean arraySearch(Object[] array , Object obj){
		// A null array or null target yields false, so a null element is never reported as found.
		if(array==null || obj==null) return false;
		for(Object o : array){
			// Null elements are skipped so that equals is always called on a non-null receiver.
			if(o==null) continue ;
			if(o.equals(obj)) return true ;
		}
		return false ;
	}
	
	
	/**
	 * 数组查找int
	 * @param array
	 * @param obj
	 * @return
	 */
	public static boolean arraySearch(int[] array , int obj){
		// The array must not be null.
		for(int o : array){
			if(o == obj) return true ;
		}
		return false ;
	}
	

}
