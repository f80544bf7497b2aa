/*
 * Runs the ReportePolizasProyectoBean task through Ejecucion on a database rebuilt before each
 * test, then picks the report's semicolon-separated lines by project code and checks single cells
 * by position. PRESTAMO_MALO and lineasDe are shared with ReportePolizasProyectoMensualBeanTest,
 * which expects the same layout of 26 cells.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ReportePolizasProyectoBeanTest {

	/** A C loan of project 71 with no TASAEFE: getPrestamo throws on it. */
	static final String PRESTAMO_MALO = "INSERT INTO DUGDCON1 (ENTIOFI, CUENTA, CODMPC, CODDSM, TIPCRED, IND_UVR, TASAEFE, SITPRES,"
			+ " FEPROLIQ, FEFORMA, FEVENCIN, CAPITAL_NOVENC, IMPCON) VALUES ('00130771', '0000000079', 71, 79, 'C', 'N', NULL, 'A',"
			+ " SYSDATE+30, SYSDATE-3, SYSDATE+90, 1000, 1000)";

	static List<String[]> lineasDe(List<String> lineas, String proyecto) {
		// The limit -1 keeps trailing empty cells, so a line still splits into 26 cells when its
		// last ones are blank. The length check skips lines too short to have a project code in
		// cell 4.
		return lineas.stream().map(l -> l.split(";", -1)).filter(c -> c.length > 4 && c[4].equals(proyecto)).collect(Collectors.toList());
	}

	@BeforeEach
	void base() throws Exception {
		Ejecucion.baseNueva();
	}

	@Test
	void unaLineaPorPoliza() throws Exception {
		List<String> lineas = Ejecucion.ejecutar("ReportePolizasProyectoBean");
		assertTrue(lineas.get(0).startsWith("Sucursal;Gestor;Gerente;"));
		List<String[]> rio = lineasDe(lineas, "70");
		assertEquals(2, rio.size());
		String[] poliza = rio.get(0);
		assertEquals(26, poliza.length);
		assertEquals("Pedro Gestor G6A", poliza[1]);
		assertEquals("Seguros G6A", poliza[11]);
		assertEquals("$ 2.000.000.000", poliza[12]);
		assertEquals("55,00%", poliza[19]);
		// latest visit (the largest direct cost): 05/10/2026 plus 6 months
		assertEquals("6;05/04/2027;05/10/2026", String.join(";", poliza[20], poliza[21], poliza[22]));
		assertEquals("2028-06-30", poliza[23]);
		// capital 280.000.000 + interest 2.000.000 of the C loan, capital 400.000.000 of the L loan
		assertEquals("$ 682.000.000", poliza[24]);
		assertEquals("$ 200.000.000", lineasDe(lineas, "71").get(0)[24]);
	}

	@Test
	void unPrestamoMaloDejaDosCeldasVacias() throws Exception {
		Ejecucion.sql(PRESTAMO_MALO);
		String[] mirador = lineasDe(Ejecucion.ejecutar("ReportePolizasProyectoBean"), "71").get(0);
		assertEquals(26, mirador.length);
		// Three empty cells join to ";;", so cells 23 to 25 are all blank while the line keeps its
		// 26 cells.
		assertEquals(";;", String.join(";", mirador[23], mirador[24], mirador[25]));
	}
}
