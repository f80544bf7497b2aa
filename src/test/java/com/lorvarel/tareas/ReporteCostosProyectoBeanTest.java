/*
 * Checks the per-m2 and per-unit figures of ReporteCostosProyectoBean, matching whole rows by
 * their leading project code. It also checks that a project with zero units gets zero averages
 * while the next project's row is still written.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ReporteCostosProyectoBeanTest {

	/**
	 * Matching the code followed by ';' keeps code 3 from picking row 30; a missing row fails the
	 * test with an AssertionError.
	 */
	private static String fila(List<String> lineas, String proyecto) {
		for (String l : lineas)
			if (l.startsWith(proyecto + ";"))
				return l;
		throw new AssertionError("sin fila del proyecto " + proyecto);
	}

	@Test
	void valoresPorMetroCuadradoDeCadaProyectoConGarantiaPrincipal() throws Exception {
		Ejecucion.baseNueva();
		List<String> lineas = Ejecucion.ejecutar("ReporteCostosProyectoBean");
		// Averages are rounded: 250.000.000 / 60 = 4.166.666,67 shows as $4.166.667, and
		// 150.000.000 / 55 = 2.727.272,7 shows as $2.727.273.
		assertTrue(lineas.get(0).startsWith("Codigo Proyecto;Nombre Proyecto;"));
		// lot 500.000.000 / 2.000 m2; direct costs 3.000.000.000 / 5.000 m2; typical area 60 m2 (two units);
		// average sale 1.000.000.000 / 4 units, over 60 m2
		assertArrayEquals(new String[] { "30", "Torre Cumbre", "15/01/2026", "Bogota", "Constructora Cumbre", "F-030",
				"Fiduciaria Cumbre", "Multifamiliar", "Vivienda de interes social", "$ 250.000", "$ 600.000", " 60,00",
				"$4.166.667", "$ 250.000.000", "" }, fila(lineas, "30").split(";", -1));
		// no lot area: the lot value per m2 is "0"
		assertTrue(fila(lineas, "31").contains(";Vivienda media;0;$ 800.000; 55,00;$2.727.273;$ 150.000.000;"));
	}

	@Test
	void unProyectoSinUnidadesNoTieneVentaPromedioNiCortaElReporte() throws Exception {
		Ejecucion.baseNueva();
		Ejecucion.sql("UPDATE PROYECTO SET PRO_CANTUNI = 0 WHERE PRO_CODIGO = 30");
		List<String> lineas = Ejecucion.ejecutar("ReporteCostosProyectoBean");
		// With PRO_CANTUNI 0 the row ends with the typical area, then 0 and $ 0.
		assertTrue(fila(lineas, "30").endsWith("; 60,00;0;$ 0;"));
		// Finding project 31's row shows that the report went on past project 30.
		fila(lineas, "31");
	}
}
