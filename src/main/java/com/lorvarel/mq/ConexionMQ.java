package com.lorvarel.mq;

import com.ibm.mq.MQC;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPoolToken;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.jms.MQDestination;
import com.lorvarel.mq.ws.PuenteMQ;
import com.lorvarel.mq.ws.PuenteMQService;
import com.lorvarel.mq.ws.PuenteMQServiceLocator;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.PropiedadesEjb;

import java.io.IOException;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.xml.rpc.ServiceException;

/**
 * Clase de conexion MQ<br>
 * Envia y recibe tramas mediante el puente webservice, recursos JMS o la API
 * de MQ, segun la configuracion de mq.properties.
 */
public class ConexionMQ {

	/** token necesario para obtener un pool de conexiones al QManager */
	private MQPoolToken token;

	/**
	 * Indica si se debe usar el webservice, para conexion con MQ o mediante API
	 */
	private boolean webservice;

	/**
	 * Indica si se debe usar recursos JMS, para conexion con MQ o mediante API
	 */
	private boolean JMSMQ;

	/** Objeto para obtener las propiedades */
	private PropiedadesEjb pw;

	/** Objeto log que indica en que archivo se logearan las operaciones */
	Log log;

	/** Nombre JNDI de la fabrica de conexiones JMS */
	String jms;

	/**
	 * <b>Constructor MQ por defecto</b><br>
	 * Se cargan los parametros de conexion necesarios. Se instancia un objeto
	 * Log que almacenara los eventos en un archivo con el nombre "MQ". Se
	 * agrega la configuracion del archivo a un pool de conexiones
	 * 
	 * @exception IOException
	 */
	public ConexionMQ() throws IOException {
		// propiedades
		log = new Log("MQ");
		pw = new PropiedadesEjb("mq.properties");

		// The property must equal "true" exactly, case included, to turn on the webservice bridge.
		webservice = pw.getPropiedad("webserviceMQ")
				.equals("true");

		// JMS mode takes precedence. When JMSMQ is true the webservice flag is cleared, even if
		// webserviceMQ is also true.
		JMSMQ = pw.getPropiedad("JMSMQ").equals("true");
		if (JMSMQ) {
			webservice = false;
			jms = pw.getPropiedad("JMSResource");
		}

		// Only native API mode registers a connection pool token. finalize removes it under the
		// same condition.
		if (!webservice && !JMSMQ)
			inicializaPool();
	}

	/**
	 * Constructor MQ parametro la instancia log<br>
	 * Se cargan los parametros de conexion necesarios. <br>
	 * Se agrega la configuracion del archivo a un pool de conexiones.
	 * 
	 * 
	 * @param log
	 * @exception IOException
	 */
	public ConexionMQ(Log log) throws IOException {
		this.log = log;
		pw = new PropiedadesEjb("mq.properties");

		webservice = pw.getPropiedad("webserviceMQ")
				.equals("true");

		JMSMQ = pw.getPropiedad("JMSMQ").equals("true");
		if (JMSMQ) {
			webservice = false;
			jms = pw.getPropiedad("JMSResource");
		}

		if (!webservice && !JMSMQ)
			inicializaPool();
	}

	/**
	 * Constructor MQ parametro la instancia log y indicador ambiente<br>
	 * 
	 * @param log
	 *            objeto Log para imprimir informacion
	 * @param prefijoEntorno
	 *            indica si se antepone "java:comp/env/" al recurso JMS.
	 * @exception IOException
	 */
	public ConexionMQ(Log log, boolean prefijoEntorno) throws IOException {
		this.log = log;
		pw = new PropiedadesEjb("mq.properties");

		webservice = pw.getPropiedad("webserviceMQ")
				.equals("true");

		JMSMQ = pw.getPropiedad("JMSMQ").equals("true");
		if (JMSMQ) {
			webservice = false;
			if (prefijoEntorno) {
				// The JNDI name is resolved inside the component environment, e.g. "jms/QCF"
				// becomes "java:comp/env/jms/QCF".
				jms = "java:comp/env/" + pw.getPropiedad("JMSResource");
			} else {
				jms = pw.getPropiedad("JMSResource");
			}
		}

		if (!webservice && !JMSMQ)
			inicializaPool();
	}

