/*
 * Checks that the monthly cancelled-loans report keeps only the status '1' loans of projects 50
 * and 51, in that order, with their abono totals and unit counts.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ReporteCreditosCanceladosMensualBeanTest {

	@Test
	void prestamosCanceladosDesdeElMesAnterior() throws Exception {
		Ejecucion.baseNueva();
		List<String> lineas = Ejecucion.ejecutar("ReporteCreditosCanceladosMensualBean");
		// only the loans in status '1' of projects 50 and 51 (their other loans are active)
		List<String[]> g4 = lineas.stream().map(l -> l.split(";", -1)).filter(c -> c.length > 4 && c[4].matches("5[0-2]")).collect(Collectors.toList());
		assertEquals(2, g4.size());
		// lago is the first match, so project 50's row must come before 51's.
		String[] lago = g4.get(0);
		assertEquals("50", lago[4]);
		assertEquals("07/09/2026", lago[9]);
		assertEquals("001350500000005002", lago[11]);
		assertEquals("$ 325.000.000", lago[15]); // capital 300M + interest 25M
		assertEquals("1", lago[20]); // one unit not released
		assertEquals("$ 37.000.000", lago[22]);
		String[] rio = g4.get(1);
		assertEquals("001351510000005102", rio[11]);
		assertEquals("$ 89.000.000", rio[15]);
	}
}
