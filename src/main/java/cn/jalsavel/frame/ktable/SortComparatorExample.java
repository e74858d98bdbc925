/*
 * Orders two table rows for the sort column by reading the object stored under KS.VALUE on each
 * KSTable item. Through Commons BeanUtils, it fetches the property named by that column's key in
 * the model. A null value sorts after a non-null one, Comparable values use compareTo, and others
 * compare by toString; the result is negated. Any exception makes the rows equal.
 */
package cn.jalsavel.frame.ktable;

import cn.jalsavel.cs.util.KS;

import de.kupzog.ktable.KTableSortComparator;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.eclipse.swt.graphics.Color;

public class SortComparatorExample extends KTableSortComparator {

	private KSTable table;
	private Color color;
	
	public SortComparatorExample(KSTable table,KSTableModel model, int columnIndex, int direction) {
		super(model,columnIndex,direction);
		this.table=table;
	}
	
	public int doCompare(Object obj1, Object obj2, int row1, int row2) {
		KSTableModel model = (KSTableModel) this.getModel();
		int colToSort = this.getColumnToSortOn();
		String colName = model.getColumnKeys().get(colToSort);
		Object value1 = table.getItem(row1).getData(KS.VALUE);
		Object value2 = table.getItem(row2).getData(KS.VALUE);
		try {
			Object val1 = BeanUtilsBean.getInstance().getPropertyUtils().getProperty(value1, colName);
			Object val2 = BeanUtilsBean.getInstance().getPropertyUtils().getProperty(value2, colName);
			if (val1 == null) {
				if (val2 == null) {
					return 0;
				} else {
					return 1;
				}
			} else {
				if (val2 == null) {
					return -1;
				} else {
					if(val1 instanceof Comparable){
						int x = ((Comparable)val1).compareTo(val2);
						// Negating reverses natural order: values 3 and 5 give compareTo -1, which
						// is returned as 1.
						return -x;
					}else{
						int x = (val1.toString()).compareTo( val2.toString() );
						return -x;
					}					
				}
			}	
		} catch (Exception e) {
			return 0;
		}
	}
	
	public static boolean objectsEqual(Object x, Object y)
	  {
	    if ((x == null) && (y == null))
	      return true;
	    if (x != null)
	      return x.equals(y);
	    return y.equals(x);
	  }
}
