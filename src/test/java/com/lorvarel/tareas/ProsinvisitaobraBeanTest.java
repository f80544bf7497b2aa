/*
 * Runs ProsinvisitaobraBean on a fresh seed and checks project rows found by project name, reusing
 * the line lookup from the disbursement test. Project 42, which has no construction loan on the
 * host, must not appear at all.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProsinvisitaobraBeanTest {

	@BeforeEach
	void base() throws Exception {
		Ejecucion.baseNueva();
	}

	@Test
	void proyectosConVisitaPendienteEsteMes() throws Exception {
		List<String> lineas = Ejecucion.ejecutar("ProsinvisitaobraBean");
		assertTrue(lineas.get(0).startsWith("Sucursal;Gestor;Gerente;Supervisor;"));
		String[] p40 = InformeDesembolsoXProyectoBeanTest.linea(lineas, ";Altos G3 Norte;");
		assertEquals("Sara Interventora", p40[3]);
		assertEquals("2027-10-01", p40[10]);
		// These dates use dd/MM/yy, while the cell before keeps yyyy-MM-dd.
		assertEquals("28/12/26", p40[11]);
		// The expected date is computed from today, so it matches a seed visit 20 days back
		// whenever the test runs.
		assertEquals(LocalDate.now().minusDays(20).format(DateTimeFormatter.ofPattern("dd/MM/yy")), p40[12]);
		assertEquals("45%", p40[13]);
		String[] p41 = InformeDesembolsoXProyectoBeanTest.linea(lineas, ";Reserva G3 Sur;");
		// Project 41's gestor cell is empty, yet the row is still written.
		assertEquals("", p41[1]);
		assertEquals("2027-11-02", p41[10]);
		// project 42 has no construction loan on the host: skipped
		assertFalse(String.join("\n", lineas).contains("Mirador G3"));
	}
}
