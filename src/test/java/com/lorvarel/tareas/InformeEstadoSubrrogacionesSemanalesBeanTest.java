/*
 * Weekly counterpart of the subrogation test, with the same filter to projects 60 and 61 and the
 * same row order. It checks host-fed cells for unit 101, and empty host cells for a short credit
 * number and for a missing one. It also checks that project 61 gets an empty gerente cell while
 * its project name still prints.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class InformeEstadoSubrrogacionesSemanalesBeanTest {

	@Test
	void unaLineaPorInmuebleConSuUltimoInformeDeVentas() throws Exception {
		Ejecucion.baseNueva();
		List<String[]> filas = Ejecucion.ejecutar("InformeEstadoSubrrogacionesSemanalesBean").stream()
				.filter(l -> l.startsWith("60;") || l.startsWith("61;")).map(l -> l.split(";", -1)).collect(Collectors.toList());
		assertEquals(4, filas.size());
		assertEquals("Fuerza Ventas Norte", filas.get(0)[11]);
		assertEquals("$ 90.000.000", filas.get(0)[22]);
		// a short credit number (unit 102) and none at all (unit 103): empty cells, no exception text
		assertEquals("", filas.get(1)[11]);
		// The third row is unit 103, which has no credit number at all.
		assertEquals("G5-60-103", filas.get(2)[13]);
		assertEquals("", filas.get(2)[11]);
		// an unknown gerente leaves its cell empty and does not end the report
		assertEquals("", filas.get(3)[9]);
		assertEquals("G5 Parque Sur", filas.get(3)[7]);
	}
}
