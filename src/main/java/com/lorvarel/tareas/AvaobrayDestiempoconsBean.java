/*
 * Builds a report of active construction projects showing their works progress and time deviation,
 * enriched with loan and branch data from the host. The container-facing method process creates
 * the database connection in the cbd field and starts a new thread on this same bean, which
 * executes run. run registers the report, queries the projects, writes the header row and hands
 * each row to one of two procesaRegistro overloads, chosen per row by whether the connection
 * factory offers an MQ link or a JDBC one. Both overloads look up the disbursement, the loan, the
 * branch and the constructor loan, then append one line whose columns follow the header order. run
 * closes cbd and the MQ connection when it ends, so each run needs a fresh process call.
 */
package com.lorvarel.tareas;

import com.ibm.mq.MQException;
import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.dao.DesembolsoDAO;
import com.lorvarel.mq.dao.PrestamoDAO;
import com.lorvarel.mq.dao.SucursalDAO;
import com.lorvarel.mq.dto.DesembolsoDTO;
import com.lorvarel.mq.dto.PrestamoDTO;
import com.lorvarel.mq.dto.SucursalDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

/**
 * The bean is itself the Runnable passed to the worker thread, so its fields are shared between
 * the calling thread and the report thread.
 */
public class AvaobrayDestiempoconsBean implements SessionBean, Runnable
{
    

    /**
     * Stored by the container through setSessionContext and only handed back by the getter; the
     * report logic never reads it.
     */
    private  SessionContext mySessionCtx ;
    static final long serialVersionUID = 3206093459760846163L;
    //Conexion a la Base de datos
    ConexionBD cbd = null;
    
    public SessionContext getSessionContext()
    {
        return mySessionCtx ;
    }
    
    public void setSessionContext(SessionContext ctx)
    {
        mySessionCtx = ctx ;
    }
    
    /**
     * Nothing is prepared here; cbd stays null until process assigns it.
     */
    public void ejbCreate () throws CreateException
    {
    }
    
    public void ejbActivate() {}
    
    public void  ejbPassivate() {}
    
    public void  ejbRemove() {}
    
    
    
