/*
 * revisar holds the checks for the up-to-date loans report, and both this daily test and the
 * monthly test call it with their job's lines. Rows are fetched by passing a loan number between
 * semicolons to InformeDesembolsoXProyectoBeanTest.linea. Each test first resets the base through
 * the @BeforeEach hook.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ReporteCreditosAlDiaBeanTest {

	@BeforeEach
	void base() throws Exception {
		Ejecucion.baseNueva();
	}

	/** Checks shared by the daily and the monthly job (same report). */
	static void revisar(List<String> lineas) {
		assertTrue(lineas.get(0).startsWith("Sucursal;Oficina Gestora;"));
		String[] c = InformeDesembolsoXProyectoBeanTest.linea(lineas, ";001304404000000002;");
		assertEquals("440", c[1]);
		assertEquals("Marta Rojas", c[5]);
		assertEquals("CONSTRUCTOR", c[13]);
		assertEquals("$ 900.000.000", c[14]);
		assertEquals("2027-10-01", c[16]);
		// NUMPRG of the host row
		assertEquals("1", c[18]);
		assertEquals("0", c[19]);
		assertEquals("$ 250.000.000", c[22]);
		assertEquals("$ 252.000.000", c[26]);
		String[] lote = InformeDesembolsoXProyectoBeanTest.linea(lineas, ";001304404000000001;");
		assertEquals("LOTE", lote[13]);
		assertEquals("$ 10.000.000", lote[21]);
		// Project 41's row has an empty cell 6; rebuilt with String.join, it is located in lineas
		// to compare its position with the lote row.
		String[] p41 = InformeDesembolsoXProyectoBeanTest.linea(lineas, ";001304414100000001;");
		assertEquals("", p41[6]);
		// loan 4100000002 is 15 days in arrears
		assertFalse(String.join("\n", lineas).contains("4100000002"));
		// sorted by next liquidation date: 41's loan (in 10 days) before 40's lote (in 20 days)
		assertTrue(lineas.indexOf(String.join(";", p41)) < lineas.indexOf(String.join(";", lote)));
	}

	@Test
	void creditosSinMora() throws Exception {
		revisar(Ejecucion.ejecutar("ReporteCreditosAlDiaBean"));
	}
}
