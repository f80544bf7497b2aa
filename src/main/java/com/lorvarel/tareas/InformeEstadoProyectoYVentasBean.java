/*
 * Builds a semicolon-separated project status and sales report in a weekly output file, one line
 * per row of a driving query. process stores a new ConexionBD in cbd and starts a thread running
 * run. run registers the report, writes the header from agregoNombreColumna and passes each row to
 * a procesaRegistro overload, chosen by the kind of connection the factory returns.
 * procesaRegistro combines the project row from proyecto, DAO lookups for person, loan, branch and
 * disbursement data, and SQL helpers that mostly read the project's latest sales report, found by
 * numeroInforme. Fallback branches write as many fields as normal ones, so the columns stay
 * aligned with the header.
 */
package com.lorvarel.tareas;

import com.lorvarel.mq.ConexionMQ;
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
import com.lorvarel.utilidades.OperacionPrestamo;
import com.lorvarel.utilidades.PropiedadesEjb;
import com.lorvarel.utilidades.SalidaArchivo;
import com.lorvarel.utilidades.Sistema;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 * Works as a scheduled session bean and as a Runnable. The scheduler call only starts a thread, so
 * the report is written asynchronously. run uses cbd without a null check, so it depends on
 * process having set that field before the thread starts.
 */
public class InformeEstadoProyectoYVentasBean implements javax.ejb.SessionBean, Runnable {
	static final long serialVersionUID = 3206093459760846163L;
	private javax.ejb.SessionContext mySessionCtx;
	/**
	 * Database access shared by run and every helper. process assigns a fresh instance before
	 * starting the thread, and run reads the field each time it hands it on, so the field has to
	 * stay the same while a run is in progress.
	 */
	ConexionBD cbd = null;
	private String comodin = "\'_%\'";
	/**
	 * Minimum sales value from the last solicitud row read. solicitud sets it and procesaRegistro
	 * divides it by the commercial value right after that call. When solicitud finds no row the
	 * field keeps its earlier value, which was set for an earlier record.
	 */
	public long valorventas = 0;

/**
* getSessionContext
*/
public javax.ejb.SessionContext getSessionContext() {
	return mySessionCtx;
}
/**
* setSessionContext
*/
public void setSessionContext(javax.ejb.SessionContext ctx) {
	mySessionCtx = ctx;
}
/**
* ejbCreate
*/
public void ejbCreate() throws javax.ejb.CreateException {
}
/**
* ejbActivate
*/
public void ejbActivate() {
}
/**
* ejbPassivate
*/
public void ejbPassivate() {
}
/**
* ejbRemove
*/
public void ejbRemove() {
}
/**
 * Writes the whole report in one pass: it registers the report name, runs the driving query,
 * writes the header and then one line per row, and closes the streams. Every exception is logged
 * rather than thrown. The finally block closes the JDBC connection and ends the MQ connection even
 * after a failure.
 */
public void run(){
    // For each property (INF_INM_CODIGO) the driving query keeps the infventas row with the
    // highest report code and joins it to its project, ordered by pro_sucursal so lines come out
    // grouped by branch. DISTINCT collapses rows that repeat the same code, project, date and
    // branch. Column 2, inf_pro_codigo, is the project code that every helper receives.
    String s="select distinct inf_codigo, inf_pro_codigo, inf_fecha, pro_sucursal from infventas,proyecto where INFVENTAS.INF_codigo = (SELECT MAX (iv2.inf_codigo) FROM INFVENTAS IV2 , proyecto WHERE (IV2.INF_INM_CODIGO = INFVENTAS.INF_INM_CODIGO and iv2.inf_pro_codigo=pro_codigo)) and inf_pro_codigo=pro_codigo order by pro_sucursal";
    Log log=null;
    Connection conn=null;
    ConexionMQ mq1=null;
    ConexionDecision decision = null;
    try{
        log= new Log (this.getClass().getName());
        mq1=new ConexionMQ(log, false);
        log.info("Inicia tarea para informe estado proyecto y ventas");
        Timestamp inicio = new Timestamp((new Date()).getTime()),fin = new Timestamp((new Date()).getTime());
        // cal and fecha both start at the current moment. cal's day is set to the first and then
        // the last day of the current month, keeping the time of day. In a 31-day month inicio is
        // day 1 and fin is day 31. Both values are only logged.
        Calendar cal = GregorianCalendar.getInstance();
        GregorianCalendar fecha = (GregorianCalendar)Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, fecha.getActualMinimum(Calendar.DAY_OF_MONTH));
        inicio.setTime(cal.getTimeInMillis());
        cal.set(Calendar.DAY_OF_MONTH, fecha.getActualMaximum(Calendar.DAY_OF_MONTH));
        fin.setTime(cal.getTimeInMillis());
        log.info( new StringBuffer("inicio=").append(inicio).append("fin").append(fin).toString());
        try {
			// Registers the report under type "2" with its weekly file name before any data is
			// read. A failure here is only logged, and the report still runs.
			simuladorFuncionesHost.insertoReporte ("2",SalidaArchivo.getSalidaNombreSemanal("InformeEstadoProyectoVentas.properties", 0),cbd,log);
		} catch (Exception e1) {
			log.excepcion(e1);
		}
        // The driving query runs on a no-commit connection, which the SQLException handler below
        // rolls back.
        conn = cbd.getConexionNoCommit();
        // The query has no parameters. The prepared statement is logged before it runs.
        PreparedStatement sentencia = conn.prepareStatement(s);
        log.info(""+sentencia);
        ResultSet registros = sentencia.executeQuery ();
        // The output file is opened only after executeQuery succeeded, so a failing query creates
        // no new file.
        FileOutputStream salida =SalidaArchivo.getSalidaArchivoSemanal("InformeEstadoProyectoVentas.properties", 0);
        BufferedOutputStream bos = new BufferedOutputStream(salida);
        PrintStream oiepvs = new PrintStream(bos);
        // The header line goes first. Its column order is the order in which both procesaRegistro
        // overloads write their fields.
        agregoNombreColumna(oiepvs);
        log.info("agrego columnas");
        FactoryConexion factory = new FactoryConexion();
        // The factory decides once per run which connection the lookups use. A non-null getConnMQ
        // selects the ConexionMQ overload of procesaRegistro; otherwise the JDBC Connection from
        // getConn is used.
        decision = factory.factoryInstaciaConexion(conn,log);
        // With no rows the file ends up holding only the header line.
        if(registros.next()) {
            do{
                if (decision.getConnMQ() != null)
                    procesaRegistro(cbd, registros, oiepvs, decision.getConnMQ(), log);
                else
                    procesaRegistro(cbd, registros, oiepvs, decision.getConn(), log);
                 // Flushing after each record pushes every finished line down to the file, so
                 // lines already written stay there if a later record throws.
                 oiepvs.flush();
            }while(registros.next());
            salida.close();
        }else{
            log.info("No hay registros para procesar");
        }
        // Closing the PrintStream also closes the buffered stream and the file stream beneath it.
        oiepvs.close();
        bos.flush();
        bos.close();
        registros.close();
        sentencia.close();
        conn.close();
    } catch(SQLException ex) {
        log.excepcion(ex);
        try {
            // Rolls back the no-commit connection. A failure of the rollback itself is only
            // logged.
            conn.rollback();
        } catch(SQLException ex2) {
            log.excepcion(ex2);
        }
    } catch(IOException ex) {
        log.excepcion(ex);
    } catch (Exception ex){
        log.excepcion(ex);
        
    } finally {
        try {
            // Runs on every path, including the normal one where conn was already closed above;
            // the isClosed check skips that case.
            if (conn != null && !conn.isClosed()){
                conn.close();
            }
        } catch(SQLException ex) {
            log.excepcion(ex);
        }
        if (mq1 != null){
            try{
                // Throwable is caught so that a failure while ending MQ still lets the final log
                // line be written.
                mq1.finalizar();
            }catch(Throwable e){
                log.excepcion(e);
            }
        }
        log.info("Finaliza estado proyecto y ventas");
    }

}

/**
 * Scheduler entry point. It creates a fresh ConexionBD in cbd and hands the work to a new thread
 * running run, returning before the report is written. Exceptions inside run are logged there and
 * never reach this caller.
 */
public void process(com.ibm.websphere.scheduler.TaskStatus estado) throws javax.naming.NamingException {
      cbd=new ConexionBD();
      Thread t = new Thread(this);
      t.start();
   

}
/**
 * Opens a new output file named day_month_year_ followed by the nombreArchivoSem property, placed
 * in the Windows or Unix directory from the same properties file. The month is Calendar.MONTH + 1
 * because Calendar counts months from 0. Day 5 of the third month of year Y gives "5_3_Y_" plus
 * the property.
 */
