/*
 * Builds a semicolon-separated weekly client information report with one line per project. process
 * creates the shared database connection and starts run on a new thread. run registers the report,
 * queries projects joined with their constructor and city ordered by branch and project, and
 * writes a header followed by one line per row. For each row, procesaRegistro looks for a
 * disbursement of type L, then P, then C, and from it gets the loan and its managing office. It
 * then appends project, identification, office zone, legal representative, phones, address and up
 * to two contacts. run closes the connection and any MQ connection when it finishes.
 */
package com.lorvarel.tareas;

import com.ibm.mq.MQException;
import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.dao.DesembolsoDAO;
import com.lorvarel.mq.dao.PersonasDAO;
import com.lorvarel.mq.dao.PrestamoDAO;
import com.lorvarel.mq.dao.SucursalDAO;
import com.lorvarel.mq.dto.DesembolsoDTO;
import com.lorvarel.mq.dto.PersonasDTO;
import com.lorvarel.mq.dto.PrestamoDTO;
import com.lorvarel.mq.dto.SucursalDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Conexion.ConexionDecision;
import com.lorvarel.reportesBatch.Conexion.FactoryConexion;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

/**
 * ** Generador archivo reporte
 * Información Clientes ***
 */
public class RepoInformacionClienteBean implements SessionBean,Runnable {
	static final long serialVersionUID = 3206093459760846163L;

	private SessionContext mySessionCtx;
	
	public SessionContext getSessionContext() {
		return mySessionCtx;
	}

	public void setSessionContext(SessionContext ctx) {
		mySessionCtx = ctx;
	}

	public void ejbCreate()
		throws CreateException {
		return;
	}

	public void ejbActivate(){}

	public void ejbPassivate(){}

	public void ejbRemove(){}
	
	/**
	 * Shared with the worker thread: null until process assigns it, and closed in the finally
	 * block of run, so run depends on process having been called first.
	 */
	ConexionBD conn=null;
	
