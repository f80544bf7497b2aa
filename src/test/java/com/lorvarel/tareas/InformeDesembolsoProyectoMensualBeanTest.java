/*
 * Checks that the monthly disbursement job writes the same report as
 * InformeDesembolsoXProyectoBean, by reusing that test's revisar and cupoEnCero helpers, and that
 * it records its monthly file in REPORTES. Each test starts from a fresh seed through @BeforeEach.
 * cupoEnCero needs this because it updates DETSOLICITUD itself.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InformeDesembolsoProyectoMensualBeanTest {

	@BeforeEach
	void base() throws Exception {
		Ejecucion.baseNueva();
	}

	@Test
	void unCupoAprobadoEnCeroNoJuntaLineas() throws Exception {
		InformeDesembolsoXProyectoBeanTest.cupoEnCero("InformeDesembolsoProyectoMensualBean");
	}

	@Test
	void mismoInformeEnElArchivoMensual() throws Exception {
		InformeDesembolsoXProyectoBeanTest.revisar(Ejecucion.ejecutar("InformeDesembolsoProyectoMensualBean"));
		// Only the first REPORTES row is read, so this check expects the run to have written the
		// single row present after the reset.
		try (Connection c = Ejecucion.conexion(); ResultSet rs = c.createStatement().executeQuery("SELECT INDICADOR, RUTA FROM REPORTES")) {
			assertTrue(rs.next());
			assertEquals("1", rs.getString(1));
			assertTrue(rs.getString(2).endsWith("_InformeDesembolsoXProyectoMensual.csv"));
		}
	}
}
