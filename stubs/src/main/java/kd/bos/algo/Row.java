/* Stand-in for the host platform's data set row: column values by position. */
package kd.bos.algo;

import java.util.List;

public class Row {

    private final List<Object> values;

    public Row(List<Object> values) {
        this.values = values;
    }

    public Object get(int index) {
        return values.get(index);
    }
}
