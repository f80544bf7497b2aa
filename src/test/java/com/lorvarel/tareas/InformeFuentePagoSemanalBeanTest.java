/*
 * Runs the weekly payment-source job over the same seed, with project 52's work advance cleared
 * first. It reuses proyecto from the monthly test to find rows by the ninth column.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class InformeFuentePagoSemanalBeanTest {

	@Test
	void fuentePorProyecto() throws Exception {
		Ejecucion.baseNueva();
		// project 52 has no work advance: its cell still reads 0%
		Ejecucion.sql("UPDATE PROYECTO SET PRO_X100AVAOBRA = NULL WHERE PRO_CODIGO = 52");
		List<String> lineas = Ejecucion.ejecutar("InformeFuentePagoSemanalBean");
		String[] lago = InformeFuentePagoBeanTest.proyecto(lineas, "50");
		assertEquals("Reserva del Lago", lago[12]);
		// 565.500.000 is the monthly report's debt of 215.500.000 plus its cupo of 350.000.000 for
		// project 50.
		assertEquals("$ 565.500.000", lago[21]);
		// the gestor of project 52 has no USUARIO row: empty cell, row complete
		String[] bosque = InformeFuentePagoBeanTest.proyecto(lineas, "52");
		assertEquals("", bosque[6]);
		assertEquals("Bogota", bosque[7]);
		assertEquals("0%", bosque[15]);
		assertEquals("$ 180.000.000", bosque[22]);
	}
}