	/**
	 * The header and the MQ connection are only set up when the query returns at least one row;
	 * with no rows the weekly file is still opened and closed with no content.
	 */
	public void run() {
		Log log=null;
		String consulta="SELECT PRO_CODIGO, CONS_CODIGO, PRO_NUMFIDEICO, PRO_NOMFIDU, CIU_NOMBRE, PRO_NOMBRE, PRO_SUCURSAL, CONS_NOMREPLEG, CONS_NOMBRE " +
		 				" FROM  CONSTRUCTOR, PROYECTO, CIUDAD "+
		 				"WHERE PRO_CONS_CODIGO = CONS_CODIGO AND CIU_CODIGO = PRO_CIU_CODIGO "+ 
		 				"AND CIUDAD.CIU_DEP_CODIGO = PRO_DEP_CODIGO " +
		 				"ORDER BY PRO_SUCURSAL ASC, PRO_CODIGO ASC";
		
		ConexionMQ mq=null;
		ConexionDecision decision=null;
		try{	
			log=new Log(getClass().getName());
			log.info("Inicia reporte informacion clientes");
			try
			{
				// A failure to register the report is logged and ignored so generation still goes
				// ahead.
				simuladorFuncionesHost.insertoReporte("2",SalidaArchivo.getSalidaNombreSemanal("RepoInformacionCliente.properties",0),conn,log);
			}
			catch(Exception e)
			{
				log.excepcion(e);
			}
			// This no-commit connection serves both the project query and every DAO lookup made in
			// procesaRegistro.
			Connection co=conn.getConexionNoCommit();
			
			Statement st=co.createStatement();
			ResultSet rs=st.executeQuery(consulta);
			FileOutputStream salida=SalidaArchivo.getSalidaArchivoSemanal("RepoInformacionCliente.properties",0);
			
			// rs.next() has already moved onto the first row here, hence the do-while below
			// instead of a while loop.
			if(rs.next()){
			// Obtengo la fábrica e intento la conexión...
			FactoryConexion factory=new FactoryConexion();
			// The MQ connection obtained from the factory is kept only so the finally block can
			// finish it.
			decision=factory.factoryInstaciaConexion(co,log);
			mq=decision.getConnMQ();
			SalidaArchivo.escribir(salida,"Codigo Proyecto;Tipo de Identificacion;Numero de" +
								" Identificacion;Codigo de Identificacion;Nombre Cliente;No." +
								" Fideicomiso;Nombre Fiduciaria;Ciudad Proyecto;Nombre Proyecto;" +
								"Sucursal;Oficina Gestora;Zona;Banca;Territorial;Nombre Representante" +
								" Legal;Telefono Fijo;Telefono Celular;Direccion;Contacto No.1;Telefono" +
								" No.1;Email No.1;Contacto No.2;Telefono No.2;Email No.2;");
			SalidaArchivo.saltoLinea(salida);
			// An exception thrown by procesaRegistro stops the whole report at that row and is
			// handled by the outer catch.
			do{
				procesaRegistro(salida,rs,conn,co,log);
			}while(rs.next());
			}
			salida.close();
		}catch(Exception e){
		if(log!=null)
			log.excepcion(e);
		}finally{
			// Cleanup errors are swallowed so the closing log message is still written whenever a
			// log exists.
			try{ 
				if(mq!=null)
					mq.finalizar(); 
				conn.cerrar();
			}catch(Throwable th){
			}finally{
				if(log!=null)
					log.info("Fin reporte informacion clientes");
			}
		}
	}
	/**
	 * A lookup failure (ErrorAltamiraException, or any failure of the loan or office search)
	 * returns early, so that project gets no line at all. When no disbursement of any type exists,
	 * the line is still written with four blank office fields. Each blank branch writes as many
	 * empty fields as the branch it replaces, keeping the 24 columns of the header.
	 */
	private void procesaRegistro(FileOutputStream salida,ResultSet registro,ConexionBD db,Connection co,Log log) throws MQException,ErrorAltamiraException,ErrorTransaccionException,Exception{
		DesembolsoDTO des=new DesembolsoDTO();
		SucursalDTO suc=null;
		des.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
		// Lote loans are searched first; ErrorTransactionException means none exists and triggers
		// the next type.
		des.setTipo('L');
		try{
			des=DesembolsoDAO.getPrestamo(co,des);
		}catch(ErrorTransaccionException ex){
			log.severe(new StringBuffer("No existe desembolso lote para proyecto ").append(registro.getInt("PRO_CODIGO")).toString());
			log.excepcion(ex);
			//marco el desembolso como nulo para evaluar el preoperativo
			des=null;
		}catch(ErrorAltamiraException ex){
			log.severe(new StringBuffer("Error al buscar desembolso lote para proyecto ").append(registro.getInt("PRO_CODIGO")).append(", no se puede procesar el registro").toString());
			log.excepcion(ex);
			return;
		}
		// Reached when the L search threw ErrorTransaccionException, which set des to null.
		if(des==null){
			//si es porque no encontro creditos lote busco preoperativo
			des=new DesembolsoDTO();
			des.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
			des.setTipo('P');
			try{
				des=DesembolsoDAO.getPrestamo(co,des);
			}catch(ErrorTransaccionException ex){
				log.severe(new StringBuffer("No existe desembolso preoperativo para proyecto ").append(registro.getInt("PRO_CODIGO")).toString());
				log.excepcion(ex);
				//marco el desembolso como nulo para evaluar el constructor
				des=null;
			}catch(ErrorAltamiraException ex){
				log.severe(new StringBuffer("Error al buscar desembolso preoperativo para proyecto ").append(registro.getInt("PRO_CODIGO")).append(", no se puede procesar el registro").toString());
				log.excepcion(ex);
				return;
			}
		}
		//si es porque no encontro creditos preoperativo busco contructor
		if(des==null){
			des=new DesembolsoDTO();
			des.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
			des.setTipo('C');
			try{
				des=DesembolsoDAO.getPrestamo(co,des);
			}catch(ErrorTransaccionException ex){
				log.severe(new StringBuffer("No existe desembolso constructor para proyecto ").append(registro.getInt("PRO_CODIGO")).append(", finalente no hay creditos para este proyecto").toString());
				log.excepcion(ex);
				des=null;
			}catch(ErrorAltamiraException ex){
				log.severe(new StringBuffer("Error al buscar desembolso constructor para proyecto ").append(registro.getInt("PRO_CODIGO")).append(", no se puede procesar el registro").toString());
				log.excepcion(ex);
				return;
			}
		}
		// suc stays null when no disbursement was found, which blanks the office, zone, banking
		// and territorial columns.
		if(des!=null){
			PrestamoDTO pre=new PrestamoDTO();
			pre.setNumero(des.getPrestamo());
			try{
				pre=PrestamoDAO.getPrestamo(co,pre);
			}catch(ErrorTransaccionException ex){
				log.severe(new StringBuffer("Problema al buscar datos prestamo ").append(pre.getNumero()).append(" del proyecto ").append(registro.getInt("PRO_CODIGO")).append(", no se puede procesar el registro").toString());
				log.excepcion(ex);
				return;
			}catch(ErrorAltamiraException ex){
				log.severe(new StringBuffer("Problema al buscar datos prestamo ").append(pre.getNumero()).append(" del proyecto ").append(registro.getInt("PRO_CODIGO")).append(", no se puede procesar el registro").toString());
				log.excepcion(ex);
				return;
			}
			pre=PrestamoDAO.getPrestamo(co,pre);
			suc=new SucursalDTO();
			// The office is the loan's managing office, not the project's branch written in column
			// 10.
			suc.setNumero(pre.getOficinaGestora());
			try{
				suc=SucursalDAO.buscarAdicionales(co,suc);
			}catch(ErrorTransaccionException ex){
				log.severe(new StringBuffer("Problema al buscar datos de zona, banca y territorial oficina: ").append(suc.getNumero()).append(" del proyecto ").append(registro.getInt("PRO_CODIGO")).append(", no se puede procesar el registro").toString());
				log.excepcion(ex);
				return;
			}catch(ErrorAltamiraException ex){
				log.severe(new StringBuffer("Problema al buscar datos de zona, banca y territorial oficina: ").append(suc.getNumero()).append(" del proyecto ").append(registro.getInt("PRO_CODIGO")).append(", no se puede procesar el registro").toString());
				log.excepcion(ex);
				return;
			}	
		}
		
		SalidaArchivo.escribir(salida,registro.getInt("PRO_CODIGO"));
		// CONS_CODIGO is split into type, number and check character and needs at least 17
		// characters, otherwise substring throws and the report ends. For example
		// "C123456789012345X" gives "C", "123456789012345" and "X".
		SalidaArchivo.escribir(salida,registro.getString("CONS_CODIGO").substring(0,1));
		SalidaArchivo.escribir(salida,registro.getString("CONS_CODIGO").substring(1,16));
		SalidaArchivo.escribir(salida,registro.getString("CONS_CODIGO").substring(16,17));
		SalidaArchivo.escribir(salida,registro.getString("CONS_NOMBRE"));
		SalidaArchivo.escribir(salida,registro.getString("PRO_NUMFIDEICO"));
		SalidaArchivo.escribir(salida,registro.getString("PRO_NOMFIDU"));
		SalidaArchivo.escribir(salida,registro.getString("CIU_NOMBRE"));
		SalidaArchivo.escribir(salida,registro.getString("PRO_NOMBRE"));
		SalidaArchivo.escribir(salida,registro.getInt("PRO_SUCURSAL"));
		// Columns 11 to 14 come from suc, each blank when no office was resolved.
		if(suc!=null){
			SalidaArchivo.escribir(salida,suc.getNumero());
		}else{
			SalidaArchivo.escribir(salida,"");
		}
		if(suc!=null){
			SalidaArchivo.escribir(salida,suc.getZona());
		}else{
			SalidaArchivo.escribir(salida,"");
		}
		if(suc!=null){
			SalidaArchivo.escribir(salida,suc.getBanca());
		}else{
			SalidaArchivo.escribir(salida,"");
		}
		if(suc!=null){
			SalidaArchivo.escribir(salida,suc.getTerritorial());
		}else{
			SalidaArchivo.escribir(salida,"");
		}
		PersonasDTO persona=new PersonasDTO();
		persona.setIdentificacionAltamira(registro.getString("CONS_CODIGO"));
		try{
			persona=PersonasDAO.BuscarXIdentificacion(co,persona);
			// The legal representative name joins names, first surname and second surname with
			// single spaces, and each null part becomes one space. For example "ANA", null and
			// "RUIZ" give "ANA   RUIZ".
			SalidaArchivo.escribir(salida,
							new StringBuffer(
									String.valueOf(
										new StringBuffer(
												String.valueOf(persona.getNombresRL()!=null?persona.getNombresRL():" ")
												).append(" ").append(persona.getPrimerApellidoRL()!=null?persona.getPrimerApellidoRL():" ").append(" ").append(persona.getSegundoApellidoRL()!=null?persona.getSegundoApellidoRL():" ").toString()
												)
											).toString());
			// A failure reading phones or address blanks those three columns while keeping the
			// name already written.
			try{
				SalidaArchivo.escribir(salida,getTelefono(persona,"F"));
				SalidaArchivo.escribir(salida,getTelefono(persona,"C"));
				SalidaArchivo.escribir(salida,persona.getDireccion());
			}catch(Exception ex){
				SalidaArchivo.escribir(salida,"");
				SalidaArchivo.escribir(salida,"");
				SalidaArchivo.escribir(salida,"");
			}
		}catch(NumberFormatException ex){
			SalidaArchivo.escribir(salida,"");
			SalidaArchivo.escribir(salida,"");
			SalidaArchivo.escribir(salida,"");
			SalidaArchivo.escribir(salida,"");
		}
		
		// Contacts are read through db.getConexion(), a different accessor from the no-commit
		// connection used for the other lookups.
		Object []contactos=getContactos(registro.getInt("PRO_CODIGO"),db);
		// getContactos fills slots in order, so the second slot is only checked when the first
		// holds a contact. With no contacts, six blank columns are written.
		if(contactos[0]!=null){
			Object[] datos=(Object[])contactos[0];
			SalidaArchivo.escribir(salida,(String)datos[0]);
			SalidaArchivo.escribir(salida,(String)datos[1]);
			SalidaArchivo.escribir(salida,(String)datos[2]);
			if(contactos[1]!=null){
				datos=(Object[])contactos[1];
				SalidaArchivo.escribir(salida,(String)datos[0]);
				SalidaArchivo.escribir(salida,(String)datos[1]);
				SalidaArchivo.escribir(salida,(String)datos[2]);
			}else{
				SalidaArchivo.escribir(salida,"");
				SalidaArchivo.escribir(salida,"");
				SalidaArchivo.escribir(salida,"");
			}
		}else{
			SalidaArchivo.escribir(salida,"");
			SalidaArchivo.escribir(salida,"");
			SalidaArchivo.escribir(salida,"");
			SalidaArchivo.escribir(salida,"");
			SalidaArchivo.escribir(salida,"");
			SalidaArchivo.escribir(salida,"");
		}
		SalidaArchivo.saltoLinea(salida);
	}
	/**
	 * Entry point: creates a fresh connection, starts run on a new thread and returns at once
	 * without using status, so report errors never reach the caller.
	 */
	public void process(TaskStatus status) throws IOException, IllegalStateException, NamingException {
		conn=new ConexionBD();
		Thread t=new Thread(this);
		t.start();
	}
	/**
	 * For "C", returns the first of phones 1 to 3 whose type is "6". For any other tipo, returns
	 * the first whose type is non-null and not "6". Returns an empty string when none matches. For
	 * example, with types "1", "6" and null, "C" gives telefono2 and "F" gives telefono1.
	 */
	private String getTelefono(PersonasDTO persona,String tipo){
		String resultado="";
		if(tipo.equals("C")){
			if(persona.getTipoTel1()!=null&&persona.getTipoTel1().equals("6")){
				return persona.getTelefono1();
			}else if(persona.getTipoTel2()!=null&&persona.getTipoTel2().equals("6")){
				return persona.getTelefono2();
			}else  if(persona.getTipoTel3()!=null&&persona.getTipoTel3().equals("6")){
				return persona.getTelefono3();
			}
		}else{
			if(persona.getTipoTel1()!=null&&!persona.getTipoTel1().equals("6")){
				return persona.getTelefono1();
			}else if(persona.getTipoTel2()!=null&&!persona.getTipoTel2().equals("6")){
				return persona.getTelefono2();
			}else  if(persona.getTipoTel3()!=null&&!persona.getTipoTel3().equals("6")){
				return persona.getTelefono3();
			}
		}
		return resultado;
	}
	/**
	 * Returns a two-slot array, each slot either null or {name, "T" detail, "E" detail} for one
	 * contact. ROWNUM <= 2 keeps i within the array bounds.
	 */
	private Object[] getContactos(int codigoProyecto,ConexionBD db)throws SQLException{
		Object[] resultados=new Object[2];
		String consulta="SELECT CON_CODIGO, CON_NOMBRE FROM CONTACTO WHERE CON_PRO_CODIGO = ? " +
						"AND ROWNUM <= 2 ORDER BY CON_CODIGO ASC";
		PreparedStatement ps=db.getConexion().prepareStatement(consulta);
		ps.setInt(1,codigoProyecto);
		ResultSet rs=ps.executeQuery();
		int i=0;
		while(rs.next()){
			resultados[i]=new Object[]{rs.getString("CON_NOMBRE"),
										getDetalleContacto(codigoProyecto,rs.getInt("CON_CODIGO"),"T",db),
										getDetalleContacto(codigoProyecto,rs.getInt("CON_CODIGO"),"E",db)};
			i++;
		}
		rs.close(); ps.close();
		return resultados;
	}
	/**
	 * Returns the detail text of the first row for the given project, contact and type, or an
	 * empty string when no row matches.
	 */
	private String getDetalleContacto(int codigoProyecto,int codigoContacto,String tipo,ConexionBD db)throws SQLException{
		String datos="";
		String consulta=
		"SELECT DETC_DETALLE " +
		"FROM DETCONTACTO " +
		"WHERE DECT_PRO_CODIGO = ? " +
		"AND DETC_CON_CODIGO = ? " +
		"AND DETC_TIPO = ? " +
		"AND ROWNUM = 1";
		PreparedStatement ps=db.getConexion().prepareStatement(consulta);
		ps.setInt(1,codigoProyecto);
		ps.setInt(2,codigoContacto);
		ps.setString(3,tipo);
		ResultSet rs=ps.executeQuery();
		if(rs.next()){
			datos=rs.getString("DETC_DETALLE");
		}
		rs.close();ps.close();
		return datos;
	}
}
