/*
 * Builds a monthly semicolon-separated report of active projects whose visit estimated for the
 * current month has no real date yet. process creates the ConexionBD held in cbd and then starts a
 * thread that runs run, so run depends on that field already being set. run registers the report,
 * opens a no-commit connection, asks FactoryConexion for a ConexionDecision, runs one query,
 * writes a header, and passes each row to the procesaRegistro overload that matches the channel
 * the decision offers. Each overload looks up a loan through DesembolsoDAO and PrestamoDAO, then
 * writes one output line, or skips the row if the lookup fails.
 */
package com.lorvarel.tareas;

import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.dao.DesembolsoDAO;
import com.lorvarel.mq.dao.PrestamoDAO;
import com.lorvarel.mq.dto.DesembolsoDTO;
import com.lorvarel.mq.dto.PrestamoDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Conexion.ConexionDecision;
import com.lorvarel.reportesBatch.Conexion.FactoryConexion;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

public class ProsinvisitaobraBean implements SessionBean, Runnable
{
    static final long serialVersionUID = 3206093459760846163L;
    private SessionContext mySessionCtx;
    /**
     * Null until process assigns it, and run uses it right away for the report insert and the
     * connection.
     */
    ConexionBD cbd = null;
    
    public SessionContext getSessionContext()
    {
        return mySessionCtx;
    }
    
    public void setSessionContext(SessionContext ctx)
    {
        mySessionCtx = ctx;
    }
    
    /**
     * The lifecycle callbacks are empty because the bean keeps no resources between calls; run
     * opens and closes its own.
     */
    public void ejbCreate() throws CreateException{}
    public void ejbActivate(){}
    public void ejbPassivate(){}
    public void ejbRemove() {}
    
    public void run()
    {         
        // The (+) marks are Oracle outer joins, so gestor, gerente and supervisor names can be
        // null. V1 picks visits estimated in the current month (compared as YYYY-MM text against
        // SYSDATE) that have no real date. V2 is the completed visit with the highest VIS_NUMVIS.
        // SOLDESEM limits rows to projects with a request of type 'D' and state 'A'. A project
        // with several matching V1 or SOLDESEM rows appears once per combination.
        final String sentenciaSQL =
            "SELECT PRO_SUCURSAL, U1.USU_NOMBRE GESTOR, U2.USU_NOMBRE GERENTE, SUP_NOMBRE, "+
            "PRO_CODIGO, CONS_NOMBRE, PRO_NUMFIDEICO, PRO_NOMFIDU, PRO_NOMBRE, CIU_NOMBRE, "+
            "V1.VIS_FECCONF VIS_FECCONF, V2.VIS_FECREAL VIS_FECREAL, (PRO_X100AVAOBRINI + PRO_X100AVAOBRA) AVANCEACUMULADO "+
            "FROM PROYECTO, USUARIO U1, USUARIO U2, SUPERVISOR, CONSTRUCTOR, CIUDAD, VISITA V1, VISITA V2, SOLDESEM "+
            "WHERE PRO_ACTIVO = 1 "+
            "AND U1.USU_CODIGO (+)= USU_PRO_GESTOR "+
            "AND U2.USU_CODIGO (+)= USU_PRO_GERENTE "+
            "AND SUP_CODIGO (+)= PRO_SUP_CODIGO "+
            "AND CONS_CODIGO = PRO_CONS_CODIGO "+
            "AND CIU_CODIGO = PRO_CIU_CODIGO "+
            "AND CIU_DEP_CODIGO = PRO_DEP_CODIGO "+
            "AND V1.VIS_PRO_CODIGO = PRO_CODIGO "+
            "AND TO_CHAR(V1.VIS_FECESTI,'YYYY-MM') = TO_CHAR(SYSDATE,'YYYY-MM') "+
            "AND V1.VIS_FECREAL IS NULL "+
            "AND V2.VIS_PRO_CODIGO (+)= PRO_CODIGO "+
            "AND V2.VIS_NUMVIS = ( "+
            "    SELECT MAX(VV2.VIS_NUMVIS) "+
            "    FROM VISITA VV2 "+
            "    WHERE VV2.VIS_PRO_CODIGO = PRO_CODIGO "+
            "    AND VV2.VIS_FECREAL IS NOT NULL )"+
            "AND SOLD_PRO_CODIGO = PRO_CODIGO "+
            "AND SOLD_TIPO = 'D' AND SOLD_ESTADO = 'A'";
        Log log = null;        
        Connection conn = null;
        ConexionMQ mq = null;
        ConexionDecision decision = null;
        try
        {
            // The log is created first because every catch and the finally block write to it.
            log = new Log(this.getClass().getName());
            log.info("Inicia tarea para proyectos sin visita de obra");
            //crea reporte en tabla base de datos
            try
            {
                // A failure while registering the report is logged and ignored, so the file is
                // still produced. It uses the same properties name and -1 argument as
                // getSalidaArchivoMensual below.
                simuladorFuncionesHost.insertoReporte("1",SalidaArchivo.getSalidaNombreMensual("Prosinvisitaobra.properties",-1 ),cbd,log);
            }
            catch(Exception e)
            {
                log.excepcion(e);
            }
            //conexion a la base de datos
            conn = cbd.getConexionNoCommit();
            //hace consulta principal a la base de datos
            Statement sentencia = conn.createStatement();
            FactoryConexion factory = new FactoryConexion();
            // The factory gets the same no-commit connection; the decision it returns chooses
            // between MQ and the JDBC connection for the loan lookups.
            decision = factory.factoryInstaciaConexion(conn,log);
           
            ResultSet registros = sentencia.executeQuery(sentenciaSQL);
            //inicia archivo de salida
            FileOutputStream salida = SalidaArchivo.getSalidaArchivoMensual("Prosinvisitaobra.properties",-1);
            // The header is written before the first row is checked, so an empty month still
            // yields a file with column names.
            agregoNombreColumna(salida);
            //procesa cada registro y lo escribe en el archivo
            if(registros.next())
            {
                // mq is kept only when there is at least one row; the finally block then ends it,
                // and it stays null if the decision has no MQ connection.
                mq = decision.getConnMQ();
                do
                {
                	// The check runs again for each row: a non-null MQ connection selects the MQ
                	// overload, otherwise the JDBC connection from the decision is used.
                	if(decision.getConnMQ() != null){
                		procesaRegistro(cbd,registros,salida,mq,log);
                    }else{
                    	procesaRegistro(cbd,registros,salida,decision.getConn(),log);
                    }                    
                }
                while(registros.next());
            }
            else
            {
                log.info("No hay registros para procesar");
            }
            //cierra archivo de salida
            salida.close();
            //cierra consulta
            registros.close();
            //cierra conexiones
            sentencia.close();
            // On the normal path the connection is closed here; the finally block checks isClosed
            // so it does not close it twice.
            conn.close();
        }
        catch (SQLException ex)
        {
            log.excepcion(ex);
            // The connection was opened without commit, so a SQL failure rolls back before the
            // finally block closes it.
            try {conn.rollback();} catch (SQLException ex2) { log.excepcion(ex2); }            
        }
        catch (IOException ex)
        {
            log.excepcion(ex);
        }
        finally
        {            
            // Closes the connection on any error path that left it open.
            if(conn != null)
            {
                try
                {
                    if(!conn.isClosed())
                        conn.close();
                }
                catch(SQLException ex)
                {
                    log.excepcion(ex);
                }
            }     
            if(mq != null)
            {
                try
                {
                	// Any Throwable from finalizar is caught so the closing log line still runs.
                	mq.finalizar();
                }
                catch(Throwable th)
                {
                    log.excepcion(th);
                }
            }
            log.info("Finaliza informe proyectos sin visita obra");   
        }
    }
    
