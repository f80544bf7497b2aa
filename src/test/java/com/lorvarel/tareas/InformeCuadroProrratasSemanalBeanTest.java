/*
 * Runs the weekly prorrata job on a fresh seed and checks selected cells of unit rows, located by
 * unit code in the third column through inmueble.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class InformeCuadroProrratasSemanalBeanTest {

	/**
	 * Splits every line with -1 so trailing empty cells keep their positions, and skips lines too
	 * short to have a third field. It throws NoSuchElementException when the unit is absent.
	 */
	static String[] inmueble(List<String> lineas, String codigo) {
		return lineas.stream().map(l -> l.split(";", -1)).filter(c -> c.length > 2 && c[2].equals(codigo)).findFirst().orElseThrow();
	}

	@Test
	void prorrataPorInmuebleConSuUltimoInforme() throws Exception {
		Ejecucion.baseNueva();
		List<String> lineas = Ejecucion.ejecutar("InformeCuadroProrratasSemanalBean");
		String[] primero = inmueble(lineas, "G4-50-101");
		assertEquals("Reserva del Lago", primero[1]);
		assertEquals("$ 300.000.000", primero[4]); // informe 50, not the older 49
		assertEquals("$ 18.000.000", primero[8]);
		assertEquals("No", primero[10]);
		assertEquals("Banco Uno", primero[13]);
		assertEquals("Si", primero[21]);
		assertEquals("Si", inmueble(lineas, "G4-50-102")[10]);
		assertEquals("$ 20.000.000", inmueble(lineas, "G4-52-201")[5]);
	}
}
