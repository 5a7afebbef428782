/*
 * Formats values as "Name[field=value, ...]". Field names come from the ';'-separated format and
 * are paired with values by index.
 */
package unnamed;

public final class ObjectFormatter {

    public static String toDebugString(Object[] values, Class<?> type, String format) {
		String separator = ";";
        // "".split(";") would give one empty field, so an empty format is turned into no fields
        // and the result becomes "Type[]".
        String[] fields = format.length() == 0 ? new String[0] : format.split(separator);

        StringBuilder sb = new StringBuilder(type.getSimpleName());
        sb.append("[");
        // values needs at least as many entries as fields; extra values are left out. For example,
        // Point with format "x;y" and values {3, 4} gives "Point[x=3, y=4]".
        for(int i = 0; i < fields.length; i++){
            sb.append(fields[i]);
            sb.append("=");
            sb.append(values[i]);

            if(i != fields.length - 1) sb.append(", ");
        }
        sb.append("]");
        return sb.toString();
    }
}
