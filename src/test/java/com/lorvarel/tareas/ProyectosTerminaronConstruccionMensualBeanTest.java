/*
 * Checks the semicolon-separated lines that the ProyectosTerminaronConstruccionMensualBean job
 * returns through Ejecucion.ejecutar: a header that starts with the office columns, then one row
 * per project, found by its code in cell 8. Each test starts from Ejecucion.baseNueva via the
 * @BeforeEach hook. The second test changes DUGDCON1 with Ejecucion.sql, and that edit has to
 * happen before the job runs.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProyectosTerminaronConstruccionMensualBeanTest {

	@BeforeEach
	void base() throws Exception {
		Ejecucion.baseNueva();
	}

	private static String[] fila(List<String> lineas, String proyecto) {
		for (String l : lineas) {
			// The -1 limit keeps trailing empty cells, so every row splits into the 23 cells that
			// the length checks expect.
			String[] c = l.split(";", -1);
			// The length guard skips the header and short lines before cell 8 is read; if no row
			// has the project, the test fails with an AssertionError.
			if (c.length > 8 && c[8].equals(proyecto))
				return c;
		}
		throw new AssertionError("sin fila del proyecto " + proyecto);
	}

	@Test
	void proyectosConAvanceSobre95ConSusCifrasDelHost() throws Exception {
		List<String> lineas = Ejecucion.ejecutar("ProyectosTerminaronConstruccionMensualBean");
		assertTrue(lineas.get(0).startsWith("Sucursal;Oficina Gestora;Zona;"));
		String[] cumbre = fila(lineas, "30");
		assertEquals(23, cumbre.length);
		assertEquals("301;301;Z30;B30;T30;Marta Gerente;Pedro Gestor", String.join(";", List.of(cumbre).subList(0, 7)));
		assertEquals("30/06/2027", cumbre[13]);
		assertEquals("98%", cumbre[15]);
		// granted 1.000 + 300 million; host loans 300 + 600 million, capital owed 700.000.000 (whole pesos)
		assertEquals("$ 1.300.000.000;$ 900.000.000;$ 700.000.000;$ 200.000.000;77%;A",
				String.join(";", List.of(cumbre).subList(16, 22)));
		assertEquals("75%", fila(lineas, "31")[20]);
	}

	@Test
	void unPrestamoSinImporteDejaElMensajeSoloEnPorcentajeAbonos() throws Exception {
		Ejecucion.sql("UPDATE DUGDCON1 SET IMPCON = NULL WHERE CODMPC = 31");
		String[] ladera = fila(Ejecucion.ejecutar("ProyectosTerminaronConstruccionMensualBean"), "31");
		assertEquals(23, ladera.length);
		assertEquals("$ 0;$ 0;$ 0", String.join(";", List.of(ladera).subList(17, 20)));
		assertEquals("/ by zero", ladera[20]);
		assertEquals("B", ladera[21]);
	}
}
