/*
 * vencidos resets the base, runs the given job and checks its overdue rows for projects 50 to 52,
 * keyed by the project code in cell 8. The daily test here and the monthly test both call it.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ReporteCreditosVencidosBeanTest {

	static void vencidos(String tarea) throws Exception {
		Ejecucion.baseNueva();
		List<String> lineas = Ejecucion.ejecutar(tarea);
		// overdue loans of the cupo's type: 5001 (C, 15 days) and 5101 (P, 40 days); the loans in
		// status '1' have no days overdue, and project 52 has no granted cupo
		List<String[]> g4 = lineas.stream().map(l -> l.split(";", -1)).filter(c -> c.length > 8 && c[8].matches("5[0-2]")).collect(Collectors.toList());
		assertEquals(2, g4.size());
		String[] lago = g4.stream().filter(c -> c[8].equals("50")).findFirst().orElseThrow();
		assertEquals("Z50", lago[2]);
		assertEquals("CONSTRUCTOR", lago[13]);
		assertEquals("$ 900.000.000", lago[14]);
		assertEquals("001350500000005001", lago[15]);
		// Cell 19 holds the days overdue: 15 here, and 40 for project 51.
		assertEquals("15", lago[19]);
		assertEquals("$ 210.000.000", lago[22]);
		assertEquals("$ 215.500.000", lago[26]);
		String[] rio = g4.stream().filter(c -> c[8].equals("51")).findFirst().orElseThrow();
		assertEquals("PREOPERATIVO", rio[13]);
		assertEquals("40", rio[19]);
		assertEquals("", rio[17]); // no final maturity date for a non-constructor loan
	}

	@Test
	void prestamosConDiasDeMora() throws Exception {
		vencidos("ReporteCreditosVencidosBean");
	}
}
