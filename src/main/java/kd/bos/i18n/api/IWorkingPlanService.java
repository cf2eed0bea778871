/*
 * Declares adding, updating and deleting a working plan, each answered by an OperationResult, and
 * reading one plan by its id.
 */
package kd.bos.i18n.api;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.i18n.api.workingplan.WorkingPlan;

/**
 * 工作日计划维护服务
 */
public interface IWorkingPlanService {

    OperationResult add(WorkingPlan workingPlan);

    OperationResult update(WorkingPlan workingPlan);

    OperationResult delete(Long id);

    WorkingPlan getById(Long id);
}
