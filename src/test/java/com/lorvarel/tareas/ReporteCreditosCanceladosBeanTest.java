/*
 * Checks that ReporteCreditosCanceladosBean lists only loans cancelled from the first day of the
 * previous month on. Project 60, keyed by cell 4, keeps one row, and a loan moved to that first
 * day is included.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ReporteCreditosCanceladosBeanTest {

	@Test
	void soloLosPrestamosCanceladosDesdeElMesAnterior() throws Exception {
		Ejecucion.baseNueva();
		List<String[]> norte = Ejecucion.ejecutar("ReporteCreditosCanceladosBean").stream()
				.map(l -> l.split(";", -1)).filter(c -> c.length > 4 && c[4].equals("60")).collect(Collectors.toList());
		// the active 'C' loan and the 'P' loan cancelled in June are left out
		assertEquals(1, norte.size());
		String[] c = norte.get(0);
		assertEquals("12/04/2026", c[9]);
		assertEquals("$ 700.000.000", c[10]);
		assertEquals("001306010000000060", c[11]);
		assertEquals("2027-03-31", c[12]);
		// Cell 14 is expected to be three days before today, in ISO yyyy-MM-dd form.
		assertEquals(LocalDate.now().minusDays(3).toString(), c[14]);
		// abonos: capital 300.000.000 + interes 4.000.000 + mora 100.000
		assertEquals("$ 304.100.000", c[15]);
		assertEquals("$ 1.000.000", c[17]);
		assertEquals("3", c[20]);
		assertEquals("$ 4.000.000", c[22]);
	}

	@Test
	void incluyeElCanceladoElPrimerDiaDelMesAnterior() throws Exception {
		Ejecucion.baseNueva();
		// primero is an SQL DATE literal for day 1 of last month; setting both FESITOB and FECSIT
		// to it checks that the first day counts.
		String primero = "DATE '" + LocalDate.now().minusMonths(1).withDayOfMonth(1) + "'";
		Ejecucion.sql("UPDATE DUGDCON1 SET FESITOB = " + primero + ", FECSIT = " + primero + " WHERE CUENTA='0000000062'");
		assertTrue(Ejecucion.ejecutar("ReporteCreditosCanceladosBean").stream().anyMatch(l -> l.contains(";001306010000000062;")));
	}
}
