/*
 * Runs the AvaobrayDestiempoconsBean task on fresh seed data and checks the semicolon-separated
 * report it writes. The checks cover the header, fixed columns of the Altos G3 Norte line, the
 * office fallback for Reserva G3 Sur, and the absence of Mirador G3. The extra SOLDESEM row
 * inserted before the run must not add a second line for project 41.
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

class AvaobrayDestiempoconsBeanTest {

	@BeforeEach
	void base() throws Exception {
		// Rebuilt before each test, since the run writes to the reports folder and the test
		// inserts rows.
		Ejecucion.baseNueva();
	}

	@Test
	void avanceYDesviacionPorProyecto() throws Exception {
		// request 3 of project 41 has no disbursement on the host: no line of its own
		Ejecucion.sql("INSERT INTO SOLDESEM (SOLD_PRO_CODIGO, SOLD_CODIGO, SOLD_TIPO, SOLD_ESTADO) VALUES (41, 3, 'D', 'A')");
		List<String> lineas = Ejecucion.ejecutar("AvaobrayDestiempoconsBean");
		assertTrue(lineas.get(0).startsWith(" Sucursal;Oficina Gestora;Zona;"));
		// p40 holds the fields of the line containing ";Altos G3 Norte;", indexed from 0, as
		// InformeDesembolsoXProyectoBeanTest.linea returns them.
		String[] p40 = InformeDesembolsoXProyectoBeanTest.linea(lineas, ";Altos G3 Norte;");
		assertEquals("440", p40[1]);
		assertEquals("Z40", p40[2]);
		assertEquals("2027-10-01", p40[13]);
		assertEquals("2026-04-01", p40[14]);
		// The leading space in " 18" is part of the expected text, so a change in how the task
		// pads this number fails here.
		assertEquals(" 18", p40[15]);
		assertEquals("12", p40[16]);
		// Expected as the run date minus 20 days in dd/MM/yyyy, so the value follows the day the
		// test runs rather than a fixed date.
		assertEquals(LocalDate.now().minusDays(20).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), p40[17]);
		assertEquals("45%", p40[18]);
		assertEquals("14", p40[19]);
		assertEquals("2", p40[20]);
		// project 41 has no L or P loan: the office comes from its C loan (L -> P -> C fallback)
		String[] p41 = InformeDesembolsoXProyectoBeanTest.linea(lineas, ";Reserva G3 Sur;");
		assertEquals("441", p41[1]);
		assertEquals("T41", p41[4]);
		assertEquals("", p41[6]);
		// Exactly one line for project 41, even though a request was inserted for it above.
		assertEquals(1, lineas.stream().filter(l -> l.contains(";Reserva G3 Sur;")).count());
		// project 42 has no loan of any type on the host: the row is skipped
		assertFalse(String.join("\n", lineas).contains("Mirador G3"));
	}
}
