/*
 * Stand-in for the host platform's operation service: runs the save and delete operations of an
 * entity on the host's store; any other operation key fails with a message.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.EntityRows;
import kd.bos.orm.query.QFilter;

public class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] objects,
                                                 OperateOption option) {
        OperationResult result = new OperationResult();
        if ("save".equals(operationKey)) {
            EntityRows.save(entityNumber, objects);
        } else if ("delete".equals(operationKey)) {
            for (DynamicObject object : objects) {
                EntityRows.delete(entityNumber, new QFilter("id", "=", object.getPkValue()).toArray());
            }
        } else {
            result.setMessage("operation " + operationKey + " is not defined for " + entityNumber);
            return result;
        }
        for (DynamicObject object : objects) {
            result.getSuccessPkIds().add(object.getPkValue());
        }
        result.setSuccess(true);
        return result;
    }
}
