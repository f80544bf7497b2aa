/*
 * Applies the monthly status checks to InformeEstadoProyectoYVentasBean, reusing the celda lookup,
 * with the same 109-cell width. Here the debt ratio counts all of a project's loans, so project 30
 * reads 35,00% instead of the 22,00% of construccion alone. Its REPORTES row carries a different
 * indicator and the Semanal file name.
 */
package com.lorvarel.tareas;

import static com.lorvarel.tareas.InformeEstadoProyectoVentasBeanTest.celda;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InformeEstadoProyectoYVentasBeanTest {

	@BeforeEach
	void base() throws Exception {
		Ejecucion.baseNueva();
	}

	@Test
	void estadoSemanalDeCadaProyectoConSusPrestamosYVentas() throws Exception {
		List<String> lineas = Ejecucion.ejecutar("InformeEstadoProyectoYVentasBean");
		assertEquals(109, lineas.stream().filter(l -> l.startsWith("30;")).findFirst().get().split(";", -1).length);
		assertEquals("$ 0", celda(lineas, "30", "Valor Desembolso Preoperativo"));
		assertEquals("$ 900.000.000", celda(lineas, "30", "Valor desembolsos acumulado Construccion"));
		// all the project's loans (252.000.000 + 455.500.000, whole pesos) over a guarantee of 2.000.000.000
		assertEquals("35,00%", celda(lineas, "30", "Relacion Deuda / Garantia"));
		assertEquals("18,00%", celda(lineas, "31", "Relacion Deuda / Garantia"));
		// CO and CB units of the latest informe: 650.000.000 of 1.000.000.000
		assertEquals("65%", celda(lineas, "30", "% Ventas Actuales"));
		assertEquals("$ 650.000.000", celda(lineas, "30", "Valor comercial-Ventas Actuales"));
		assertEquals("$ 0", celda(lineas, "30", "Diferencia valor ventas"));
		assertEquals("2", celda(lineas, "30", "No. Prorrogas"));
		assertEquals("2026-11-30", celda(lineas, "30", "Fecha segunda prorroga constructor"));
		assertEquals("Normal A ", celda(lineas, "30", "Calificacion cartera Altamira"));
		try (Connection c = Ejecucion.conexion(); ResultSet rs = c.createStatement().executeQuery("SELECT INDICADOR, RUTA FROM REPORTES")) {
			assertTrue(rs.next());
			assertEquals("2", rs.getString(1));
			assertTrue(rs.getString(2).endsWith("_InformeEstadoProyectoVentasSemanal.csv"));
		}
	}

	@Test
	void unGerenteDesconocidoUnProyectoSinGarantiaYOtroSinValorComercialNoTerminanLaCorrida() throws Exception {
		// Unlike the monthly test, this one changes USU_PRO_GERENTE, so the empty cell checked is
		// Gerente.
		Ejecucion.sql("UPDATE PROYECTO SET USU_PRO_GERENTE = 'G2NADIE' WHERE PRO_CODIGO = 31",
				"DELETE FROM GARANTIA WHERE GAR_PRO_CODIGO = 30",
				// and project 31's units carry no commercial value
				"UPDATE INFVENTAS SET INF_VALORCO = 0 WHERE INF_PRO_CODIGO = 31");
		List<String> lineas = Ejecucion.ejecutar("InformeEstadoProyectoYVentasBean");
		assertTrue(lineas.contains("30"));
		assertEquals("0 %", celda(lineas, "31", "% Ventas Actuales"));
		// The unknown user leaves only this cell empty; project 31's other cells, such as the
		// rating, are still filled.
		assertEquals("", celda(lineas, "31", "Gerente"));
		assertEquals("Aceptable BB", celda(lineas, "31", "Calificacion cartera Altamira"));
	}
}
