package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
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
		// the cupos of projects 1 and 2 (other projects come from other jobs' seed rows)
		List<String> base = lineas.stream().filter(l -> l.split(";", -1)[7].matches("[12]")).collect(Collectors.toList());
		assertEquals(3, base.size());
		String[] constructor = base.get(0).split(";", -1);
		assertEquals("123", constructor[1]);
		assertEquals("Ana Gerente", constructor[5]);
		assertEquals("Constructor", constructor[15]);
		// approved 500.000.000 less 120.000.000 disbursed on the host's loan
		assertEquals("$ 380.000.000,0", constructor[20]);
		assertEquals("Iniciado", constructor[22]);
		assertEquals("001301230000000001", constructor[26]);
		assertTrue(base.get(1).contains(";Lote;"));
		// the gerente of project 2 has no USUARIO row: the outer join leaves the cell empty
		String[] preoperativo = base.get(2).split(";", -1);
		assertEquals("", preoperativo[5]);
		assertEquals("Luis Gestor", preoperativo[6]);
		assertEquals("Preoperativo", preoperativo[15]);
		assertEquals("Sin radicar documentos", preoperativo[23]);
		try (Connection c = Ejecucion.conexion(); ResultSet rs = c.createStatement().executeQuery("SELECT INDICADOR, RUTA FROM REPORTES")) {
			assertTrue(rs.next());
			assertEquals("3", rs.getString(1));
			assertTrue(rs.getString(2).endsWith("_RepoContingencias.csv"));
		}
	}
}
