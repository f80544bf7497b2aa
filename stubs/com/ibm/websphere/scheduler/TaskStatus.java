/*
 * Stand-in for WebSphere's scheduler API (com.ibm.websphere.scheduler.TaskStatus), which no
 * registry serves. Type only: the project's task beans take it in process() and never call it.
 */
package com.ibm.websphere.scheduler;

/**
 * Declares no methods, unlike WebSphere's TaskStatus, which reports a task's state.
 */
public interface TaskStatus {
}
