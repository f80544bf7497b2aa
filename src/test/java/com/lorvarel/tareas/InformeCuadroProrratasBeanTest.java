/*
 * Runs InformeCuadroProrratasBean on a fresh seed and compares whole report lines, one per unit,
 * found by the unit key in the third column. The expected strings fix the exact output format:
 * money with a dollar sign and dot thousands separators, decimals with a comma, percentages
 * followed by a space, and empty cells where a value is missing.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class InformeCuadroProrratasBeanTest {

	@Test
	void unaLineaPorInmuebleConSuUltimaInformacionDeVentas() throws Exception {
		Ejecucion.baseNueva();
		List<String> lineas = Ejecucion.ejecutar("InformeCuadroProrratasBean");
		assertTrue(lineas.get(0).startsWith("Codigo Proyecto;Nombre Proyecto;Llave;Area;"));
		// G6B-101 has two INFVENTAS rows: the one with the highest inf_codigo (81) is used
		assertEquals("80;Torre G6B Norte;G6B-101;72,5;$ 210.000.000;$ 15.000.000;12,5% ;$ 15.000.000;$ 0;S;Si;2026-03-31;"
				+ "E;Banco G6B;$ 140.000.000;2026-05-20;001300800000000101;$ 140.000.000;2026-04-02;"
				+ "PROPUESTA APROBADA SIN FORMALIZAR;;Si;", linea(lineas, "G6B-101"));
		// an unknown request state ('6') leaves the cell empty
		assertEquals("80;Torre G6B Norte;G6B-102;60;$ 180.000.000;$ 12.000.000;10% ;$ 4.000.000;$ 8.000.000;N;No;;"
				+ "D;;$ 0;;;$ 0;;;;Si;", linea(lineas, "G6B-102"));
		// project 81's gerente has no USUARIO row: the outer join still lists its unit
		assertEquals("81;Parque G6B Sur;G6B-201;55;$ 150.000.000;$ 9.000.000;8% ;$ 0;$ 9.000.000;N;No;;"
				+ "D;;$ 0;;;$ 0;;ACTIVO;;No;", linea(lineas, "G6B-201"));
	}

	/**
	 * Returns the first line whose third semicolon field is the unit key. orElseThrow fails the
	 * test with NoSuchElementException when no line matches.
	 */
	private static String linea(List<String> lineas, String inmueble) {
		return lineas.stream().filter(l -> l.split(";")[2].equals(inmueble)).findFirst().orElseThrow();
	}
}
