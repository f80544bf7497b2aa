/*
 * Monthly run of the same desistimientos report, with expectations for projects 60 and 61
 * identical to the other job's. Here the REPORTES row carries indicator "1" where the other job's
 * row carries "2".
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProyectosDesistimientosMensualBeanTest {

	@Test
	void unaLineaPorDisminucionDeCupo() throws Exception {
		Ejecucion.baseNueva();
		List<String> lineas = Ejecucion.ejecutar("ProyectosDesistimientosMensualBean");
		// Any cell equal to 60 matches, so the row used is the first such line. get() fails the
		// test when there is none.
		String[] norte = lineas.stream().filter(l -> l.contains(";60;")).findFirst().get().split(";", -1);
		assertEquals("601", norte[1]);
		assertEquals("Z60", norte[2]);
		assertEquals("Marta Gerente", norte[5]);
		assertEquals("Constructor", norte[12]);
		// the extension (MOD_INCREMENTO 2) gives the two "ampliacion" columns
		assertEquals("2027-09-30", norte[16]);
		assertEquals("$ 100.000.000", norte[19]);
		String[] sur = lineas.stream().filter(l -> l.contains(";61;")).findFirst().get().split(";", -1);
		// As in the other job, project 61 keeps empty gerente and extension cells but prints its
		// amount.
		assertEquals("", sur[5]);
		assertEquals("", sur[15]);
		assertEquals("$ 50.000.000", sur[19]);
		try (Connection c = Ejecucion.conexion(); ResultSet rs = c.createStatement().executeQuery("SELECT INDICADOR FROM REPORTES")) {
			assertTrue(rs.next());
			// This indicator is what tells this run apart from the other job's, whose row carries
			// "2".
			assertEquals("1", rs.getString(1));
		}
	}
}
