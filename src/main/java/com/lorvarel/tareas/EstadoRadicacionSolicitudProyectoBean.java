/*
 * Writes a semicolon-separated report of project credit requests (solicitudes), one line per
 * request, sorted by branch. process opens a ConexionBD and starts a thread that runs run; run and
 * the private helpers share that connection. run registers the report through
 * simuladorFuncionesHost.insertoReporte, runs the main query and writes a header. For each row,
 * procesaRegistro writes the fields, calling getMasDatos, getTipoComite and getAnalista for extra
 * lookups on the same ConexionBD. The file comes from SalidaArchivo with entry 1 of
 * RepoEstadoRadSolxPro.properties, and the ConexionBD is closed at the end whatever happens.
 */
package com.lorvarel.tareas;

import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

public class EstadoRadicacionSolicitudProyectoBean implements SessionBean,Runnable{

	static final long serialVersionUID = 3206093459760846163L;
	private SessionContext mySessionCtx;
	/**
	 * Filled by process before the thread starts and passed to every helper; run closes it in its
	 * finally block.
	 */
	ConexionBD db=null;
	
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
	public void ejbPassivate(){
	}
	public void ejbRemove() {
	}
	public void run() {
		Log log=null;
		// Selects open requests (state not D, F, G or O), requests in O, F or G whose SOL_FECFINAL
		// is in the current month and year, and requests in D whose SOL_FECDEVOL is in the current
		// month and year. SOL_CREADA drops the time part of SOL_TSCREA so day counts start at
		// midnight.
		String con="SELECT PRO_SUCURSAL, USU_NOMBRE, CIU_NOMBRE, PRO_CODIGO, CONS_NOMBRE, "+
		"PRO_NOMBRE,PRO_NUMFIDEICO,PRO_NOMFIDU, TIPP_NOMBRE, RAN_NOMBRE, SOL_CODIGO, SOL_ESTADO, "+
		"SOL_FECDEVOL, SOL_FECCOMITE, TO_DATE(TO_CHAR(SOL_TSCREA,'YYYY-MM-DD'),'YYYY-MM-DD') \"SOL_CREADA\", "+
		"SOL_ESTADO,SOL_DEVOLUCIONES,SOL_FECENVIO,SOL_FECESTUDIO,SOL_FECFINAL, SOL_COM_CODIGO, USU_SOL_ANALISTA, SOL_OBSERVA "+
		"FROM PROYECTO , USUARIO, CIUDAD, CONSTRUCTOR,TIPPROYECTO,RANGOVIV, SOLICITUD "+
		"WHERE USU_CODIGO = USU_PRO_GERENTE AND CIU_CODIGO = PRO_CIU_CODIGO "+ 
		"AND CIUDAD.CIU_DEP_CODIGO = PRO_DEP_CODIGO AND CONS_CODIGO = PRO_CONS_CODIGO "+
		"AND TIPP_CODIGO =  PRO_TIPP_CODIGO AND RAN_CODIGO = PRO_RAN_CODIGO "+
		"AND SOL_PRO_CODIGO = PRO_CODIGO AND ( SOL_ESTADO NOT IN ('D','F','G','O') OR "+
		"    (SOL_ESTADO IN('O','F','G') AND  TO_CHAR(SOL_FECFINAL,'MM') = TO_CHAR(SYSDATE,'MM') AND "+
		" TO_CHAR(SOL_FECFINAL,'YYYY') = TO_CHAR(SYSDATE,'YYYY')     ) "+
		"OR (         SOL_ESTADO = 'D' AND  TO_CHAR(SOL_FECDEVOL,'MM') = TO_CHAR(SYSDATE,'MM') AND "+
		" TO_CHAR(SOL_FECDEVOL,'YYYY') = TO_CHAR(SYSDATE,'YYYY')     ) ) ORDER BY PRO_SUCURSAL ASC";
		ResultSet registro=null;
		Statement st=null;
		FileOutputStream salida=null;
		try{
			log=new Log(this.getClass().getName());
			log.info("Inicia reporte estados solicitudes x proyecto");
			// A failure to register the report is only logged; the file is still produced.
			try{
				simuladorFuncionesHost.insertoReporte("3",SalidaArchivo.getSalidaNombre("RepoEstadoRadSolxPro.properties", 1),db,log);
			}catch(Exception e){
				log.excepcion(e);
			}
			st=db.getConexionNoCommit().createStatement();
			registro=st.executeQuery(con);
			salida=SalidaArchivo.getSalidaArchivo("RepoEstadoRadSolxPro.properties",1);
			// The header ends with the platform line separator, while data rows below end with
			// CRLF.
			salida.write(new StringBuffer("Sucursal;Gerente;Ciudad Proyecto;Codigo Proyecto;Nombre Cliente;"+
					"Nombre Proyecto;No. Fideicomiso;Nombre Fiduciaria;Tipo Cupo;Fecha Solicitud Cupo;Cupo Solicitado;Estado Solicitud;"+
					"Fecha Devolucion Riesgos;No. Dias Devolucion Riesgos;No. devoluciones;Fecha Reenvio Solicitud;Fecha Radicacion Riesgos;"+
					"No. Dias Radicacion Riesgos;Fecha Comite Riesgos;Fecha Aprobacion Cupo Proyecto;Cupo Aprobado;No. Dias Aprobacion Riesgos;"+
					"Tipo Comite;Analista;TipoProyecto;Rango Vivienda;Observaciones").append(System.getProperty("line.separator")).toString().getBytes());
			if(registro.next()){
				do{
					procesaRegistro(registro,db,salida);
					salida.write("\r\n".getBytes());
				}while(registro.next());
			}
			salida.close();
		}catch(Exception e){
			log.excepcion(e);
		}finally{
			log.info("Fin reporte estados solicitudes x proyecto");
					// Any SQLException from closing is discarded, so closing never hides the
					// report's own outcome.
					try{db.cerrar();}catch(SQLException e){}
		}
	}
	public void process(TaskStatus estado)throws NamingException {
		db=new ConexionBD();
		Thread t=new Thread(this);
		t.start();
	}
	