private FileOutputStream getSalidaArchivo() throws IOException {
   File archivo = null,ruta=null;
   PropiedadesEjb props = new PropiedadesEjb( "InformeEstadoProyectoVentas.properties" );
   GregorianCalendar fecha =  (GregorianCalendar)Calendar.getInstance();
   String nombreUnico = new StringBuffer(String.valueOf(fecha.get(Calendar.DAY_OF_MONTH)) ) .append("_") 
   								   .append(fecha.get(Calendar.MONTH)+1) .append("_")
   								   .append(fecha.get(Calendar.YEAR)).append("_")
   								   .append(props.getPropiedad("nombreArchivoSem") ).toString();
   // The directory property is joined to the name with concat, so it has to end with the path
   // separator for the file to land inside that directory.
   if( Sistema.isWindows()) {
      ruta = new File(props.getPropiedad("rutaArchivoWin"));
      archivo = new File(props.getPropiedad("rutaArchivoWin").concat(nombreUnico));
   } else {
      ruta = new File(props.getPropiedad("rutaArchivoUnix"));
      archivo = new File(props.getPropiedad("rutaArchivoUnix").concat(nombreUnico));
   }
   if (!ruta.exists() && !ruta.mkdirs()){
      throw new IOException(new StringBuffer("No se pudo crear directorios: ").append(archivo.getAbsolutePath() ).toString());
   }
   
   // An existing file with the same name is removed so the report starts empty. If the delete
   // fails, an IOException is raised.
   if(archivo.exists() && !archivo.delete())
      throw new IOException(new StringBuffer("No se pudo borrar el archivo: ").append(archivo.getAbsolutePath()).toString());
   return new FileOutputStream(archivo);
}
/**
* procesaRegistro
*/
private void procesaRegistro(ConexionBD conn,ResultSet registro, PrintStream salida, ConexionMQ mq, Log log) throws IOException,SQLException{
    // Writes one report line for the row under the cursor. The MQ connection is used for person,
    // loan, branch and disbursement lookups, and cbd for everything read with SQL. Fields follow
    // the header order exactly. A failed lookup writes its exception message in one of its fields
    // and fixed defaults in the rest, so later columns keep their place. registro.getInt(2) is
    // inf_pro_codigo, the same value read by name further down.
    String[] proyecto= proyecto(conn,registro.getInt(2),log );
    if(proyecto!=null){
        salida.write((proyecto[ 0]!=null?proyecto[ 0]:"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[ 1]!=null?proyecto[ 1]:"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[ 2]!=null?proyecto[ 2]:"").getBytes());salida.write(";".getBytes());
        // pro_cons_codigo is split into three columns: the first character, the middle, and the
        // last character. For "C12345678" that gives "C", "1234567" and "8".
        salida.write((proyecto[ 3]!=null?proyecto[ 3].subSequence(0,1).toString():"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[ 3]!=null?proyecto[ 3].subSequence(1,proyecto[3].length()-1).toString():"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[ 3]!=null?proyecto[ 3].subSequence(proyecto[3].length()-1,proyecto[3].length()).toString():"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[ 4]!=null?proyecto[ 4]:"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[ 5]!=null?proyecto[ 5]:"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[ 6]!=null?proyecto[ 6]:"").getBytes());salida.write(";".getBytes());
        PersonasDTO persona = new PersonasDTO();
        persona.setDigitoVerificacion("0");
        // The identification for the person lookup is characters 1 to 15 of proyecto[3]; a
        // shorter code is handled like a failed lookup. For a 17-character code this matches the
        // middle written three columns earlier.
	    try{
	        persona.setIdentificacion(new StringBuffer().append(proyecto[3].subSequence(1,16)).toString());
	        persona.setTipoIdentificacion(new StringBuffer().append(proyecto[3].subSequence(0,1)).toString());
	    	persona = PersonasDAO.BuscarXIdentificacion(mq,persona);
		    // Only the person's validity date is written, filling the Vigencia sociedad column.
		    // Any failure writes the exception message in that column instead.
		    SalidaArchivo.escribir(salida,persona.getFechaVigencia());	                
		}catch (Exception e){
	         salida.write(new StringBuffer(String.valueOf(e.getMessage())).append(";").toString().getBytes());
	         log.excepcion(e);
		}
        salida.write((proyecto[ 7]!=null?proyecto[ 7]:"").getBytes());salida.write(";".getBytes());
        if (proyecto[ 8]!=null){
           // Gerente and Gestor hold user codes that usuario turns into names. A code with no
           // USUARIO row gives an empty field.
           salida.write(usuario(conn,proyecto[ 8]).getBytes());
           salida.write(";".getBytes());
        }else
           salida.write(";".getBytes());
        if (proyecto[ 9]!=null){
           salida.write(usuario(conn,proyecto[ 9]).getBytes());
           salida.write(";".getBytes());
        }else
          salida.write(";".getBytes());
        salida.write((proyecto[10]!=null?proyecto[10]:"").getBytes());salida.write(";".getBytes());
        SucursalDTO suc = new SucursalDTO();
        // This branch number from the project is replaced before anything is written. The branch
        // that ends up in the file comes from the loan's managing office.
        suc.setNumero(Integer.parseInt(proyecto[1]));
            try{
        	    PrestamoDTO pre = new PrestamoDTO();
                pre.setCodigoProyecto(registro.getInt("inf_pro_codigo"));
                pre.setIndicePuntual(1);
                // The project's loan at index 1 is found through getPrestamoPuntual and then
                // completed by getPrestamo. Its managing office selects the branch whose number,
                // zone, banca and territorial fill four columns.
                pre = PrestamoDAO.getPrestamoPuntual(mq,pre);
                pre = PrestamoDAO.getPrestamo(mq, pre);
                
                suc = new SucursalDTO();
                suc.setNumero(pre.getOficinaGestora());
                suc = SucursalDAO.buscarAdicionales(mq, suc);
                salida.write(new StringBuffer().append(suc.getNumero()).toString().concat(";").getBytes());
                salida.write(suc.getZona().concat(";").getBytes());
                salida.write(suc.getBanca().concat(";").getBytes());
                salida.write(suc.getTerritorial().concat(";").getBytes());
            }catch (Exception e){
                log.excepcion(e);
                // On failure this still writes four fields: the message in Oficina Gestora and
                // "0000" for Zona, Banca and Territorial.
                salida.write(new StringBuffer(String.valueOf(e.getMessage())).append(";").toString().getBytes());
                salida.write("0000;".getBytes());
                salida.write("0000;".getBytes());
                salida.write("0000;".getBytes());
            }
        salida.write((proyecto[11]!=null?proyecto[11]:"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[12]!=null?proyecto[12]:"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[13]!=null?proyecto[13]:"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[14]!=null?proyecto[14]:"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[15]!=null?proyecto[15]:"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[16]!=null?proyecto[16]:"").getBytes());salida.write(";".getBytes());
        // This covers the columns from Valor Cupo Aprobado to Valor Desistido. They are the
        // approved sum, the approval date, the latest type-1 modification (its date, then the new
        // validity) and the latest type-2 modification (its date, then the reduced amount).
        // vigenciaDisminuciones runs before fechaAprobado, but its values are written after it to
        // follow the header.
        SalidaArchivo.escribir(salida, valorAprobado(conn,registro.getInt(2)));
        String[] vigencia= vigenciaDisminuciones(conn,registro.getInt("inf_pro_codigo"),1);
        SalidaArchivo.escribir(salida, fechaAprobado(conn,registro.getInt("inf_pro_codigo")));
        SalidaArchivo.escribir(salida, vigencia[1]);
        SalidaArchivo.escribir(salida, vigencia[0]);
        vigencia= vigenciaDisminuciones(conn,registro.getInt("inf_pro_codigo"),2);  
        SalidaArchivo.escribir(salida, vigencia[1]);
        // vigencia[2] is "0" or a digit string whether or not a row matched, so the BigDecimal
        // constructor always gets a number.
        SalidaArchivo.escribir(salida, new BigDecimal(vigencia[2]),"$ #,##0");
        // desembolsosT accumulates the amount granted on the lot loan, the preoperative loan and
        // the construction disbursements. It is written only in the construction block. For
        // example, 100 on the lot loan, 50 preoperative and 200 from sumarDesembolsado give 350.
        BigDecimal desembolsosT = new BigDecimal(0.0);
        DesembolsoDTO desem= new DesembolsoDTO();
        desem.setCodigoProyecto(registro.getInt("inf_pro_codigo"));
        desem.setTipo('L');
        PrestamoDTO press = null;
        try{
        	// Type 'L' finds the lot loan of the project. A null result writes "$ 0;;;$ 0;", which
        	// fills the same four columns a found loan fills: amount, disbursement date, final due
        	// date and balance.
        	desem = DesembolsoDAO.getPrestamo(mq,desem);
            if( desem != null){
                press = new PrestamoDTO();
                press.setNumero(desem.getPrestamo());
                press = PrestamoDAO.getPrestamo(mq,press);
                SalidaArchivo.escribir(salida,press.getImporteConcedido(),"$ #,##0");
            desembolsosT = desembolsosT.add(press.getImporteConcedido());
                SalidaArchivo.escribir(salida,press.getFechaFormalizacion());
                SalidaArchivo.escribir(salida,press.getFechaVencimiento());
                BigDecimal total = new BigDecimal(0.0);
                total.setScale(2);
                // The balance is principal not yet due, plus principal due, plus current interest
                // not due and due, plus the two late-charge amounts.
                total = total.add(press.getCapitalNoVencido());
                total = total.add(press.getCapitalVenciodo ());
                total = total.add(press.getInteresCorrientesNoVencido());
                total = total.add(press.getInteresCorrienteVenciodo ());
                total = total.add(press.getMoraSobreRecibos ());
                total = total.add(press.getMoraSobresaldos ());
                SalidaArchivo.escribir(salida,total,"$ #,##0");
            }else
                salida.write("$ 0;;;$ 0;".getBytes());
        }catch (Exception e){
            // On failure the message goes in Fecha desembolso lote, between two "$ 0" amounts, so
            // the block still takes four columns.
            salida.write(new StringBuffer("$ 0;").toString().getBytes());//convertir a dinero
            salida.write(new StringBuffer(String.valueOf(e.getMessage())).append(";").toString().getBytes());
            salida.write(";".getBytes());
            salida.write(new StringBuffer("$ 0;").toString().getBytes());//convertir a dinero
        }
        // A new DTO is set with the project code and a new type before each lookup, because
        // the previous DAO call replaced the object.
        desem= new DesembolsoDTO();
        desem.setCodigoProyecto(registro.getInt("inf_pro_codigo"));
        desem.setTipo('P');
        press = null;
        BigDecimal total = null;
        try{
            // Type 'P' is the preoperative loan. Its fields are written in header order: final due
            // date, amount, disbursement date and balance, with the balance summed as for the lot
            // loan.
            desem = DesembolsoDAO.getPrestamo(mq,desem);
            if( desem != null){
            
                press = new PrestamoDTO();
                press.setNumero(desem.getPrestamo());
                press = PrestamoDAO.getPrestamo(mq,press);
		        SalidaArchivo.escribir(salida, press.getFechaVencimiento());
		        SalidaArchivo.escribir(salida, press.getImporteConcedido(),"$ #,##0");
		        desembolsosT =desembolsosT.add(press.getImporteConcedido());
		        SalidaArchivo.escribir(salida, press.getFechaFormalizacion());
		        total = new BigDecimal(0.0);
		        total.setScale(2);
		        total = total.add(press.getCapitalNoVencido());
		        total = total.add(press.getCapitalVenciodo ());
		        total = total.add(press.getInteresCorrientesNoVencido());
		        total = total.add(press.getInteresCorrienteVenciodo ());
		        total = total.add(press.getMoraSobreRecibos ());
		        total = total.add(press.getMoraSobresaldos ());
	            SalidaArchivo.escribir(salida,total,"$ #,##0");
            }else
                salida.write(";$ 0;;$ 0;".getBytes());
        }catch (Exception e){
            // The fallback puts the message in the disbursement-date slot, the third of the four
            // columns.
            salida.write(";".getBytes());
            salida.write(new StringBuffer("$ 0;").toString().getBytes());//convertir a dinero
            salida.write(new StringBuffer(String.valueOf(e.getMessage())).append(";").toString().getBytes());
            salida.write(new StringBuffer("$ 0;").toString().getBytes());//convertir a dinero
        }
      
        desem= new DesembolsoDTO();
        desem.setCodigoProyecto(registro.getInt("inf_pro_codigo"));
        desem.setTipo('C');
        press = null;
        total = null;
        
        try{	
            // Type 'C' is the construction loan. press keeps this loan after the block, and the
            // extension dates, the start date for vcprimer and the portfolio rating further down
            // all come from it.
            desem = DesembolsoDAO.getPrestamo(mq,desem);
            if( desem != null){
                press = new PrestamoDTO();
                press.setNumero(desem.getPrestamo());
                press = PrestamoDAO.getPrestamo(mq,press);
                SalidaArchivo.escribir(salida, press.getFechaFormalizacion());
                //Sumo lo desembolsado antes de llegar al ultimo
                Hashtable hs = OperacionPrestamo.sumarDesembolsado(mq, "C", registro.getInt("inf_pro_codigo"),log);
                // sumarDesembolsado returns a Hashtable whose keys ultimoDes, importe, totalC,
                // totalI and totalM feed the last-disbursement date, the accumulated amount and
                // the three balance columns.
                SalidaArchivo.escribir(salida, (String) hs.get("ultimoDes"));
                desembolsosT = desembolsosT.add((BigDecimal)hs.get("importe"));
                // When written here, desembolsosT already includes the lot and preoperative
                // amounts added above.
                SalidaArchivo.escribir(salida,desembolsosT,"$ #,##0");
                SalidaArchivo.escribir(salida, press.getFechaVencimiento());
                SalidaArchivo.escribir(salida, press.getNumeroProrrogas());
                SalidaArchivo.escribir(salida, press.getFechaProxLiquidacion());
                //sumo el capital desembolardo antes de llegar al ultimo
                SalidaArchivo.escribir(salida, (BigDecimal)hs.get("totalC"),"$ #,##0");
                SalidaArchivo.escribir(salida, (BigDecimal)hs.get("totalI"),"$ #,##0");
                SalidaArchivo.escribir(salida, (BigDecimal)hs.get("totalM"),"$ #,##0");
                SalidaArchivo.escribir(salida, press.getGastos(),"$ #,##0");
            }else
                salida.write(";;$ 0;;0;;$ 0;$ 0;$ 0;$ 0;".getBytes());
       }catch (Exception e){
            // On failure this writes ten fields, as the normal path does. The message goes in
            // Fecha primer desembolso Construccion and "0" goes in No. Prorrogas.
            salida.write(new StringBuffer(String.valueOf(e.getMessage())).append(";").toString().getBytes());
            salida.write(";".getBytes());
            salida.write(new StringBuffer("$ 0;").toString().getBytes());//convertir a dinero
          	salida.write(";".getBytes());
          	salida.write("0;".getBytes());
          	salida.write(";".getBytes());
          	salida.write(new StringBuffer("$ 0;").toString().getBytes());//convertir a dinero
          	salida.write(new StringBuffer("$ 0;").toString().getBytes());//convertir a dinero
          	salida.write(new StringBuffer("$ 0;").toString().getBytes());//convertir a dinero
          	salida.write(new StringBuffer("$ 0;").toString().getBytes());//convertir a dinero           
        }
        // Valor Garantia is gar_importe from proyecto, a number string built with getLong, so NULL
        // in the database appears as 0.
        SalidaArchivo.escribir(salida,proyecto[17]!=null?new BigDecimal(proyecto[17]):new BigDecimal("0"), "$ #,##0");
        desem= new DesembolsoDTO();
        desem.setCodigoProyecto(registro.getInt("inf_pro_codigo"));
        // The ten placeholder dates stay only if getProrrogas throws, and then the first slot
        // takes the exception message. When the construction lookup failed, press is null and that
        // path is taken.
        String[] fechas = {"0001-01-01","0001-01-01","0001-01-01"
                                            ,"0001-01-01","0001-01-01","0001-01-01"
                                            ,"0001-01-01","0001-01-01","0001-01-01"
                                            ,"0001-01-01"};
        try{
            fechas=press.getProrrogas();
        }catch (Exception ex){
            fechas[0]=ex.getMessage();
            log.info(ex.getMessage());
        }
        try{
            PrestamoDTO press2= new PrestamoDTO();
            press2.setCodigoProyecto(registro.getInt("inf_pro_codigo"));
            // getTotales fills press2 for the project code, and its six balance parts are added up
            // as for each loan. Dividing by gar_importe gives the debt-to-guarantee ratio;
            // rounding mode 1 is ROUND_DOWN and the quotient keeps the dividend's scale. A
            // dividend of 4500.00 over 10000 gives 0.45. A zero guarantee makes divide throw, and
            // the message is written instead.
            press2=PrestamoDAO.getTotales(mq,press2);
            total= new BigDecimal(0.0);
            total.setScale(2);
            total=total.add(press2.getCapitalNoVencido()); 
            total=total.add(press2.getCapitalVenciodo());   
            total=total.add(press2.getInteresCorrientesNoVencido());  
            total=total.add(press2.getInteresCorrienteVenciodo());  
            total=total.add(press2.getMoraSobreRecibos());  
            total=total.add(press2.getMoraSobresaldos());  
            total = total.divide(new BigDecimal(proyecto[17]), 1);
            SalidaArchivo.escribir(salida,total,"#,##0.00%");//relacion deuda garantia
        }catch (Exception ex){

            log.excepcion(ex);
            salida.write(new StringBuffer(String.valueOf(ex.getMessage())).append(";").toString().getBytes());
        }
        salida.write((proyecto[18]!=null?proyecto[18]:"").getBytes());salida.write(";".getBytes());
        SalidaArchivo.escribir(salida,proyecto[19]!=null?new BigDecimal(proyecto[19]):new BigDecimal("0"), "$ #,##0");
        // UltimaVisita writes the eight columns from Costos Directos Ejecutados to Desfase tiempo
        // Construccion itself. It also reads the perito name, accumulated progress, first visit
        // date and initial estimate from proyecto.
        UltimaVisita(conn,registro.getInt("inf_pro_codigo"),salida,proyecto);
        // vc is the total commercial value of every row in the latest sales report. It is the
        // denominator of all three percentages below.
        BigDecimal vc = valorComercial(conn, registro.getInt("inf_pro_codigo"),"inf_valorco");
        SalidaArchivo.escribir(salida, getFechaInforme(registro.getInt("inf_pro_codigo"), conn));
        // solicitud has to run before vbd is built, because it sets valorventas. Only slot 20, the
        // formatted minimum sales value, is written.
        String[] solicitud=solicitud(conn, registro.getInt(2),"C","G");
        SalidaArchivo.escribir(salida, solicitud!=null?solicitud[20]:"");
        BigDecimal vbd = new BigDecimal(valorventas);
        // The minimum sales percentage is valorventas over vc, truncated to three decimals: 300
        // over 1000 gives 0.300.
        if(vc.signum() != 0)
        	SalidaArchivo.escribir(salida, vbd.divide(vc,3,BigDecimal.ROUND_DOWN).doubleValue(),"##0.00 %");
        else
        	SalidaArchivo.escribir(salida, "0 %");
        Timestamp inicio ;
        // The construction loan's formalization date anchors vcprimer when it has at least ten
        // characters; java.sql.Date.valueOf expects the yyyy-mm-dd form. Otherwise the current
        // time is used.
        if (press != null && press.getFechaFormalizacion() != null && press.getFechaFormalizacion().trim().length()>=10)
        	inicio = new Timestamp(java.sql.Date.valueOf(press.getFechaFormalizacion()).getTime());
        else
        	inicio = new Timestamp((new Date()).getTime());
		// vcprimer is the non-SV commercial value in the latest report up to the month of that
		// date. vcvendidos is the latest report's value for the four sale states, passed as an
		// already quoted list.
		BigDecimal vcprimer = valorComercialAntesPrimer(conn, registro.getInt("inf_pro_codigo"), inicio);
		BigDecimal vcvendidos = valorComercial(conn, registro.getInt("inf_pro_codigo"), "inf_valorco", "'CO', 'CB', 'OE', 'CA'");
		SalidaArchivo.escribir(salida, vcprimer,"$ #,##0");
		// The percentage is computed only for a positive value and a non-zero commercial value;
		// otherwise the literal "0 %" is written. The division truncates to two decimals: 450 / 1000 gives 0.45, shown as "45%".
		if(vcprimer.compareTo(new BigDecimal("0")) > 0 && vc.signum() != 0)
        	SalidaArchivo.escribir(salida, vcprimer.divide(vc,2,BigDecimal.ROUND_DOWN),"0.##%");
        else
        	SalidaArchivo.escribir(salida, "0 %");
		if(vcvendidos.compareTo(new BigDecimal("0")) > 0 && vc.signum() != 0)
        	SalidaArchivo.escribir(salida, vcvendidos.divide(vc,2,BigDecimal.ROUND_DOWN),"###.##%");
        else
        	SalidaArchivo.escribir(salida, "0 %");
        // Valor comercial-Ventas Actuales comes after the two percentages, although it is the
        // numerator of the second one.
        SalidaArchivo.escribir(salida, vcvendidos,"$ #,##0");
		
		// For the sales count change, 35 properties sold up to last month and 40 in the latest
		// report give a difference of 5.
		int nvanteriores = numeroVentasAnteriores(conn, registro.getInt("inf_pro_codigo"));
		int nvactuales = numeroVentasActuales(conn, registro.getInt("inf_pro_codigo"));
		SalidaArchivo.escribir(salida, nvanteriores,"");
		SalidaArchivo.escribir(salida, nvactuales,"");
		SalidaArchivo.escribir(salida, (nvactuales - nvanteriores),"");
        // Valor comercial-Ventas mes anterior is the sold value in the report up to last month.
        // Diferencia valor ventas is the current sold value minus it: 900 minus 750 writes 150.
        SalidaArchivo.escribir(salida, valorComercialAnterior(conn, registro.getInt("inf_pro_codigo"), "inf_valorco"), "$ #,##0.00 ");
        BigDecimal oper = resto(valorComercial(conn, registro.getInt("inf_pro_codigo"), "inf_valorco", "'CO', 'CB', 'OE', 'CA'"), valorComercialAnterior(conn, registro.getInt("inf_pro_codigo"), "inf_valorco"));
		SalidaArchivo.escribir(salida, oper, "$ #,##0");
		// The down payments collected (INF_VALCUOCAN) in the report up to last month, then in the
		// report up to today.
		SalidaArchivo.escribir(salida, valorComercialAnterior(conn, registro.getInt("inf_pro_codigo"), "INF_VALCUOCAN"), "$ #,##0.00 ");
		SalidaArchivo.escribir(salida, valorComercialActual(conn, registro.getInt("inf_pro_codigo"), "INF_VALCUOCAN"), "$ #,##0");
		// These are the released and unreleased property columns. Indicator 1 and indicator 0
		// select INM_LIBERADO, and rows in state CB or SV are left out of both the count and the
		// value.
		SalidaArchivo.escribir(salida, cantidadEstado(1, conn, registro.getInt("inf_pro_codigo"), "CB", "SV"));
		SalidaArchivo.escribir(salida, valorComercial(conn, registro.getInt("inf_pro_codigo"), "inf_valorco", "CB", 1, "SV"), "$ #,##0");
		SalidaArchivo.escribir(salida, cantidadEstado(0, conn, registro.getInt("inf_pro_codigo"), "CB", "SV"));
		SalidaArchivo.escribir(salida, valorComercial(conn, registro.getInt("inf_pro_codigo"), "inf_valorco", "CB", 0, "SV"), "$ #,##0");
		// Counts for states CO, CA and OE come first. Then CB is split by INF_ESTASOL "0", "8" and
		// "7", and each count is followed by its commercial value and its credit value.
		SalidaArchivo.escribir(salida, numeroVentasActuales(conn, registro.getInt("inf_pro_codigo"), "CO"));
		SalidaArchivo.escribir(salida, numeroVentasActuales(conn, registro.getInt("inf_pro_codigo"), "CA"));
		SalidaArchivo.escribir(salida, numeroVentasActuales(conn, registro.getInt("inf_pro_codigo"), "OE"));		
		SalidaArchivo.escribir(salida, numeroVentasActuales(conn, registro.getInt("inf_pro_codigo"), "CB", "0"));
		SalidaArchivo.escribir(salida, valorxEstado(conn, registro.getInt("inf_pro_codigo"), "inf_valorco", "CB","0"),"$ #,##0");
		SalidaArchivo.escribir(salida, valorxEstado(conn, registro.getInt("inf_pro_codigo"), "INF_VALCREDITO", "CB","0"),"$ #,##0");
		SalidaArchivo.escribir(salida, numeroVentasActuales(conn, registro.getInt("inf_pro_codigo"), "CB", "8"));
		SalidaArchivo.escribir(salida, valorxEstado(conn, registro.getInt("inf_pro_codigo"), "inf_valorco", "CB","8"),"$ #,##0");
		SalidaArchivo.escribir(salida, valorxEstado(conn, registro.getInt("inf_pro_codigo"), "INF_VALCREDITO", "CB","8"),"$ #,##0");
		SalidaArchivo.escribir(salida, numeroVentasActuales(conn, registro.getInt("inf_pro_codigo"), "CB", "7"));
		SalidaArchivo.escribir(salida, valorxEstado(conn, registro.getInt("inf_pro_codigo"), "inf_valorco", "CB","7"),"$ #,##0");
		SalidaArchivo.escribir(salida, valorxEstado(conn, registro.getInt("inf_pro_codigo"), "INF_VALCREDITO", "CB", "7"),"$ #,##0");
		// CB rows whose INF_ESTASOL is null are counted and valued apart from the coded ones
		// above.
		SalidaArchivo.escribir(salida, numeroVentasActualesNull(conn, registro.getInt("inf_pro_codigo"), "CB"));
		SalidaArchivo.escribir(salida, valorxEstadoNoRadicado(conn, registro.getInt("inf_pro_codigo"), "inf_valorco"),"$ #,##0");
		// SV rows are counted over the whole latest report, while their value covers only
		// properties with INM_LIBERADO 0.
		SalidaArchivo.escribir(salida, numeroVentasActuales(conn, registro.getInt("inf_pro_codigo"), "SV"));
		SalidaArchivo.escribir(salida, valorComercial(conn, registro.getInt("inf_pro_codigo"), "inf_valorco", "SV", 0),"$ #,##0");
		// For INF_ESTASOL "9" the credit value is written before the commercial value, as in the
		// header.
		SalidaArchivo.escribir(salida, numeroVentasActuales(conn, registro.getInt("inf_pro_codigo"), "CB", "9"));
		SalidaArchivo.escribir(salida, valorxEstado(conn, registro.getInt("inf_pro_codigo"), "INF_VALCREDITO", "CB","9"),"$ #,##0");
		SalidaArchivo.escribir(salida, valorxEstado(conn, registro.getInt("inf_pro_codigo"), "inf_valorco", "CB","9"),"$ #,##0");
        try{
            // Always ten extension columns. Slots missing from a shorter array, or from a null
            // array, become empty fields.
            for(int i=0;i<10;i++){
               if(fechas!=null && i < fechas.length)
                   SalidaArchivo.escribir(salida, fechas[i]);
               else
                   SalidaArchivo.escribir(salida, "");
            }
            // The portfolio rating comes from the construction loan. It is empty when that lookup
            // failed before press was set.
            if(press !=null)
                SalidaArchivo.escribir(salida, press.getCalCarteraTexto());
            else
                SalidaArchivo.escribir(salida, "");   
        }catch(Exception e){
            log.excepcion(e);
            SalidaArchivo.escribir(salida, new StringBuffer(String.valueOf(e.getMessage())).toString());
        }
        salida.write("\r\n".getBytes());
    }else{
        // When proyecto finds no joined project row, the line carries only the project code.
        salida.write(new StringBuffer( String.valueOf(registro.getInt(2))).append("\r\n").toString().getBytes());
    }
}

/**
* procesaRegistro
*/
private void procesaRegistro(ConexionBD conn,ResultSet registro, PrintStream salida, Connection mq, Log log) throws IOException,SQLException{
    // Same layout as the ConexionMQ overload, but the lookups take the JDBC Connection from the
    // factory. Here null amounts and dates from the loans are replaced by zero or an empty string.
    // The debt ratio is divided only when the guarantee is positive, and anything UltimaVisita
    // throws is ignored.
    String[] proyecto= proyecto(conn,registro.getInt(2),log );
    if(proyecto!=null){
        salida.write((proyecto[ 0]!=null?proyecto[ 0]:"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[ 1]!=null?proyecto[ 1]:"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[ 2]!=null?proyecto[ 2]:"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[ 3]!=null?proyecto[ 3].subSequence(0,1).toString():"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[ 3]!=null?proyecto[ 3].subSequence(1,proyecto[3].length()-1).toString():"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[ 3]!=null?proyecto[ 3].subSequence(proyecto[3].length()-1,proyecto[3].length()).toString():"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[ 4]!=null?proyecto[ 4]:"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[ 5]!=null?proyecto[ 5]:"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[ 6]!=null?proyecto[ 6]:"").getBytes());salida.write(";".getBytes());
        PersonasDTO persona = new PersonasDTO();
        persona.setDigitoVerificacion("0");
    	try{
    		persona.setIdentificacion(new StringBuffer().append(proyecto[3].subSequence(1,16)).toString());
    		persona.setTipoIdentificacion(new StringBuffer().append(proyecto[3].subSequence(0,1)).toString());
    		persona = PersonasDAO.BuscarXIdentificacion(mq,persona);
		    SalidaArchivo.escribir(salida,persona.getFechaVigencia());	                
		}catch (Exception e){
	         salida.write(new StringBuffer(String.valueOf(e.getMessage())).append(";").toString().getBytes());
	         log.excepcion(e);
		}
        salida.write((proyecto[ 7]!=null?proyecto[ 7]:"").getBytes());salida.write(";".getBytes());
        if (proyecto[ 8]!=null){
           salida.write(usuario(conn,proyecto[ 8]).getBytes());
           salida.write(";".getBytes());
        }else
           salida.write(";".getBytes());
        if (proyecto[ 9]!=null){
           salida.write(usuario(conn,proyecto[ 9]).getBytes());
           salida.write(";".getBytes());
        }else
          salida.write(";".getBytes());
        salida.write((proyecto[10]!=null?proyecto[10]:"").getBytes());salida.write(";".getBytes());
        SucursalDTO suc = new SucursalDTO();
        suc.setNumero(Integer.parseInt(proyecto[1]));
            try{
	            PrestamoDTO pre = new PrestamoDTO();
                pre.setCodigoProyecto(registro.getInt("inf_pro_codigo"));
                pre.setIndicePuntual(1);
                // The same loan-to-branch chain as the other overload, through the DAO methods
                // that accept a Connection.
                pre = PrestamoDAO.getPrestamoPuntual(mq,pre);
                pre = PrestamoDAO.getPrestamo(mq, pre);
                suc = new SucursalDTO();
                suc.setNumero(pre.getOficinaGestora());
                suc = SucursalDAO.buscarAdicionales(mq, suc);
                salida.write(new StringBuffer().append(suc.getNumero()).toString().concat(";").getBytes());
                salida.write(suc.getZona().concat(";").getBytes());
                salida.write(suc.getBanca().concat(";").getBytes());
                salida.write(suc.getTerritorial().concat(";").getBytes());
            }catch (Exception e){
                log.excepcion(e);
                salida.write(new StringBuffer(String.valueOf(e.getMessage())).append(";").toString().getBytes());
                salida.write("0000;".getBytes());
                salida.write("0000;".getBytes());
                salida.write("0000;".getBytes());
            }
        salida.write((proyecto[11]!=null?proyecto[11]:"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[12]!=null?proyecto[12]:"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[13]!=null?proyecto[13]:"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[14]!=null?proyecto[14]:"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[15]!=null?proyecto[15]:"").getBytes());salida.write(";".getBytes());
        salida.write((proyecto[16]!=null?proyecto[16]:"").getBytes());salida.write(";".getBytes());
        SalidaArchivo.escribir(salida, valorAprobado(conn,registro.getInt(2)));
        String[] vigencia= vigenciaDisminuciones(conn,registro.getInt("inf_pro_codigo"),1);
        SalidaArchivo.escribir(salida, fechaAprobado(conn,registro.getInt("inf_pro_codigo")));
        SalidaArchivo.escribir(salida, vigencia[1]);
        SalidaArchivo.escribir(salida, vigencia[0]);
        vigencia= vigenciaDisminuciones(conn,registro.getInt("inf_pro_codigo"),2);  
        SalidaArchivo.escribir(salida, vigencia[1]);
        SalidaArchivo.escribir(salida, new BigDecimal(vigencia[2]),"$ #,##0");
        BigDecimal desembolsosT = new BigDecimal(0.0);
        DesembolsoDTO desem= new DesembolsoDTO();
        desem.setCodigoProyecto(registro.getInt("inf_pro_codigo"));
        desem.setTipo('L');
        PrestamoDTO press = null;
        try{
            desem = DesembolsoDAO.getPrestamo(mq,desem);
            if( desem != null){
                press = new PrestamoDTO();
                press.setNumero(desem.getPrestamo());
                press = PrestamoDAO.getPrestamo(mq,press);
                SalidaArchivo.escribir(salida,press.getImporteConcedido(),"$ #,##0");
            	// A missing granted amount adds zero, so desembolsosT stays a number for the
            	// construction column.
            	desembolsosT = desembolsosT.add(press.getImporteConcedido() == null ? new BigDecimal(0.0): press.getImporteConcedido());
                SalidaArchivo.escribir(salida,press.getFechaFormalizacion() == null ? "": press.getFechaFormalizacion());
                SalidaArchivo.escribir(salida,press.getFechaVencimiento() == null ? "" : press.getFechaVencimiento());
                BigDecimal total = new BigDecimal(0.0);
                total.setScale(2);
                // Each null balance part counts as zero. Parts of 1000, null, 50, null, null and 5
                // give 1055.
                total = total.add(press.getCapitalNoVencido() == null ? new BigDecimal(0.0) : press.getCapitalNoVencido());
                total = total.add(press.getCapitalVenciodo () == null ? new BigDecimal(0.0) : press.getCapitalVenciodo ());
                total = total.add(press.getInteresCorrientesNoVencido() == null ? new BigDecimal(0.0) : press.getInteresCorrientesNoVencido());
                total = total.add(press.getInteresCorrienteVenciodo () == null ? new BigDecimal(0.0) : press.getInteresCorrienteVenciodo ());
                total = total.add(press.getMoraSobreRecibos () == null ? new BigDecimal(0.0):press.getMoraSobreRecibos ());
                total = total.add(press.getMoraSobresaldos () == null ? new BigDecimal(0.0): press.getMoraSobresaldos ());
                SalidaArchivo.escribir(salida,total,"$ #,##0");
            }else
                salida.write("$ 0;;;$ 0;".getBytes());
        }catch (Exception e){
            salida.write(new StringBuffer("$ 0;").toString().getBytes());//convertir a dinero
            salida.write(new StringBuffer(String.valueOf(e.getMessage())).append(";").toString().getBytes());
            salida.write(";".getBytes());
            salida.write(new StringBuffer("$ 0;").toString().getBytes());//convertir a dinero
        }
        desem= new DesembolsoDTO();
        desem.setCodigoProyecto(registro.getInt("inf_pro_codigo"));
        desem.setTipo('P');
        press = null;
        BigDecimal total = null;
        try{
            desem = DesembolsoDAO.getPrestamo(mq,desem);
            if( desem != null){
            
                press = new PrestamoDTO();
                press.setNumero(desem.getPrestamo());
                press = PrestamoDAO.getPrestamo(mq,press);
		        SalidaArchivo.escribir(salida, press.getFechaVencimiento() == null ? "" : press.getFechaVencimiento());
		        SalidaArchivo.escribir(salida, press.getImporteConcedido(),"$ #,##0");
		        // The amount written on the line before is passed as it comes; only this
		        // accumulation swaps a null for zero.
		        desembolsosT = desembolsosT.add(press.getImporteConcedido() == null ? new BigDecimal(0.0): press.getImporteConcedido());
		    	SalidaArchivo.escribir(salida, press.getFechaFormalizacion() == null ? "" : press.getFechaFormalizacion());
		        total = new BigDecimal(0.0);
		        total.setScale(2);
		        total = total.add(press.getCapitalNoVencido()  == null ? new BigDecimal(0.0): press.getCapitalNoVencido());
		        total = total.add(press.getCapitalVenciodo ()  == null ? new BigDecimal(0.0): press.getCapitalVenciodo ());
		        total = total.add(press.getInteresCorrientesNoVencido()  == null ? new BigDecimal(0.0): press.getInteresCorrientesNoVencido());
		        total = total.add(press.getInteresCorrienteVenciodo ()  == null ? new BigDecimal(0.0): press.getInteresCorrienteVenciodo ());
        		total = total.add(press.getMoraSobreRecibos ()  == null ? new BigDecimal(0.0): press.getMoraSobreRecibos ());
		        total = total.add(press.getMoraSobresaldos ()  == null ? new BigDecimal(0.0): press.getMoraSobresaldos ());
	            SalidaArchivo.escribir(salida,total,"$ #,##0");
            }else
                salida.write(";$ 0;;$ 0;".getBytes());
        }catch (Exception e){
            salida.write(";".getBytes());
            salida.write(new StringBuffer("$ 0;").toString().getBytes());//convertir a dinero
            salida.write(new StringBuffer(String.valueOf(e.getMessage())).append(";").toString().getBytes());
            salida.write(new StringBuffer("$ 0;").toString().getBytes());//convertir a dinero
        }
      	
        desem= new DesembolsoDTO();
        desem.setCodigoProyecto(registro.getInt("inf_pro_codigo"));
        desem.setTipo('C');
        press = null;
        total = null;
        
        try{	
            desem = DesembolsoDAO.getPrestamo(mq,desem);
            if( desem != null){
                press = new PrestamoDTO();
                press.setNumero(desem.getPrestamo());
                press = PrestamoDAO.getPrestamo(mq,press);
                SalidaArchivo.escribir(salida, press.getFechaFormalizacion());
                //Sumo lo desembolsado antes de llegar al ultimo
                Hashtable hs = OperacionPrestamo.sumarDesembolsado(mq, "C", registro.getInt("inf_pro_codigo"),log);
                SalidaArchivo.escribir(salida, (String) hs.get("ultimoDes"));
                desembolsosT = desembolsosT.add((BigDecimal)hs.get("importe"));
                SalidaArchivo.escribir(salida,desembolsosT,"$ #,##0");
                SalidaArchivo.escribir(salida, press.getFechaVencimiento() == null ? "" : press.getFechaVencimiento());
                SalidaArchivo.escribir(salida, press.getNumeroProrrogas());
                SalidaArchivo.escribir(salida, press.getFechaProxLiquidacion() == null ? "" : press.getFechaProxLiquidacion());
                //sumo el capital desembolardo antes de llegar al ultimo
                SalidaArchivo.escribir(salida, (BigDecimal)hs.get("totalC"),"$ #,##0");
                SalidaArchivo.escribir(salida, (BigDecimal)hs.get("totalI"),"$ #,##0");
                SalidaArchivo.escribir(salida, (BigDecimal)hs.get("totalM"),"$ #,##0");
                SalidaArchivo.escribir(salida, press.getGastos(),"$ #,##0");
            }else
                salida.write(";;$ 0;;0;;$ 0;$ 0;$ 0;$ 0;".getBytes());
       }catch (Exception e){
            salida.write(new StringBuffer(String.valueOf(e.getMessage())).append(";").toString().getBytes());
            salida.write(";".getBytes());
			salida.write(new StringBuffer("$ 0;").toString().getBytes());//convertir a dinero
          	salida.write(";".getBytes());
          	salida.write("0;".getBytes());
          	salida.write(";".getBytes());
          	salida.write(new StringBuffer("$ 0;").toString().getBytes());//convertir a dinero
          	salida.write(new StringBuffer("$ 0;").toString().getBytes());//convertir a dinero
          	salida.write(new StringBuffer("$ 0;").toString().getBytes());//convertir a dinero
          	salida.write(new StringBuffer("$ 0;").toString().getBytes());//convertir a dinero
        }
        SalidaArchivo.escribir(salida,proyecto[17]!=null?new BigDecimal(proyecto[17]):new BigDecimal("0"), "$ #,##0");
        desem= new DesembolsoDTO();
        desem.setCodigoProyecto(registro.getInt("inf_pro_codigo"));
        String[] fechas = {"0001-01-01","0001-01-01","0001-01-01"
                                            ,"0001-01-01","0001-01-01","0001-01-01"
                                            ,"0001-01-01","0001-01-01","0001-01-01"
                                            ,"0001-01-01"};
        
        try{
            fechas=press.getProrrogas();
        }catch (Exception ex){
            fechas[0]=ex.getMessage();
            log.info(ex.getMessage());
        }
        try{
            PrestamoDTO press2= new PrestamoDTO();
            press2.setCodigoProyecto(registro.getInt("inf_pro_codigo"));
            press2=PrestamoDAO.getTotales(mq,press2);
            total= new BigDecimal(0.0);
            total.setScale(2);
            total=total.add(press2.getCapitalNoVencido() == null ? new BigDecimal(0.0): press2.getCapitalNoVencido()); 
            total=total.add(press2.getCapitalVenciodo ()  == null ? new BigDecimal(0.0): press2.getCapitalVenciodo ());   
            total=total.add(press2.getInteresCorrientesNoVencido() == null ? new BigDecimal(0.0):press2.getInteresCorrientesNoVencido());  
            total=total.add(press2.getInteresCorrienteVenciodo () == null ? new BigDecimal(0.0): press2.getInteresCorrienteVenciodo ());  
            total=total.add(press2.getMoraSobreRecibos () == null ? new BigDecimal(0.0): press2.getMoraSobreRecibos ());  
            total=total.add(press2.getMoraSobresaldos () == null ? new BigDecimal(0.0): press2.getMoraSobresaldos ());  
            // With a guarantee of zero or less, the undivided balance total is written in the
            // ratio column with the percentage pattern.
            if(new BigDecimal(proyecto[17]).compareTo(new BigDecimal(0.0)) > 0)
	            total = total.divide(new BigDecimal(proyecto[17]), 1);
            SalidaArchivo.escribir(salida,total,"#,##0.00%");//relacion deuda garantia
        }catch (Exception ex){

            log.excepcion(ex);
            salida.write(new StringBuffer(String.valueOf(ex.getMessage())).append(";").toString().getBytes());
        }
        salida.write((proyecto[18]!=null?proyecto[18]:"").getBytes());salida.write(";".getBytes());
        SalidaArchivo.escribir(salida,proyecto[19]!=null?new BigDecimal(proyecto[19]):new BigDecimal("0"), "$ #,##0");
        // Anything UltimaVisita throws is dropped, and the line continues with Fecha informe de
        // ventas.
        try {
        	UltimaVisita(conn,registro.getInt("inf_pro_codigo"),salida,proyecto);
        }catch ( Exception e) {
        	
        }
        BigDecimal vc = valorComercial(conn, registro.getInt("inf_pro_codigo"),"inf_valorco");
        SalidaArchivo.escribir(salida, getFechaInforme(registro.getInt("inf_pro_codigo"), conn));
       	String[] solicitud=solicitud(conn, registro.getInt(2),"C","G");
        SalidaArchivo.escribir(salida, solicitud!=null?solicitud[20]:"");
        // valorventas was set by the solicitud call just above, when that call found a row.
        BigDecimal vbd = new BigDecimal(valorventas);
        if(vc.signum() != 0)
        	SalidaArchivo.escribir(salida, vbd.divide(vc,3,BigDecimal.ROUND_DOWN).doubleValue(),"##0.00 %");
        else
        	SalidaArchivo.escribir(salida, "0 %");
        Timestamp inicio ;
        if (press != null && press.getFechaFormalizacion() != null && press.getFechaFormalizacion().trim().length()>=10)
        	inicio = new Timestamp(java.sql.Date.valueOf(press.getFechaFormalizacion()).getTime());
        else
        	inicio = new Timestamp((new Date()).getTime());
		BigDecimal vcprimer = valorComercialAntesPrimer(conn, registro.getInt("inf_pro_codigo"), inicio);
		BigDecimal vcvendidos = valorComercial(conn, registro.getInt("inf_pro_codigo"), "inf_valorco", "'CO', 'CB', 'OE', 'CA'");
		SalidaArchivo.escribir(salida, vcprimer,"$ #,##0");
		
		if(vcprimer.compareTo(new BigDecimal("0")) > 0 && vc.signum() != 0)
        	SalidaArchivo.escribir(salida, vcprimer.divide(vc,2,BigDecimal.ROUND_DOWN),"0.##%");
        else
        	SalidaArchivo.escribir(salida, "0 %");
			
		if(vcvendidos.compareTo(new BigDecimal("0")) > 0 && vc.signum() != 0)
        	SalidaArchivo.escribir(salida, vcvendidos.divide(vc,2,BigDecimal.ROUND_DOWN),"###.##%");
        else
        	SalidaArchivo.escribir(salida, "0 %");
        SalidaArchivo.escribir(salida, vcvendidos,"$ #,##0");
		
		int nvanteriores = numeroVentasAnteriores(conn, registro.getInt("inf_pro_codigo"));
		int nvactuales = numeroVentasActuales(conn, registro.getInt("inf_pro_codigo"));
		SalidaArchivo.escribir(salida, nvanteriores,"");
		SalidaArchivo.escribir(salida, nvactuales,"");
		SalidaArchivo.escribir(salida, (nvactuales - nvanteriores),"");
        SalidaArchivo.escribir(salida, valorComercialAnterior(conn, registro.getInt("inf_pro_codigo"), "inf_valorco"), "$ #,##0.00 ");
        BigDecimal oper = resto(valorComercial(conn, registro.getInt("inf_pro_codigo"), "inf_valorco", "'CO', 'CB', 'OE', 'CA'"), valorComercialAnterior(conn, registro.getInt("inf_pro_codigo"), "inf_valorco"));
		SalidaArchivo.escribir(salida, oper, "$ #,##0");
		SalidaArchivo.escribir(salida, valorComercialAnterior(conn, registro.getInt("inf_pro_codigo"), "INF_VALCUOCAN"), "$ #,##0.00 ");
		SalidaArchivo.escribir(salida, valorComercialActual(conn, registro.getInt("inf_pro_codigo"), "INF_VALCUOCAN"), "$ #,##0");
		SalidaArchivo.escribir(salida, cantidadEstado(1, conn, registro.getInt("inf_pro_codigo"), "CB", "SV"));
		SalidaArchivo.escribir(salida, valorComercial(conn, registro.getInt("inf_pro_codigo"), "inf_valorco", "CB", 1, "SV"), "$ #,##0");
		SalidaArchivo.escribir(salida, cantidadEstado(0, conn, registro.getInt("inf_pro_codigo"), "CB", "SV"));
		SalidaArchivo.escribir(salida, valorComercial(conn, registro.getInt("inf_pro_codigo"), "inf_valorco", "CB", 0, "SV"), "$ #,##0");
		SalidaArchivo.escribir(salida, numeroVentasActuales(conn, registro.getInt("inf_pro_codigo"), "CO"));
		SalidaArchivo.escribir(salida, numeroVentasActuales(conn, registro.getInt("inf_pro_codigo"), "CA"));
		SalidaArchivo.escribir(salida, numeroVentasActuales(conn, registro.getInt("inf_pro_codigo"), "OE"));		
		SalidaArchivo.escribir(salida, numeroVentasActuales(conn, registro.getInt("inf_pro_codigo"), "CB", "0"));
		SalidaArchivo.escribir(salida, valorxEstado(conn, registro.getInt("inf_pro_codigo"), "inf_valorco", "CB","0"),"$ #,##0");
		SalidaArchivo.escribir(salida, valorxEstado(conn, registro.getInt("inf_pro_codigo"), "INF_VALCREDITO", "CB","0"),"$ #,##0");
		SalidaArchivo.escribir(salida, numeroVentasActuales(conn, registro.getInt("inf_pro_codigo"), "CB", "8"));
		SalidaArchivo.escribir(salida, valorxEstado(conn, registro.getInt("inf_pro_codigo"), "inf_valorco", "CB","8"),"$ #,##0");
		SalidaArchivo.escribir(salida, valorxEstado(conn, registro.getInt("inf_pro_codigo"), "INF_VALCREDITO", "CB","8"),"$ #,##0");
		SalidaArchivo.escribir(salida, numeroVentasActuales(conn, registro.getInt("inf_pro_codigo"), "CB", "7"));
		SalidaArchivo.escribir(salida, valorxEstado(conn, registro.getInt("inf_pro_codigo"), "inf_valorco", "CB","7"),"$ #,##0");
		SalidaArchivo.escribir(salida, valorxEstado(conn, registro.getInt("inf_pro_codigo"), "INF_VALCREDITO", "CB", "7"),"$ #,##0");
		SalidaArchivo.escribir(salida, numeroVentasActualesNull(conn, registro.getInt("inf_pro_codigo"), "CB"));
		SalidaArchivo.escribir(salida, valorxEstadoNoRadicado(conn, registro.getInt("inf_pro_codigo"), "inf_valorco"),"$ #,##0");
		SalidaArchivo.escribir(salida, numeroVentasActuales(conn, registro.getInt("inf_pro_codigo"), "SV"));
		SalidaArchivo.escribir(salida, valorComercial(conn, registro.getInt("inf_pro_codigo"), "inf_valorco", "SV", 0),"$ #,##0");
		SalidaArchivo.escribir(salida, numeroVentasActuales(conn, registro.getInt("inf_pro_codigo"), "CB", "9"));
		SalidaArchivo.escribir(salida, valorxEstado(conn, registro.getInt("inf_pro_codigo"), "INF_VALCREDITO", "CB", "9"),"$ #,##0");
		SalidaArchivo.escribir(salida, valorxEstado(conn, registro.getInt("inf_pro_codigo"), "inf_valorco", "CB", "9"),"$ #,##0");
        try{
            for(int i=0;i<10;i++){
               if(fechas!=null && i < fechas.length)
                   SalidaArchivo.escribir(salida, fechas[i]);
               else
                   SalidaArchivo.escribir(salida, "");
            }
            if(press !=null)
                SalidaArchivo.escribir(salida, press.getCalCarteraTexto());
            else
                SalidaArchivo.escribir(salida, "");   
        }catch(Exception e){
            log.excepcion(e);
            SalidaArchivo.escribir(salida, new StringBuffer(String.valueOf(e.getMessage())).toString());
        }
        salida.write("\r\n".getBytes());
    }else{
        salida.write(new StringBuffer( String.valueOf(registro.getInt(2))).append("\r\n").toString().getBytes());
    }
}

/**
* agregoNombreColumna
*/
private void agregoNombreColumna(PrintStream salida) throws IOException
{
    	// The header texts, in the exact order procesaRegistro writes its fields. Adding or moving
    	// a column means changing both overloads and any fallback literal that covers that column.
    	String[] columnas ={"Codigo Proyecto","Sucursal","Nombre Proyecto","Tipo de Identificacion","Numero de Identificacion","Codigo de Identificacion","Nombre Cliente","No. Fideicomiso","Nombre Fiduciaria",
    	"Vigencia sociedad","Ciudad Proyecto","Gerente","Gestor","Supervisor","Oficina Gestora","Zona","Banca ","Territorial","Tipo Proyecto ","Rango de vivienda",
    	"Cantidad Unidades","Fecha vencimiento licencia construccion","Fecha vencimiento Poliza","Fecha informe rendicion de cuentas","Valor Cupo Aprobado.","Fecha aprobacion",
    	"Fecha ampliacion cupo","Ampliacion vigencia cupo","Fecha Desistimiento / Disminucion","Valor Desistido / Disminuido","Valor Desembolso Lote","Fecha desembolso lote","Fecha vencimiento final lote",
    	"Saldo Prestamo Lote","Fecha vencimiento final Preoperativo","Valor Desembolso Preoperativo","Fecha desembolso preoperativo","Saldo Prestamo Preoperativo",
    	"Fecha primer desembolso Construccion","Fecha ultimo desembolso Construccion","Valor desembolsos acumulado Construccion","Fecha vencimiento final","No. Prorrogas","Fecha proxima liquidacion",
    	"Saldo Capital Construccion","Saldo Intereses Corrientes","Saldo Intereses Mora","Saldo Gastos","Valor Garantia","Relacion Deuda / Garantia",
    	"Fecha avaluo lote","Valor Avaluo del lote","Costos Directos Ejecutados","Perito Avaluador",
        "Fecha ultima visita","% Avance acumulado ","Fecha primer visita de avance de obra",
        "Tiempo estimado terminacion","Tiempo Estimado Terminacion Inicial","Desfase tiempo Construccion",
        "Fecha informe de ventas","Valor minimo de ventas exigido Riesgos","% minimo de ventas exigido riesgos","Valor ventas en primer desembolso constructor","% ventas en primer desembolso constructor","% Ventas Actuales","Valor comercial-Ventas Actuales",
        "Cantidad ventas mes anterior","Cantidad ventas actuales","Diferencia cantidad ventas","Valor comercial-Ventas mes anterior","Diferencia valor ventas",
        "Recaudo cuotas iniciales mes anterior","Recaudo cuotas iniciales mes actual",
        "Cantidad-Venta contado inmuebles liberados","Valor comercial-Venta contado inmuebles liberados","Cantidad-Venta contado inmuebles sin liberar","Valor comercial-Venta contado inmuebles sin liberar",
        "Cantidad venta contado","Cantidad venta canje","Cantidad venta 'Otra Entidad'",
        "Cantidad-Venta con Banco Ejemplo Subrogaciones","Valor comercial-Venta con Banco Ejemplo Subrogaciones","Valor credito-Venta con Banco Ejemplo Subrogaciones",
        "Cantidad-Venta con Banco Ejemplo Aprobado sin subrogar","Valor comercial-Venta con Banco Ejemplo Aprobado sin subrogar","Valor credito-Venta con Banco Ejemplo Aprobado sin subrogar",
        "Cantidad-Venta con Banco Ejemplo En estudio","Valor comercial-Venta con Banco Ejemplo En estudio","Valor credito-Venta con Banco Ejemplo En estudio",
        "Cantidad-Venta con Banco Ejemplo Sin radicar","Valor comercial-Venta con Banco Ejemplo Sin radicar","Cantidad-Inmueble sin vender","Valor comercial-Inmueble sin vender",
        "Cantidad creditos negados acumulados","Valor creditos negados acumulados","Valor comercial - creditos negados acumulados",
        "Fecha primer prorroga constructor","Fecha segunda prorroga constructor","Fecha tercera prorroga constructor",
        "Fecha cuarta prorroga constructor","Fecha quinta prorroga constructor","Fecha sexta prorroga constructor",
        "Fecha septima prorroga constructor","Fecha octava prorroga constructor","Fecha novena prorroga constructor",
        "Fecha decima prorroga constructor","Calificacion cartera Altamira"};
    // Each name is followed by a semicolon, the last one included, as every data field is. The
    // line ends with CRLF, like the data lines.
    for (int i = 0;i<columnas.length;i++){
            salida.write (columnas [i].getBytes());
            salida.write(";".getBytes());
    }
    salida.write("\r\n".getBytes());
}
/**
 * Returns the USU_NOMBRE for the user code, or "" when no row matches. The statement and result
 * set are closed on every path, and an SQLException is rethrown after closing.
 */
private String usuario(ConexionBD conn,String usr) throws SQLException{
    String nombre = null;
    PreparedStatement ps=null;
    ResultSet rs=null;
    String sentencia="SELECT USU_NOMBRE FROM USUARIO " +
		 "WHERE USU_CODIGO = ?";
    try{
        Connection co=conn.getConexion();
        ps= co.prepareStatement(sentencia);
        ps.setString(1,usr);
        rs=ps.executeQuery();
        if (rs.next()){
        }else{
            rs.close();
            ps.close();
            return "";
        }
        nombre=rs.getString("USU_NOMBRE");
        rs.close();
        ps.close();
        return nombre;
    } catch(SQLException ex) {
        if (rs!=null)   rs.close();
        if (ps!=null)   ps.close();
        throw ex;
    }
}
/**
 * Returns the latest final date among the project's solicitudes in state G. MAX without GROUP BY
 * returns one row even when nothing matches, so no match gives a null date. An SQLException is not
 * rethrown, and null is returned then too.
 */
private java.sql.Date fechaAprobado(ConexionBD conn,int codigo ) throws SQLException{
    PreparedStatement ps=null;
    ResultSet rs=null;
    String sentencia="select max(SOL_FECFINAL) from solicitud where solicitud.SOL_ESTADO='G' and sol_pro_codigo=? ";
    java.sql.Date valor=null;
    try{
        Connection co=conn.getConexion();
        ps= co.prepareStatement(sentencia);
        ps.setInt(1,codigo);
        rs=ps.executeQuery();
        if (rs.next()){
            valor=rs.getDate(1);
            rs.close();
            ps.close();
        }else{
            rs.close();
            ps.close();
            valor=null;
        }
    }catch (SQLException ex){
        if (rs!=null)   rs.close();
        if (ps!=null)   ps.close();
    }
    return valor;
}
/**
 * Sums dets_arpobado over all detsolicitud rows of the project. A NULL sum reads as 0 through
 * getLong, and a failed query also returns 0 because the exception is not rethrown.
 */
private long valorAprobado(ConexionBD conn,int codigo ) throws SQLException{
    PreparedStatement ps=null;
    ResultSet rs=null;
    String sentencia="select sum(dets_arpobado) from detsolicitud where dets_pro_codigo=?";
    long valor=0;
    try{
        Connection co=conn.getConexion();
        ps= co.prepareStatement(sentencia);
        ps.setInt(1,codigo);
        rs=ps.executeQuery();
        if (rs.next()){
            valor=rs.getLong(1);
            rs.close();
            ps.close();
        }else{
            rs.close();
            ps.close();
            valor=0;
        }
    }catch (SQLException ex){
        if (rs!=null)   rs.close();
        if (ps!=null)   ps.close();
    }
    return valor;
}
/**
* proyecto
*/
private String[] proyecto(ConexionBD conn,int codigo, Log log) throws SQLException{
    // Returns 25 slots, of which 0 to 23 are filled from one row, or null when the joins find
    // nothing; callers treat null as a missing project. Numbers are kept as text, with SQL NULL
    // read as "0" by getInt and getLong. Dates become yyyy-mm-dd text or "". So slots 17 and 19
    // always parse as BigDecimal.
    String[] proyecto= new String[25];
    PreparedStatement ps=null;
    ResultSet rs=null;
    // Constructor, tipproyecto, supervisor, rangoviv and the principal garantia are inner joins,
    // so a project missing any of them returns null. Ciudad, poliza, the first visita and perito
    // are outer joins and may leave their slots null. Slot 21 is the sum of the two progress
    // percentages.
    String sentencia="select pro_codigo, pro_sucursal, pro_nombre,pro_cons_codigo, cons_nombre, pro_numfideico, pro_nomfidu, ciu_nombre, usu_pro_gerente, usu_pro_gestor, sup_nombre," +
    	"tipp_nombre, ran_nombre, pro_cantuni, pro_fecvenlic, pol_fecfinvig, PRO_FECINFRC, gar_importe, gar_fecha_avaluo, gar_avaluo, PER_NOMBRE, " +
        "(PRO_X100AVAOBRINI+PRO_X100AVAOBRA) as acumulado, vis_fecreal, vis_tieesttermi from proyecto, constructor, ciudad, tipproyecto, supervisor, rangoviv, poliza, garantia, visita, perito " +
        "where cons_codigo=pro_cons_codigo " +
        "and pro_ciu_codigo=ciu_codigo(+) " +
        "and pro_dep_codigo=ciudad.ciu_dep_codigo(+) " +
        "and pro_tipp_codigo=tipp_codigo " +
        "and pro_sup_codigo=sup_codigo " +
        "and pro_ran_codigo=ran_codigo " +
        "and pro_codigo=pol_pro_codigo(+) " +
        "and pro_codigo=gar_pro_codigo " +
        "and gar_principal=1 " +
        "and pro_codigo=vis_pro_codigo(+) " +
        "and vis_numvis(+)=1" +
        "AND PRO_CODIGO=? and PER_CODIGO(+)=gar_per_codigo";
    try{
        Connection co=conn.getConexion();
        ps= co.prepareStatement(sentencia);
        ps.setInt(1,codigo);
        rs=ps.executeQuery();
        if (rs.next()){
            proyecto[0]=new StringBuffer().append(rs.getInt("pro_codigo")).toString();
            proyecto[1]=new StringBuffer().append(rs.getInt("pro_sucursal")).toString();
            proyecto[2]=rs.getString("pro_nombre");
            proyecto[3]=rs.getString("pro_cons_codigo");
            proyecto[4]=rs.getString("cons_nombre");
            proyecto[5]=rs.getString("pro_numfideico");
            proyecto[6]=rs.getString("pro_nomfidu");
            proyecto[7]=rs.getString("ciu_nombre");
            proyecto[8]=rs.getString("usu_pro_gerente");
            proyecto[9]=rs.getString("usu_pro_gestor");
            proyecto[10]=rs.getString("sup_nombre");
            proyecto[11]=rs.getString("tipp_nombre");
            proyecto[12]=rs.getString("ran_nombre");
            proyecto[13]=new StringBuffer().append(rs.getInt("pro_cantuni")).toString();
            proyecto[14]=rs.getDate("pro_fecvenlic")!=null?new StringBuffer().append(rs.getDate("pro_fecvenlic")).toString():"";
            proyecto[15]=rs.getDate("pol_fecfinvig")!=null?new StringBuffer().append(rs.getDate("pol_fecfinvig")).toString():"";
            proyecto[16]=rs.getDate("PRO_FECINFRC")!=null?new StringBuffer().append(rs.getDate("PRO_FECINFRC")).toString():"";
            proyecto[17]=new StringBuffer().append(rs.getLong("gar_importe")).toString();
            proyecto[18]=rs.getDate("gar_fecha_avaluo")!=null?new StringBuffer().append(rs.getDate("gar_fecha_avaluo")).toString():"";
            proyecto[19]=new StringBuffer().append(rs.getLong("gar_avaluo")).toString();
            proyecto[20]=rs.getString("PER_NOMBRE");
            proyecto[21]=new StringBuffer().append(rs.getDouble("acumulado")).toString();
            proyecto[22]=rs.getDate("vis_fecreal")!=null?new StringBuffer().append(rs.getDate("vis_fecreal")).toString():"";
            // Slot 23 is "0" unless the first visit's estimated completion time is positive.
            proyecto[23]=(rs.getInt("VIS_TIEESTTERMI")>0)?rs.getString("vis_tieesttermi"):"0";
            rs.close();
            ps.close();
        }else{
            rs.close();
            ps.close();
            proyecto=null;
        }
        return proyecto;
    }catch (SQLException ex){
        if (rs!=null)   rs.close();
        if (ps!=null)   ps.close();
        // Unlike the other helpers, this one logs the SQLException before rethrowing it.
        log.excepcion(ex);
        throw ex;
    }
}
/**
* fechaUltimoDes
*/
private java.sql.Date FechaUltimo(ConexionBD conn,int codigo) throws SQLException{
    // Returns SOLD_FECVTOAUTO of the project's soldesem row with the highest code among types D
    // and S, or null when there is none. An SQLException is rethrown after closing.
    PreparedStatement ps=null;
    ResultSet rs=null;
    String sentencia="select SOLD_FECVTOAUTO from soldesem where sold_tipo in('D','S') and sold_pro_codigo=? and sold_codigo=(select max(sold_codigo) from soldesem where sold_pro_codigo=? and sold_tipo in('D','S') )";
    try{
        Connection co=conn.getConexion();
        ps= co.prepareStatement(sentencia);
        ps.setInt(1,codigo);
        ps.setInt(2,codigo);
        rs=ps.executeQuery();
        java.sql.Date valor;
        if (rs.next()){
            valor=rs.getDate(1);
            rs.close();
            ps.close();
        }else{
            rs.close();
            ps.close();
            valor=null;
        }
        return valor;
    } catch(SQLException ex) {
        if (rs!=null)   rs.close();
        if (ps!=null)   ps.close();
        throw ex;
    }
}
/**
* ultimaVisita
*/
private void UltimaVisita(ConexionBD conn,int codigo,PrintStream salida,String[] proyecto) throws SQLException{
    // Writes eight fields for one visit. The visit is the highest-numbered one among those whose
    // accumulated direct cost equals the project's maximum. proyecto supplies slots 20 to 23,
    // taken from the valuation and the first visit. Without such a visit it writes eight empty
    // fields. SQL and I/O errors are caught here and not rethrown.
    PreparedStatement ps=null;
    ResultSet rs=null;
    String sentencia="select * from visita where vis_numvis in (select max(v.vis_numvis) from visita v where v.vis_pro_codigo=? and v.vis_costdiracueje in (select max(vi.vis_costdiracueje) from visita vi where vi.vis_pro_codigo=?)) and vis_pro_codigo=?";
    try{
        Connection co=conn.getConexion();
        ps= co.prepareStatement(sentencia);
        ps.setInt(1,codigo);
        ps.setInt(2,codigo);
        ps.setInt(3,codigo);
        rs=ps.executeQuery();
        if(rs.next()){
            SalidaArchivo.escribir(salida, rs!=null? rs.getLong("VIS_COSTDIRACUEJE"):0);
            salida.write((proyecto[20]!=null?proyecto[20]:"").getBytes());salida.write(";".getBytes());
            SalidaArchivo.escribir(salida, (rs!=null?rs.getDate("VIS_FECREAL"):java.sql.Date.valueOf("0001-01-01")));
            SalidaArchivo.escribir(salida, (proyecto[21]!=null?new BigDecimal(proyecto[21]).doubleValue():new BigDecimal("0").doubleValue()),"###.##","%");
            salida.write((proyecto[22]!=null?proyecto[22]:"0001-01-01").getBytes());salida.write(";".getBytes());
            // The estimated completion time and the deviation are written as 0 when the column is
            // zero, negative or NULL.
            SalidaArchivo.escribir(salida, (rs!=null && rs.getInt("VIS_TIEESTTERMI") > 0) ? rs.getInt("VIS_TIEESTTERMI") : 0);
            salida.write((proyecto[23]!=null?proyecto[23]:"0").getBytes());salida.write(";".getBytes());
            SalidaArchivo.escribir(salida, (rs!=null && rs.getInt("VIS_DESVIACION") > 0) ? rs.getInt("VIS_DESVIACION") : 0);
            rs.close();
            ps.close();
        }else{
            salida.write(";".getBytes());
            salida.write(";".getBytes());
            salida.write(";".getBytes());
            salida.write(";".getBytes());
            salida.write(";".getBytes());
            salida.write(";".getBytes());
            salida.write(";".getBytes());
            salida.write(";".getBytes());
            rs.close();
            ps.close();
            rs=null;
        }
    }catch (SQLException ex){
        if (rs!=null)   rs.close();
        if (ps!=null)   ps.close();
    }catch (IOException e){
        if (rs!=null)   rs.close();
        if (ps!=null)   ps.close();
    }
}
/**
* solicitud
*/
private  String[] solicitud(ConexionBD conn,int codigo,String tipo,String estado) throws SQLException{
    // Reads the first detsolicitud row of the given type, joined to its solicitud in the given
    // state. It returns 22 slots with amounts formatted as money, or null when nothing matches. As
    // a side effect it stores the raw SOL_VALMINVENT in valorventas.
    PreparedStatement ps=null;
    ResultSet rs=null;
    String sentencia=" select "+
        "DETS_PRO_CODIGO,DETS_SOL_CODIGO,DETS_TIPO,DETS_VALOR,DETS_ARPOBADO,DETS_VIGENCIA, "+
		"DETS_MODIFICADO,DETS_DESEMBOLSADO,DETS_VALDESEM, "+
		"DETS_TSCREA,SOL_PRO_CODIGO,SOL_CODIGO,SOL_ESTADO,SOL_FECENVIO,SOL_FECDEVOL,SOL_FECESTUDIO, "+
		"SOL_FECFINAL,SOL_CALIFICACION,SOL_CAN_CODIGO,SOL_FIDEICO, "+
		"SOL_X100MINAVOBR,SOL_X100COSTDIR,SOL_MODIFICADO,SOL_VALMINVENT,SOL_TSCREA,SOL_TSMODI "+
        "from detsolicitud, solicitud "+
		"where dets_pro_codigo=? and dets_tipo=? and dets_sol_codigo=sol_codigo and sol_pro_codigo=dets_pro_codigo and SOL_ESTADO=?";
    String[] solicitud=new String[22];
    try{
        Connection co=conn.getConexion();
        ps= co.prepareStatement(sentencia);
        ps.setInt(1,codigo);
        ps.setString(2,tipo);
        ps.setString(3,estado);
        rs=ps.executeQuery();
        if (rs.next()){
            solicitud[0]=new StringBuffer().append(rs.getInt("DETS_PRO_CODIGO")).toString();
            solicitud[1]=new StringBuffer().append(rs.getString("DETS_TIPO")).toString();
            solicitud[2]=new StringBuffer().append(SalidaArchivo.formatearDinero (rs.getLong("DETS_VALOR"))).toString();
            solicitud[3]=new StringBuffer().append(SalidaArchivo.formatearDinero (rs.getLong("DETS_ARPOBADO"))).toString();
            // A NULL date is stored as the text "null", because StringBuffer.append of a null
            // object appends that word.
            solicitud[4]=new StringBuffer().append(rs.getDate("DETS_VIGENCIA")).toString();
            solicitud[5]=new StringBuffer().append(rs.getInt("DETS_MODIFICADO")).toString();
            solicitud[6]=new StringBuffer().append(rs.getInt("DETS_DESEMBOLSADO")).toString();
            solicitud[7]=new StringBuffer().append(SalidaArchivo.formatearDinero (rs.getLong("DETS_VALDESEM"))).toString();
            solicitud[8]=new StringBuffer().append(rs.getInt("SOL_PRO_CODIGO")).toString();
            solicitud[9]=new StringBuffer().append(rs.getInt("SOL_CODIGO")).toString();
            solicitud[10]=rs.getString("SOL_ESTADO");
            solicitud[11]=new StringBuffer().append(rs.getDate("SOL_FECENVIO")).toString();
            solicitud[12]=new StringBuffer().append(rs.getDate("SOL_FECDEVOL")).toString();
            solicitud[13]=new StringBuffer().append(rs.getDate("SOL_FECESTUDIO")).toString();
            solicitud[14]=new StringBuffer().append(rs.getDate("SOL_FECFINAL")).toString();
            solicitud[15]=rs.getString("SOL_CALIFICACION");
            solicitud[16]=new StringBuffer().append(rs.getInt("SOL_FIDEICO")).toString();
            solicitud[17]=new StringBuffer().append(rs.getDouble("SOL_X100MINAVOBR")).toString();
            solicitud[18]=rs.getString("SOL_X100COSTDIR");
            solicitud[19]=new StringBuffer().append(rs.getDouble("SOL_MODIFICADO")).toString();
            solicitud[20]=new StringBuffer().append(SalidaArchivo.formatearDinero (rs.getLong("SOL_VALMINVENT"))).toString();     			
            // valorventas changes only here, and only when a row is found.
            valorventas = rs.getLong("SOL_VALMINVENT");
        	rs.close();
            ps.close();
        }else{
            rs.close();
            ps.close();
            solicitud=null;
        }
        return solicitud;
    } catch(SQLException ex) {
        if (rs!=null)   rs.close();
        if (ps!=null)   ps.close();
        throw ex;
    }
}
/**
 * Returns the date of the project's most recent sales report, or null when it has none. It
 * prepares on getConexionNoCommit, while the other helpers use getConexion.
 */
private java.sql.Date getFechaInforme(int codigo, ConexionBD db) throws SQLException{
	java.sql.Date resultado = null;
	String consulta = "SELECT DISTINCT inf_fecha "+
						"FROM infventas inf1 "+
						"WHERE inf1.inf_pro_codigo = ? "+
						"AND inf1.inf_fecha = (SELECT MAX(inf2.inf_fecha) "+
						"FROM infventas inf2 "+
						"WHERE inf2.inf_pro_codigo = inf1.inf_pro_codigo "+
						") ";
	
	PreparedStatement ps = db.getConexionNoCommit().prepareStatement(consulta);
	ps.setInt(1, codigo);
	ResultSet rs = ps.executeQuery();
	
	if(rs.next())
		resultado = rs.getDate("inf_fecha");
	rs.close();
	ps.close();
	return resultado;
}
/**
 * Sums the column named by dato over every row of the project's latest report. dato is placed into
 * the SQL text, so callers pass a column name such as inf_valorco. A NULL sum, or no row, gives
 * zero.
 */
private BigDecimal valorComercial(ConexionBD conn,int codigo, String dato) throws SQLException{
    PreparedStatement ps=null;
    ResultSet rs=null;
    String sentencia= new StringBuffer("select sum(").append(dato).append(") from infventas where INF_CODIGO=? and INF_PRO_CODIGO =? ").toString();
    try{
        Connection co=conn.getConexion();
        ps= co.prepareStatement(sentencia);
		// numeroInforme runs its own query first. With no reports it returns 0, and this sum then
		// comes out as zero.
		ps.setInt(1,numeroInforme(conn,codigo));
        ps.setInt(2,codigo);
        rs=ps.executeQuery();
        BigDecimal valor;
        if (rs.next()){
            if(rs.getBigDecimal(1)!=null)
				valor=rs.getBigDecimal(1);
			else
				valor=new BigDecimal(0.0);
        	rs.close();
            ps.close();
        }else{
            rs.close();
            ps.close();
            valor=new BigDecimal(0.0);
        }
        return valor;
    } catch(SQLException ex) {
        if (rs!=null)   rs.close();
        if (ps!=null)   ps.close();
        throw ex;
    }
}

/**
 * Like the three-argument form, but limited to inf_estadoven values in dato2, which is pasted
 * inside IN ( ). Callers pass the list already quoted, as in "'CO', 'CB', 'OE', 'CA'". The latest
 * report is picked by a subquery instead of numeroInforme.
 */
private BigDecimal valorComercial(ConexionBD conn,int codigo, String dato, String dato2) throws SQLException{
    PreparedStatement ps=null;
    ResultSet rs=null;
    String sentencia= new StringBuffer("select sum(").append(dato).
    				  append(") from infventas where INF_CODIGO=(select max(INF_CODIGO) from infventas where INF_PRO_CODIGO =?) and INF_PRO_CODIGO =? and inf_estadoven in (").
    				  append(dato2).append(")").toString();
    try{
        Connection co=conn.getConexion();
        ps= co.prepareStatement(sentencia);
		ps.setInt(1,codigo);
        ps.setInt(2,codigo);
        rs=ps.executeQuery();
        BigDecimal valor;
        if (rs.next()){
            if(rs.getBigDecimal(1)!=null)
				valor=rs.getBigDecimal(1);
			else
				valor=new BigDecimal(0.0);
        	rs.close();
            ps.close();
        }else{
            rs.close();
            ps.close();
            valor=new BigDecimal(0.0);
        }
        return valor;
    } catch(SQLException ex) {
        if (rs!=null)   rs.close();
        if (ps!=null)   ps.close();
        throw ex;
    }
}

/**
 * Sums over the latest report joined to inmueble, keeping properties whose INM_LIBERADO equals
 * indicador and excluding the states dato2 and dato3. With "CB", 1 and "SV" it sums released
 * properties in any other state.
 */
private BigDecimal valorComercial(ConexionBD conn,int codigo, String dato, String dato2, int indicador, String dato3) throws SQLException{
    PreparedStatement ps=null;
    ResultSet rs=null;
    String sentencia= new StringBuffer("select sum(").append(dato).
    				  append(") from infventas, inmueble where INF_CODIGO=? and INF_PRO_CODIGO =? and inf_estadoven !=? and ").
					  append(" INM_LIBERADO=? and inm_pro_codigo=? and inf_estadoven !=? and INF_INM_CODIGO= inm_codigo").toString();
    try{
        Connection co=conn.getConexion();
        ps= co.prepareStatement(sentencia);
		ps.setInt(1, numeroInforme(conn,codigo));
        ps.setInt(2, codigo);		
		ps.setString(3, dato2);
		ps.setInt(4, indicador);
		ps.setInt(5, codigo);
		ps.setString(6, dato3);
        rs=ps.executeQuery();
        BigDecimal valor;
        if (rs.next()){
            if(rs.getBigDecimal(1)!=null)
				valor=rs.getBigDecimal(1);
			else
				valor=new BigDecimal(0.0);
        	rs.close();
            ps.close();
        }else{
            rs.close();
            ps.close();
            valor=new BigDecimal(0.0);
        }
        return valor;
    } catch(SQLException ex) {
        if (rs!=null)   rs.close();
        if (ps!=null)   ps.close();
        throw ex;
    }
}

/**
 * Uses the same join, but with one required state, dato2, and INM_LIBERADO equal to indicador; the
 * caller passes "SV" and 0.
 */
private BigDecimal valorComercial(ConexionBD conn,int codigo, String dato, String dato2, int indicador) throws SQLException{
    PreparedStatement ps=null;
    ResultSet rs=null;
    String sentencia= new StringBuffer("select sum(").append(dato).
    				  append(") from infventas, inmueble where INF_CODIGO=? and INF_PRO_CODIGO =? and inf_estadoven =? and ").
					  append(" INM_LIBERADO=? and inm_pro_codigo=? and INF_INM_CODIGO= inm_codigo").toString();
    try{
        Connection co=conn.getConexion();
        ps= co.prepareStatement(sentencia);
		ps.setInt(1, numeroInforme(conn,codigo));
        ps.setInt(2, codigo);		
		ps.setString(3, dato2);
		ps.setInt(4, indicador);
		ps.setInt(5, codigo);
        rs=ps.executeQuery();
        BigDecimal valor;
        if (rs.next()){
            if(rs.getBigDecimal(1)!=null)
				valor=rs.getBigDecimal(1);
			else
				valor=new BigDecimal(0.0);
        	rs.close();
            ps.close();
        }else{
            rs.close();
            ps.close();
            valor=new BigDecimal(0.0);
        }
        return valor;
    } catch(SQLException ex) {
        if (rs!=null)   rs.close();
        if (ps!=null)   ps.close();
        throw ex;
    }
}

/**
 * Sums dato for rows of the latest report in state dato2 whose INF_ESTASOL equals estadosol. The
 * inmueble join keeps only rows with a matching property of the same project.
 */
private BigDecimal valorxEstado(ConexionBD conn,int codigo, String dato, String dato2, String estadosol) throws SQLException{
    PreparedStatement ps=null;
    ResultSet rs=null;
    String sentencia= new StringBuffer("select sum(").append(dato).
    				  append(") from infventas, inmueble where INF_CODIGO=? and INF_PRO_CODIGO =? and inf_estadoven =? and ").
					  append(" inm_pro_codigo=? and INF_ESTASOL=? and INF_INM_CODIGO= inm_codigo").toString();
    try{
        Connection co=conn.getConexion();
        ps= co.prepareStatement(sentencia);
		ps.setInt(1, numeroInforme(conn,codigo));
        ps.setInt(2, codigo);		
		ps.setString(3, dato2);
		ps.setInt(4, codigo);
		ps.setString(5, estadosol);
        rs=ps.executeQuery();
        BigDecimal valor;
        if (rs.next()){
            if(rs.getBigDecimal(1)!=null)
				valor=rs.getBigDecimal(1);
			else
				valor=new BigDecimal(0.0);
        	rs.close();
            ps.close();
        }else{
            rs.close();
            ps.close();
            valor=new BigDecimal(0.0);
        }

        return valor;
    } catch(SQLException ex) {
        if (rs!=null)   rs.close();
        if (ps!=null)   ps.close();
        throw ex;
    }
}



/**
 * Sums dato for CB rows of the latest report with no INF_ESTASOL, the rows the coded valorxEstado
 * calls leave out.
 */
private BigDecimal valorxEstadoNoRadicado(ConexionBD conn,int codigo, String dato) throws SQLException{
    PreparedStatement ps=null;
    ResultSet rs=null;
    String sentencia= new StringBuffer("select sum(").append(dato).
    				  append(") from infventas where INF_CODIGO=? AND INF_PRO_CODIGO =? and inf_estadoven ='CB'").
    				  append("\t\t\t and INF_ESTASOL  is NULL ").toString();
    try{
        Connection co=conn.getConexion();
        ps= co.prepareStatement(sentencia);
		ps.setInt(1, numeroInforme(conn,codigo));
        ps.setInt(2, codigo);		
		rs=ps.executeQuery();
        BigDecimal valor;
        if (rs.next()){
            if(rs.getBigDecimal(1)!=null)
				valor=rs.getBigDecimal(1);
			else
				valor=new BigDecimal(0.0);
        	rs.close();
            ps.close();
        }else{
            rs.close();
            ps.close();
            valor=new BigDecimal(0.0);
        }

        return valor;
    } catch(SQLException ex) {
        if (rs!=null)   rs.close();
        if (ps!=null)   ps.close();
        throw ex;
    }
}

/**
 * The count counterpart of the six-argument valorComercial. It counts rows of the latest report
 * whose property has INM_LIBERADO equal to indicador and whose state is neither dato2 nor dato3.
 */
private int cantidadEstado(int indicador, ConexionBD conn,int codigo, String dato2, String dato3) throws SQLException{
    PreparedStatement ps=null;
    ResultSet rs=null;
    String sentencia= "select count(*) from infventas, inmueble where " + 
                      "INF_CODIGO=? and INF_PRO_CODIGO =? and inf_estadoven !=? and " + 
					  " INM_LIBERADO=? and inm_pro_codigo=? and inm_pro_codigo=INF_PRO_CODIGO " +
					  "AND inf_estadoven !=? " +
					  " and INF_INM_CODIGO= inm_codigo " ;
    try{
        Connection co = conn.getConexion();
        ps= co.prepareStatement(sentencia);
		ps.setInt(1, numeroInforme(conn,codigo));
        ps.setInt(2, codigo);	
        ps.setString(3, dato2);
		ps.setInt(4, indicador);
		ps.setInt(5, codigo);
		ps.setString(6, dato3);
        rs = ps.executeQuery();
        int valor;
        if (rs.next()){
            valor = rs.getInt(1);
            rs.close();
            ps.close();
        }else{
            rs.close();
            ps.close();
            valor=0;
        }
        return valor;
    } catch(SQLException ex) {
        if(rs != null) rs.close();
        if (ps != null)ps.close();
        throw ex;
    }
}

/**
 * Sums INF_VALORCO of non-SV rows in the project's latest report whose month and year, compared
 * separately as text, are not after those of inicio. It returns zero when no report qualifies.
 */
private BigDecimal valorComercialAntesPrimer(ConexionBD conn,int codigo, Timestamp inicio) throws SQLException{
    PreparedStatement ps=null;
    ResultSet rs=null;
    String sentencia= "select sum(INF_VALORCO)  from infventas where INF_PRO_CODIGO =? and inf_estadoven!='SV' and INF_CODIGO = "+
	"(select max(INF_CODIGO) from infventas where infventas.inf_pro_codigo=? and TO_CHAR(INF_FECHA,'MM') <= TO_CHAR(?,'MM') AND TO_CHAR(INF_FECHA,'YYYY') <= TO_CHAR(?,'YYYY')) ";
    BigDecimal valor = new BigDecimal("0");
    try{
        Connection co=conn.getConexion();
        ps= co.prepareStatement(sentencia);
        ps.setInt(1, codigo);
       	ps.setInt(2, codigo);
        ps.setTimestamp(3, inicio);
        ps.setTimestamp(4, inicio);
        rs=ps.executeQuery();
        if (rs.next()){
        	 if(rs.getBigDecimal(1)!=null)
        	 	valor = rs.getBigDecimal(1);
        	rs.close();
            ps.close();
        }else{
            rs.close();
            ps.close();
        }
        return valor;
    } catch(SQLException ex) {
        if (rs!=null)   rs.close();
        if (ps!=null)   ps.close();
        throw ex;
    }
}
/**
 * Returns the highest INF_CODIGO for the project. MAX gives NULL when there are no reports, getInt
 * reads that as 0, and the callers' queries then match no rows.
 */
private int numeroInforme(ConexionBD conn,int codigo) throws SQLException{
    PreparedStatement ps=null;
    ResultSet rs=null;
    String sentencia= "select max(INF_CODIGO) from infventas where infventas.inf_pro_codigo=?";
    try{
        Connection co=conn.getConexion();
        ps= co.prepareStatement(sentencia);
        ps.setInt (1, codigo);
        rs=ps.executeQuery();
        int valor;
        if (rs.next()){
            valor=rs.getInt(1);
        	rs.close();
            ps.close();
        }else{
            rs.close();
            ps.close();
            valor=0;
        }
        return valor;
    }catch (SQLException ex){
        if (rs!=null)   rs.close();
        if (ps!=null)   ps.close();
        throw ex;
    }
}
/**
 * Sums datoBusqueda over non-SV rows of the latest report whose month and year are not after those
 * of a date one month back. Run in month 1 of year Y, dia falls in month 12 of Y-1, so only
 * reports from Y-1 or earlier can match.
 */
private BigDecimal valorComercialAnterior(ConexionBD conn,int codigo, String datoBusqueda) throws SQLException{
    PreparedStatement ps=null;
    ResultSet rs=null;
    String sentencia= new StringBuffer("select sum( ").append(datoBusqueda).append(" )").
    				  append(" from infventas ").
    				  append(" where INF_PRO_CODIGO =? and inf_estadoven!='SV' ").
					  append(" and INF_CODIGO= (select max(INF_CODIGO) from infventas where ").
					  append(" TO_CHAR(INF_FECHA,'MM') <= TO_CHAR(?,'MM') AND ").
					  append(" TO_CHAR(INF_FECHA,'YYYY') <= TO_CHAR(?,'YYYY') and INF_PRO_CODIGO =? )").toString();
    BigDecimal valor = new BigDecimal(0.0);
    try{
    	Calendar cal = Calendar.getInstance();
    	java.sql.Date dia = new java.sql.Date(cal.getTimeInMillis());
    	cal.add(Calendar.MONTH, -1);
		dia.setTime(cal.getTimeInMillis());
        Connection co=conn.getConexion();
        ps= co.prepareStatement(sentencia);
        ps.setInt(1, codigo);
        ps.setDate(2, dia);
        ps.setDate(3, dia);
        ps.setInt(4, codigo);
        rs=ps.executeQuery();
        if (rs.next()){
        	 if(rs.getBigDecimal(1)!=null)
        	 	valor = rs.getBigDecimal(1);
        	rs.close();
            ps.close();
        }else{
            rs.close();
            ps.close();
        }
        return valor;
    } catch(SQLException ex) {
        if (rs!=null)   rs.close();
        if (ps!=null)   ps.close();
        throw ex;
    }
}

/**
 * The same sum as valorComercialAnterior, but compared against today's month and year, so it takes
 * the latest report not dated after the current month.
 */
private BigDecimal valorComercialActual(ConexionBD conn,int codigo, String datoBusqueda) throws SQLException{
    PreparedStatement ps=null;
    ResultSet rs=null;
    String sentencia= new StringBuffer(" select sum(").append(datoBusqueda).append(" )").
    				  append(" from infventas ").
    				  append(" where INF_PRO_CODIGO =? and inf_estadoven!='SV' ").
					  append(" and INF_CODIGO= (select max(INF_CODIGO) from infventas where ").
					  append(" TO_CHAR(INF_FECHA,'MM') <= TO_CHAR(?,'MM') AND ").
					  append(" TO_CHAR(INF_FECHA,'YYYY') <= TO_CHAR(?,'YYYY') and INF_PRO_CODIGO =?) ").toString();
    BigDecimal valor = new BigDecimal(0.0);
    try{
    	Calendar cal = Calendar.getInstance();
    	java.sql.Date dia = new java.sql.Date(cal.getTimeInMillis());
        Connection co=conn.getConexion();
        ps= co.prepareStatement(sentencia);
        ps.setInt(1, codigo);
        ps.setDate(2, dia);
        ps.setDate(3, dia);
        ps.setInt(4, codigo);
        rs=ps.executeQuery();
        if (rs.next()){
        	 if(rs.getBigDecimal(1)!=null)
        	 	valor = rs.getBigDecimal(1);
        	rs.close();
            ps.close();
        }else{
            rs.close();
            ps.close();
        }
        return valor;
    } catch(SQLException ex) {
        if (rs!=null)   rs.close();
        if (ps!=null)   ps.close();
        throw ex;
    }
}

/**
 * Counts non-SV rows in the latest report. Together with numeroVentasAnteriores it gives the
 * change in the number of sales.
 */
private int numeroVentasActuales(ConexionBD conn,int codigo) throws SQLException{
    PreparedStatement ps;
    ResultSet rs;
    String sentencia= "select count(*) from infventas where INF_CODIGO=? and INF_PRO_CODIGO =? and inf_estadoven!='SV'";
    try{
        Connection co=conn.getConexion();
        ps= co.prepareStatement(sentencia);
		ps.setInt(1, numeroInforme(conn,codigo));
        ps.setInt(2, codigo);		
		rs=ps.executeQuery();
        int valor;
        if (rs.next()){
            valor=rs.getInt(1);
        	rs.close();
            ps.close();
        }else{
            rs.close();
            ps.close();
            valor=0;
        }
        return valor;
    } catch(SQLException ex) {
        throw ex;
    }
}

/**
 * Counts rows of the latest report in the given state.
 */
private int numeroVentasActuales(ConexionBD conn,int codigo, String estado) throws SQLException{
    PreparedStatement ps=null;
    ResultSet rs=null;
    String sentencia= "select count(*) from infventas where INF_CODIGO=? and INF_PRO_CODIGO =? and inf_estadoven=? ";
    try{
        Connection co=conn.getConexion();
        ps= co.prepareStatement(sentencia);
		ps.setInt(1, numeroInforme(conn,codigo));
        ps.setInt(2, codigo);		
		ps.setString(3, estado);
		rs=ps.executeQuery();
        int valor;
        if (rs.next()){
            valor=rs.getInt(1);
        	rs.close();
            ps.close();
        }else{
            rs.close();
            ps.close();
            valor=0;
        }
        return valor;
    } catch(SQLException ex) {
        if (rs!=null)   rs.close();
        if (ps!=null)   ps.close();
        throw ex;
    }
}

/**
 * Counts rows of the latest report with the given state and INF_ESTASOL value; both are bound as
 * strings.
 */
private int numeroVentasActuales(ConexionBD conn,int codigo, String estado, String estadoSol) throws SQLException{
    PreparedStatement ps=null;
    ResultSet rs=null;
    String sentencia= "select count(*) from infventas where INF_CODIGO=? and INF_PRO_CODIGO =? and inf_estadoven=? and INF_ESTASOL = ?";
    try{
        Connection co=conn.getConexion();
        ps= co.prepareStatement(sentencia);
		ps.setInt(1, numeroInforme(conn,codigo));
        ps.setInt(2, codigo);		
		ps.setString(3, estado);
		ps.setString(4, estadoSol);
		rs=ps.executeQuery();
        int valor;
        if (rs.next()){
            valor=rs.getInt(1);
        	rs.close();
            ps.close();
        }else{
            rs.close();
            ps.close();
            valor=0;
        }
        return valor;
    } catch(SQLException ex) {
        if (rs!=null)   rs.close();
        if (ps!=null)   ps.close();
        throw ex;
    }
}

/**
 * Counts rows of the latest report in the given state whose INF_ESTASOL is NULL, the same rows
 * valorxEstadoNoRadicado sums.
 */
private int numeroVentasActualesNull(ConexionBD conn,int codigo, String estado) throws SQLException{
    PreparedStatement ps=null;
    ResultSet rs=null;
    String sentencia= "select count(*) from infventas where INF_CODIGO=? and INF_PRO_CODIGO =? and inf_estadoven=? and INF_ESTASOL is NULL";
    try{
        Connection co=conn.getConexion();
        ps= co.prepareStatement(sentencia);
		ps.setInt(1, numeroInforme(conn,codigo));
        ps.setInt(2, codigo);		
		ps.setString(3, estado);
		rs=ps.executeQuery();
        int valor;
        if (rs.next()){
            valor=rs.getInt(1);
        	rs.close();
            ps.close();
        }else{
            rs.close();
            ps.close();
            valor=0;
        }
        return valor;
    } catch(SQLException ex) {
        if (rs!=null)   rs.close();
        if (ps!=null)   ps.close();
        throw ex;
    }
}
/**
 * Reads the project's most recent modsolicitud row, but only when its MOD_INCREMENTO equals
 * estado. Slot 0 holds the new validity and slot 1 the creation date. Slot 2 holds the old value
 * minus the modification, or "0" when that is not positive: 1000 minus 700 gives "300", and 700
 * minus 1000 gives "0". Without a match, slots 0 and 1 stay null.
 */
private String[] vigenciaDisminuciones(ConexionBD conn,int codigo,int estado) throws SQLException{
        PreparedStatement ps=null;
        ResultSet rs=null;
        // The latest timestamp is chosen across all types. So for one project, unless two rows
        // share that timestamp, at most one of the calls with estado 1 and 2 finds a row.
        String sentencia= "select MOD_VIGENCIANUE, MOD_TSCREA, (MOD_VALANTIGUO-MOD_MODIFICACION) as suma from modsolicitud "+
  						  "where mod_pro_codigo=? and MOD_INCREMENTO=? and MOD_TSCREA=(select max(MOD_TSCREA)  " +
  						  "from modsolicitud where mod_pro_codigo=?)";
        String[] valores=new String[3];
        valores[2]="0";
        try{
            Connection co=conn.getConexion();
            ps= co.prepareStatement(sentencia);
            ps.setInt(1,codigo);
            ps.setInt(2,estado);
            ps.setInt(3,codigo);
            rs=ps.executeQuery();
            if (rs.next()){
                valores[0]=new StringBuffer().append(rs.getDate("MOD_VIGENCIANUE")).toString();
                valores[1]=new StringBuffer().append(rs.getDate("MOD_TSCREA")).toString();
                valores[2]=rs.getLong("suma")>0?new StringBuffer().append(rs.getLong("suma")).toString():"0";
            	rs.close();
                ps.close();
            }else{
                rs.close();
                ps.close();
            }
            return valores;
        }catch (SQLException ex){
            if (rs!=null)   rs.close();
            if (ps!=null)   ps.close();
            throw ex;
        }
    }

/**
 * Counts distinct properties with a non-SV row in any of the project's reports up to one month
 * back, comparing month and year separately. Unlike numeroVentasActuales, it spans all reports and
 * not only the latest.
 */
private int numeroVentasAnteriores(ConexionBD conn,int codigo) throws SQLException{
    PreparedStatement ps=null;
    ResultSet rs=null;
    String sentencia= "select count( distinct INF_INM_CODIGO)  from infventas where INF_PRO_CODIGO =? and inf_estadoven!='SV' and "+
    		"TO_CHAR(INF_FECHA,'MM') <= TO_CHAR(?,'MM') AND "+
    		" TO_CHAR(INF_FECHA,'YYYY') <= TO_CHAR(?,'YYYY') ";
    try{
        Connection co=conn.getConexion();
        ps= co.prepareStatement(sentencia);
        Calendar cal = Calendar.getInstance();
        java.sql.Date dia = new java.sql.Date(cal.getTimeInMillis());
        cal.add(Calendar.MONTH, -1);
		dia.setTime(cal.getTimeInMillis());
        co = conn.getConexion();
        ps.close();
       	ps = co.prepareStatement(sentencia);
       	ps.setInt(1, codigo);
        ps.setDate(2, dia);
        ps.setDate(3, dia);
        rs = ps.executeQuery();
        int valor;
        if (rs.next()){
            valor=rs.getInt(1);
        	rs.close();
            ps.close();
        }else{
            rs.close();
            ps.close();
            valor=0;
        }
        return valor;
    } catch(SQLException ex) {
        if (rs!=null)   rs.close();
        if (ps!=null)   ps.close();
        throw ex;
    }
}
/**
 * Returns first minus second, or zero when either is null; 900 and 750 give 150.
 */
private BigDecimal resto(BigDecimal primero, BigDecimal segundo) {
	if(primero != null && segundo != null)
		return primero.subtract(segundo);
	else
		return new BigDecimal("0");
}
}
