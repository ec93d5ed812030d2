/*
 * Task priorities ordered by declaration: later constants rank higher in the AsyncTaskMgr queue,
 * and isActive rejects only NONE_TASK_PRIORITY.
 */
package com.soldaren.commons.taskengine;

/**
 * 线程优先级枚举
 */
public enum TaskPriority {

    NONE_TASK_PRIORITY(),
    MIN_TASK_PRIORITY(),
    FILE_TASK_PRIORITY(),
    IAMGE_TASK_PRIORITY(),
    NORMAL_TASK_PRIORITY(),
    MAX_TASK_PRIORITY();

    /**
     * Checks only the argument and ignores the receiver constant.
     */
    public boolean isActive(TaskPriority priority){
        return ((priority.ordinal() > NONE_TASK_PRIORITY.ordinal())&&
                (priority.ordinal() <= MAX_TASK_PRIORITY.ordinal()));
    }

}
