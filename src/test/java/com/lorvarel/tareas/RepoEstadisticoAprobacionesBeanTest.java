package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

class RepoEstadisticoAprobacionesBeanTest {

	@Test
	void cifrasDelMesAnterior() throws Exception {
		Ejecucion.baseNueva();
		// the report counts whole tables: keep only this job's rows (codes 80-89)
		Ejecucion.sql("DELETE FROM SOLICITUD WHERE SOL_PRO_CODIGO NOT BETWEEN 80 AND 89",
				"DELETE FROM DETSOLICITUD WHERE DETS_PRO_CODIGO NOT BETWEEN 80 AND 89",
				"DELETE FROM OSOLICITUD WHERE OSOL_CODIGO NOT BETWEEN 80 AND 89",
				"DELETE FROM DETOSOLICITUD WHERE OSOL_CODIGO NOT BETWEEN 80 AND 89",
				"DELETE FROM MODSOLICITUD WHERE MOD_PRO_CODIGO NOT BETWEEN 80 AND 89",
				"DELETE FROM INMUEBLE WHERE INM_PRO_CODIGO NOT BETWEEN 80 AND 89",
				"DELETE FROM DUGDCON1 WHERE CODMPC NOT BETWEEN 80 AND 89");
		List<String> lineas = Ejecucion.ejecutar("RepoEstadisticoAprobacionesBean");
		assertEquals(2, lineas.size());
		assertTrue(lineas.get(0).startsWith("Mes - Anno;Cupos constructor Proyectos aprobados;"));
		LocalDate mes = LocalDate.now().minusMonths(1);
		// last month, and the row is labelled with it: request 82 approved (2 details, 50.000.000), other request 80 approved
		// (2 details, 12.000.000), returns of requests 81 and 84, request 83 denied, one change of
		// validity, PRO1 and PRO2 of loan 80; one released unit
		assertEquals(mes.getYear() + "-" + mes.getMonthValue() + ";2;2;2;1;1;2;1;50.000.000;12.000.000;62.000.000;",
				lineas.get(1));
	}
}