    /**
     * Runs on the caller's thread only long enough to create the ConexionBD and start the worker;
     * it returns without waiting for the report.
     */
    public void process(TaskStatus estado) throws NamingException
    {
        cbd = new ConexionBD();
        Thread t = new Thread(this);
        t.start();    
    }
    
    /**
     * MQ version: type 'C' plus the project code fetch the disbursement, whose loan number then
     * fetches the loan for its maturity date. The fields are written in the same 14-column order
     * as agregoNombreColumna.
     */
    private void procesaRegistro(ConexionBD conn, ResultSet registro, FileOutputStream salida, ConexionMQ mq, Log log) throws IOException, SQLException
    {
        // Visit dates are written as day/month/two-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");        
        DesembolsoDTO desem = new DesembolsoDTO();
        desem.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
        desem.setTipo('C');
        PrestamoDTO pres;
        try {
            desem = DesembolsoDAO.getPrestamo(mq,desem);
            pres = new PrestamoDTO();
            pres.setNumero(desem.getPrestamo());
            pres = PrestamoDAO.getPrestamo(mq,pres);
        }catch(ErrorTransaccionException ex){
            // Either failure logs the project code and returns before anything is written, so that
            // project is left out of the file and the loop goes on.
            log.severe(new StringBuffer("no se puede procesar registro para proyecto ").append(registro.getInt("PRO_CODIGO")).toString());
            log.excepcion(ex);
            return;
        }catch(Exception ex){
            log.severe(new StringBuffer("no se puede procesar registro para proyecto ").append(registro.getInt("PRO_CODIGO")).toString());
            log.excepcion(ex);
            return;
        }
        SalidaArchivo.escribir(salida,registro.getInt("PRO_SUCURSAL"));
        SalidaArchivo.escribir(salida,registro.getString("GESTOR"));
        SalidaArchivo.escribir(salida,registro.getString("GERENTE"));
        SalidaArchivo.escribir(salida,registro.getString("SUP_NOMBRE"));
        // The project code is read as text here, while the log messages read it as an int.
        SalidaArchivo.escribir(salida,registro.getString("PRO_CODIGO"));
        SalidaArchivo.escribir(salida,registro.getString("CONS_NOMBRE"));
        SalidaArchivo.escribir(salida,registro.getString("PRO_NUMFIDEICO"));
        SalidaArchivo.escribir(salida,registro.getString("PRO_NOMFIDU"));
        SalidaArchivo.escribir(salida,registro.getString("PRO_NOMBRE"));
        SalidaArchivo.escribir(salida,registro.getString("CIU_NOMBRE"));
        // The loan's maturity date fills the "Fecha vencimiento final" column.
        SalidaArchivo.escribir(salida,pres.getFechaVencimiento());
        String fecha = null;
        // A null date leaves fecha null, and that null is what gets written for the column.
        if(registro.getDate("VIS_FECCONF") != null)
        {
            fecha = sdf.format(registro.getDate("VIS_FECCONF"));
        }
        SalidaArchivo.escribir(salida,fecha);
        fecha = null;
        if(registro.getDate("VIS_FECREAL") != null)
        {
            fecha = sdf.format(registro.getDate("VIS_FECREAL"));
        }
        SalidaArchivo.escribir(salida,fecha);
        // The sum is stored as a percentage, so it is divided by 100 and the % in the pattern
        // scales it back: 45.5 becomes 0.455 and prints as 45.5%.
        SalidaArchivo.escribir(salida,registro.getDouble("AVANCEACUMULADO")/100,"0.##%");
        SalidaArchivo.saltoLinea(salida);
    }
    