    /**
     * Runs on the thread started by process and reads the cbd connection set there; every failure
     * ends up in the log and nothing is thrown to the caller.
     */
    public void run()
    {
        ResultSet registros;
        PreparedStatement sentencia;
        // Starts as null so the finally block can tell whether the MQ connection was ever opened.
        ConexionMQ mq = null;
        
        // nombre de las cabeceras de la salida en un string
        String [] columnas =
        { " Sucursal", "Oficina Gestora", "Zona", "Banca","Territorial", "Gerente","Gestor", "Ciudad Proyecto", "Codigo Proyecto", "Nombre Fiduciaria",
                "Nombre Cliente", "No. Fideicomiso", "Nombre Proyecto", "Fecha vencimiento final", "Fecha primer desembolso construccion",
                "Plazo credito primer desembolso construccion en meses", "Tiempo Estimado Terminacion Inicial", "Fecha ultima visita",
                "% Avance acumulado", "Tiempo Estimado Terminacion", "Atraso tiempo Construccion",
                "Calificacion Riesgos Espanna"
                
        };
        
        // Consulta de proyectos activos con sus visitas y desembolso activo
        String s = " SELECT PRO_SUCURSAL, U1.USU_NOMBRE GERENTE, U2.USU_NOMBRE GESTOR, CIU_NOMBRE," +
                "       PRO_CODIGO, PRO_NOMFIDU, CONS_NOMBRE, PRO_NUMFIDEICO, PRO_NOMBRE," +
                "       V1.VIS_TIEESTTERMI TERMINAINICIAL, V2.VIS_FECREAL VIS_FECREAL," +
                "       (PRO_X100AVAOBRINI + PRO_X100AVAOBRA) AVANCEACUMULADO," +
                "       V2.VIS_TIEESTTERMI TERMINAFINAL, V2.VIS_DESVIACION VIS_DESVIACION," +
                "       PRO_CALRIESP, SOLD_CODIGO, PRO_CODIGO" +
                "  FROM PROYECTO, USUARIO U1, USUARIO U2, CIUDAD, CONSTRUCTOR, VISITA V1," +
                "       VISITA V2, SOLDESEM" +                
                " WHERE PRO_ACTIVO = 1" +
                "   AND U1.USU_CODIGO (+)= USU_PRO_GERENTE" +
                "   AND U2.USU_CODIGO (+)= USU_PRO_GESTOR" +
                "   AND CIU_CODIGO = PRO_CIU_CODIGO" +                
                "   AND CIU_DEP_CODIGO = PRO_DEP_CODIGO" +
                "   AND CONS_CODIGO = PRO_CONS_CODIGO" +
                "   AND V1.VIS_PRO_CODIGO = PRO_CODIGO" +
                "   AND V1.VIS_NUMVIS = 1" +
                "   AND V2.VIS_PRO_CODIGO (+)= PRO_CODIGO" +
                "   AND V2.VIS_NUMVIS = (" +
                "                        SELECT MAX(VV2.VIS_NUMVIS)" +
                "                          FROM VISITA VV2" +                
                "                         WHERE VV2.VIS_PRO_CODIGO = PRO_CODIGO" +
                "                           AND VV2.VIS_FECREAL IS NOT NULL" +
                "                       )" +                
                "   AND SOLD_PRO_CODIGO = PRO_CODIGO" +
                "   AND SOLD_TIPO = 'D'" +
                "   AND SOLD_ESTADO = 'A'";
        // Declared outside the try so the catch and finally blocks can log with it.
        Log log = null;
        
        try
        {
            // The logger is named after this class, so every message of the run shares one source
            // name.
            log = new Log(this.getClass().getName());
            log.info("Inicia tarea para avance de obra y desvios");
            // Registering the report has its own try so a failure there is only logged and the
            // file is still produced.
            try 
		{
		// Registers the report under the output name resolved from the properties file with index
		// 1, the same pair later used to open the file.
		simuladorFuncionesHost.insertoReporte("1",SalidaArchivo.getSalidaNombre("AvaobrayDestiempocons.properties",1),cbd,log);
		}
		catch (Exception e)
		{
			log.excepcion(e);
		}
            
            // One MQ connection is opened for the whole run and reused by every row that takes the
            // MQ path.
            mq = new ConexionMQ(log,false);
            
            // The query keeps only active projects that have a first visit, a latest visit with a
            // real date, and a disbursement of type 'D' in state 'A'; the outer joins on the users
            // let a missing manager or officer come back as a null name. A project with several
            // matching disbursements produces several rows and so several output lines.
            sentencia = cbd.getConexionNoCommit().prepareStatement(s);
            registros = sentencia.executeQuery();
            
            
            // Opened with the same properties file and index as the name registered above, so the
            // registered name and the written file match.
            FileOutputStream salida = SalidaArchivo.getSalidaArchivo("AvaobrayDestiempocons.properties",1);
            // The 22 headers must stay in the same order as the writes in procesaRegistro; adding
            // a column needs a change in both places.
            SalidaArchivo.escribirEncabezados(salida,columnas);
            
            // The first next() tells an empty result apart, so an empty query logs a message and
            // leaves a file with headers only.
            if (registros.next() )
            {
                do
                {
                    try
                    {
                        // A new factory and decision object is built for every row from the same
                        // non-commit connection, so the choice of transport is made again for each
                        // project.
                        com.lorvarel.reportesBatch.Conexion.ConexionDecision cd = null;
                        com.lorvarel.reportesBatch.Conexion.FactoryConexion factoryConexion= new com.lorvarel.reportesBatch.Conexion.FactoryConexion();
                        cd =factoryConexion.factoryInstaciaConexion (cbd.getConexionNoCommit(),log);
                        
                        
                        // When the factory offers an MQ connection, the shared mq opened before
                        // the loop is used instead of the one held by cd; otherwise the JDBC
                        // overload receives cd's connection.
                        if ( (cd.getConnMQ()) != null)
                        {
                            this.procesaRegistro(cbd, registros, salida, mq, log);
                        }
                        else
                        {
                            this.procesaRegistro(cbd, registros, salida, cd.getConn(), log);
                        }
                    }
                    
                    catch(MQException e)
                    {
                        // Errors of one row are logged and the loop moves on to the next row;
                        // cells already written for that row stay in the file.
                        log.excepcion(e);
                    }
                    catch(Exception e)
                    {
                        log.excepcion(e);
                    }
                } while (registros.next());
            }
            else
            {
                log.info("No hay registros para procesar");
            }
            
            salida.close();
            registros.close();
            sentencia.close();
            
            
        }
        catch(SQLException ex)
        {
            // A database error while preparing, executing or advancing the query ends the whole
            // run at this point.
            log.excepcion(ex);
        }
        catch(IOException ex)
        {
            log.excepcion(ex);
        }
        finally
        {
            // Runs on every exit path, so the cbd connection is closed after each run whether the
            // rows succeeded or not.
            if (cbd != null)
                try
                {
                    cbd.cerrar();
                }
                catch(SQLException ex)
                {
                    log.excepcion(ex);
                }
            
            // mq is still null if the run failed before the MQ connection was created.
            if (mq != null)
            {
                try
                {
                    // Any Throwable is caught so a failure while closing MQ cannot skip the
                    // closing log line.
                    mq.finalizar();
                }
                catch(Throwable e)
                {
                    log.excepcion(e);
                }
            }
            
            log.info("Finaliza informe avance de obra con deviacion en el tiempo");
        }
    }
    
    
    
