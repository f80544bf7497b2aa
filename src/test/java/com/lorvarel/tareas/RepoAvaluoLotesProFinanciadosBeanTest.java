/*
 * Checks the rows of RepoAvaluoLotesProFinanciadosBean, keyed by the project code in cell 1: lot
 * area, value and value per m2 for projects whose main guarantee changed within the week, with
 * project 22 left out.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class RepoAvaluoLotesProFinanciadosBeanTest {

	@Test
	void avaluosDeGarantiasPrincipalesCambiadasEnLaSemana() throws Exception {
		Ejecucion.baseNueva();
		List<String> lineas = Ejecucion.ejecutar("RepoAvaluoLotesProFinanciadosBean");
		assertTrue(lineas.get(0).startsWith("Ciudad Proyecto;Codigo Proyecto;"));
		String[] mirador = linea(lineas, "20");
		assertEquals("Bogota", mirador[0]);
		assertEquals("Edificar G1", mirador[2]);
		assertEquals("Mirador G1", mirador[3]);
		assertEquals("2.500,00", mirador[7]);
		assertEquals("$ 500.000.000", mirador[8]);
		// 500.000.000 / 2.500 m2
		assertEquals("$ 200.000", mirador[9]);
		// no lot area: no value per m2
		assertEquals("$ 0", linea(lineas, "21")[9]);
		// project 22's guarantee changed three weeks ago
		assertFalse(lineas.stream().anyMatch(l -> l.split(";")[1].equals("22")));
	}

	private static String[] linea(List<String> lineas, String proyecto) {
		// Each line is split with -1 to keep trailing empty cells, and orElseThrow fails the test
		// when no row carries that code.
		return lineas.stream().map(l -> l.split(";", -1)).filter(c -> c[1].equals(proyecto)).findFirst().orElseThrow();
	}
}
