/*
 * Produces a weekly delimited report of approved project quotas and the loans disbursed against
 * them, one block of rows per project followed by a total row. run reads SQL rows ordered by
 * project; at each change of project code it writes the previous project's total through
 * agregoRompimiento, then buscarDatoProyecto looks up the project's lot ('L'), pre-operative ('P')
 * and construction ('C') loans into shared instance fields. procesaRegistro writes each detail row
 * from those fields and, for construction rows, adds continuation rows for further linked loans
 * through a recursive overload. Each lookup and row writer comes in a ConexionMQ and a JDBC
 * Connection form, picked from what the connection factory returns.
 */
package com.lorvarel.tareas;

import com.ibm.mq.MQException;
import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.facade.VisitaFC;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.dao.DesembolsoDAO;
import com.lorvarel.mq.dao.PrestamoDAO;
import com.lorvarel.mq.dto.DesembolsoDTO;
import com.lorvarel.mq.dto.PrestamoDTO;
import com.lorvarel.mq.facade.PrestamoFC;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Conexion.ConexionDecision;
import com.lorvarel.reportesBatch.Conexion.FactoryConexion;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;
import javax.swing.text.InternationalFormatter;

/**
 * Session bean that is also a Runnable, so the report is built on a separate thread started by
 * process; the instance fields below carry one project's loan data from buscarDatoProyecto to
 * procesaRegistro and agregoRompimiento.
 */
public class InformeDesembolsoXProyectoBean implements SessionBean, Runnable {

	private SessionContext mySessionCtx;
	/**
	 * Database access object created in process; run needs it for the connection and report
	 * registration, and the continuation rows use it to sum visit progress, so run relies on
	 * process having set it first.
	 */
	private ConexionBD cbd=null;
	/**
	 * Per-project flags, set true by buscarDatoProyecto only when a loan of that type exists and
	 * its estado is not '7', '8', '9' or 'A'; procesaRegistro skips detail rows of a type whose
	 * flag is false.
	 */
	private boolean lote=false;
	private boolean preoperativo=false;
	private boolean construccion=false;
	/**
	 * Per-project disbursed totals shown in the "Valor total desembolsado" column and summed into
	 * the break row; buscarDatoProyecto resets them to zero before each project.
	 */
	private BigDecimal desemLote=null;
	private BigDecimal desemPreo=null;
	private BigDecimal desemCons=null;
	/**
	 * Maps the type letters "L", "P" and "C" to the PrestamoDTO found for the current project;
	 * procesaRegistro reads the loan columns from the entry matching the row's DETS_TIPO.
	 */
	private Hashtable ht ;
	
	public SessionContext getSessionContext() {
		return mySessionCtx;
	}
	public void setSessionContext(SessionContext ctx) {
		mySessionCtx = ctx;
		}
	public void ejbCreate() throws CreateException {
		}
	public void ejbActivate() {
		}
	public void ejbPassivate() {
		}
	public void ejbRemove() {
		}
	
	static final long serialVersionUID = 3206093459760846163L;
	
