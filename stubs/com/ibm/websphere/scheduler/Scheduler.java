/*
 * Stand-in for WebSphere's scheduler API (com.ibm.websphere.scheduler.Scheduler), which no
 * registry serves. Type only: utilidades.LocalizadorServicios casts a JNDI lookup to it.
 */
package com.ibm.websphere.scheduler;

/**
 * Declares no methods, unlike WebSphere's Scheduler.
 */
public interface Scheduler {
}
