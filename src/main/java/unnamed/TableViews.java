/*
 * Return a Guava RowSortedTable's row key set and row map views, which are typed here only as
 * plain Set and Map.
 */
package unnamed;

import com.google.common.collect.RowSortedTable;

import java.util.Map;
import java.util.Set;

public final class TableViews {
   public static Set rowKeys(RowSortedTable rowSortedTable) {
      return rowSortedTable.rowKeySet();
   }

   public static Map rowMap(RowSortedTable rowSortedTable) {
      return rowSortedTable.rowMap();
   }
}