	/**
	 * Drives the whole report: registers it, runs the query, writes the header, then walks the
	 * rows and delegates project lookups and row writing, closing output, result set and
	 * connection at the end. SQL and I/O errors are logged and end the run early; the finally
	 * block still releases the MQ link and the connection.
	 */
	public void run()
	{
		// Selects approved requests (SOL_ESTADO 'G') with their detail rows, builder, and the
		// project's highest-numbered visit that has a real date. The ORDER BY on PRO_CODIGO keeps
		// each project's rows together, which the break detection below depends on; within a
		// project rows follow branch and then type letter.
		String sql="SELECT SYSDATE FECHAACTUAL, CONS_NOMBRE, PRO_NUMFIDEICO, PRO_NOMFIDU, PRO_CODIGO, PRO_NOMBRE, DETS_ARPOBADO, PRO_SUCURSAL, "+
				   "SOL_FECFINAL, VIS_FECREAL, (PRO_X100AVAOBRINI + PRO_X100AVAOBRA) AVANCEACUMULADO, DETS_TIPO "+
				   "FROM PROYECTO, CONSTRUCTOR, SOLICITUD, DETSOLICITUD, VISITA "+
				   "WHERE CONS_CODIGO = PRO_CONS_CODIGO"+
				   " AND SOL_PRO_CODIGO = PRO_CODIGO"+
				   " AND SOL_ESTADO = 'G'" +
				   " AND DETS_PRO_CODIGO = PRO_CODIGO" +
				   " AND DETS_SOL_CODIGO = SOL_CODIGO" +
				   " AND VIS_PRO_CODIGO = PRO_CODIGO" + 
				   " AND VIS_NUMVIS = ("+
				   "     SELECT MAX(V1.VIS_NUMVIS)"+
				   "     FROM VISITA V1"+
				   "     WHERE V1.VIS_PRO_CODIGO = PRO_CODIGO"+
				   "     AND V1.VIS_FECREAL IS NOT NULL )"+
				   " ORDER BY PRO_CODIGO, PRO_SUCURSAL, DETS_TIPO";
		
		Log log=null;
		Connection conn=null;
		
		
		ConexionMQ mq=null;
		ConexionDecision decision=null;
		// Twenty header titles; every row writer in this class emits exactly twenty fields in this
		// order, so adding or moving a column means changing all of them together.
		String[] columnas={"Fecha de proceso - hora", "Nombre Cliente", "No. Fideicomiso", "Nombre Fiduciaria", "Nombre Proyecto",
						   "Codigo Proyecto", "Cupo ", "Valor total desembolsado ", "Cupo disponible", "Sucursal",
						   "Fecha aprobacion cupo.","No. prestamo","Fecha desembolso", "Valor desembolso", "Tasa e.a.",
						   "UVR / DTF", "Puntos", "% Avance acumulado ", "Fecha ultima visita", "% Autorizado a desembolsar"};
	
		// Whether the current project's loan lookup succeeded; when false its remaining rows are
		// skipped.
		boolean procesar=false;
		
		try
		{
			
			log=new Log(this.getClass().getName());
			log.info("Inicia tarea para desembolsos x proyecto");
			
			// Registers the report run with the weekly output name; any failure here is only
			// logged so the report is still produced.
			try{ simuladorFuncionesHost.insertoReporte("2", SalidaArchivo.getSalidaNombreSemanal("InformeDesembolsoXProyecto.properties",0), cbd, log);	
			}catch (Exception e) { log.excepcion(e);	}
		
			// The connection is used only for reads and is handed to the connection factory as
			// well.
			conn=cbd.getConexionNoCommit();
			Statement sentencia=conn.createStatement();
			ResultSet registros=sentencia.executeQuery(sql);
			
			// Opens the weekly output file named from the properties file; headers go first so
			// data rows follow them.
			FileOutputStream salida=SalidaArchivo.getSalidaArchivoSemanal("InformeDesembolsoXProyecto.properties",0);
			
			SalidaArchivo.escribirEncabezados(salida,columnas);
			
			// Starts at 0, so the first row always counts as a new project. The flags are cleared
			// here, so the break written for it finds them false and writes nothing.
			int codigoActual=0;
			lote=false;
			preoperativo=false;
			construccion=false;
			int codigoNuevo=0;
			// The factory decides the access path for the run: when the decision exposes an MQ
			// connection the MQ overloads are used, otherwise the JDBC overloads receive
			// decision.getConn().
			FactoryConexion factory=new FactoryConexion();
			decision=factory.factoryInstaciaConexion(conn, log);
			mq=decision.getConnMQ();
			// An empty result writes only the header and logs that there was nothing to process.
			if(registros.next())
			{

				// Labelled so the skip loop can jump straight to this loop's condition when the
				// rows run out.
				externo:
				do
				{
					//datos generales del proyecto
					codigoNuevo=registros.getInt("PRO_CODIGO");
					// A change of PRO_CODIGO marks a new project: the previous project's total is
					// written first, while the fields still hold its data, and only then are they
					// reloaded for the new code.
					if(codigoActual!=codigoNuevo)
					{
						//entro a un proyecto diferente, agrego rompimiento de los desembolsos del proyecto anterior
						agregoRompimiento(salida, log);
						codigoActual=codigoNuevo;
						//obtengo los datos de desembolsos para el nuevo proyecto.
						if(ht!=null){
						ht.clear();
						}
						ht=null;
						// Same lookup either way; only the access path differs.
						if(decision.getConnMQ()!=null)
						{
							procesar=buscarDatoProyecto(codigoNuevo, decision.getConnMQ(), log);
						}
						else
						{
							procesar=buscarDatoProyecto(codigoNuevo, decision.getConn(), log);
						}
					}
					codigoActual=registros.getInt("PRO_CODIGO");
					
					// When the lookup failed, rows are advanced until the project code changes, so
					// none of the failed project's rows reach the file. The first row of the next
					// project is then looked up and, if that succeeds, written here, since the
					// outer loop's next() will move past it.
					if(!procesar)
					{
						//salto los registros restantes del proyecto que no se pudo procesar
						do
						{
							// Running out of rows inside a skipped project jumps to the outer
							// condition, whose next() call finds no further row and ends the loop.
							if(!registros.next())
							{
								continue externo;
							}
							codigoNuevo=registros.getInt("PRO_CODIGO");
						} while(codigoNuevo==codigoActual);
						codigoActual=codigoNuevo;
						// Lookup for the project reached by the skip loop, through the JDBC
						// connection from the decision.
						procesar=buscarDatoProyecto(codigoNuevo, decision.getConn(), log);
						if(procesar)
						{
							procesaRegistro(registros, salida,decision.getConn() , log);
						}
					}
					else if(decision.getConnMQ()!=null)
					{
						// Normal path: the project lookup succeeded and this row is written with
						// the MQ overload.
						procesaRegistro(registros, salida,decision.getConnMQ() , log);
					}
					else
					{
						procesaRegistro(registros, salida,decision.getConn() , log);
					}
				}	while(registros.next());
				
				//rompimiento para ultimo registro
				agregoRompimiento(salida, log);
			}
			else
			{
				// Reached only when the query returned no rows at all.
				log.info("No hay registros para procesar");
			}

			// The output is closed before the database objects so the written report is complete
			// even if a later close fails.
			salida.close();
			registros.close();
			sentencia.close();
			conn.close();
			
		}catch(SQLException ex)
		{
			log.excepcion(ex);
		}catch (IOException ex)
		{
			log.excepcion(ex);
		}finally
		{
			// The MQ link is finalised even after an error; any failure there is logged so the
			// connection below is still closed.
			if(mq!=null)
			{
				try
				{
					mq.finalizar();
				}catch (Throwable e)
				{
					log.excepcion(e);
				}
			}

			try
			{
				// The connection may already be closed by the normal path, so it is only closed
				// again when still open.
				if(conn!=null && !conn.isClosed())
				{
					conn.close();
				}
			} catch(SQLException ex)
			{
				log.excepcion(ex);
			}
			
			log.info("Finaliza desembolsos realizados");
		}
		

	}
	
	
	/**
	 * Creates the database access object and starts run on a new thread, returning at once; the
	 * task status argument is not used, so completion and errors appear only in the log.
	 */
	public void process(TaskStatus status) throws NamingException 
	{
		cbd=new ConexionBD();
		Thread hilo=new Thread(this);
		hilo.start();
	}
	
