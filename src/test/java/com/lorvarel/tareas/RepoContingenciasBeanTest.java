/*
 * Runs the RepoContingenciasBean job on a freshly rebuilt database and checks its
 * semicolon-separated lines by fixed column position. linea finds each row by project code in
 * column 7 and cupo type in column 15. The first test checks three cupos and the REPORTES row the
 * run writes. The second inserts two modifications at the edges of yesterday's month and checks
 * their totals.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RepoContingenciasBeanTest {

	@BeforeEach
	void base() throws Exception {
		Ejecucion.baseNueva();
	}

	@Test
	void unaLineaPorCupoOtorgado() throws Exception {
		List<String> lineas = Ejecucion.ejecutar("RepoContingenciasBean");
		assertTrue(lineas.get(0).startsWith("Sucursal;Oficina Gestora;"));
		String[] constructor = linea(lineas, "1", "Constructor");
		assertEquals("123", constructor[1]);
		assertEquals("Ana Gerente", constructor[5]);
		// approved 500.000.000 less 120.000.000 disbursed on the host's loan
		assertEquals("$ 380.000.000,0", constructor[20]);
		assertEquals("Iniciado", constructor[22]);
		assertEquals("001301230000000001", constructor[26]);
		assertEquals("Sin Iniciar", linea(lineas, "1", "Lote")[22]);
		// the gerente of project 2 has no USUARIO row: the outer join leaves the cell empty
		String[] preoperativo = linea(lineas, "2", "Preoperativo");
		assertEquals("", preoperativo[5]);
		assertEquals("Luis Gestor", preoperativo[6]);
		assertEquals("Sin radicar documentos", preoperativo[23]);
		// This job records indicator 3, and its path ends in the contingencias file name.
		try (Connection c = Ejecucion.conexion(); ResultSet rs = c.createStatement().executeQuery("SELECT INDICADOR, RUTA FROM REPORTES")) {
			assertTrue(rs.next());
			assertEquals("3", rs.getString(1));
			assertTrue(rs.getString(2).endsWith("_RepoContingencias.csv"));
		}
	}

	@Test
	void cuentanLasModificacionesDelPrimerYDelUltimoMinutoDelMes() throws Exception {
		// the period is the month of yesterday: a reduction in its first minute, an increase in its last
		LocalDate ayer = LocalDate.now().minusDays(1);
		String columnas = "INSERT INTO MODSOLICITUD (MOD_PRO_CODIGO, MOD_SOL_CODIGO, MOD_CODIGO, MOD_DETS_TIPO, MOD_INCREMENTO, MOD_VALANTIGUO, MOD_MODIFICACION, MOD_TSCREA) VALUES ";
		// From the rows' values: a reduction of 20.000.000 (500 to 480 million) and an increase of
		// 50.000.000 (480 to 530 million). Columns 29 and 30 hold these only if both timestamps
		// fall inside the period.
		Ejecucion.sql(columnas + "(1, 1, 900, 'C', 1, 500000000, 480000000, TIMESTAMP '" + ayer.withDayOfMonth(1) + " 00:00:00')",
				columnas + "(1, 1, 901, 'C', 2, 480000000, 530000000, TIMESTAMP '" + ayer.withDayOfMonth(ayer.lengthOfMonth()) + " 23:59:00')");
		String[] constructor = linea(Ejecucion.ejecutar("RepoContingenciasBean"), "1", "Constructor");
		assertEquals("$ 50.000.000,00", constructor[29]);
		assertEquals("$ 20.000.000,00", constructor[30]);
	}

	/** The one line of the project's cupo of that type. */
	private static String[] linea(List<String> lineas, String proyecto, String tipo) {
		// Requiring more than 15 fields skips lines too short to index the type column.
		List<String[]> encontradas = lineas.stream().map(l -> l.split(";", -1))
				.filter(c -> c.length > 15 && c[7].equals(proyecto) && c[15].equals(tipo)).collect(Collectors.toList());
		// Exactly one match is required, so a cupo that is missing or listed twice fails the test.
		assertEquals(1, encontradas.size());
		return encontradas.get(0);
	}
}
