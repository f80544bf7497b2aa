/*
 * Checks RepoProyectoFinanBean: one row per approved cupo, found by the project code in cell 7,
 * with office data, type, available and host amounts, per-m2 and per-unit averages, and a validity
 * date. It then reads REPORTES for the recorded file. Project 70 gives two rows, constructor then
 * lote, in the order the job writes them.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RepoProyectoFinanBeanTest {

	@Test
	void unaLineaPorCupoAprobadoConDatosDelHost() throws Exception {
		Ejecucion.baseNueva();
		List<String> lineas = Ejecucion.ejecutar("RepoProyectoFinanBean");
		assertTrue(lineas.get(0).startsWith("Sucursal;Oficina Gestora;Zona;"));
		// The length guard keeps short lines out before cell 7 is read.
		List<String[]> rio = lineas.stream().map(l -> l.split(";", -1)).filter(c -> c.length > 7 && c[7].equals("70"))
				.collect(Collectors.toList());
		assertEquals(2, rio.size());
		String[] constructor = rio.get(0);
		assertEquals("770;Z70;B70;T70", String.join(";", constructor[1], constructor[2], constructor[3], constructor[4]));
		assertEquals("000000890700001", constructor[12]);
		assertEquals("Constructor", constructor[18]);
		// approved 900.000.000 less the 300.000.000 of the host's C loan
		assertEquals("600.000.000,00", constructor[20]);
		assertEquals("300.000.000,00", constructor[21]);
		assertEquals("Multifamiliar G6A", constructor[22]);
		// 500.000.000 of sales over 1.000 m2 and over 10 units
		assertEquals("$ 500.000", constructor[25]);
		// 500.000.000 / 1.000 m2 = 500.000, and 500.000.000 / 10 units = 50.000.000.
		assertEquals("$ 50.000.000", constructor[26]);
		assertEquals("2028-06-30", constructor[27]);
		assertEquals("Lote", rio.get(1)[18]);
		assertEquals("400.000.000,00", rio.get(1)[21]);
		String[] mirador = lineas.stream().map(l -> l.split(";", -1)).filter(c -> c.length > 7 && c[7].equals("71")).findFirst().get();
		assertEquals("Preoperativo", mirador[18]);
		assertEquals("200.000.000,00", mirador[21]);
		// The single REPORTES row read holds INDICADOR 2 and a RUTA ending in the report's file
		// name.
		try (Connection c = Ejecucion.conexion(); ResultSet rs = c.createStatement().executeQuery("SELECT INDICADOR, RUTA FROM REPORTES")) {
			assertTrue(rs.next());
			assertEquals("2", rs.getString(1));
			assertTrue(rs.getString(2).endsWith("_ReporteProyectoFinanciado.csv"));
		}
	}
}
