/* Stand-in for the host platform's data set: the rows of a query, each giving its columns by position. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterable<Row> {

    private final List<Row> rows = new ArrayList<>();

    public DataSet(String selectFields, List<DynamicObject> objects) {
        String[] columns = selectFields.split(",");
        for (DynamicObject object : objects) {
            List<Object> values = new ArrayList<>();
            for (String column : columns) {
                values.add(object.get(column.trim()));
            }
            rows.add(new Row(values));
        }
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    public void close() {
        rows.clear();
    }
}