    /**
     * JDBC version, identical to the MQ one except that both DAO lookups use the Connection taken
     * from the decision.
     */
    private void procesaRegistro(ConexionBD conn, ResultSet registro, FileOutputStream salida, Connection mq, Log log) throws IOException, SQLException
    {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");        
        DesembolsoDTO desem = new DesembolsoDTO();
        desem.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
        desem.setTipo('C');
        PrestamoDTO pres;
        try {
            desem = DesembolsoDAO.getPrestamo(mq,desem);
            pres = new PrestamoDTO();
            pres.setNumero(desem.getPrestamo());
            pres = PrestamoDAO.getPrestamo(mq,pres);
        }catch(ErrorTransaccionException ex){
            log.severe(new StringBuffer("no se puede procesar registro para proyecto ").append(registro.getInt("PRO_CODIGO")).toString());
            log.excepcion(ex);
            return;
        }catch(Exception ex){
            log.severe(new StringBuffer("no se puede procesar registro para proyecto ").append(registro.getInt("PRO_CODIGO")).toString());
            log.excepcion(ex);
            return;
        }
        SalidaArchivo.escribir(salida,registro.getInt("PRO_SUCURSAL"));
        SalidaArchivo.escribir(salida,registro.getString("GESTOR"));
        SalidaArchivo.escribir(salida,registro.getString("GERENTE"));
        SalidaArchivo.escribir(salida,registro.getString("SUP_NOMBRE"));
        SalidaArchivo.escribir(salida,registro.getString("PRO_CODIGO"));
        SalidaArchivo.escribir(salida,registro.getString("CONS_NOMBRE"));
        SalidaArchivo.escribir(salida,registro.getString("PRO_NUMFIDEICO"));
        SalidaArchivo.escribir(salida,registro.getString("PRO_NOMFIDU"));
        SalidaArchivo.escribir(salida,registro.getString("PRO_NOMBRE"));
        SalidaArchivo.escribir(salida,registro.getString("CIU_NOMBRE"));
        SalidaArchivo.escribir(salida,pres.getFechaVencimiento());
        String fecha = null;
        if(registro.getDate("VIS_FECCONF") != null)
        {
            fecha = sdf.format(registro.getDate("VIS_FECCONF"));
        }
        SalidaArchivo.escribir(salida,fecha);
        fecha = null;
        if(registro.getDate("VIS_FECREAL") != null)
        {
            fecha = sdf.format(registro.getDate("VIS_FECREAL"));
        }
        SalidaArchivo.escribir(salida,fecha);
        SalidaArchivo.escribir(salida,registro.getDouble("AVANCEACUMULADO")/100,"0.##%");
        SalidaArchivo.saltoLinea(salida);
    }
    
    /**
     * Writes the header as one pre-joined string: 14 names in the order each procesaRegistro
     * writes its fields, with CONS_NOMBRE under "Nombre Cliente".
     */
    private void agregoNombreColumna(FileOutputStream salida) throws IOException
    {
        String columnas = "Sucursal;Gestor;Gerente;Supervisor;Codigo Proyecto;"+
            "Nombre Cliente;No. Fideicomiso;Nombre Fiduciaria;Nombre Proyecto;Ciudad Proyecto;"+
            "Fecha vencimiento final;Fecha confirmacion visita;Fecha ultima visita;% Avance acumulado";
        SalidaArchivo.escribir(salida,columnas);        
        SalidaArchivo.saltoLinea(salida);
    }
}
