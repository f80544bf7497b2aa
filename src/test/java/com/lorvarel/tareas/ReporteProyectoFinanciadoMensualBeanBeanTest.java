/*
 * Builds a fresh database, runs ReporteProyectoFinanciadoMensualBeanBean and checks one report
 * line per financed project and quota type, picked by the project code in cell 7 and the type in
 * cell 18.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ReporteProyectoFinanciadoMensualBeanBeanTest {

	static String[] cupo(List<String> lineas, String proyecto, String tipo) {
		// findFirst().orElseThrow() fails the test with NoSuchElementException when no line has
		// that project and type.
		return lineas.stream().map(l -> l.split(";", -1)).filter(c -> c.length > 18 && c[7].equals(proyecto) && c[18].equals(tipo)).findFirst().orElseThrow();
	}

	@Test
	void unaLineaPorCupoDeProyectoFinanciado() throws Exception {
		Ejecucion.baseNueva();
		List<String> lineas = Ejecucion.ejecutar("ReporteProyectoFinanciadoMensualBeanBean");
		String[] constructor = cupo(lineas, "50", "Constructor");
		assertEquals("Z50", constructor[2]);
		assertEquals("$ 600.000.000", constructor[19]);
		// approved 600M less the 250M of the host's constructor loan
		assertEquals("350.000.000,00", constructor[20]);
		assertEquals("250.000.000,00", constructor[21]);
		assertEquals("Multifamiliar", constructor[22]);
		// latest sales report: 550M over 1000 m2 and over 10 units
		assertEquals("$ 550.000", constructor[25]);
		// 550.000.000 over 10 units gives 55.000.000 here, and over 1000 m2 gives the 550.000 of
		// cell 25.
		assertEquals("$ 55.000.000", constructor[26]);
		assertEquals("300.000.000,00", cupo(lineas, "50", "Lote")[21]);
		String[] preoperativo = cupo(lineas, "51", "Preoperativo");
		assertEquals("Mirador del Rio", preoperativo[14]);
		assertEquals("40.000.000,00", preoperativo[21]);
		assertEquals("$ 0", preoperativo[25]);
	}
}
