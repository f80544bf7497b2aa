/*
 * Runs MovimientosContablesBean and checks its daily movements report together with the frames
 * sent over the PuenteMQ bridge. The frame count before the run is kept so that only frames added
 * by this run are examined. The expected lines show the format: request type, date, movement code,
 * an amount with 16 integer digits and two decimals, and a 7-digit project code.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.puentemq.PuenteMQ;

class MovimientosContablesBeanTest {

	@Test
	void bajasDeLosCuposQueVencenHoyYMovimientosDelDia() throws Exception {
		Ejecucion.baseNueva();
		// The frame list is not assumed empty, and its size before the run is the index of this
		// run's first frame.
		int tramas = PuenteMQ.tramas().size();
		List<String> lineas = Ejecucion.ejecutar("MovimientosContablesBean");
		assertEquals("TIPO SOLICITUD;FECHA;TIPO MOV.;VALOR ;CODIGO PROYECTO", lineas.get(0));
		// the day's movement of the seed; the one of 10 days ago is outside the window
		assertTrue(lineas.contains("C;" + LocalDate.now() + ";AL;0000000250000000.50;0000010"));
		assertFalse(lineas.stream().anyMatch(l -> l.endsWith(";0000000070000000.00;0000011")));
		// project 10 has an active disbursement: its frame goes over the MQ bridge, whose host answers
		// <ER>, so no baja is written for it
		assertFalse(lineas.stream().anyMatch(l -> l.contains(";BA;") && l.endsWith(";0000010")));
		// This run's first frame is the one checked for 002.
		assertTrue(PuenteMQ.tramas().get(tramas).contains("002"));
		// no disbursement: full baja (rango 2), baja after asking the host (rango 1: the second frame),
		// and full baja when the cupo's project has no PROYECTO row
		assertEquals(tramas + 2, PuenteMQ.tramas().size());
		assertTrue(lineas.stream().anyMatch(l -> l.startsWith("L;") && l.endsWith(";BA;0000000150000000.00;0000011")));
		assertTrue(lineas.stream().anyMatch(l -> l.startsWith("C;") && l.endsWith(";BA;0000000090000000.00;0000012")));
		assertTrue(lineas.stream().anyMatch(l -> l.startsWith("P;") && l.endsWith(";BA;0000000040000000.00;0000013")));
	}
}
