/*
 * Checks one RepoInformacionClienteBean row per project, keyed by cell 0: the constructor's
 * identification, the office data of the project's L loan, the person row matched by
 * identification, and two contacts.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class RepoInformacionClienteBeanTest {

	@Test
	void unaLineaPorProyectoConOficinaPersonaYContactos() throws Exception {
		Ejecucion.baseNueva();
		List<String> lineas = Ejecucion.ejecutar("RepoInformacionClienteBean");
		assertTrue(lineas.get(0).startsWith("Codigo Proyecto;Tipo de Identificacion;"));
		// The -1 limit keeps the empty last cell, so index 23 exists; get() fails the test if
		// project 70 is absent.
		String[] rio = lineas.stream().map(l -> l.split(";", -1)).filter(c -> c[0].equals("70")).findFirst().get();
		assertEquals("N;000000890700001;1;Constructora Rio G6A", String.join(";", rio[1], rio[2], rio[3], rio[4]));
		// office of the project's L loan (00130770...) and its DUGDCON5 row
		assertEquals("770;770;Z70;B70;T70", String.join(";", rio[9], rio[10], rio[11], rio[12], rio[13]));
		// DUGDCON6 row of the constructor's identification (number without leading zeros)
		assertEquals("Carlos Rojas Diaz;6017000000;3157000000;Cra 70 # 7-07", String.join(";", rio[14], rio[15], rio[16], rio[17]));
		// Six cells hold the two contacts, and the second contact's last cell is empty.
		assertEquals("Laura Contacto G6A;3107000000;laura@g6a.co;Jorge Contacto G6A;3107000001;",
				String.join(";", rio[18], rio[19], rio[20], rio[21], rio[22], rio[23]));
	}
}
