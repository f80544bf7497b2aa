/*
 * Runs ReporteCreditosVencidosBeanTest.vencidos on the monthly job, expecting the daily job's
 * overdue rows.
 */
package com.lorvarel.tareas;

import org.junit.jupiter.api.Test;

class ReporteCreditosVencidosMensualBeanTest {

	@Test
	void prestamosConDiasDeMora() throws Exception {
		ReporteCreditosVencidosBeanTest.vencidos("ReporteCreditosVencidosMensualBean");
	}
}
