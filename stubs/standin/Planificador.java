/*
 * Stand-in for WebSphere's scheduler, the host's part and so the program's start: it creates the
 * named task bean of com.lorvarel.tareas as the container would (setSessionContext, ejbCreate),
 * calls process(TaskStatus) and waits until the threads the bean started have ended.
 *
 *   java standin.Planificador RepoContingenciasBean [OtraTareaBean ...]
 */
package standin;

import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.utilidades.PropiedadesEjb;

import java.io.File;
import java.net.URL;
import java.net.URISyntaxException;

import javax.ejb.SessionBean;

import standin.puentemq.PuenteMQ;

public class Planificador {

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("Uso: Planificador <tarea de com.lorvarel.tareas> ...");
			System.exit(2);
		}
		for (int i = 0; i < args.length; i++)
			ejecutar(args[i]);
	}

	public static void ejecutar(String tarea) throws Exception {
		configurarJndi();
		iniciarPuenteMQ();
		final Object bean = Class.forName("com.lorvarel.tareas." + tarea).newInstance();
		((SessionBean) bean).setSessionContext(null);
		bean.getClass().getMethod("ejbCreate").invoke(bean);

		// Threads inherit the group of the thread that creates them, so the group holds every
		// thread the bean starts from process().
		ThreadGroup grupo = new ThreadGroup(tarea);
		final Exception[] error = new Exception[1];
		Thread hilo = new Thread(grupo, new Runnable() {
			public void run() {
				try {
					// The bean gets an anonymous TaskStatus with no behaviour at all, unlike the
					// scheduler's, which describes the running task.
					bean.getClass().getMethod("process", TaskStatus.class).invoke(bean, new TaskStatus() {
					});
				} catch (Exception e) {
					error[0] = e;
				}
			}
		});
		hilo.start();
		hilo.join();
		if (error[0] != null)
			throw error[0];
		// Daemon threads (the database's own) live on after the task.
		Thread[] hilos = new Thread[16];
		boolean vivos = true;
		while (vivos) {
			vivos = false;
			int n = grupo.enumerate(hilos);
			for (int i = 0; i < n; i++)
				if (!hilos[i].isDaemon()) {
					hilos[i].join();
					vivos = true;
				}
		}
	}

	/**
	 * The MQ-web-service bridge stand-in (standin.puentemq), when mq.properties puts the bridge on
	 * this machine; a daemon server, started once per JVM.
	 */
	private static void iniciarPuenteMQ() throws Exception {
		URL puente = new URL(new PropiedadesEjb("mq.properties").getPropiedad("puenteMQ"));
		if (puente.getHost().equals("localhost") || puente.getHost().equals("127.0.0.1"))
			PuenteMQ.iniciar(puente);
	}

	/**
	 * The server's naming service: simple-jndi serves the files of the classpath folder jndi/
	 * (jndi.properties names the factory).
	 */
	private static void configurarJndi() throws URISyntaxException {
		if (System.getProperty("org.osjava.sj.root") == null)
			System.setProperty("org.osjava.sj.root",
					new File(Planificador.class.getResource("/jndi").toURI()).getPath());
	}
}
