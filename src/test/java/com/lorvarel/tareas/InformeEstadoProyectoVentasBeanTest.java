/*
 * Runs the InformeEstadoProyectoVentasBean job through Ejecucion on a database rebuilt before each
 * test, and reads the semicolon-separated lines it returns, whose first line is the header. celda
 * looks a value up by header name and project code, so the checks do not depend on column
 * positions. The first test checks row width, cell values and the row the run leaves in REPORTES.
 * The second breaks the data for two projects and checks that both still get lines.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InformeEstadoProyectoVentasBeanTest {

	@BeforeEach
	void base() throws Exception {
		Ejecucion.baseNueva();
	}

	/** The cell under the header's column, in the line of the project. */
	static String celda(List<String> lineas, String proyecto, String columna) {
		// The -1 limit keeps trailing empty fields, so a row that ends in empty cells still lines
		// up with the header; an unknown column name gives -1, and the array access below then
		// throws.
		int i = Arrays.asList(lineas.get(0).split(";", -1)).indexOf(columna);
		// Matching the code followed by a separator keeps project 3 from matching row 30; a line
		// that holds only the code is accepted too.
		for (String l : lineas)
			if (l.equals(proyecto) || l.startsWith(proyecto + ";"))
				return l.split(";", -1)[i];
		throw new AssertionError("sin fila del proyecto " + proyecto);
	}

	@Test
	void estadoMensualDeCadaProyectoConSusPrestamosYVentas() throws Exception {
		List<String> lineas = Ejecucion.ejecutar("InformeEstadoProyectoVentasBean");
		// The header and project 30's row must both have 109 fields, so a missing or extra cell in
		// the data row fails here before any lookup by column.
		assertEquals(109, lineas.get(0).split(";", -1).length);
		assertEquals(109, lineas.stream().filter(l -> l.startsWith("30;")).findFirst().get().split(";", -1).length);
		assertEquals("Pedro Gestor", celda(lineas, "30", "Gestor"));
		assertEquals("$ 1.300.000.000", celda(lineas, "30", "Valor Cupo Aprobado."));
		assertEquals("$ 300.000.000", celda(lineas, "30", "Valor Desembolso Lote"));
		// no preoperativo loan: the host's answer takes its date cell, and the lote loan is counted once
		assertEquals("$ 0", celda(lineas, "30", "Valor Desembolso Preoperativo"));
		assertEquals("NO SE ENCONTRARON DATOS", celda(lineas, "30", "Fecha desembolso preoperativo"));
		assertEquals("$ 900.000.000", celda(lineas, "30", "Valor desembolsos acumulado Construccion"));
		assertEquals("$ 450.000.000", celda(lineas, "30", "Saldo Capital Construccion"));
		// the project's whole debt, 455.500.000 construccion plus 252.000.000 lote, over a guarantee of 2.000.000.000
		assertEquals("35,00%", celda(lineas, "30", "Relacion Deuda / Garantia"));
		assertEquals("65%", celda(lineas, "30", "% Ventas Actuales"));
		// extensions and rating as the host tables hold them
		assertEquals("2", celda(lineas, "30", "No. Prorrogas"));
		assertEquals("2026-06-30", celda(lineas, "30", "Fecha primer prorroga constructor"));
		assertEquals("2026-11-30", celda(lineas, "30", "Fecha segunda prorroga constructor"));
		assertEquals("", celda(lineas, "30", "Fecha tercera prorroga constructor"));
		assertEquals("Normal A ", celda(lineas, "30", "Calificacion cartera Altamira"));
		assertEquals("Aceptable BB", celda(lineas, "31", "Calificacion cartera Altamira"));
		// The run must record one REPORTES row with indicator 1 and a path ending in the monthly
		// file name.
		try (Connection c = Ejecucion.conexion(); ResultSet rs = c.createStatement().executeQuery("SELECT INDICADOR, RUTA FROM REPORTES")) {
			assertTrue(rs.next());
			assertEquals("1", rs.getString(1));
			assertTrue(rs.getString(2).endsWith("_InformeEstadoProyectoVentasMensual.csv"));
		}
	}

	@Test
	void unGestorDesconocidoUnProyectoSinGarantiaYOtroSinValorComercialNoTerminanLaCorrida() throws Exception {
		// Three data gaps in one run: a gestor code with no user, project 30 with no guarantee
		// rows, and project 31 with zero commercial value.
		Ejecucion.sql("UPDATE PROYECTO SET USU_PRO_GESTOR = 'G2NADIE' WHERE PRO_CODIGO = 31",
				"DELETE FROM GARANTIA WHERE GAR_PRO_CODIGO = 30",
				// and project 31's units carry no commercial value
				"UPDATE INFVENTAS SET INF_VALORCO = 0 WHERE INF_PRO_CODIGO = 31");
		List<String> lineas = Ejecucion.ejecutar("InformeEstadoProyectoVentasBean");
		// Project 30 must still appear, as a line that is exactly its code with no further cells,
		// once its guarantees are deleted.
		assertTrue(lineas.contains("30"));
		// Zero commercial value gives the spaced form "0 %", unlike the "65%" of a normal row.
		assertEquals("0 %", celda(lineas, "31", "% Ventas Actuales"));
		assertEquals("", celda(lineas, "31", "Gestor"));
		assertEquals("Aceptable BB", celda(lineas, "31", "Calificacion cartera Altamira"));
	}
}
