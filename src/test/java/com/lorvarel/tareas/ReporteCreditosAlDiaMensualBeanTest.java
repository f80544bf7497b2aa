/*
 * Runs the monthly job after resetting the base and applies the daily test's checks through
 * ReporteCreditosAlDiaBeanTest.revisar.
 */
package com.lorvarel.tareas;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ReporteCreditosAlDiaMensualBeanTest {

	@BeforeEach
	void base() throws Exception {
		Ejecucion.baseNueva();
	}

	@Test
	void mismoInformeEnElArchivoMensual() throws Exception {
		ReporteCreditosAlDiaBeanTest.revisar(Ejecucion.ejecutar("ReporteCreditosAlDiaMensualBean"));
	}
}