	/**
	 * Writes one row's 27 fields, each followed by ';', in the same order as the header. Null text
	 * columns and dates become empty fields; dates use dd/MM/yyyy.
	 */
	private void procesaRegistro(ResultSet registro,ConexionBD db,FileOutputStream salida)throws SQLException,IOException{
		// Maps SOL_ESTADO codes to labels; a code not in the table is written as the text null.
		Hashtable ht=new Hashtable();
		ht.put("A","Radicado");
		ht.put("B","En tramite");
		ht.put("C","En estudio");
		ht.put("D","Devuelto");
		ht.put("E","Rechazado");
		ht.put("F","Desistido");
		ht.put("G","Aprobado");
		ht.put("O","Negado");
		SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy");
		
		Object datos[]=getMasDatos(registro.getInt("PRO_CODIGO"),registro.getInt("SOL_CODIGO"),db);
		
		salida.write(new StringBuffer(String.valueOf(registro.getInt("PRO_SUCURSAL"))).append(";").toString().getBytes());
		salida.write(new StringBuffer(String.valueOf(registro.getString("USU_NOMBRE"))).append(";").toString().getBytes());
		salida.write(new StringBuffer(String.valueOf(registro.getString("CIU_NOMBRE"))).append(";").toString().getBytes());
		salida.write(new StringBuffer(String.valueOf(registro.getInt("PRO_CODIGO"))).append(";").toString().getBytes());
		salida.write(new StringBuffer(String.valueOf(registro.getString("CONS_NOMBRE"))).append(";").toString().getBytes());
		salida.write(new StringBuffer(String.valueOf(registro.getString("PRO_NOMBRE"))).append(";").toString().getBytes());
		salida.write(new StringBuffer(String.valueOf(registro.getString("PRO_NUMFIDEICO")==null?"":registro.getString("PRO_NUMFIDEICO"))).append(";").toString().getBytes());
		salida.write(new StringBuffer(String.valueOf(registro.getString("PRO_NOMFIDU")==null?"":registro.getString("PRO_NOMFIDU"))).append(";").toString().getBytes());
		salida.write(new StringBuffer(String.valueOf((String)datos[0])).append(";").toString().getBytes());
		java.util.Date radicado=registro.getDate("SOL_CREADA");
		salida.write(new StringBuffer(String.valueOf(radicado==null?"":sdf.format(radicado))).append(";").toString().getBytes());
		salida.write(new StringBuffer(String.valueOf(SalidaArchivo.formatearDinero(datos[1]))).append(";").toString().getBytes());
		salida.write(new StringBuffer(String.valueOf((String)ht.get(registro.getString("SOL_ESTADO")))).append(";").toString().getBytes());
		
		java.util.Date devuelto=registro.getDate("SOL_FECDEVOL");
		salida.write(new StringBuffer(String.valueOf(devuelto==null?"":sdf.format(devuelto))).append(";").toString().getBytes());
		// Day counts are the millisecond difference divided by 86,400,000, truncated. For example,
		// created 01/03/2024 and returned 11/03/2024 gives 10. If either date is missing the field
		// is left empty.
		if(radicado!=null && devuelto!=null){
			salida.write(new StringBuffer(String.valueOf((devuelto.getTime()-radicado.getTime())/(1000*60*60*24))).append(";").toString().getBytes());
		}else{
			salida.write(";".getBytes());
		}
		
		salida.write(new StringBuffer(String.valueOf(registro.getInt("SOL_DEVOLUCIONES"))).append(";").toString().getBytes());
		// The resend date is written only when the request was returned at least once; otherwise
		// the field stays empty.
		salida.write(new StringBuffer(String.valueOf((registro.getDate("SOL_FECENVIO")!=null && registro.getInt("SOL_DEVOLUCIONES")>0)?sdf.format(registro.getDate("SOL_FECENVIO")):"")).append(";").toString().getBytes());
		
		java.util.Date riesgos=registro.getDate("SOL_FECESTUDIO");
		salida.write(new StringBuffer(String.valueOf(riesgos==null?"":sdf.format(riesgos))).append(";").toString().getBytes());
		if(radicado!=null && riesgos!=null){
			salida.write(new StringBuffer(String.valueOf((riesgos.getTime()-radicado.getTime())/(1000*60*60*24))).append(";").toString().getBytes());
		}else{
			salida.write(";".getBytes());
		}
		
		salida.write(new StringBuffer(String.valueOf(registro.getDate("SOL_FECCOMITE")==null?"":sdf.format(registro.getDate("SOL_FECCOMITE")))).append(";").toString().getBytes());
		
		java.util.Date aprobado=registro.getDate("SOL_FECFINAL");
		salida.write(new StringBuffer(String.valueOf(aprobado==null?"":sdf.format(aprobado))).append(";").toString().getBytes());
		salida.write(SalidaArchivo.formatearDinero(datos[2]).concat(";").getBytes());
		// Days from the risk study to final approval, using the same truncated division as above.
		if(riesgos!=null && aprobado!=null){
			salida.write(new StringBuffer(String.valueOf((aprobado.getTime()-riesgos.getTime())/(1000*60*60*24))).append(";").toString().getBytes());
		}else{
			salida.write(";".getBytes());
		}
		salida.write(getTipoComite(registro.getInt("SOL_COM_CODIGO"),db).concat(";").getBytes());
		salida.write(getAnalista(registro.getString("USU_SOL_ANALISTA"),db).concat(";").getBytes());
		salida.write(new StringBuffer(String.valueOf(registro.getString("TIPP_NOMBRE"))).append(";").toString().getBytes());
		salida.write(new StringBuffer(String.valueOf(registro.getString("RAN_NOMBRE"))).append(";").toString().getBytes());
		salida.write(new StringBuffer(String.valueOf(registro.getString("SOL_OBSERVA")==null?"":registro.getString("SOL_OBSERVA"))).append(";").toString().getBytes());
	}
	/**
	 * Returns the user's name for an analyst code. Gives an empty string for a null or empty code,
	 * a missing user or a null name, with no query run for an empty code.
	 */
	private String getAnalista(String codigo,ConexionBD db)throws SQLException{
		String consulta="SELECT USU_NOMBRE FROM USUARIO WHERE USU_CODIGO = ?";
		String resultado="";
		if(codigo!=null && codigo.length()>=1){
			PreparedStatement ps=db.getConexion().prepareStatement(consulta); 
			ps.setString(1,codigo);
			ResultSet rs=ps.executeQuery();
			if(rs.next()){
				resultado=rs.getString("USU_NOMBRE")==null?"":rs.getString("USU_NOMBRE");
			}
			rs.close();
			ps.close();
		}
		return resultado;
	}
	/**
	 * Code 0 means no committee and returns an empty string without a query; an unknown code also
	 * gives an empty string.
	 */
	private String getTipoComite(int codigoComite,ConexionBD db)throws SQLException{
		String consulta="SELECT COM_NOMBRE FROM COMITE WHERE COM_CODIGO = ?";
		String resultado="";
		if(codigoComite==0){
			return resultado;
		}
		PreparedStatement ps=db.getConexion().prepareStatement(consulta);
		ps.setInt(1,codigoComite);
		ResultSet rs=ps.executeQuery();
		if(rs.next()){
			resultado=rs.getString("COM_NOMBRE");
		}
		rs.close();
		ps.close();
		return resultado;
	}
	/**
	 * Returns three values: [0] the joined detail types, [1] the sum of DETS_VALOR and [2] the sum
	 * of DETS_ARPOBADO, both BigDecimal.
	 */
	private Object[] getMasDatos(int proyecto,int solicitud,ConexionBD db)throws SQLException{
		Object datos[]=new Object[3];
		String resultado="";
		// Types are sorted, so C and L give CONSTRUCCION,LOTE; codes other than L, P and C add
		// nothing.
		String consulta="SELECT DETS_TIPO FROM DETSOLICITUD WHERE DETS_PRO_CODIGO = ? AND DETS_SOL_CODIGO = ? ORDER BY DETS_TIPO";
		PreparedStatement ps=db.getConexion().prepareStatement(consulta);
		ps.setInt(1,proyecto);
		ps.setInt(2, solicitud);
		ResultSet rs=ps.executeQuery();
		if(rs.next()){
			do{
				String tipo=rs.getString("DETS_TIPO");
				if(tipo.equals("L")){
					resultado=new StringBuffer(String.valueOf(resultado)).append("LOTE,").toString();
				}else if(tipo.equals("P")){
					resultado=new StringBuffer(String.valueOf(resultado)).append("PREOPERATIVO,").toString();
				}else if(tipo.equals("C")){
					resultado=new StringBuffer(String.valueOf(resultado)).append("CONSTRUCCION,").toString();
				}
			}while(rs.next());
			// Drops the trailing comma left by the last appended label.
			if(resultado.length()>0){
				resultado=resultado.substring(0, resultado.length()-1);
			}
		}
		rs.close();
		ps.close();
		datos[0]=resultado;
		// An aggregate without GROUP BY returns one row even when no detail rows match, so [1] and
		// [2] are always set; their null sums become zero.
		consulta="SELECT SUM(DETS_VALOR) \"VALOR\",SUM(DETS_ARPOBADO) \"APROBADO\" FROM DETSOLICITUD WHERE DETS_PRO_CODIGO = ? AND DETS_SOL_CODIGO = ?";
		ps=db.getConexion().prepareStatement(consulta);
		ps.setInt(1,proyecto);
		ps.setInt(2, solicitud);
		rs=ps.executeQuery();
		if(rs.next()){
			datos[1]=rs.getBigDecimal("VALOR")==null?new BigDecimal(0):rs.getBigDecimal("VALOR");
			datos[2]=rs.getBigDecimal("APROBADO")==null?new BigDecimal(0):rs.getBigDecimal("APROBADO");
		}
		rs.close();
		ps.close();
		return datos;
	}
}