	/**
	 * Loads one project's loan data over MQ and reports whether its rows may be written. For each
	 * type letter L, P and C it asks DesembolsoDAO for the loan number, then PrestamoDAO for the
	 * loan; a loan whose estado is not '7', '8', '9' or 'A' sets the flag, the total and the ht
	 * entry. A "NO SE ENCONTRARON DATOS" error only means that type is absent; every other failure
	 * returns false. Flags, totals and ht are rebuilt each call, so the previous project's data
	 * never carries over.
	 */
	private boolean buscarDatoProyecto(int proyecto, ConexionMQ mq, Log log)
	{
		
		DesembolsoDTO des=null;
		PrestamoDTO pre=null;
		lote=false;
		preoperativo=false;
		construccion=false;
		desemLote=new BigDecimal("0");
		desemPreo=new BigDecimal("0");
		desemCons=new BigDecimal("0");
		
		// A new map per project; procesaRegistro looks up the loan for each row in it by type
		// letter.
		ht=new Hashtable();
		//verifico si tiene un prestamo lote 
		des=new DesembolsoDTO();
		des.setCodigoProyecto(proyecto);
		des.setTipo('L');
		
		try
		{
			// Finds the loan number of the project's lot loan, if any.
			des=DesembolsoDAO.getPrestamo(mq, des);
		}catch (ErrorTransaccionException ex)
		{
			des=null;
			log.excepcion(ex);
			// Only the exact "NO SE ENCONTRARON DATOS" message is accepted as "no loan of this
			// type"; des stays null so the detail lookup below is skipped.
			if(!ex.getMessage().equals("NO SE ENCONTRARON DATOS"))
			{
				return false;
			}
		}
		catch (Exception ex)
		{
			log.severe("No se pudo procesar el registro, al buscar prestamo tipo lote en host!");
			log.excepcion(ex);	
			return false;
		}
		// Only reached when a loan number was found for this type.
		if(des!=null)
		{
			pre=new PrestamoDTO();
			pre.setNumero(des.getPrestamo());
			try
			{
				pre=PrestamoDAO.getPrestamo(mq, pre);
				// Loans with estado '7', '8', '9' or 'A' are left out: the flag stays false and
				// rows of this type are not written.
				if(pre.getEstado()!='7' &&
						pre.getEstado()!='8' &&
						pre.getEstado()!='9' &&
						pre.getEstado()!='A'	)	
				{
					//si prestamo aprobado se va para el informe
					lote=true;
					desemLote=pre.getImporteConcedido();
					// Stored so procesaRegistro can print this loan's number, dates, rate and
					// points.
					ht.put("L", pre);
				}
			}catch (ErrorTransaccionException ex)
			{
				log.severe("No se encontraron datos para prestamo "+des.getPrestamo()+" en host, no es posible procesar el registro!");
				log.excepcion(ex);
				return false;
			}
			catch (Exception ex)
			{
				log.severe("No se pudo procesar el registro, al buscar datos del prestamo "+des.getPrestamo()+" en host!");
				log.excepcion(ex);
				return false;
			}
		}
		
		//verifico si tiene un prestamo preoperativo 
		des=new DesembolsoDTO();
		des.setCodigoProyecto(proyecto);
		// Same steps as for the lot loan, filling the pre-operative flag, total and "P" entry.
		des.setTipo('P');
		
		try
		{
			des=DesembolsoDAO.getPrestamo(mq, des);
		}catch (ErrorTransaccionException ex)
		{
			des=null;
			log.excepcion(ex);
			if(!ex.getMessage().equals("NO SE ENCONTRARON DATOS"))
			{
				return false;
			}
		}
		catch (Exception ex)
		{
			log.severe("No se pudo procesar el registro, al buscar prestamo tipo preoperativo en host!");
			log.excepcion(ex);	
			return false;
		}
		if(des!=null)
		{
			pre=new PrestamoDTO();
			pre.setNumero(des.getPrestamo());
			try
			{
				pre=PrestamoDAO.getPrestamo(mq, pre);
				if(pre.getEstado()!='7' &&
						pre.getEstado()!='8' &&
						pre.getEstado()!='9' &&
						pre.getEstado()!='A'	)	
				{
					preoperativo=true;
					desemPreo=pre.getImporteConcedido();
					ht.put("P", pre);
				}
			}catch (ErrorTransaccionException ex)
			{
				log.severe("No se encontraron datos para prestamo "+des.getPrestamo()+" en host, no es posible procesar el registro!");
				log.excepcion(ex);
				return false;
			}
			catch (Exception ex)
			{
				log.severe("No se pudo procesar el registro, al buscar datos del prestamo "+des.getPrestamo()+" en host!");
				log.excepcion(ex);
				return false;
			}

		}
		
		//verifico si tiene un prestamo contruccion
		des=new DesembolsoDTO();
		des.setCodigoProyecto(proyecto);
		// Same steps for the construction loan; its amount here is only provisional because the
		// block below recomputes desemCons.
		des.setTipo('C');
		
		try
		{
			des=DesembolsoDAO.getPrestamo(mq, des);
		}catch (ErrorTransaccionException ex)
		{
			des=null;
			log.excepcion(ex);
			if(!ex.getMessage().equals("NO SE ENCONTRARON DATOS"))
			{
				return false;
			}
		}
		catch (Exception ex)
		{
			log.severe("No se pudo procesar el registro, al buscar prestamo tipo preoperativo en host!");
			log.excepcion(ex);	
			return false;
		}
		if(des!=null)
		{
			pre=new PrestamoDTO();
			pre.setNumero(des.getPrestamo());
			try
			{
				pre=PrestamoDAO.getPrestamo(mq, pre);
				if(pre.getEstado()!='7' &&
						pre.getEstado()!='8' &&
						pre.getEstado()!='9' &&
						pre.getEstado()!='A'	)	
				{
					construccion=true;
					// desemCons is zero at this point, so the sum equals the construction loan's
					// granted amount.
					desemCons=desemCons.add(pre.getImporteConcedido());
					ht.put("C", pre);
				}
			}catch (ErrorTransaccionException ex)
			{
				log.severe("No se encontraron datos para prestamo "+des.getPrestamo()+" en host, no es posible procesar el registro!");
				log.excepcion(ex);
				return false;
			}
			catch (Exception ex)
			{
				log.severe("No se pudo procesar el registro, al buscar datos del prestamo "+des.getPrestamo()+" en host!");
				log.excepcion(ex);
				return false;
			}

			
		}
		
		// For construction the total comes from all loans linked to the project rather than the
		// single loan found above. Example: three linked loans of credit type 'C' with amounts
		// 100, 200 and 50, the second with estado '7', give desemCons = 150. If the linked count
		// is zero the loop never runs and desemCons stays at zero while the construction flag
		// remains true.
		if(construccion)
		{
			
			int totalPres=0;
			desemCons=new BigDecimal("0");
			pre=new PrestamoDTO();
			//busco por prestamista la cantidad de prestamos "hipotecario y puntuales" del proyecto
			pre.setCodigoProyecto(proyecto);
			try
			{
				// Asks for the number of loans linked to the project; the indices 1 to that count
				// are then fetched one by one.
				pre=PrestamoDAO.getCuentaVinculados(mq, pre);
				totalPres=pre.getPrestamosVinculados();
			} catch (ErrorTransaccionException ex)
			{
				log.severe("error al buscar numero de prestamos vinculados, no es posible procesar el registro");
				log.excepcion(ex);
				return false;
			}catch (Exception ex)
			{
				log.severe("error al buscar numero de prestamos vinculados, no es posible procesar el registro");
				log.excepcion(ex);
				return false;
			}
			//buscar todos los prestamos puntuales
			for(int i=1; i<=totalPres; i++)
			{
				pre=new PrestamoDTO();
				pre.setCodigoProyecto(proyecto);
				pre.setIndicePuntual(i);
				// Reset again on the first index, so the total holds only loans summed in this
				// loop.
				if(i==1)
				{
					desemCons=new BigDecimal("0");
				}
				
				try
				{
					// Fetches the linked loan at index i and then its full details, which carry
					// credit type, estado and granted amount.
					pre=PrestamoDAO.getPrestamoPuntual(mq, pre);
					pre=PrestamoDAO.getPrestamo(mq, pre);
					// Only construction-type loans outside estado '7', '8', '9' and 'A' are added
					// to the total.
					if(pre.getTipoCredito()=='C' && pre.getEstado()!='7' 
							&& pre.getEstado()!='8'
							&& pre.getEstado()!='9'
							&& pre.getEstado()!='A')
					{
						desemCons=desemCons.add(pre.getImporteConcedido());
						log.info("desembolso contructor" +desemCons+"importe concedido"+pre.getImporteConcedido());
					}
				}catch (MQException ex)
				{
					log.severe("error grave al tratar de buscar los datos del prestamo consructor para aproyecto"+proyecto+", no se procesara el registro");
					log.excepcion(ex);
					return false;
				}catch (Exception ex)
				{	
					log.severe("error grave al tratar de buscar los datos del prestamo consructor para aproyecto"+proyecto+", no se procesara el registro");
					log.excepcion(ex);
					return false;
				} 
			}	
		}
		// True means every lookup either succeeded or found no loan of that type.
		return true;

		
	}
	
	
	/**
	 * JDBC Connection version of the MQ lookup above, with identical steps, filters and results;
	 * both must change together.
	 */
	private boolean buscarDatoProyecto(int proyecto, Connection mq, Log log)
	{
		
		DesembolsoDTO des=null;
		PrestamoDTO pre=null;
		lote=false;
		preoperativo=false;
		construccion=false;
		desemLote=new BigDecimal("0");
		desemPreo=new BigDecimal("0");
		desemCons=new BigDecimal("0");
		
		ht=new Hashtable();
		//verifico si tiene un prestamo lote 
		des=new DesembolsoDTO();
		des.setCodigoProyecto(proyecto);
		des.setTipo('L');
		
		try
		{
			des=DesembolsoDAO.getPrestamo(mq, des);
		}catch (ErrorTransaccionException ex)
		{
			des=null;
			log.excepcion(ex);
			if(!ex.getMessage().equals("NO SE ENCONTRARON DATOS"))
			{
				return false;
			}
		}
		catch (Exception ex)
		{
			log.severe("No se pudo procesar el registro, al buscar prestamo tipo lote en host!");
			log.excepcion(ex);	
			return false;
		}
		if(des!=null)
		{
			pre=new PrestamoDTO();
			pre.setNumero(des.getPrestamo());
			try
			{
				pre=PrestamoDAO.getPrestamo(mq, pre);
				if(pre.getEstado()!='7' &&
						pre.getEstado()!='8' &&
						pre.getEstado()!='9' &&
						pre.getEstado()!='A'	)	
				{
					//si prestamo aprobado se va para el informe
					lote=true;
					desemLote=pre.getImporteConcedido();
					ht.put("L", pre);
				}
			}catch (ErrorTransaccionException ex)
			{
				log.severe("No se encontraron datos para prestamo "+des.getPrestamo()+" en host, no es posible procesar el registro!");
				log.excepcion(ex);
				return false;
			}
			catch (Exception ex)
			{
				log.severe("No se pudo procesar el registro, al buscar datos del prestamo "+des.getPrestamo()+" en host!");
				log.excepcion(ex);
				return false;
			}
		}
		
		//verifico si tiene un prestamo preoperativo 
		des=new DesembolsoDTO();
		des.setCodigoProyecto(proyecto);
		des.setTipo('P');
		
		try
		{
			des=DesembolsoDAO.getPrestamo(mq, des);
		}catch (ErrorTransaccionException ex)
		{
			des=null;
			log.excepcion(ex);
			if(!ex.getMessage().equals("NO SE ENCONTRARON DATOS"))
			{
				return false;
			}
		}
		catch (Exception ex)
		{
			log.severe("No se pudo procesar el registro, al buscar prestamo tipo preoperativo en host!");
			log.excepcion(ex);	
			return false;
		}
		if(des!=null)
		{
			pre=new PrestamoDTO();
			pre.setNumero(des.getPrestamo());
			try
			{
				pre=PrestamoDAO.getPrestamo(mq, pre);
				if(pre.getEstado()!='7' &&
						pre.getEstado()!='8' &&
						pre.getEstado()!='9' &&
						pre.getEstado()!='A'	)	
				{
					preoperativo=true;
					desemPreo=pre.getImporteConcedido();
					ht.put("P", pre);
				}
			}catch (ErrorTransaccionException ex)
			{
				log.severe("No se encontraron datos para prestamo "+des.getPrestamo()+" en host, no es posible procesar el registro!");
				log.excepcion(ex);
				return false;
			}
			catch (Exception ex)
			{
				log.severe("No se pudo procesar el registro, al buscar datos del prestamo "+des.getPrestamo()+" en host!");
				log.excepcion(ex);
				return false;
			}

		}
		
		//verifico si tiene un prestamo contruccion
		des=new DesembolsoDTO();
		des.setCodigoProyecto(proyecto);
		des.setTipo('C');
		
		try
		{
			des=DesembolsoDAO.getPrestamo(mq, des);
		}catch (ErrorTransaccionException ex)
		{
			des=null;
			log.excepcion(ex);
			if(!ex.getMessage().equals("NO SE ENCONTRARON DATOS"))
			{
				return false;
			}
		}
		catch (Exception ex)
		{
			log.severe("No se pudo procesar el registro, al buscar prestamo tipo preoperativo en host!");
			log.excepcion(ex);	
			return false;
		}
		if(des!=null)
		{
			pre=new PrestamoDTO();
			pre.setNumero(des.getPrestamo());
			try
			{
				pre=PrestamoDAO.getPrestamo(mq, pre);
				if(pre.getEstado()!='7' &&
						pre.getEstado()!='8' &&
						pre.getEstado()!='9' &&
						pre.getEstado()!='A'	)	
				{
					construccion=true;
					desemCons=desemCons.add(pre.getImporteConcedido());
					ht.put("C", pre);
				}
			}catch (ErrorTransaccionException ex)
			{
				log.severe("No se encontraron datos para prestamo "+des.getPrestamo()+" en host, no es posible procesar el registro!");
				log.excepcion(ex);
				return false;
			}
			catch (Exception ex)
			{
				log.severe("No se pudo procesar el registro, al buscar datos del prestamo "+des.getPrestamo()+" en host!");
				log.excepcion(ex);
				return false;
			}

			
		}
		
		// Recomputes the construction total from the linked loans exactly as the MQ version does.
		if(construccion)
		{
			
			int totalPres=0;
			desemCons=new BigDecimal("0");
			pre=new PrestamoDTO();
			//busco por prestamista la cantidad de prestamos "hipotecario y puntuales" del proyecto
			pre.setCodigoProyecto(proyecto);
			try
			{
				pre=PrestamoDAO.getCuentaVinculados(mq, pre);
				totalPres=pre.getPrestamosVinculados();
			} catch (ErrorTransaccionException ex)
			{
				log.severe("error al buscar numero de prestamos vinculados, no es posible procesar el registro");
				log.excepcion(ex);
				return false;
			}catch (Exception ex)
			{
				log.severe("error al buscar numero de prestamos vinculados, no es posible procesar el registro");
				log.excepcion(ex);
				return false;
			}
			//buscar todos los prestamos puntuales
			for(int i=1; i<=totalPres; i++)
			{
				pre=new PrestamoDTO();
				pre.setCodigoProyecto(proyecto);
				pre.setIndicePuntual(i);
				if(i==1)
				{
					desemCons=new BigDecimal("0");
				}
				
				try
				{
					pre=PrestamoDAO.getPrestamoPuntual(mq, pre);
					pre=PrestamoDAO.getPrestamo(mq, pre);
					if(pre.getTipoCredito()=='C' && pre.getEstado()!='7' 
							&& pre.getEstado()!='8'
							&& pre.getEstado()!='9'
							&& pre.getEstado()!='A')
					{
						desemCons=desemCons.add(pre.getImporteConcedido());
						log.info("desembolso contructor" +desemCons+"importe concedido"+pre.getImporteConcedido());
					}
				}catch (MQException ex)
				{
					log.severe("error grave al tratar de buscar los datos del prestamo consructor para aproyecto"+proyecto+", no se procesara el registro");
					log.excepcion(ex);
					return false;
				}catch (Exception ex)
				{	
					log.severe("error grave al tratar de buscar los datos del prestamo consructor para aproyecto"+proyecto+", no se procesara el registro");
					log.excepcion(ex);
					return false;
				} 
			}	
		}
		return true;

		
	}
	
	
	/**
	 * Writes one detail row over MQ using the per-project fields. Rows of type L, P or C are
	 * skipped when that type's flag is false. Example with quota 1,000,000 and desemLote 250,000:
	 * disbursed "$ 250,000", available "$ 750,000", authorised about 25%. A construction row is
	 * followed by continuation rows when the project has more than one linked loan.
	 */
	private void procesaRegistro(ResultSet registro, FileOutputStream salida, ConexionMQ mq, Log log) throws IOException, SQLException
	{
		PrestamoDTO pre=null;
		
		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat tmf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		
		// The three nested checks each exclude one type letter whose loan was not accepted by
		// buscarDatoProyecto.
		if(!(registro.getString("DETS_TIPO").equals("L") && !lote))
		{
			if(!(registro.getString("DETS_TIPO").equals("P") && !preoperativo))
			{
				if(!(registro.getString("DETS_TIPO").equals("C") && !construccion))
				{
		
				//Fecha de proceso
				SalidaArchivo.escribir(salida, tmf.format(registro.getTimestamp("FECHAACTUAL")));
				//Nombre Cliente
				SalidaArchivo.escribir(salida, registro.getString("CONS_NOMBRE"));
				
				//No. Fideicomiso
				SalidaArchivo.escribir(salida, registro.getString("PRO_NUMFIDEICO"));
				
				// Nombre Fiduciaria
				SalidaArchivo.escribir(salida, registro.getString("PRO_NOMFIDU"));
				
				// Nombre Proyecto
				SalidaArchivo.escribir(salida,registro.getString("PRO_NOMBRE"));
				
				// Codigo Proyecto
				SalidaArchivo.escribir(salida, registro.getInt("PRO_CODIGO"));
				
				// Cupo
				SalidaArchivo.escribir(salida, registro.getBigDecimal("DETS_ARPOBADO"),"$ #,##0");
				
				// 	Valor Total desembolsado
				if(registro.getString("DETS_TIPO").equals("L"))
				{
					// Exactly one of these three writes fires per row, keeping the column count at
					// twenty.
					SalidaArchivo.escribir(salida, desemLote,"$ #,##0");
				}
				if(registro.getString("DETS_TIPO").equals("P"))
				{
					SalidaArchivo.escribir(salida, desemPreo,"$ #,##0");
				}
				if(registro.getString("DETS_TIPO").equals("C"))
				{
					SalidaArchivo.escribir(salida, desemCons,"$ #,##0");
				}
				
				
				//Cupo disponible
				if(registro.getString("DETS_TIPO").equals("L"))
				{
					// Available quota is the approved quota minus the type's disbursed total and
					// goes negative when more was disbursed than approved.
					SalidaArchivo.escribir(salida, registro.getBigDecimal("DETS_ARPOBADO").subtract(desemLote),"$ #,##0");
				}
				if(registro.getString("DETS_TIPO").equals("P"))
				{
					SalidaArchivo.escribir(salida, registro.getBigDecimal("DETS_ARPOBADO").subtract(desemPreo),"$ #,##0");
				}
				if(registro.getString("DETS_TIPO").equals("C"))
				{
					SalidaArchivo.escribir(salida, registro.getBigDecimal("DETS_ARPOBADO").subtract(desemCons),"$ #,##0");
				}
				
				//Sucursal 
				SalidaArchivo.escribir(salida, registro.getString("PRO_SUCURSAL"));
				
				//Fecha Aprobacion cupo
				SalidaArchivo.escribir(salida, sdf.format(registro.getDate("SOL_FECFINAL")));
				
				if(registro.getString("DETS_TIPO").equals("L"))
				{
					// The loan whose data fills the loan columns is the one stored under the row's
					// type letter.
					pre=(PrestamoDTO)ht.get("L");
				}
				if(registro.getString("DETS_TIPO").equals("P"))
				{
					pre=(PrestamoDTO)ht.get("P");
				}
				if(registro.getString("DETS_TIPO").equals("C"))
				{
					pre=(PrestamoDTO)ht.get("C");
				}
				//NUMERO DE PRESTAMO
				SalidaArchivo.escribir(salida, pre.getNumero());
				
				// FECHA FORMALIZACION
				SalidaArchivo.escribir(salida, pre.getFechaFormalizacion());

				//IMPORTE CONCEDIDO
				SalidaArchivo.escribir(salida,pre.getImporteConcedido() ,"$ #,##0");
				 
				//tasa e.a.
				SalidaArchivo.escribir(salida, pre.getTasaEA()/100.0,"0.##%");
				
				//UVR
				SalidaArchivo.escribir(salida, (pre.getUvr()=='S')?"UVR":"DTF");
				
				//PUNTOS
				SalidaArchivo.escribir(salida, pre.getPuntos(),"0.##");
				
				
				//Avance actual
				SalidaArchivo.escribir(salida,registro.getDouble("AVANCEACUMULADO")/100.0 ,"0.##%");
			 	
				// Fecha ultima visita
				SalidaArchivo.escribir(salida, sdf.format(registro.getDate("VIS_FECREAL")));
				
				// Autorizado a desembolsar
				if(registro.getString("DETS_TIPO").equals("L") && registro.getLong("DETS_ARPOBADO")>0)
				{
					// BigDecimal.divide with rounding mode 5 (ROUND_HALF_DOWN) keeps the scale of
					// the disbursed total; the "0.##%" pattern multiplies by 100, so a quotient of
					// 0.25 prints as 25%. Rates and progress above are divided by 100 first for
					// the same reason, e.g. 12.5 becomes 0.125 and prints 12.5%.
					SalidaArchivo.escribir(salida,desemLote.divide(registro.getBigDecimal("DETS_ARPOBADO"),5),"0.##%");
				}
				else if(registro.getString("DETS_TIPO").equals("P") && registro.getLong("DETS_ARPOBADO")>0)
				{
					SalidaArchivo.escribir(salida, desemPreo.divide(registro.getBigDecimal("DETS_ARPOBADO"),5),"0.##%");
				}
				else if(registro.getString("DETS_TIPO").equals("C") && registro.getLong("DETS_ARPOBADO")>0)
				{
					SalidaArchivo.escribir(salida, desemCons.divide(registro.getBigDecimal("DETS_ARPOBADO"),5),"0.##%");	
				}
				else
				{
					// A quota whose getLong value is not above zero, including 0.5 truncated to 0,
					// writes "0 %" instead of dividing.
					SalidaArchivo.escribir(salida, "0 %");
				}
				// Ends the detail row before any continuation rows are written.
				SalidaArchivo.saltoLineaDelimitador(salida);
				
				
				// Construction rows may have further linked loans that need their own lines.
				if(registro.getString("DETS_TIPO").equals("C"))
				{
					PrestamoDTO pres=new PrestamoDTO();
					
					pres.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
					try
					{
						// Only a count above one triggers continuation rows; indexing starts at 0
						// because the recursive overload increments before fetching, and the loan
						// already printed is passed so it is not repeated. Errors here are logged
						// and do not stop the report.
						pres=PrestamoFC.numeroPrestamosAsociadosProyecto(pres,mq );
						
						if(pres!=null && pres.getPrestamosVinculados()>1)
						{
							procesaRegistro(registro, salida, mq, log,pres.getPrestamosVinculados(),pre.getNumero(),0 );
						}
					}catch(Exception e)
					{
						log.excepcion(e);
					}
				}
				}
			}
		}
	}
	/**
	 * JDBC Connection version of the MQ row writer above, writing the same twenty columns with the
	 * same skips and continuation rule.
	 */
	private void procesaRegistro(ResultSet registro, FileOutputStream salida, Connection mq, Log log) throws IOException, SQLException
	{
		PrestamoDTO pre=null;
		
		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat tmf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		
		if(!(registro.getString("DETS_TIPO").equals("L") && !lote))
		{
			if(!(registro.getString("DETS_TIPO").equals("P") && !preoperativo))
			{
				if(!(registro.getString("DETS_TIPO").equals("C") && !construccion))
				{
		
				//Fecha de proceso
				SalidaArchivo.escribir(salida, tmf.format(registro.getTimestamp("FECHAACTUAL")));
				//Nombre Cliente
				SalidaArchivo.escribir(salida, registro.getString("CONS_NOMBRE"));
				
				//No. Fideicomiso
				SalidaArchivo.escribir(salida, registro.getString("PRO_NUMFIDEICO"));
				
				// Nombre Fiduciaria
				SalidaArchivo.escribir(salida, registro.getString("PRO_NOMFIDU"));
				
				// Nombre Proyecto
				SalidaArchivo.escribir(salida,registro.getString("PRO_NOMBRE"));
				
				// Codigo Proyecto
				SalidaArchivo.escribir(salida, registro.getInt("PRO_CODIGO"));
				
				// Cupo
				SalidaArchivo.escribir(salida, registro.getBigDecimal("DETS_ARPOBADO"),"$ #,##0");
				
				// 	Valor Total desembolsado
				if(registro.getString("DETS_TIPO").equals("L"))
				{
					SalidaArchivo.escribir(salida, desemLote,"$ #,##0");
				}
				if(registro.getString("DETS_TIPO").equals("P"))
				{
					SalidaArchivo.escribir(salida, desemPreo,"$ #,##0");
				}
				if(registro.getString("DETS_TIPO").equals("C"))
				{
					SalidaArchivo.escribir(salida, desemCons,"$ #,##0");
				}
				
				
				//Cupo disponible
				if(registro.getString("DETS_TIPO").equals("L"))
				{
					SalidaArchivo.escribir(salida, registro.getBigDecimal("DETS_ARPOBADO").subtract(desemLote),"$ #,##0");
				}
				if(registro.getString("DETS_TIPO").equals("P"))
				{
					SalidaArchivo.escribir(salida, registro.getBigDecimal("DETS_ARPOBADO").subtract(desemPreo),"$ #,##0");
				}
				if(registro.getString("DETS_TIPO").equals("C"))
				{
					SalidaArchivo.escribir(salida, registro.getBigDecimal("DETS_ARPOBADO").subtract(desemCons),"$ #,##0");
				}
				
				//Sucursal 
				SalidaArchivo.escribir(salida, registro.getString("PRO_SUCURSAL"));
				
				//Fecha Aprobacion cupo
				SalidaArchivo.escribir(salida, sdf.format(registro.getDate("SOL_FECFINAL")));
				
				if(registro.getString("DETS_TIPO").equals("L"))
				{
					pre=(PrestamoDTO)ht.get("L");
				}
				if(registro.getString("DETS_TIPO").equals("P"))
				{
					pre=(PrestamoDTO)ht.get("P");
				}
				if(registro.getString("DETS_TIPO").equals("C"))
				{
					pre=(PrestamoDTO)ht.get("C");
				}
				//NUMERO DE PRESTAMO
				SalidaArchivo.escribir(salida, pre.getNumero());
				
				// FECHA FORMALIZACION
				SalidaArchivo.escribir(salida, pre.getFechaFormalizacion());

				//IMPORTE CONCEDIDO
				SalidaArchivo.escribir(salida,pre.getImporteConcedido() ,"$ #,##0");
				 
				//tasa e.a.
				SalidaArchivo.escribir(salida, pre.getTasaEA()/100.0,"0.##%");
				
				//UVR
				SalidaArchivo.escribir(salida, (pre.getUvr()=='S')?"UVR":"DTF");
				
				//PUNTOS
				SalidaArchivo.escribir(salida, pre.getPuntos(),"0.##");
				
				
				//Avance actual
				SalidaArchivo.escribir(salida,registro.getDouble("AVANCEACUMULADO")/100.0 ,"0.##%");
			 	
				// Fecha ultima visita
				SalidaArchivo.escribir(salida, sdf.format(registro.getDate("VIS_FECREAL")));
				
				// Autorizado a desembolsar
				if(registro.getString("DETS_TIPO").equals("L") && registro.getLong("DETS_ARPOBADO")>0)
				{
					SalidaArchivo.escribir(salida,desemLote.divide(registro.getBigDecimal("DETS_ARPOBADO"),5),"0.##%");
				}
				else if(registro.getString("DETS_TIPO").equals("P") && registro.getLong("DETS_ARPOBADO")>0)
				{
					SalidaArchivo.escribir(salida, desemPreo.divide(registro.getBigDecimal("DETS_ARPOBADO"),5),"0.##%");
				}
				else if(registro.getString("DETS_TIPO").equals("C") && registro.getLong("DETS_ARPOBADO")>0)
				{
					SalidaArchivo.escribir(salida, desemCons.divide(registro.getBigDecimal("DETS_ARPOBADO"),5),"0.##%");	
				}
				else
				{
					SalidaArchivo.escribir(salida, "0 %");
				}
				SalidaArchivo.saltoLineaDelimitador(salida);
				
				
				if(registro.getString("DETS_TIPO").equals("C"))
				{
					PrestamoDTO pres=new PrestamoDTO();
					
					pres.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
					try
					{
						pres=PrestamoFC.numeroPrestamosAsociadosProyecto(pres,mq );
						
						if(pres!=null && pres.getPrestamosVinculados()>1)
						{
							procesaRegistro(registro, salida, mq, log,pres.getPrestamosVinculados(),pre.getNumero(),0 );
						}
					}catch(Exception e)
					{
						log.excepcion(e);
					}
				}
				}
			}
		}
	}
	
	
	/**
	 * Writes continuation rows over JDBC for linked loans, one index per call, recursing until
	 * indice reaches vinculados. Example: vinculados = 3 gives calls for indices 1, 2 and 3. Each
	 * row leaves the eleven project columns blank and fills the loan columns; a failure at one
	 * index is logged and the next index is still tried. No estado filter is applied here.
	 */
	private void procesaRegistro(ResultSet registro, FileOutputStream salida, Connection mq, Log log,int vinculados,String numero
			,int indice) throws IOException, SQLException
	{
		
		PrestamoDTO pre=new PrestamoDTO();
		// Incremented before use, so the first call with 0 fetches index 1.
		indice++;
		try
		{
			
				pre.setIndicePuntual(indice);
				pre.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
				// Resolves the linked loan at this index, then its full details.
				pre=PrestamoFC.devolverDatoPorIndice(pre,mq);
				pre=PrestamoFC.getPrestamo(pre, mq);
				// Only construction-type loans are written, and the loan already shown on the main
				// row is excluded by number.
				if(pre.getTipoCredito()=='C' && !pre.getNumero().equals(numero))
				{
					
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat tmf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
					// Eleven blank fields keep the loan data under the same headers as the main
					// rows.
					SalidaArchivo.escribir(salida, "");
					
					//Nombre Cliente
					SalidaArchivo.escribir(salida,"");
					
					//No. Fideicomiso
					SalidaArchivo.escribir(salida,"");
					
					// Nombre Fiduciaria
					SalidaArchivo.escribir(salida,"");
					
					// Nombre Proyecto
					SalidaArchivo.escribir(salida,"");
					
					// Codigo Proyecto
					SalidaArchivo.escribir(salida, "");
					
					// Cupo
					SalidaArchivo.escribir(salida,"");
					
					// 	Valor Total desembolsado
					SalidaArchivo.escribir(salida,"");
					

					
					//Cupo disponible
					SalidaArchivo.escribir(salida,"");
					
					//Sucursal 
					SalidaArchivo.escribir(salida, "");
					
					//Fecha Aprobacion cupo
					SalidaArchivo.escribir(salida,"");
									
					//NUMERO DE PRESTAMO
					SalidaArchivo.escribir(salida, pre.getNumero());
					
					// FECHA FORMALIZACION
					SalidaArchivo.escribir(salida, pre.getFechaFormalizacion());

					//IMPORTE CONCEDIDO
					SalidaArchivo.escribir(salida,pre.getImporteConcedido() ,"$ #,##0");
					 
					//tasa e.a.
					SalidaArchivo.escribir(salida, pre.getTasaEA()/100.0,"0.##%");
					
					//UVR
					SalidaArchivo.escribir(salida, (pre.getUvr()=='S')?"UVR":"DTF");
					
					//PUNTOS
					SalidaArchivo.escribir(salida, pre.getPuntos(),"0.##");
											
					//Avance actual
					SalidaArchivo.escribir
					(salida,VisitaFC.sumatoriaAvancexFecha(cbd, registro.getInt("PRO_CODIGO"), pre.getFechaFormalizacion())/100.0 ,"0.##%");
			 	
					// Fecha ultima visita
					SalidaArchivo.escribir(salida, sdf.format(registro.getDate("VIS_FECREAL")));
					
					// Autorizado a desembolsar
					if(registro.getLong("DETS_ARPOBADO")>0)
						SalidaArchivo.escribir(salida,pre.getImporteConcedido()
								.divide(registro.getBigDecimal("DETS_ARPOBADO"),5),"0.##%");
					else
						SalidaArchivo.escribir(salida, "0 %");

						// Ends the continuation row; nothing is written when the loan was filtered
						// out above.
						SalidaArchivo.saltoLineaDelimitador(salida);
					

				}
			} catch (Exception e)
			{
				// Errors are contained to this index so the recursion below still continues.
				log.excepcion(e);	
			}
			
		
		// Recursion depth equals the linked loan count.
		if(vinculados>indice)
		{
			procesaRegistro( registro,  salida,  mq, log,vinculados,numero,indice);
		}
	}
	
	
	
