/*
 * Runs the subrogation status job and keeps only the rows of projects 60 and 61, split with -1, in
 * report order. The checks address rows by position, so the order of the four units matters. Cells
 * hold the buyer loan data read from the host, empty host cells where the credit number cannot be
 * used, and an empty gerente where USUARIO has no row.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class InformeEstadoSubrrogacionesBeanTest {

	@Test
	void unaLineaPorInmuebleConSuUltimoInformeDeVentas() throws Exception {
		Ejecucion.baseNueva();
		List<String[]> filas = Ejecucion.ejecutar("InformeEstadoSubrrogacionesBean").stream()
				.filter(l -> l.startsWith("60;") || l.startsWith("61;")).map(l -> l.split(";", -1)).collect(Collectors.toList());
		// There are four units: 101, 102 and 103 of project 60, then 101 of project 61, in that
		// order.
		assertEquals(4, filas.size());
		// unit 101: the buyer's loan read from the host tables
		assertEquals("G5-60-101", filas.get(0)[13]);
		assertEquals("Marta Gerente", filas.get(0)[9]);
		assertEquals("Fuerza Ventas Norte", filas.get(0)[11]);
		assertEquals("Activo", filas.get(0)[15]);
		assertEquals("$ 90.000.000", filas.get(0)[22]);
		assertEquals("2026-11-25", filas.get(0)[23]);
		// unit 102's credit number is not 18 characters: no host data, and no exception text
		assertEquals("6002", filas.get(1)[14]);
		assertEquals("", filas.get(1)[11]);
		assertEquals("$ 120.000.000", filas.get(1)[20]);
		// project 61's gerente has no USUARIO row: an empty cell, and the report goes on
		assertEquals("G5-61-101", filas.get(3)[13]);
		assertEquals("", filas.get(3)[9]);
		assertEquals("Pedro Gestor", filas.get(3)[10]);
	}
}
