/*
 * Checks the monthly client report. Project 60's row carries identification, office, zone,
 * territorial, person and contact cells. Project 61's row is still written, with an empty person
 * cell, when no person row matches.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class RepoInformacionClienteMensualBeanTest {

	@Test
	void datosDelClienteYSusContactosPorProyecto() throws Exception {
		Ejecucion.baseNueva();
		List<String> lineas = Ejecucion.ejecutar("RepoInformacionClienteMensualBean");
		// Rows are chosen by their leading project code; the -1 limit keeps empty cells, so cell
		// 15 exists even when it is blank.
		String[] norte = lineas.stream().filter(l -> l.startsWith("60;")).findFirst().get().split(";", -1);
		assertEquals("000000000006000", norte[2]);
		// office of the 'L' loan and its zone, banca and territorial
		assertEquals("601", norte[10]);
		assertEquals("Z60", norte[11]);
		assertEquals("T60", norte[13]);
		assertEquals("Rojas Diaz Camila", norte[14]);
		assertEquals("3005550060", norte[16]);
		assertEquals("Laura Contacto", norte[18]);
		assertEquals("laura@norte.co", norte[20]);
		assertEquals("Jorge Contacto", norte[21]);
		// no person row for project 61's constructor: the line is still written
		String[] sur = lineas.stream().filter(l -> l.startsWith("61;")).findFirst().get().split(";", -1);
		assertEquals("G5 Parque Sur", sur[8]);
		assertEquals("", sur[15]);
	}
}
