/*
 * Runs EnvioInterfaceHostBean on fresh data and checks the one file it leaves in host/salida:
 * three expected lines are present and no line repeats.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class EnvioInterfaceHostBeanTest {

	@Test
	void unaLineaPorConstructor() throws Exception {
		Ejecucion.baseNueva();
		// baseNueva doesn't touch host/salida, so its files are deleted here; a missing folder
		// makes listFiles return null, which is turned into an empty array.
		for (File f : new File("host/salida").listFiles() == null ? new File[0] : new File("host/salida").listFiles())
			f.delete();
		List<String> lineas = Ejecucion.ejecutar("EnvioInterfaceHostBean", "host/salida");
		// one line per constructor code, the seed's and g1's
		assertTrue(lineas.contains("N0000009001234567"), lineas.toString());
		assertTrue(lineas.contains("N0000009002000201"), lineas.toString());
		assertTrue(lineas.contains("C0000000052000211"), lineas.toString());
		// Equal counts mean no line appears twice.
		assertEquals(lineas.size(), lineas.stream().distinct().count());
	}
}