    /**
     * Entry point for the scheduler: estado is not read, cbd is created before start(), so the new
     * thread sees it, and the method returns at once without waiting for the report.
     */
    public void process(TaskStatus  estado) throws NamingException
    {
        cbd  = new ConexionBD();
        Thread t = new Thread(this);
        t.start();
    }
    /**
     *
     * Procesa un registro de la base de datos, lo compara con la base de
     * datos del host, escribe los datos en la salida cuando este registro
     * cumple con todas las condiciones
     *
     */
    private void procesaRegistro (ConexionBD conn,ResultSet registro,FileOutputStream salida,
            ConexionMQ mq, Log log) throws MQException, Exception
    {
        // preC ends up holding the constructor loan ('C') whose dates fill the date and term
        // columns; pre holds the first loan found by the type fallback below.
        PrestamoDTO preC = null;
        PrestamoDTO pre;
        // The disbursement is searched by project and disbursement code from the query row; the
        // 'B' flag is set before the call and passed as part of the DTO.
        DesembolsoDTO des = new DesembolsoDTO();
        
        des.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
        des.setCodigoDesembolso(registro.getInt("SOLD_CODIGO"));
        des.setBorrar('B');
        try
        {
            // The DAO result replaces des; an indicator of 'N' skips the project and nothing is
            // written for it.
            des = DesembolsoDAO.buscar(mq,des);
            
            if (des.getIndDesembolso() == 'N')
            {
                log.info("No se procesará el registro por que no ha iniciado " +
                        "desembolso constructor el proyecto " + registro.getInt("PRO_CODIGO"));
                return;
            }
        }
        catch(ErrorTransaccionException ex)
        {
            // No disbursement on the host means the row is skipped without writing any cell.
            log.severe("No existe desembolso constructor en host para proyecto " +
                    registro.getInt("PRO_CODIGO") +
                    ", no es posible procesar el registro!");
            
            log.excepcion(ex);
            return;
        }
        catch(ErrorAltamiraException ex)
        {
            log.severe("No se pudo procesar el registro, al buscar " +
                    "prestamo tipo lote en host!");
            
            log.excepcion(ex);
            return;
        }
        
        // Loan lookup falls back by type: 'L' first, then 'P', then 'C'. A not-found error on 'L'
        // or 'P' sets des to null so the next type is tried; a host error at any step ends the
        // row. Example: with no 'L' loan but a 'P' one, the first call throws, des becomes null,
        // the second call returns the 'P' loan and the 'C' lookup is skipped.
        des = new DesembolsoDTO();
        des.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
        des.setTipo( 'L');
        
        try
        {
            des = DesembolsoDAO.getPrestamo(mq,des);
            
        }
        catch(ErrorTransaccionException ex)
        {
            log.excepcion(ex);
            
            // null marks not found and triggers the 'P' lookup below.
            des = null;
        }
        catch(ErrorAltamiraException ex)
        {
            log.severe("No se pudo procesar el registro, al buscar " +
                    "prestamo tipo lote en host!");
            
            log.excepcion(ex);
            return;
        }
        
        if (des == null)
        {
            des = new DesembolsoDTO();
            des.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
            des.setTipo( 'P');
            
            try
            {
                des = DesembolsoDAO.getPrestamo(mq,des);
                
            }
            catch(ErrorTransaccionException ex)
            {
                log.excepcion(ex);
                
                // Still null here sends the lookup on to type 'C', the last option.
                des = null;
            }
            catch(ErrorAltamiraException ex)
            {
                log.severe("No se pudo procesar el registro, al buscar " +
                        "prestamo tipo preoperativo en host!");
                
                log.excepcion(ex);
                return;
            }
        }
        
        if (des == null)
        {
            des = new DesembolsoDTO();
            des.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
            des.setTipo( 'C');
            
            try
            {
                des = DesembolsoDAO.getPrestamo(mq,des);
            }
            catch(ErrorTransaccionException ex)
            {
                // Not finding a 'C' loan after 'L' and 'P' failed means the project has no loan of
                // any of the three types, so the row is dropped.
                log.severe("No se encontro ningun tipo de prestamo en host para el" +
                        " proyecto " + registro.getInt("PRO_CODIGO") + ", no es posible procesar el" +
                        " registro!");
                
                log.excepcion(ex);
                return;
            }
            catch(ErrorAltamiraException ex)
            {
                log.severe("No se pudo procesar el registro, al buscar " +
                        "prestamo tipo preoperativo en host!");
                
                log.excepcion(ex);
                return;
            }
        }
        
        // pre is fetched by the loan number of whichever type matched first.
        pre = new PrestamoDTO();
        pre.setNumero(des.getPrestamo());
        
        try
        {
            pre = PrestamoDAO.getPrestamo(mq,pre);
        }
        catch(ErrorTransaccionException ex)
        {
            log.severe("No se encontraron datos para prestamo " +
                    des.getPrestamo() + " en host, no es posible procesar el registro!");
            
            log.excepcion(ex);
            return;
        }
        catch(ErrorAltamiraException ex)
        {
            log.severe("No se pudo procesar el registro, al buscar datos del prestamo " +
                    des.getPrestamo() + " en host!");
            
            log.excepcion(ex);
            return;
        }
        
        // The branch comes from the managing office of pre and supplies the zona, banca and
        // territorial columns.
        SucursalDTO suc = new SucursalDTO();
        suc.setNumero(pre.getOficinaGestora());
        
        try
        {
            suc = SucursalDAO.buscarAdicionales(mq,suc);
        }
        catch(ErrorTransaccionException ex)
        {
            log.severe("No se encontró zona, banca y territorial para oficina gestora" +
                    suc.getNumero() + " del prestamo " + pre.getNumero() + ", no es posible" +
                    " procesar el registro");
            
            log.excepcion(ex);
            return;
        }
        catch(ErrorAltamiraException ex)
        {
            log.severe("No se pudo procesar el registro, al buscar " +
                    "zona, banca, territorial para oficina gestora" +
                    suc.getNumero() + " del prestamo " + pre.getNumero());
            
            log.excepcion(ex);
            return;
        }
        
        // Compares the type held by des after the lookups; when it is not 'C', the constructor
        // loan is fetched separately because the dates must come from it, and any failure there
        // drops the row even though pre was found.
        if ((des.getTipo() != 'C'))
        {
            des = new DesembolsoDTO();
            des.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
            des.setTipo('C');
            
            try
            {
                des = DesembolsoDAO.getPrestamo(mq,des);
            }
            catch(ErrorTransaccionException ex)
            {
                log.severe("No se encontro ningun tipo de prestamo en host para el" +
                        " proyecto " + registro.getInt("PRO_CODIGO") + ", no es posible procesar el" +
                        " registro!");
                
                log.excepcion(ex);
                return;
            }
            catch(ErrorAltamiraException ex)
            {
                log.severe("No se pudo procesar el registro, al buscar " +
                        "prestamo tipo preoperativo en host!");
                
                log.excepcion(ex);
                return;
            }
            
            preC = new PrestamoDTO();
            preC.setNumero(des.getPrestamo());
            
            try
            {
                preC = PrestamoDAO.getPrestamo(mq,preC);
            }
            catch(ErrorTransaccionException ex)
            {
                log.severe("No se encontraron datos para prestamo " +
                        des.getPrestamo() + " en host, no es posible procesar el registro!");
                
                log.excepcion(ex);
                return;
            }
            catch(ErrorAltamiraException ex)
            {
                log.severe("No se pudo procesar el registro, al buscar datos del prestamo " +
                        des.getPrestamo() + " en host!");
                
                log.excepcion(ex);
                return;
            }
        }
        else
            if(des.getTipo() == 'C')
            {
                // The loan already found is of type 'C', so it is reused as preC without a second
                // host call.
                log.info("ya se habia buscando el padre asi que solo se copia a la variable correspondiente...");
                preC = pre;
            }
            else
                log.info("No existe el credito Constructor");
        // From here every write adds one cell in header order, starting with the branch from the
        // query and the office data from the host.
        SalidaArchivo.escribir(salida,registro.getInt("PRO_SUCURSAL"));
        SalidaArchivo.escribir(salida,suc.getNumero());
        SalidaArchivo.escribir(salida,suc.getZona());
        SalidaArchivo.escribir(salida,suc.getBanca());
        SalidaArchivo.escribir(salida,suc.getTerritorial());
        SalidaArchivo.escribir(salida,registro.getString("GERENTE"));
        SalidaArchivo.escribir(salida,registro.getString("GESTOR"));
        
        SalidaArchivo.escribir(salida,registro.getString("CIU_NOMBRE"));
        SalidaArchivo.escribir(salida,registro.getInt("PRO_CODIGO"));
        SalidaArchivo.escribir(salida,registro.getString("pro_nomfidu"));
        SalidaArchivo.escribir(salida,registro.getString("cons_nombre"));
        SalidaArchivo.escribir(salida,registro.getString("pro_numfideico"));
        SalidaArchivo.escribir(salida,registro.getString("pro_nombre"));
        // Without a constructor loan three blank cells keep the line at 22 columns.
        if (preC != null)
        {
            SalidaArchivo.escribir(salida,preC.getFechaVencimiento());
            SalidaArchivo.escribir(salida,preC.getFechaFormalizacion());
            
            // The term stays 0 when either date is missing.
            long plazo = 0;
            
            if (preC.getFechaFormalizacion() != null &&
                    preC.getFechaVencimiento() != null)
            {
                // fv holds the formalization date and ff the maturity date; valueOf expects
                // yyyy-mm-dd text and throws IllegalArgumentException on anything else, which
                // reaches the catch in run.
                Date fv = java.sql.Date.valueOf(preC.getFechaFormalizacion());
                Date ff = java.sql.Date.valueOf(preC.getFechaVencimiento());
                
                // The Calendar round trip gives the same milliseconds as the dates, measured in
                // the default time zone.
                java.util.Calendar cal1 = java.util.Calendar.getInstance();
                java.util.Calendar cal2 = java.util.Calendar.getInstance();
                cal1.setTime(fv);
                cal2.setTime(ff);
                long milis1 = cal1.getTimeInMillis();
                long milis2 = cal2.getTimeInMillis();
                
                // milisegundos en un mes de 30 dias
                long operador = 30 * 24 * 60;
                // The int product 30*24*60 is 43,200 minutes; the later steps run on the long,
                // giving 2,592,000 seconds and then 2,592,000,000 ms, which is beyond int range.
                operador*=60;
                operador*=1000;
                
                long diff = milis2-milis1;
                // Integer division truncates toward zero: 365 days is 31,536,000,000 ms /
                // 2,592,000,000 = 12.17, written as 12; a maturity before formalization gives a
                // negative term.
                plazo = (diff/operador);
            }
            
            // The term goes out as text with a leading space.
            SalidaArchivo.escribir(salida," " + plazo);
        }
        else
        {
            SalidaArchivo.escribir(salida," ");
            SalidaArchivo.escribir(salida," ");
            SalidaArchivo.escribir(salida," ");
        }
        // TERMINAINICIAL comes from the first visit; getInt returns 0 when the column is SQL NULL.
        SalidaArchivo.escribir(salida,registro.getInt("TERMINAINICIAL"));
        // Date of the latest visit that has a real date, picked by the subquery.
        SalidaArchivo.escribir(salida,registro.getDate("VIS_FECREAL"));
        // AVANCEACUMULADO is the sum of initial and current progress; dividing by 100 turns 45.5
        // into 0.455 before formatting with the percent pattern.
        SalidaArchivo.escribir(salida,(registro.getDouble("AVANCEACUMULADO")/100),"0.##%");
        SalidaArchivo.escribir(salida,registro.getInt("TERMINAFINAL"));
        // Only positive deviations are shown; 5 is written as 5, while 0 or -3 are written as 0.
        if ((registro.getInt("VIS_DESVIACION")) > 0)
            SalidaArchivo.escribir(salida,(registro.getInt("VIS_DESVIACION")));
        else SalidaArchivo.escribir(salida,0);
        
        SalidaArchivo.escribir(salida,registro.getString("PRO_CALRIESP"));
        
        
        // Ends the line so the next project starts a new row.
        SalidaArchivo.saltoLinea (salida);
    }
    /**
     *
     * Sobrecarga del metodo procesaRegistro para recibir la conexion a BD
     *
     */
    private void procesaRegistro (ConexionBD conn1,ResultSet registro,FileOutputStream salida,
            Connection conn, Log log) throws MQException, Exception
    {
        // Same flow as the MQ overload, but every DAO call receives the JDBC connection chosen by
        // the factory in run.
        PrestamoDTO preC = null;
        PrestamoDTO pre;
        DesembolsoDTO des = new DesembolsoDTO();
        
        des.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
        des.setCodigoDesembolso(registro.getInt("SOLD_CODIGO"));
        des.setBorrar('B');
        try
        {
            // The disbursement lookup goes through JDBC; an indicator of 'N' ends the row before
            // anything is written.
            des = DesembolsoDAO.buscar(conn,des);
            
            if (des.getIndDesembolso() == 'N')
            {
                log.info("No se procesará el registro por que no ha iniciado " +
                        "desembolso constructor el proyecto " + registro.getInt("PRO_CODIGO"));
                return;
            }
        }
        catch(ErrorTransaccionException ex)
        {
            log.severe("No existe desembolso constructor en host para proyecto " +
                    registro.getInt("PRO_CODIGO") +
                    ", no es posible procesar el registro!");
            
            log.excepcion(ex);
            return;
        }
        catch(ErrorAltamiraException ex)
        {
            log.severe("No se pudo procesar el registro, al buscar " +
                    "prestamo tipo lote en host!");
            
            log.excepcion(ex);
            return;
        }
        
        // Loan type fallback 'L', then 'P', then 'C' over JDBC; a not-found on 'L' or 'P' moves to
        // the next type and a host error ends the row.
        des = new DesembolsoDTO();
        des.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
        des.setTipo( 'L');
        
        try
        {
            des = DesembolsoDAO.getPrestamo(conn,des);
            
        }
        catch(ErrorTransaccionException ex)
        {
            log.excepcion(ex);
            
            // null marks the 'L' loan as absent so the 'P' lookup runs next.
            des = null;
        }
        catch(ErrorAltamiraException ex)
        {
            log.severe("No se pudo procesar el registro, al buscar " +
                    "prestamo tipo lote en host!");
            
            log.excepcion(ex);
            return;
        }
        
        if (des == null)
        {
            des = new DesembolsoDTO();
            des.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
            des.setTipo( 'P');
            
            try
            {
                des = DesembolsoDAO.getPrestamo(conn,des);
                
            }
            catch(ErrorTransaccionException ex)
            {
                log.excepcion(ex);
                
                des = null;
            }
            catch(ErrorAltamiraException ex)
            {
                log.severe("No se pudo procesar el registro, al buscar " +
                        "prestamo tipo preoperativo en host!");
                
                log.excepcion(ex);
                return;
            }
        }
        
        // Only reached when both 'L' and 'P' were absent; failing here leaves the project without
        // any loan and drops the row.
        if (des == null)
        {
            des = new DesembolsoDTO();
            des.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
            des.setTipo( 'C');
            
            try
            {
                des = DesembolsoDAO.getPrestamo(conn,des);
            }
            catch(ErrorTransaccionException ex)
            {
                log.severe("No se encontro ningun tipo de prestamo en host para el" +
                        " proyecto " + registro.getInt("PRO_CODIGO") + ", no es posible procesar el" +
                        " registro!");
                
                log.excepcion(ex);
                return;
            }
            catch(ErrorAltamiraException ex)
            {
                log.severe("No se pudo procesar el registro, al buscar " +
                        "prestamo tipo preoperativo en host!");
                
                log.excepcion(ex);
                return;
            }
        }
        
        // The loan details come from the number of the first loan type found.
        pre = new PrestamoDTO();
        pre.setNumero(des.getPrestamo());
        
        try
        {
            pre = PrestamoDAO.getPrestamo(conn,pre);
        }
        catch(ErrorTransaccionException ex)
        {
            log.severe("No se encontraron datos para prestamo " +
                    des.getPrestamo() + " en host, no es posible procesar el registro!");
            
            log.excepcion(ex);
            return;
        }
        catch(ErrorAltamiraException ex)
        {
            log.severe("No se pudo procesar el registro, al buscar datos del prestamo " +
                    des.getPrestamo() + " en host!");
            
            log.excepcion(ex);
            return;
        }
        
        // Zona, banca and territorial come from the managing office of that loan.
        SucursalDTO suc = new SucursalDTO();
        suc.setNumero(pre.getOficinaGestora());
        
        try
        {
            suc = SucursalDAO.buscarAdicionales(conn,suc);
        }
        catch(ErrorTransaccionException ex)
        {
            log.severe("No se encontró zona, banca y territorial para oficina gestora" +
                    suc.getNumero() + " del prestamo " + pre.getNumero() + ", no es posible" +
                    " procesar el registro");
            
            log.excepcion(ex);
            return;
        }
        catch(ErrorAltamiraException ex)
        {
            log.severe("No se pudo procesar el registro, al buscar " +
                    "zona, banca, territorial para oficina gestora" +
                    suc.getNumero() + " del prestamo " + pre.getNumero());
            
            log.excepcion(ex);
            return;
        }
        
        // When the first loan found is not 'C', the constructor loan is fetched again for the date
        // columns; a failure here drops the row.
        if ((des.getTipo()!= 'C'))
        {
            des = new DesembolsoDTO();
            des.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
            des.setTipo('C');
            
            try
            {
                des = DesembolsoDAO.getPrestamo(conn,des);
            }
            catch(ErrorTransaccionException ex)
            {
                log.severe("No se encontro ningun tipo de prestamo en host para el" +
                        " proyecto " + registro.getInt("PRO_CODIGO") + ", no es posible procesar el" +
                        " registro!");
                
                log.excepcion(ex);
                return;
            }
            catch(ErrorAltamiraException ex)
            {
                log.severe("No se pudo procesar el registro, al buscar " +
                        "prestamo tipo preoperativo en host!");
                
                log.excepcion(ex);
                return;
            }
            
            preC = new PrestamoDTO();
            preC.setNumero(des.getPrestamo());
            
            try
            {
                preC = PrestamoDAO.getPrestamo(conn,preC);
            }
            catch(ErrorTransaccionException ex)
            {
                log.severe("No se encontraron datos para prestamo " +
                        des.getPrestamo() + " en host, no es posible procesar el registro!");
                
                log.excepcion(ex);
                return;
            }
            catch(ErrorAltamiraException ex)
            {
                log.severe("No se pudo procesar el registro, al buscar datos del prestamo " +
                        des.getPrestamo() + " en host!");
                
                log.excepcion(ex);
                return;
            }
        }
        
        else
            if(des.getTipo() == 'C')
            {
                log.info("ya se habia buscando el padre asi que solo se copia a la variable correspondiente...");
                // The loan already fetched is the constructor loan, so it is reused without
                // another query.
                preC = pre;
            }
            else
                log.info("No existe el credito Constructor");
        // Cells are written in the same order as the headers in run, as in the MQ overload.
        SalidaArchivo.escribir(salida,registro.getInt("PRO_SUCURSAL"));
        SalidaArchivo.escribir(salida,suc.getNumero());
        SalidaArchivo.escribir(salida,suc.getZona());
        SalidaArchivo.escribir(salida,suc.getBanca());
        SalidaArchivo.escribir(salida,suc.getTerritorial());
        SalidaArchivo.escribir(salida,registro.getString("GERENTE"));
        SalidaArchivo.escribir(salida,registro.getString("GESTOR"));
        
        SalidaArchivo.escribir(salida,registro.getString("CIU_NOMBRE"));
        SalidaArchivo.escribir(salida,registro.getInt("PRO_CODIGO"));
        SalidaArchivo.escribir(salida,registro.getString("pro_nomfidu"));
        SalidaArchivo.escribir(salida,registro.getString("cons_nombre"));
        SalidaArchivo.escribir(salida,registro.getString("pro_numfideico"));
        SalidaArchivo.escribir(salida,registro.getString("pro_nombre"));
        // Blank cells for the two dates and the term keep the column count when there is no
        // constructor loan.
        if (preC != null)
        {
            SalidaArchivo.escribir(salida,preC.getFechaVencimiento());
            SalidaArchivo.escribir(salida,preC.getFechaFormalizacion());
            
            long plazo = 0;
            
            if (preC.getFechaFormalizacion() != null &&
                    preC.getFechaVencimiento() != null)
            {
                // fv receives the formalization date and ff the maturity date, both parsed from
                // yyyy-mm-dd text.
                Date fv = java.sql.Date.valueOf(preC.getFechaFormalizacion());
                Date ff = java.sql.Date.valueOf(preC.getFechaVencimiento());
                
                java.util.Calendar cal1 = java.util.Calendar.getInstance();
                java.util.Calendar cal2 = java.util.Calendar.getInstance();
                cal1.setTime(fv);
                cal2.setTime(ff);
                long milis1 = cal1.getTimeInMillis();
                long milis2 = cal2.getTimeInMillis();
                
                // milisegundos en un mes de 30 dias
                long operador = 30 * 24 * 60;
                operador*=60;
                // 43,200 minutes times 60 and 1000 gives 2,592,000,000 ms per 30-day month,
                // computed on the long.
                operador*=1000;
                
                long diff = milis2-milis1;
                // Whole months by truncation; 200 days gives 17,280,000,000 / 2,592,000,000 =
                // 6.67, written as 6.
                plazo = (diff/operador);
            }
            // The term is written as text with a leading space.
            SalidaArchivo.escribir(salida," " + plazo);
        }
        else
        {
            SalidaArchivo.escribir(salida," ");
            SalidaArchivo.escribir(salida," ");
            SalidaArchivo.escribir(salida," ");
        }
        SalidaArchivo.escribir(salida,registro.getInt("TERMINAINICIAL"));
        SalidaArchivo.escribir(salida,registro.getDate("VIS_FECREAL"));
        // Progress percentage divided by 100 before the percent pattern, so 80 becomes 0.8 and is
        // shown as 80%.
        SalidaArchivo.escribir(salida,(registro.getDouble("AVANCEACUMULADO")/100),"0.##%");
        SalidaArchivo.escribir(salida,registro.getInt("TERMINAFINAL"));
        // Deviations of zero or less are written as 0.
        if ((registro.getInt("VIS_DESVIACION")) > 0)
            SalidaArchivo.escribir(salida,(registro.getInt("VIS_DESVIACION")));
        else SalidaArchivo.escribir(salida,0);
        
        SalidaArchivo.escribir(salida,registro.getString("PRO_CALRIESP"));
        
        
        // Closes the row for this project.
        SalidaArchivo.saltoLinea (salida);
    }
}
