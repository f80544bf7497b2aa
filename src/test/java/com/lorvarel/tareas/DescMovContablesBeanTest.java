/*
 * Checks that DescMovContablesBean writes today's seeded movement as one fixed-width line and
 * leaves out the one dated ten days back.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

class DescMovContablesBeanTest {

	@Test
	void movimientosDelDiaEnAnchoFijo() throws Exception {
		Ejecucion.baseNueva();
		List<String> lineas = Ejecucion.ejecutar("DescMovContablesBean");
		// tipo, fecha, movimiento and valor back to back; the movement of 10 days ago is outside the window
		assertTrue(lineas.contains("C" + LocalDate.now() + "AL0000000250000000.50"));
		assertFalse(lineas.contains("L" + LocalDate.now().minusDays(10) + "AL0000000070000000.00"));
	}
}
