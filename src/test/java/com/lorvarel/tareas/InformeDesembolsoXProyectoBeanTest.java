/*
 * Holds the checks for the disbursement-by-project report as static helpers, which the monthly
 * variant's test reuses. linea finds a line by substring, here a loan number wrapped in
 * semicolons. revisar asserts project 40's loan cells, the total line and the omission of project
 * 42. cupoEnCero zeroes a cupo before running the job it is given. Both helpers expect a database
 * freshly reset by the caller's @BeforeEach.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InformeDesembolsoXProyectoBeanTest {

	@BeforeEach
	void base() throws Exception {
		Ejecucion.baseNueva();
	}

	/**
	 * Matches by contains, so callers wrap the value in semicolons to avoid hitting a longer
	 * field. The -1 split keeps trailing empty cells, and the failure message lists every line.
	 */
	static String[] linea(List<String> lineas, String contenido) {
		for (String l : lineas)
			if (l.contains(contenido))
				return l.split(";", -1);
		throw new AssertionError("sin linea con " + contenido + ": " + lineas);
	}

	/** Checks shared by the weekly and the monthly job (same report). */
	static void revisar(List<String> lineas) {
		assertTrue(lineas.get(0).startsWith("Fecha de proceso - hora;Nombre Cliente;"));
		// project 40, cupo C 600.000.000: its two construction loans 250 + 50 millions
		String[] c = linea(lineas, ";001304404000000002;");
		assertEquals("40", c[5]);
		assertEquals("$ 600.000.000", c[6]);
		assertEquals("$ 300.000.000", c[7]);
		assertEquals("$ 300.000.000", c[8]);
		assertEquals("2026-04-01", c[12]);
		assertEquals("$ 250.000.000", c[13]);
		assertEquals("45%", c[17]);
		// The expected date is computed from now, matching a seed dated 20 days back, so the check
		// holds whatever day it runs.
		assertEquals(LocalDateTime.now().minusDays(20).toLocalDate().toString(), c[18]);
		// the process date keeps its hour (SYSDATE read as a timestamp)
		LocalDateTime proceso = LocalDateTime.parse(c[0], DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
		// Allows five minutes between the printed process time and now. A date printed without its
		// hour would read 00:00 and fail, except in the first minutes of the day.
		assertTrue(Duration.between(proceso, LocalDateTime.now()).abs().toMinutes() < 5, c[0]);
		// % autorizado: the 300.000.000 of loans, then the second loan's 50.000.000, over the cupo
		assertEquals("50%", c[19]);
		assertEquals("$ 50.000.000", linea(lineas, ";001304404000000003;")[13]);
		// 50.000.000 over the 600.000.000 cupo is 8,33 %, printed as 8%. The first loan's 50% is
		// 300.000.000 over the same 600.000.000.
		assertEquals("8%", linea(lineas, ";001304404000000003;")[19]);
		// no visit before the second loan's formalization (2026-09-01): the project's initial 10%
		assertEquals("10%", linea(lineas, ";001304404000000003;")[17]);
		String[] lote = linea(lineas, ";001304404000000001;");
		assertEquals("$ 100.000.000", lote[7]);
		assertEquals("100%", lote[19]);
		// contains on the list compares whole lines, so the exact number of empty cells around the
		// label and the sum must match.
		assertTrue(lineas.contains(";;;;;;TOTAL DESEMBOLSADO;$ 400.000.000;;;;;;;;;;;;;"));
		assertEquals("$ 140.000.000", linea(lineas, ";001304414100000001;")[8]);
		// project 42 has a C cupo but no loan on the host: the host's "no data" leaves it out
		assertFalse(String.join("\n", lineas).contains("Mirador G3"));
	}

	/** A C cupo approved at 0: the second loan's line still ends, with "0 %", before the next one. */
	static void cupoEnCero(String tarea) throws Exception {
		// Sets project 40's C cupo to 0 so the percentage column has a zero denominator.
		Ejecucion.sql("UPDATE DETSOLICITUD SET DETS_ARPOBADO = 0 WHERE DETS_PRO_CODIGO = 40 AND DETS_TIPO = 'C'");
		List<String> lineas = Ejecucion.ejecutar(tarea);
		String[] segundo = linea(lineas, ";001304404000000003;");
		// Comparing the cell count with the header's detects a line that ran into the next loan's
		// line.
		assertEquals(lineas.get(0).split(";", -1).length, segundo.length);
		// The zero-cupo case prints "0 %" with a space, unlike the "8%" of the normal case.
		assertEquals("0 %", segundo[19]);
	}

	@Test
	void unCupoAprobadoEnCeroNoJuntaLineas() throws Exception {
		cupoEnCero("InformeDesembolsoXProyectoBean");
	}

	@Test
	void unaLineaPorCupoConSuPrestamo() throws Exception {
		revisar(Ejecucion.ejecutar("InformeDesembolsoXProyectoBean"));
	}
}