	/**
	 * MQ counterpart of the recursive continuation writer, with identical rows, filters and
	 * recursion; progress is still summed through cbd.
	 */
	private void procesaRegistro(ResultSet registro, FileOutputStream salida, ConexionMQ mq, Log log,int vinculados,String numero
	,int indice) throws IOException, SQLException
	{
	
		PrestamoDTO pre=new PrestamoDTO();
		indice++;
		try
		{
		
			pre.setIndicePuntual(indice);
			pre.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
			pre=PrestamoFC.devolverDatoPorIndice(pre,mq);
			pre=PrestamoFC.getPrestamo(pre, mq);
			if(pre.getTipoCredito()=='C' && !pre.getNumero().equals(numero))
			{
			
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat tmf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
				SalidaArchivo.escribir(salida, "");
				
				//Nombre Cliente
				SalidaArchivo.escribir(salida,"");
				
				//No. Fideicomiso
				SalidaArchivo.escribir(salida,"");
				
				// Nombre Fiduciaria
				SalidaArchivo.escribir(salida,"");
				
				// Nombre Proyecto
				SalidaArchivo.escribir(salida,"");
				
				// Codigo Proyecto
				SalidaArchivo.escribir(salida, "");
				
				// Cupo
				SalidaArchivo.escribir(salida,"");
				
				// 	Valor Total desembolsado
				SalidaArchivo.escribir(salida,"");
				

				
				//Cupo disponible
				SalidaArchivo.escribir(salida,"");
				
				//Sucursal 
				SalidaArchivo.escribir(salida, "");
				
				//Fecha Aprobacion cupo
				SalidaArchivo.escribir(salida,"");
								
				//NUMERO DE PRESTAMO
				SalidaArchivo.escribir(salida, pre.getNumero());
				
				// FECHA FORMALIZACION
				SalidaArchivo.escribir(salida, pre.getFechaFormalizacion());

				//IMPORTE CONCEDIDO
				SalidaArchivo.escribir(salida,pre.getImporteConcedido() ,"$ #,##0");
				 
				//tasa e.a.
				SalidaArchivo.escribir(salida, pre.getTasaEA()/100.0,"0.##%");
				
				//UVR
				SalidaArchivo.escribir(salida, (pre.getUvr()=='S')?"UVR":"DTF");
				
				//PUNTOS
				SalidaArchivo.escribir(salida, pre.getPuntos(),"0.##");
										
				//Avance actual
				SalidaArchivo.escribir
				(salida,VisitaFC.sumatoriaAvancexFecha(cbd, registro.getInt("PRO_CODIGO"), pre.getFechaFormalizacion())/100.0 ,"0.##%");
		 	
				// Fecha ultima visita
				SalidaArchivo.escribir(salida, sdf.format(registro.getDate("VIS_FECREAL")));
				
				// Autorizado a desembolsar
				if(registro.getLong("DETS_ARPOBADO")>0)
					SalidaArchivo.escribir(salida,pre.getImporteConcedido()
							.divide(registro.getBigDecimal("DETS_ARPOBADO"),5),"0.##%");
				else
					SalidaArchivo.escribir(salida, "0 %");

			SalidaArchivo.saltoLineaDelimitador(salida);
			

			}
		} catch (Exception e)
		{
			log.excepcion(e);	
		}
		

		if(vinculados>indice)
		{
			procesaRegistro( registro,  salida,  mq, log,vinculados,numero,indice);
		}
	}
	
	
	/**
	 * Writes the break row for the project whose data the fields still hold: the sum of the
	 * disbursed totals whose flags are true, labelled "TOTAL DESEMBOLSADO". Example: lot 100,000
	 * and construction 2,500,000 with both flags true give "$ 2.600.000". A sum of zero or less
	 * writes no row, so the first call in run and projects without accepted loans add nothing.
	 */
	private void agregoRompimiento(FileOutputStream salida, Log log) throws IOException
	{
		String formato = "$ #,##0";
        // Dot grouping and comma decimals for this row's amount; the pattern has no decimals, so
        // only the grouping shows.
        DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
        simbolos.setDecimalSeparator(',');
        simbolos.setGroupingSeparator('.');
        DecimalFormat  df = new DecimalFormat (formato,simbolos);
        InternationalFormatter format = new InternationalFormatter(df);

		BigDecimal bd=new BigDecimal("0");
		// Totals are counted only for accepted loan types, matching which detail rows were
		// written.
		if(lote  && desemLote!=null){
		bd=bd.add(desemLote);
		}
		if(preoperativo  && desemPreo!=null){
			bd=bd.add(desemPreo);
		}
		if(construccion && desemCons!=null){
			bd=bd.add(desemCons);
		}
		try{
			if(bd!=null)
			{
			// Twenty fields so the row lines up with the header: the label sits under "Cupo" and
			// the amount under "Valor total desembolsado".
			String[] col={"","","","","","","TOTAL DESEMBOLSADO",format.valueToString(bd),"","","","","","","","","","","",""};
			// Skips the row when nothing was disbursed.
			if(bd.compareTo(new BigDecimal("0"))> 0)
			{
				SalidaArchivo.escribirEncabezados(salida, col);
			}
		}
		} catch (ParseException e)
		{
			log.excepcion(e);	
		}	
	}
	
	

}
