package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stand-in for the host platform: the save and delete operations on the in-memory store. No
 * validation plug-ins run.
 */
public class OperationServiceHelper {
    /**
     * This stub carries out only save, and the next method only delete. Any other key throws,
     * unlike the platform, which runs the operation that the key names.
     */
    public static OperationResult executeOperate(String operationKey, String entityName, DynamicObject[] objects,
            OperateOption option) {
        if (!"save".equals(operationKey)) {
            throw new UnsupportedOperationException(operationKey);
        }
        List<Object> ids = new ArrayList<>();
        for (DynamicObject object : SaveServiceHelper.save(objects)) {
            ids.add(object.getPkValue());
        }
        return new OperationResult(true, ids);
    }

    public static OperationResult executeOperate(String operationKey, String entityName, Object[] pks,
            OperateOption option) {
        if (!"delete".equals(operationKey)) {
            throw new UnsupportedOperationException(operationKey);
        }
        List<Object> ids = new ArrayList<>();
        for (Object pk : pks) {
            if (BusinessDataServiceHelper.table(entityName).remove(BusinessDataServiceHelper.idKey(pk)) != null) {
                ids.add(pk);
            }
        }
        return new OperationResult(!ids.isEmpty(), ids);
    }
}