	/**
	 * Se cargan los parametros de cada una de las propiedades como nombre del
	 * canal, IP DNS, puerto, usuario y password para la conexion hacia la cola
	 * 
	 * @exception IOException
	 */
	private void inicializarMQEnvironment() throws IOException {

		// MQEnvironment fields are static and shared by every MQQueueManager created in this JVM.
		// They are set again right before each connection for that reason.
		MQEnvironment.channel = pw.getPropiedad("qManagerChannel");
		MQEnvironment.hostname = pw.getPropiedad("host");
		// Throws NumberFormatException if the port property is not an integer.
		MQEnvironment.port = Integer.parseInt(pw.getPropiedad("port"));
		MQEnvironment.userID = pw.getPropiedad("qUser");
		MQEnvironment.password = pw.getPropiedad("qPassword");

	}

	/**
	 * El token es inicializado , como una conexion especifica hacia la cola
	 * via MQ
	 * 
	 * @exception IOException
	 */
	private void inicializaPool() throws IOException {

		token = MQEnvironment.addConnectionPoolToken();

	}

	/**
	 * Envia la trama via MQ<br>
	 * (puede usar el webservice, recursos JMS o el llamado a la api MQ)
	 * 
	 * @param mensaje
	 *            instancia de mensaje MQ
	 * @return identificador del mensaje enviado.
	 * @exception IOException
	 * @exception Exception
	 * @exception MQException
	 * @exception ServiceException
	 */
	public byte[] enviarMensaje(MensajeMQ mensaje) throws IOException,
			MQException, ServiceException, Exception {
		MQMessage msg = null;
		MQQueueManager qMgr = null;
		MQQueue envio = null;

		// API mode prefixes the frame with 6 spaces. JMS mode replaces this with 8 spaces. The
		// webservice bridge sends no prefix.
		String relleno = "      ";

		// These values override whatever the caller set on the message. Both terminal fields take
		// the terminalContable property.
		mensaje.setUsuario(pw.getPropiedad("usuario"));
		mensaje.setTerminalLogico(pw.getPropiedad("terminalContable"));
		mensaje.setTerminalContable(pw.getPropiedad("terminalContable"));

		if (webservice) {

			log.info("Usando puente MQ-Webservice");
			PuenteMQService servicio = new PuenteMQServiceLocator();
			PuenteMQ puente = servicio.getPuenteMQ();

			String contenido = mensaje.toString();
			log.info("Enviado mensaje a MQ: " + contenido);

			// The bridge's return value is the id that recibirMensaje later passes to getMessage.
			return puente.putMessage(contenido);

		} else if (JMSMQ) {

			log.info("MQ=JMS=Inicio=Envio=de=Mensaje========================================");

			InitialContext ic = new InitialContext();

			log.fine("Adquiriendo recurso de cola: " + jms);
			QueueConnectionFactory qcf = (QueueConnectionFactory) ic.lookup(jms);
			if (qcf == null)
				throw new Exception(
						"No se obtuvo el recurso del servidor: " + jms);
			log.fine("Creando conexion a cola...");
			QueueConnection qc = qcf.createQueueConnection(
					pw.getPropiedad("qUser"), pw.getPropiedad("qPassword"));
			if (qc == null)
				throw new Exception(
						"No se pudo realizar la conexion a la cola: " + jms);
			// inicializa conexion
			qc.start();

			log.fine("Creando sesion de cola");
			QueueSession qs = qc.createQueueSession(false,
					Session.AUTO_ACKNOWLEDGE);
			if (qs == null)
				throw new Exception(
						"No se pudo crear la sesion de la cola: " + jms);

			log.fine("configurando cola...");
			Queue qe = qs.createQueue(pw
					.getPropiedad("localQueue"));
			if (qe == null)
				throw new Exception("No pudo crear acceso a la cola: "
						+ pw.getPropiedad("localQueue"));
			// 1: el destino recibe mensajes MQ nativos, sin cabecera JMS
			((MQDestination) qe)
					.setTargetClient(1);

			log.fine("Creando mensaje JMS");
			relleno = "        ";
			TextMessage tm = qs.createTextMessage(relleno
					+ mensaje.toString());
			// The format name is padded to fill the 8-character MQ format field.
			tm.setStringProperty("JMS_IBM_Format", "MQSTR   ");
			tm.setJMSReplyTo(qs
					.createQueue(pw.getPropiedad("replyQueue")));

			// propiedades necesarias para MQ
			tm.setStringProperty("userId", pw.getPropiedad("usuario"));
			tm.setStringProperty("replyToQueueManagerName", pw
					.getPropiedad("replyQManager"));
			tm.setStringProperty("applicationOriginData", "LRSS");
			tm.setStringProperty("applicationIdData", "            ");

			log.fine("creando sender...");
			QueueSender qsend = qs.createSender(qe);
			// JMS time-to-live is in milliseconds and msgExpiry is taken as seconds. For example,
			// 30 gives 30000 ms here and 300 in the API path.
			qsend.setTimeToLive(Integer.parseInt(pw
					.getPropiedad("msgExpiry"))
					* 1000);

			qsend.send(tm);
			log.info("Trama: " + tm.getText());

			// Closing the connection also closes the session created from it.
			qsend.close();
			qc.close();
			log.info("mensaje enviando, id: " + tm.getJMSMessageID());

			log.info("MQ=JMS=Fin=======================================================================");

			// The JMS message id string is returned as bytes. recibirMensaje turns it back into a
			// string to select the reply whose JMSCorrelationID equals it.
			return tm.getJMSMessageID().getBytes();

		} else {

			try {
				// Se inicializa entorno MQ
				log.fine("Se inicializa entorno MQ");
				this.inicializarMQEnvironment();
				log.fine("Canal MQ: " + MQEnvironment.channel);
				log.fine("Host MQ: " + MQEnvironment.hostname);
				log.fine("Puerto MQ: " + MQEnvironment.port);
				log.fine("usuario MQ: " + MQEnvironment.userID);
				log.fine("password MQ: ********");

				// Inicializa cola
				log.fine("Conectando a qmanager: "
						+ pw.getPropiedad("qManager"));
				qMgr = new MQQueueManager(pw.getPropiedad("qManager"));

				log.fine("conectando a cola local: "
						+ pw.getPropiedad("localQueue"));
				envio = qMgr.accessQueue(pw.getPropiedad("localQueue"),
						MQC.MQOO_OUTPUT);

				// Inicializar mensaje
				msg = new MQMessage();
				msg.userId = pw.getPropiedad("usuario");
				log
						.fine("configurando respuesta en cola remota: "
								+ pw.getPropiedad("replyQueue"));
				msg.replyToQueueName = pw.getPropiedad("replyQueue");
				log.info("configurando nombre qmanager remoto: "
						+ pw.getPropiedad("replyQManager"));
				msg.replyToQueueManagerName = pw
						.getPropiedad("replyQManager");
				log.fine("configurando tiempo de expiracion: "
						+ pw.getPropiedad("msgExpiry"));
				// MQ expiry counts tenths of a second, so the seconds value is multiplied by 10.
				msg.expiry = Integer.parseInt(pw.getPropiedad("msgExpiry")) * 10;

				msg.applicationOriginData = "LRSS";
				msg.applicationIdData = "            ";
				msg.format = "MQSTR   ";

				// This is a request with a reply-to queue. The reply must carry this message's id
				// as its correlation id, because recibirMensaje matches on that.
				msg.messageType = MQC.MQMT_REQUEST;
				msg.correlationId = MQC.MQCI_NEW_SESSION;
				String contenido = relleno + mensaje.toString();
				log.info("Enviado mensaje a MQ: " + contenido);
				// writeUTF stores a 2-byte length before the text, so the message body is 2 bytes
				// longer than the frame.
				msg.writeUTF(contenido);

				MQPutMessageOptions pmo = new MQPutMessageOptions();

				// put fills msg.messageId, which is the value returned by this method.
				envio.put(msg, pmo);
				log.info("envio ok");

				envio.close();
				// Nulling after a successful close stops the catch block from closing or
				// disconnecting a second time.
				envio = null;
				qMgr.disconnect();
				qMgr = null;
			} catch (MQException me) {
				// Only MQException triggers this cleanup. The queue is closed before the manager
				// is disconnected, and then the original exception is rethrown.
				if (envio != null && envio.isOpen()) {
					envio.close();
					envio = null;
				}
				if (qMgr != null && qMgr.isConnected()) {
					qMgr.disconnect();
					qMgr = null;
				}
				throw me;
			}
			return msg.messageId;
		}
	}

