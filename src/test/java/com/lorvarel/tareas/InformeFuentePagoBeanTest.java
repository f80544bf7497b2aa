/*
 * Runs InformeFuentePagoBean and checks payment-source rows per project, found by the code in the
 * ninth column through proyecto, which the weekly test reuses. Project 50 carries the money
 * derivations. Project 52, with a null work advance, a gestor with no USUARIO row and no cupo,
 * must still produce all 25 cells.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class InformeFuentePagoBeanTest {

	static String[] proyecto(List<String> lineas, String codigo) {
		// The length guard skips lines with nine or fewer cells, and orElseThrow fails the test
		// when the project is absent.
		return lineas.stream().map(l -> l.split(";", -1)).filter(c -> c.length > 8 && c[8].equals(codigo)).findFirst().orElseThrow();
	}

	@Test
	void fuentePorProyectoConSuUltimoInforme() throws Exception {
		Ejecucion.baseNueva();
		// project 52 has no work advance: its cell still reads 0%
		Ejecucion.sql("UPDATE PROYECTO SET PRO_X100AVAOBRA = NULL WHERE PRO_CODIGO = 52");
		List<String> lineas = Ejecucion.ejecutar("InformeFuentePagoBean");
		assertTrue(lineas.get(0).startsWith("Sucursal;Oficina Gestora;"));
		String[] lago = proyecto(lineas, "50");
		assertEquals("Z50", lago[2]);
		assertEquals("Julio Pardo", lago[6]);
		assertEquals("2026-04-12", lago[14]); // the visit with the highest direct cost
		assertEquals("45%", lago[15]);
		// latest informe 50: cuotas 60M+50M, values 300M+250M; debt 215.5M; cupo (600M-250M)+(300M-300M)
		assertEquals("$ 110.000.000", lago[17]);
		assertEquals("$ 550.000.000", lago[18]);
		assertEquals("$ 215.500.000", lago[19]);
		assertEquals("$ 350.000.000", lago[20]);
		assertEquals("$ 440.000.000", lago[22]);
		// This matches the cell before it less debt and cupo: 440.000.000 - (215.500.000 +
		// 350.000.000) = -125.500.000. The minus sign is printed before the dollar sign.
		assertEquals("-$ 125.500.000", lago[23]);
		// project 52: its gestor has no USUARIO row and it has no cupo; its row is still complete
		String[] bosque = proyecto(lineas, "52");
		// 25 is the full width, so the null advance and the missing user and cupo must still give
		// every cell.
		assertEquals(25, bosque.length);
		assertEquals("Marta Rojas", bosque[5]);
		assertEquals("", bosque[6]);
		assertEquals("$ 0", bosque[20]);
		assertEquals("0%", bosque[15]);
		assertEquals("$ 109.300.000", bosque[23]);
	}
}
