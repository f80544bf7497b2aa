/*
 * Checks the estimates of RepoProgVisObrasBean for next month's visits, finding rows by the
 * project code between semicolons and comparing visit dates against the first day of next month.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

class RepoProgVisObrasBeanTest {

	@Test
	void visitasEstimadasParaElMesSiguiente() throws Exception {
		Ejecucion.baseNueva();
		List<String> lineas = Ejecucion.ejecutar("RepoProgVisObrasBean");
		String[] norte = lineas.stream().filter(l -> l.contains(";60;")).findFirst().get().split(";", -1);
		// siguiente is day 1 of next month; the visit dates are expected 14 and 9 days after it,
		// in yyyy-MM-dd form.
		LocalDate siguiente = LocalDate.now().withDayOfMonth(1).plusMonths(1);
		assertEquals("Supervisor Cinco", norte[1]);
		assertEquals("2026-11-12", norte[10]);
		assertEquals("40%", norte[11]);
		assertEquals(siguiente.plusDays(14).toString(), norte[12]);
		assertEquals("15%", norte[14]);
		assertEquals("$ 600.000.000", norte[16]);
		assertEquals("3%", norte[18]);
		// 800.000.000 * 40% - 200.000.000 not used; 40 + 15 + 3 = 58% estimated
		assertEquals("$ 120.000.000", norte[20]);
		assertEquals("58%", norte[21]);
		// The same rule applied to the 58% estimate gives 800.000.000 × 58% − 200.000.000 =
		// 264.000.000.
		assertEquals("$ 264.000.000", norte[22]);
		String[] sur = lineas.stream().filter(l -> l.contains(";61;")).findFirst().get().split(";", -1);
		assertEquals("", sur[3]);
		assertEquals(siguiente.plusDays(9).toString(), sur[12]);
		assertEquals("70%", sur[21]);
	}
}