	/**
	 * Recibe la trama via MQ<br>
	 * (puede usar el webservice, recursos JMS o el llamado a la api MQ)<br>
	 * 
	 * 
	 * @param messageId
	 *            id asociado al mensaje.
	 * @return RespuestaMQ instancia de la clase contenedora de la respuesta
	 *         formateada.
	 * 
	 * 
	 * @exception Exception
	 * @exception IOException
	 */
	public RespuestaMQ recibirMensaje(byte[] messageId) throws Exception,
			IOException {

		MQMessage msg = null;
		MQGetMessageOptions gmo = null;
		MQQueueManager qMgr = null;
		MQQueue recepcion = null;

		if (webservice) {

			log.info("Usando puente MQ-Webservice");
			PuenteMQService servicio = new PuenteMQServiceLocator();
			PuenteMQ puente = servicio.getPuenteMQ();

			String respuesta = puente.getMessage(messageId);
			log.info("Respuesta de MQ: " + respuesta);

			return new RespuestaMQ(respuesta);

		} else if (JMSMQ) {

			log.info("MQ=JMS=Inicio=Recepcion=de=mensaje====================================");
			InitialContext ic = new InitialContext();

			log.fine("Adquiriendo recurso de cola: " + jms);
			QueueConnectionFactory qcf = (QueueConnectionFactory) ic.lookup(jms);
			if (qcf == null)
				throw new Exception(
						"No se obtuvo el recurso del servidor: " + jms);

			log.fine("Creando conexion a cola...");
			QueueConnection qc = qcf.createQueueConnection(
					pw.getPropiedad("qUser"), pw.getPropiedad("qPassword"));
			if (qc == null)
				throw new Exception(
						"No se pudo realizar la conexion a la cola: " + jms);
			// inicializa conexion
			qc.start();

			log.fine("Creando sesion de cola");
			QueueSession qs = qc.createQueueSession(false,
					Session.AUTO_ACKNOWLEDGE);
			if (qs == null)
				throw new Exception(
						"No se pudo crear la sesion de la cola: " + jms);

			Queue qr = qs.createQueue(pw
					.getPropiedad("remoteQueue"));
			if (qr == null)
				throw new Exception("No pudo crear acceso a la cola: "
						+ pw.getPropiedad("remoteQueue"));

			log.fine("creando receiver...");
			// Only a reply whose JMSCorrelationID equals the id from enviarMensaje is delivered.
			// The connection must already be started for receive to return anything.
			QueueReceiver qreceive = qs.createReceiver(qr,
					"JMSCorrelationID = '" + new String(messageId) + "'");

			log.info("Esperando por el mensaje con id: "
					+ new String(messageId));
			// hasta tres intentos de espera por la respuesta
			TextMessage tm = (TextMessage) qreceive
					.receive(Integer.parseInt(pw.getPropiedad("qTimeout")));
			// Each receive waits qTimeout ms, so the worst case is three times that, e.g. 15000 ms
			// for a qTimeout of 5000.
			if (tm == null) {
				tm = (TextMessage) qreceive.receive(Integer.parseInt(pw
						.getPropiedad("qTimeout")));
				if (tm == null)
					tm = (TextMessage) qreceive.receive(Integer.parseInt(pw
							.getPropiedad("qTimeout")));
			}
			// Receiver, session and connection are closed before the null check, so the no-reply
			// exception does not leave them open.
			qreceive.close();
			qs.close();
			qc.close();

			if (tm == null) {
				log.info("no se recibio respuesta de host!");
				log.info("MQ=JMS=Fin=======================================================================");
				throw new Exception("No se obtuvo repuesta de host!");
			}
			log.info("Trama: " + tm.getText());
			log.info("MQ=JMS=Fin=======================================================================");
			return new RespuestaMQ(tm.getText());
		}

		String respuesta;

		try {
			// Se inicializa entorno MQ
			log.fine("Se inicializa entorno MQ");
			inicializarMQEnvironment();
			log.fine("Canal MQ: " + MQEnvironment.channel);
			log.fine("Host MQ: " + MQEnvironment.hostname);
			log.fine("Puerto MQ: " + MQEnvironment.port);
			log.fine("usuario MQ: " + MQEnvironment.userID);
			log.fine("password MQ: ********");

			// Inicializa cola
			log.fine("Conectando a qmanager: " + pw.getPropiedad("qManager"));
			qMgr = new MQQueueManager(pw.getPropiedad("qManager"));

			log.fine("conectando a cola de respuesta: "
					+ pw.getPropiedad("remoteQueue"));
			// The queue is opened for input and browse, but the get below uses only MQGMO_WAIT. A
			// matched message is therefore removed from the queue.
			recepcion = qMgr.accessQueue(pw
					.getPropiedad("remoteQueue"),
					MQC.MQOO_INPUT_AS_Q_DEF + MQC.MQOO_BROWSE);
			// Inicializar mensaje
			msg = new MQMessage();
			// Selects the reply whose correlation id equals the request's message id.
			msg.correlationId = messageId;

			gmo = new MQGetMessageOptions();
			gmo.options = MQC.MQGMO_WAIT;
			gmo.matchOptions = MQC.MQMO_MATCH_CORREL_ID;
			log.fine("configurando timeout para llegada del mensaje: "
					+ pw.getPropiedad("qTimeout"));
			// waitInterval is in milliseconds.
			gmo.waitInterval = Integer.parseInt(pw.getPropiedad("qTimeout"));

			log.info("inicia busqueda del mensaje...");
			// Throws MQException with MQRC_NO_MSG_AVAILABLE when nothing matches within the wait.
			// That case is handled below.
			recepcion.get(msg, gmo);

			respuesta = msg.readLine();
			log.info("Respuesta de MQ: " + respuesta);

			recepcion.close();
			recepcion = null;

			qMgr.disconnect();
			qMgr = null;
		} catch (MQException me) {
			// mensaje no disponible: se reintenta doblando el tiempo de espera
			if (me.completionCode == MQException.MQCC_FAILED
					&& me.reasonCode == MQException.MQRC_NO_MSG_AVAILABLE) {
				// There are up to three gets, waiting 1x, 2x and 4x qTimeout. For 5000 that is
				// 5000, 10000 and 20000 ms, or 35000 ms in total.
				try {
					log.info("el mensaje no se ha encontrado!");

					gmo.waitInterval = gmo.waitInterval * 2;
					log.fine("configurando timeout(x2) para llegada del mensaje: "
							+ gmo.waitInterval);
					recepcion.get(msg, gmo);

					recepcion.close();
					recepcion = null;
					qMgr.disconnect();
					qMgr = null;
					String respuesta1 = msg.readLine();
					log.info("Respuesta de MQ: " + respuesta1);
					return new RespuestaMQ(respuesta1);
				} catch (MQException me2) {
					if (me2.completionCode == MQException.MQCC_FAILED
							&& me2.reasonCode == MQException.MQRC_NO_MSG_AVAILABLE) {
						log.info("el mensaje no se ha encontrado!");

						gmo.waitInterval = gmo.waitInterval * 2;
						log.fine("configurando timeout(x2) para llegada del mensaje: "
								+ gmo.waitInterval);
						try {
							recepcion.get(msg, gmo);
						} catch (MQException me3) {
							if (recepcion != null && recepcion.isOpen()) {
								recepcion.close();
								recepcion = null;
							}
							if (qMgr != null && qMgr.isConnected()) {
								qMgr.disconnect();
								qMgr = null;
							}
							throw me3;
						}

						recepcion.close();
						recepcion = null;
						qMgr.disconnect();
						qMgr = null;
						String respuesta1 = msg.readLine();
						log.info("Respuesta de MQ: " + respuesta1);
						return new RespuestaMQ(respuesta1);
					} else {
						if (recepcion != null && recepcion.isOpen()) {
							recepcion.close();
							recepcion = null;
						}
						if (qMgr != null && qMgr.isConnected()) {
							qMgr.disconnect();
							qMgr = null;
						}
						throw me2;
					}
				}
			} else {
				if (recepcion != null && recepcion.isOpen()) {
					recepcion.close();
					recepcion = null;
				}
				if (qMgr != null && qMgr.isConnected()) {
					qMgr.disconnect();
					qMgr = null;
				}
				throw me;
			}
		} catch (Exception e) {
			// This is a sibling catch, so an MQException rethrown above never reaches it. It
			// covers other failures, such as a non-numeric qTimeout.
			if (recepcion != null && recepcion.isOpen()) {
				recepcion.close();
				recepcion = null;
			}
			if (qMgr != null && qMgr.isConnected()) {
				qMgr.disconnect();
				qMgr = null;
			}
			throw e;
		}
		return new RespuestaMQ(respuesta);
	}

	/**
	 * Finaliza este objeto contenedor del token
	 * 
	 * @exception Throwable
	 */
	protected void finalize() throws Throwable {
		// Mirrors the constructors, since the token exists only in native API mode.
		if (!webservice && !JMSMQ) {
			MQEnvironment.removeConnectionPoolToken(token);
		}

		super.finalize();
	}

	/**
	 * Llamado para terminar el token.
	 * 
	 * @see ConexionMQ#finalize
	 * 
	 * @exception Throwable
	 */
	public void finalizar() throws Throwable {
		// Calls finalize directly, so the token is removed now rather than at garbage collection.
		this.finalize();
	}

}
