/* Stand-in for the host platform's query helper: a data set of the selected columns of an entity's rows. */
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.host.EntityRows;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                       String orderBy) {
        return new DataSet(selectFields, EntityRows.query(entityName, selectFields, filters, orderBy));
    }
}
