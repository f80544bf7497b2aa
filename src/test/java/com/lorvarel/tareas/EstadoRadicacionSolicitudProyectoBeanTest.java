/*
 * Runs the EstadoRadicacionSolicitudProyectoBean job on a freshly seeded database and checks its
 * semicolon-separated report, one row per open request, found by the project code in the fourth
 * column. The first test also checks the REPORTES row pointing at the CSV that was written. The
 * second test retypes one request's detail and checks that the report still lists that request,
 * with an empty cupo-types cell, while other rows keep theirs.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class EstadoRadicacionSolicitudProyectoBeanTest {

	/**
	 * Returns the cells of the first line whose fourth field equals the project code. The -1 limit
	 * keeps trailing empty cells, so indexes past the last filled column stay valid. The length
	 * guard skips lines with four or fewer cells.
	 */
	private static String[] fila(List<String> lineas, String proyecto) {
		for (String l : lineas) {
			String[] c = l.split(";", -1);
			if (c.length > 3 && c[3].equals(proyecto))
				return c;
		}
		throw new AssertionError("sin fila del proyecto " + proyecto);
	}

	@Test
	void unaFilaPorSolicitudAbiertaYRegistraElArchivoEscrito() throws Exception {
		Ejecucion.baseNueva();
		List<String> lineas = Ejecucion.ejecutar("EstadoRadicacionSolicitudProyectoBean");
		// The first line is the header, so row lookups below never need to skip it explicitly: its
		// fourth field is a column title, not a code.
		assertTrue(lineas.get(0).startsWith("Sucursal;Gerente;Ciudad Proyecto;"));
		// request 30/31, filed 10 days ago, sent to risk 4 days ago
		String[] radicada = fila(lineas, "30");
		assertEquals("CONSTRUCCION,LOTE", radicada[8]);
		assertEquals("$ 600.000.000", radicada[10]);
		assertEquals("Radicado", radicada[11]);
		assertEquals("6", radicada[17]);
		assertEquals("Comite Regional", radicada[22]);
		assertEquals("Rosa Analista", radicada[23]);
		// request 31/33, created 6 days ago and returned today
		String[] devuelta = fila(lineas, "31");
		assertEquals("Devuelto", devuelta[11]);
		assertEquals("6", devuelta[13]);
		assertEquals("1", devuelta[14]);
		// REPORTES names the file the job wrote (it named the monthly file of RepoEstadoRadSolxProBean)
		try (Connection c = Ejecucion.conexion(); ResultSet rs = c.createStatement().executeQuery("SELECT INDICADOR, RUTA FROM REPORTES")) {
			assertTrue(rs.next());
			assertEquals("3", rs.getString(1));
			assertTrue(rs.getString(2).endsWith("_EstadoRadicacionSolicitudProyecto.csv"));
			// Checks that the recorded path is an existing file on disk, not only a name stored in
			// the table.
			assertTrue(new File(rs.getString(2)).isFile());
		}
	}

	@Test
	void unaSolicitudSinCuposLotePreoperativoNiConstruccionNoCortaElReporte() throws Exception {
		Ejecucion.baseNueva();
		// Retypes the seeded detail of request 31/33 to 'D'. The report must still list project
		// 31, with an empty cell where the cupo types go, and project 30's row must keep its two
		// types.
		Ejecucion.sql("UPDATE DETSOLICITUD SET DETS_TIPO = 'D' WHERE DETS_PRO_CODIGO = 31 AND DETS_SOL_CODIGO = 33");
		List<String> lineas = Ejecucion.ejecutar("EstadoRadicacionSolicitudProyectoBean");
		assertEquals("", fila(lineas, "31")[8]);
		assertEquals("CONSTRUCCION,LOTE", fila(lineas, "30")[8]);
	}
}
