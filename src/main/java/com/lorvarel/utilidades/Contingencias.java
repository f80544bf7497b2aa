/*
 * Reconciles the request detail table DETSOLICITUD with disbursement and loan data, and writes
 * accounting movements into MOVCONTABLE. Constructing the class runs generarMovimientosVigencias
 * at once. That pass selects detail rows of requests in state 'G' whose DETS_VIGENCIA falls on the
 * run day. It checks each row against SOLDESEM, PROYECTO and the MQ-backed DesembolsoDAO,
 * PrestamoDAO and PrestamoFC, then inserts a 'BA' movement, updates the row's vigencia, or does
 * nothing. The static cruzeDatos is a separate pass that compares the latest DUGDCON1 record per
 * project and credit type with DETSOLICITUD, inserting 'AL' movements and updating rows through
 * actualizarSolicitud. All SQL runs on the caller's Connection, and no commit or rollback is
 * issued here.
 */
package com.lorvarel.utilidades;

import com.ibm.mq.MQException;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.dao.DesembolsoDAO;
import com.lorvarel.mq.dao.PrestamoDAO;
import com.lorvarel.mq.dto.DesembolsoDTO;
import com.lorvarel.mq.dto.PrestamoDTO;
import com.lorvarel.mq.facade.PrestamoFC;
import com.lorvarel.persistencia.DatosNoEncontradosException;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.naming.NamingException;

/**
 * Genera los movimientos contables de las vigencias del dia; el resultado
 * del proceso queda disponible en {@link #getEstado()}.
 */
public class Contingencias {
    /**
     * Outcome of the single run done by the constructor; it is written only there and read through
     * getEstado.
     */
    private boolean estado;

    /**
     * The whole process runs inside the constructor, so creating an instance performs the database
     * and MQ work before the caller can call getEstado.
     */
    public Contingencias(Connection conn, Log log) {
        try {
            generarMovimientosVigencias(conn, log);
            // Set only after generarMovimientosVigencias returns. That method logs and absorbs its
            // own SQLException and IOException, so only unchecked exceptions reach the catch below
            // and make estado false.
            estado = true;
        } catch (Exception e) {
            estado = false;
            log.excepcion(e);
        }
    }

    /**
     * Walks the detail rows selected by sql one by one and, per row, picks between a baja, a
     * vigencia update or no action. Every MQ lookup shares one ConexionMQ opened before the loop.
     * SQL or IO errors outside the per-row try blocks end the loop and are only logged.
     */
    private void generarMovimientosVigencias(Connection conn, Log log) {
        SolicitudCorta slc = null;
        ResultSet registros = null;
        ResultSet registros2 = null;
        DesembolsoDTO desembolso = null;
        BigDecimal acumulado = new BigDecimal(0);

        // Detail rows of requests in state 'G', joined on project and request code, limited to a
        // DETS_VIGENCIA window bound by the two date parameters.
        String sql = "SELECT SOL_PRO_CODIGO, "
                + "SOL_CODIGO, "
                + "DETS_TIPO, "
                + "DETS_ARPOBADO, "
                + "DETS_VIGENCIA "
                + "FROM SOLICITUD, "
                + "DETSOLICITUD "
                + "WHERE SOL_ESTADO = 'G' "
                + "AND DETS_PRO_CODIGO = SOL_PRO_CODIGO "
                + "AND DETS_SOL_CODIGO = SOL_CODIGO "
                + " AND DETS_VIGENCIA >= to_date(?,'YYYY-MM-DD') "
                + "AND DETS_VIGENCIA <=  to_date(?,'YYYY-MM-DD')";

        String sql2 = "SELECT SOLD_CODIGO,SOLD_TIPO, SOLD_AUTORIZADO "
                + "FROM SOLDESEM "
                + "WHERE SOLD_ESTADO = 'A' "
                + "AND SOLD_PRO_CODIGO = ? ";

        // Project lookup used only when a row has no active SOLDESEM entry; its PRO_RAN_CODIGO
        // decides how the baja amount is computed.
        String sql4 = "SELECT PRO_CODIGO, "
                + "PRO_RAN_CODIGO "
                + " FROM PROYECTO "
                + " WHERE PRO_CODIGO = ? ";

        String sql3 = null;

        ConexionMQ mq = null;
        try {
            PreparedStatement sentencia = conn.prepareStatement(sql);
            /*
					 * solicito la información de cuando esta vencida y que
					 * estan activas
			 */
            GregorianCalendar gc = (GregorianCalendar) GregorianCalendar
                    .getInstance();

            // inicio and fin come from the same instant, so both parameters format to the same
            // yyyy-MM-dd string. to_date without a time part yields midnight, so the window is one
            // day wide at its start.
            Date inicio = gc.getTime();// diario

            // fin is also the cut-off for loan due dates further down: a due date up to fin leads
            // to a baja, a later one leads to a vigencia update.
            Date fin = gc.getTime();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sentencia.setString(1, sdf.format(inicio));
            sentencia.setString(2, sdf.format(fin));

            log.info(new StringBuffer(
                    "Fecha inicial para descarga de movimientos: ").append(
                    inicio).toString());
            log.info(new StringBuffer("Fecha final de descarga: ")
                    .append(fin).toString());

            registros = sentencia.executeQuery();
            // Opened after the query so a failing SELECT skips the MQ connection. It is dropped by
            // setting mq to null after the loop.
            mq = new ConexionMQ(log, false);
            // The if/do-while pair lets an empty result log a message instead of entering the
            // loop.
            if (registros.next()) {
                do {

                    // Rebuilt from scratch for each row because the branches below append a
                    // different final condition to it.
                    sql3 = "SELECT SOLD_CODIGO,SOLD_TIPO, SOLD_AUTORIZADO "
                            + "FROM SOLDESEM "
                            + "WHERE SOLD_ESTADO = 'A' "
                            + "AND SOLD_PRO_CODIGO = ? ";

                    // For type 'C' rows the query matches only SOLDESEM entries of type 'D' and
                    // takes one parameter. Any other type is matched against the row's own
                    // DETS_TIPO through a second parameter.
                    if (registros.getString("DETS_TIPO").equals("C")) {
                        sql3 = new StringBuffer(sql3).append(
                                "AND SOLD_TIPO IN ('D') ").toString();
                    } else {
                        sql3 = new StringBuffer(sql3).append(
                                "AND SOLD_TIPO = ?").toString();
                    }

                    PreparedStatement sentencia2 = conn.prepareStatement(sql3);

                    sentencia2.setInt(1, registros.getInt("SOL_PRO_CODIGO"));
                    // The second bind must mirror the branch above. Binding it for a 'C' row, or
                    // skipping it for another type, would not match the placeholders in sql3.
                    if (!registros.getString("DETS_TIPO").equals("C")) {
                        sentencia2.setString(2, registros.getString("DETS_TIPO"));
                    }
                    registros2 = sentencia2.executeQuery();

                    // Only the first matching SOLDESEM row is used; further rows in registros2 are
                    // ignored.
                    if (registros2.next()) {

                        desembolso = new DesembolsoDTO();
                        desembolso.setCodigoProyecto(registros
                                .getInt("SOL_PRO_CODIGO"));
                        desembolso.setCodigoDesembolso(registros2
                                .getInt("SOLD_CODIGO"));
                        // Project code, disbursement code and the 'B' flag make up the request
                        // sent to DesembolsoDAO.buscar over MQ.
                        desembolso.setBorrar('B');

                        try {
                            // If buscar throws, desembolso keeps the request object built above.
                            // The indicator checks below then run on that object.
                            desembolso = DesembolsoDAO
                                    .buscar(mq, desembolso);
                        } catch (Exception e) {
                            log.excepcion(e);
                        }

                        log.info(new StringBuffer(
                                "El indicador de desembolso es =").append(
                                desembolso.getIndDesembolso()).append(";").toString());

                        // An 'N' indicator leads to a baja for the full DETS_ARPOBADO amount, with
                        // no subtraction.
                        if (desembolso.getIndDesembolso() == 'N') {
                            // significara que no ha sido autorizado el
                            // desembolso y hay que eliminarlo
                            slc = new SolicitudCorta(0, registros
                                    .getString("DETS_TIPO"), registros
                                    .getInt("SOL_PRO_CODIGO"), 0, registros
                                    .getLong("SOL_CODIGO"), null, 0, 0, null,
                                    registros.getLong("DETS_ARPOBADO"));
                            registraBaja(conn, slc, log);
                        } else {
                            // si se autorizo y su cupo es de contingencia
                            if (registros.getString("DETS_TIPO").equals("C")
                                    && desembolso.getIndDesembolso() == 'S') {

                                // acumulado is declared outside the row loop. If this sum throws,
                                // it is left null and the row gets neither baja nor update.
                                try {
                                    acumulado = sumarDesembolsado(mq,
                                            registros.getInt("SOL_PRO_CODIGO"),
                                            "C", log);
                                } catch (Exception e) {
                                    log.excepcion(e);
                                    acumulado = null;
                                }

                                //buscar la fecha de vencimiento del prestamo
                                PrestamoDTO pre = new PrestamoDTO();
                                // The loan number taken from the MQ disbursement answer is the key
                                // for reading the loan's due date.
                                pre.setNumero(desembolso.getPrestamo());
                                SimpleDateFormat sdfParse = null;
                                Date fecha = null;

                                try {
                                    pre = PrestamoDAO.getPrestamo(mq, pre);

                                    sdfParse = new SimpleDateFormat("yyyy-MM-dd");
                                    fecha = null;
                                    // getFechaVencimiento must be in yyyy-MM-dd form. A parse
                                    // failure, or any failure in PrestamoDAO, lands in the catch
                                    // below, which logs and takes no action for this row.
                                    fecha = sdfParse.parse(pre
                                            .getFechaVencimiento());

                                    // Baja only when the contingency sum is non-null and nonzero
                                    // and the loan is already due by fin. Example: approved 1000,
                                    // acumulado 400 gives a baja of 1000 - 400 = 600.
                                    if (acumulado != null && !acumulado.equals(new BigDecimal(0))
                                            && fecha.compareTo(fin) <= 0) {
                                        slc = new SolicitudCorta(0, registros
                                                .getString("DETS_TIPO"),
                                                registros
                                                        .getInt("SOL_PRO_CODIGO"),
                                                0, registros
                                                        .getLong("SOL_CODIGO"),
                                                null, 0, 0, null, registros
                                                        .getLong("DETS_ARPOBADO")
                                                - acumulado.longValue());
                                        registraBaja(conn, slc, log);
                                    }

                                    //si la fecha de vencimiento del prestamo es mayor a la fecha de ejecucion del proceso
                                    // entonces actualizar las vigencias
                                    if (acumulado != null && fecha.compareTo(fin) > 0) {
                                        // Runs only when the loan is due after fin, so at most one
                                        // of the baja and the update happens for a row. The update
                                        // carries acumulado, the row's current vigencia, the flag
                                        // 2 and the loan due date converted by fechaCalculo.Date.
                                        slc = new SolicitudCorta(0, registros
                                                .getString("DETS_TIPO"),
                                                registros
                                                        .getInt("SOL_PRO_CODIGO"),
                                                acumulado.longValue(),
                                                registros
                                                        .getLong("SOL_CODIGO"),
                                                registros
                                                        .getDate("DETS_VIGENCIA"),
                                                2, 0,
                                                fechaCalculo.Date(fecha));

                                        // actualizarSolicitud writes the value from getFevencin
                                        // into DETS_VIGENCIA, so the update is skipped when that
                                        // date is missing.
                                        if (slc.getFevencin() != null) {
                                            actualizarSolicitud(conn, slc, log);
                                        }
                                    }
                                } catch (Exception ex) {
                                    // Any failure in reading, parsing or registering for this loan
                                    // is logged with the loan number and the row moves on.
                                    log.severe(new StringBuffer(
                                            "No se encontraron datos para prestamo").append(pre.getNumero()).append(ex).toString());

                                }

                            }

                        }
                        // Cleared so no data from this row's disbursement is carried into the next
                        // row.
                        desembolso = null;
                    } else {
                        // No active SOLDESEM row: the project's PRO_RAN_CODIGO decides between a
                        // baja reduced by the disbursed total and a baja of the full approved
                        // amount.
                        PreparedStatement sentencia3 = null;
                        try {
                            sentencia3 = conn.prepareStatement(sql4);
                            log.info(new StringBuffer("SOL_PRO_CODIGO esta en :").append(registros.getInt("SOL_PRO_CODIGO")).toString());
                            sentencia3.setInt(1, registros
                                    .getInt("SOL_PRO_CODIGO"));

                            registros2 = sentencia3.executeQuery();
                            // The result of next() is not checked. If PROYECTO has no row, the
                            // getInt below throws SQLException and the catch falls back to a
                            // full-amount baja.
                            registros2.next();
                            log.info(new StringBuffer("PRO_RAN_CODIGO esta en :").append(registros2.getInt("PRO_RAN_CODIGO")).toString());

                            // Range code 1 triggers summing the disbursements already made on the
                            // host; every other code gives a baja of the full approved amount.
                            if (1 == registros2.getInt("PRO_RAN_CODIGO")) {

                                // Disbursement codes are probed in sequence from 1 until the host
                                // answers with a blank type or fails.
                                int numero = 1;
                                boolean buscar = true;
                                BigDecimal acumula = new BigDecimal(0);
                                desembolso = new DesembolsoDTO();

                                do {
                                    log.info("buscando contra host");
                                    desembolso.setCodigoProyecto(registros
                                            .getInt("SOL_PRO_CODIGO"));
                                    desembolso.setCodigoDesembolso(numero);
                                    desembolso.setBorrar('B');

                                    try {
                                        desembolso = DesembolsoDAO
                                                .buscar(mq, desembolso);
                                        // A type of a single space marks the end of the sequence;
                                        // any other type counts as a real disbursement.
                                        if (!" ".equals(String
                                                .valueOf(desembolso.getTipo()))) {
                                            // suma
                                            log.info(new StringBuffer(
                                                    "acumuklado esta en :")
                                                    .append(acumula).toString());
                                            log.info(new StringBuffer(
                                                    "tengo a restar     :")
                                                    .append(
                                                            desembolso
                                                                    .getValorDesembolsado())
                                                    .toString());
                                            // Example: code 1 returns 300, code 2 returns 200,
                                            // code 3 returns a blank type; acumula ends at 500
                                            // after numero reached 3.
                                            acumula = acumula.add(desembolso
                                                    .getValorDesembolsado());
                                            log.info(new StringBuffer(
                                                    "nuevo conteo       :")
                                                    .append(acumula).toString());
                                            numero++;
                                        } else {
                                            buscar = false;
                                        }
                                    } catch (Exception e) {
                                        log.severe(new StringBuffer(
                                                "No se encontraron datos para prestamo").append(registros).append(e).toString());
                                        // A failed lookup ends the probe but keeps the sum
                                        // gathered so far, so the baja still subtracts what was
                                        // found.
                                        buscar = false;
                                    }

                                } while (buscar);

                                log.info(new StringBuffer("DETS_ARPOBADO       :")
                                        .append(registros.getLong("DETS_ARPOBADO")).toString());

                                // Continuing the example: DETS_ARPOBADO 800 minus acumula 500
                                // gives a baja of 300.
                                slc = new SolicitudCorta(0, registros
                                        .getString("DETS_TIPO"), registros
                                        .getInt("SOL_PRO_CODIGO"), 0, registros
                                        .getLong("SOL_CODIGO"), null, 0, 0,
                                        null, registros.getLong("DETS_ARPOBADO")
                                        - acumula.longValue());
                                // registraBaja2 records the credit type as 'C' whatever DETS_TIPO
                                // the row holds.
                                registraBaja2(conn, slc, log);

                            } else {

                                slc = new SolicitudCorta(0, registros
                                        .getString("DETS_TIPO"), registros
                                        .getInt("SOL_PRO_CODIGO"), 0, registros
                                        .getLong("SOL_CODIGO"), null, 0, 0,
                                        null, registros.getLong("DETS_ARPOBADO"));
                                registraBaja(conn, slc, log);

                            }

                        } catch (Exception e) {
                                    // Any failure in the project lookup or the range-1 branch ends
                                    // up here, and the row still gets a baja for the full approved
                                    // amount.
                                    log.severe(new StringBuffer(
                                            "No se encontraron datos para el proyecto se procede con el codigo inicial").append(registros).append(e).toString());

                            slc = new SolicitudCorta(0, registros
                                    .getString("DETS_TIPO"), registros
                                    .getInt("SOL_PRO_CODIGO"), 0, registros
                                    .getLong("SOL_CODIGO"), null, 0, 0, null,
                                    registros.getLong("DETS_ARPOBADO"));
                            registraBaja(conn, slc, log);

                        } finally {
                            // Closed in finally so the per-row project statement is released
                            // whether the branch succeeds or fails.
                            if (sentencia3 != null) {
                                sentencia3.close();
                            }
                        }

                    }
                    // sentencia2 is prepared anew for every row, so it is closed at the end of
                    // each iteration.
                    sentencia2.close();

                } while (registros.next());
            } else {
                log.info("No se encontraron datos para procesar.");
            }

            mq = null;

            // Reached only when the loop finishes; an SQLException or IOException thrown earlier
            // skips these closes and goes straight to the catches.
            registros.close();
            sentencia.close();
        } catch (SQLException e) {
            log.excepcion(e);
        } catch (IOException e) {
            log.excepcion(e);
        }

    }

    /**
     * Inserts a 'BA' movement like registraBaja but always stores 'C' as the credit type. SQL
     * errors, including a failed close, are logged and not rethrown, so the caller's row loop
     * continues.
     */
    private void registraBaja2(Connection conn, SolicitudCorta slc, Log log)
            throws SQLException {
        PreparedStatement sentencia = null;
        try {
            // MOVC_FECHA is set to the database time minus 1/24 of a day, one hour earlier, while
            // MOVC_TSCREA keeps the current timestamp.
            String insert = "INSERT INTO MOVCONTABLE (MOVC_PRO_CODIGO,MOVC_SOL_CODIGO,MOVC_DETS_TIPO,MOVC_FECHA,MOVC_TSCREA,MOVC_TIPOMOV,MOVC_VALOR,MOVC_USU_CODIGO) "
                    + "VALUES (?,?,?,(SYSDATE-(1/24)),CURRENT_TIMESTAMP,?,?,'admin')";

            log.info(new StringBuffer("se registra baja 2 para").append(
                    slc.getCodmpc()).append(" por ").append(slc.getValor()).toString());

            sentencia = conn.prepareStatement(insert);

            sentencia.setInt(1, slc.getCodmpc());
            sentencia.setLong(2, slc.getDetsolcodigo());
            sentencia.setString(3, "C");
            sentencia.setString(4, "BA");
            // The amount comes from getValor of the SolicitudCorta built by the caller, such as
            // DETS_ARPOBADO minus a disbursed sum.
            sentencia.setBigDecimal(5, slc.getValor());
            sentencia.executeUpdate();

        } catch (SQLException e) {
            log.excepcion(e);
        } finally {
            if (sentencia != null) {
                try {
                    sentencia.close();
                } catch (SQLException e) {
                    log.excepcion(e);
                }
            }
        }

    }

    /**
     * Inserts a 'BA' movement using the credit type carried by slc. Errors are logged and
     * absorbed, so a failed insert does not stop the caller's loop.
     */
    private void registraBaja(Connection conn, SolicitudCorta slc, Log log)
            throws SQLException {
        PreparedStatement sentencia = null;
        try {
            String insert = "INSERT INTO MOVCONTABLE (MOVC_PRO_CODIGO,MOVC_SOL_CODIGO,MOVC_DETS_TIPO,MOVC_FECHA,MOVC_TSCREA,MOVC_TIPOMOV,MOVC_VALOR,MOVC_USU_CODIGO) "
                    + "VALUES (?,?,?,(SYSDATE-(1/24)),CURRENT_TIMESTAMP,?,?,'admin')";

            log.info(new StringBuffer("se registra baja para").append(
                    slc.getCodmpc()).append("por").append(slc.getValor()).toString());

            sentencia = conn.prepareStatement(insert);

            sentencia.setInt(1, slc.getCodmpc());
            sentencia.setLong(2, slc.getDetsolcodigo());
            // Unlike registraBaja2, the movement keeps the row's own credit type.
            sentencia.setString(3, slc.getTipcred());
            sentencia.setString(4, "BA");
            sentencia.setBigDecimal(5, slc.getValor());
            sentencia.executeUpdate();

        } catch (SQLException e) {
            log.excepcion(e);
        } finally {
            if (sentencia != null) {
                try {
                    sentencia.close();
                } catch (SQLException e) {
                    log.excepcion(e);
                }
            }
        }

    }

    /**
     * Inserts an 'AL' movement with the same columns as the baja inserts. It has no catch, so any
     * SQLException propagates into cruzeDatos and ends that method's whole loop.
     */
    private static void registraAlta(Connection conn, SolicitudCorta slc,
                                     Log log) throws SQLException {

        String insert = "INSERT INTO MOVCONTABLE (MOVC_PRO_CODIGO,MOVC_SOL_CODIGO,MOVC_DETS_TIPO,MOVC_FECHA,MOVC_TSCREA,MOVC_TIPOMOV,MOVC_VALOR,MOVC_USU_CODIGO) "
                + "VALUES (?,?,?,(SYSDATE-(1/24)),CURRENT_TIMESTAMP,?,?,'admin')";

        log.info(new StringBuffer("se registra alta para").append(
                slc.getCodmpc()).append("por").append(slc.getValor()).toString());

        PreparedStatement sentencia = conn.prepareStatement(insert);

        sentencia.setInt(1, slc.getCodmpc());
        sentencia.setLong(2, slc.getDetsolcodigo());
        sentencia.setString(3, slc.getTipcred());
        sentencia.setString(4, "AL");
        sentencia.setBigDecimal(5, slc.getValor());
        sentencia.executeUpdate();
        // Reached only when the insert succeeds; on an exception the close is skipped.
        sentencia.close();
    }

    /**
     * Adds up the granted amounts of the loans linked to a project whose credit type equals tipo.
     * It first asks PrestamoFC how many loans are linked, then fetches each by 1-based index and
     * reads its full data. Every failure is logged and rethrown, so the caller sees the exception.
     */
    private BigDecimal sumarDesembolsado(ConexionMQ mq, int codPro, String tipo,
                                         Log log) throws SQLException, NamingException, IOException,
            DatosNoEncontradosException, MQException,
            ErrorAltamiraException, ErrorTransaccionException, Exception {
        BigDecimal cont = new BigDecimal("0");
        BigDecimal dato;

        PrestamoDTO pres = new PrestamoDTO();

        pres.setCodigoProyecto(codPro);
        try {

            // The count of linked loans comes from MQ. A null answer leaves indice at 0, so no
            // loop runs and the method returns zero.
            pres = PrestamoFC.numeroPrestamosAsociadosProyecto(pres,
                    mq);

            int indice = 0;
            if (pres != null) {
                indice = pres.getPrestamosVinculados();
            }
            for (int i = 1; i <= indice; i++) {

                // pres is replaced by each facade call, so the index and project code are set
                // again on the current object before every lookup.
                pres.setIndicePuntual(i);
                pres.setCodigoProyecto(codPro);

                pres = PrestamoFC.devolverDatoPorIndice(pres,
                        mq);

                pres = PrestamoFC.getPrestamo(pres, mq);

                // The loan's credit type is turned into a String to compare it with tipo. Example:
                // linked loans C 500, D 200 and C 300 with tipo "C" give 800.
                if (pres != null && tipo.equals(new StringBuffer().append(pres.getTipoCredito()).toString())) {
                    dato = pres.getImporteConcedido();
                    // A null granted amount adds nothing to cont.
                    if (dato == null) {
                        dato = new BigDecimal(0);
                    } else {
                        cont = cont.add(dato);
                    }
                }
            }
            return cont;

        } catch (MQException e1) {
            // Each failure is logged here and rethrown. The caller in generarMovimientosVigencias
            // logs it a second time and sets acumulado to null.
            log.excepcion(e1);
            throw e1;
        } catch (ErrorAltamiraException e1) {
            log.excepcion(e1);
            throw e1;
        } catch (ErrorTransaccionException e1) {
            log.excepcion(e1);
            throw e1;
        } catch (Exception e1) {
            log.excepcion(e1);
            throw e1;
        }
    }

    /**
     * Compares the latest DUGDCON1 record per project and credit type with DETSOLICITUD. For type
     * 'C' it may insert an 'AL' movement and then updates the detail row. For other types it
     * updates the row when the disbursed total grew. Any exception ends the whole pass, and the
     * statement and result set are closed in the catch.
     */
    public static void cruzeDatos(Connection co, Log log) {

        PreparedStatement ps = null;
        ResultSet rs = null;
        // ULTIMO groups DUGDCON1 by CODMPC and TIPCRED, giving the highest numeric CODDSM and the
        // sum of IMPCON as VALDESEM. TBL1 keeps only that latest record, with CODMPC above 0 and
        // FEVENCIN after SYSDATE-1. Rows are returned when the type is 'C' and the vigencia
        // differs from FEVENCIN, or when VALDESEM exceeds DETS_VALDESEM.
        String sentencia = "SELECT FEVENCIN, "
                + "  CODDSM, "
                + "  FEFORMA, "
                + "  TIPCRED, "
                + "  IMPCON, "
                + "  CODMPC, "
                + "  VALDESEM, "
                + "  DETS_PRO_CODIGO, "
                + "  DETS_SOL_CODIGO, "
                + "  DETS_TIPO, "
                + "  DETS_VIGENCIA, "
                + "  DETS_DESEMBOLSADO, "
                + "  DETS_VALDESEM, "
                + "  DETS_ARPOBADO "
                + "FROM "
                + "  (SELECT FEVENCIN, "
                + "    CODDSM, "
                + "    FEFORMA, "
                + "    TIPCRED, "
                + "    IMPCON, "
                + "    CODMPC, "
                + "    VALDESEM "
                + "  FROM DUGDCON1, "
                + "    (SELECT MAX(to_number(CODDSM)) MAXCOD, "
                + "      SUM(IMPCON) VALDESEM, "
                + "      TIPCRED TIPMAX, "
                + "      CODMPC MAXMPC "
                + "    FROM DUGDCON1 "
                + "    GROUP BY CODMPC, "
                + "      TIPCRED "
                + "    ORDER BY CODMPC "
                + "    )ULTIMO "
                + "  WHERE CODMPC>0 "
                + "  AND FEVENCIN>(SYSDATE-1) "
                + "  AND MAXCOD  =CODDSM "
                + "  AND TIPMAX  =TIPCRED "
                + "  AND MAXMPC  =CODMPC "
                + "  ORDER BY CODMPC, "
                + "    TIPCRED, "
                + "    CODDSM "
                + "  ) TBL1, "
                + "  (SELECT DETS_PRO_CODIGO, "
                + "    DETS_SOL_CODIGO, "
                + "    DETS_TIPO, "
                + "    DETS_VIGENCIA, "
                + "    DETS_DESEMBOLSADO, "
                + "    DETS_VALDESEM, "
                + "    DETS_ARPOBADO "
                + "  FROM DETSOLICITUD "
                + "  ORDER BY DETS_PRO_CODIGO "
                + "  ) TBL2 "
                + "WHERE CODMPC        =DETS_PRO_CODIGO "
                + "AND TIPCRED         =DETS_TIPO "
                + "AND ((DETS_VIGENCIA!=FEVENCIN "
                + "AND TIPCRED         ='C') "
                + "OR VALDESEM         >DETS_VALDESEM)";

        try {
            ps = co.prepareStatement(sentencia);
            rs = ps.executeQuery();
            SolicitudCorta slc;

            while (rs.next()) {
                // Constructor order matters: CODDSM, TIPCRED, CODMPC, VALDESEM, DETS_SOL_CODIGO,
                // DETS_VIGENCIA, DETS_DESEMBOLSADO, DETS_VALDESEM, FEVENCIN, DETS_ARPOBADO.
                slc = new SolicitudCorta(rs.getInt("CODDSM"), rs
                        .getString("TIPCRED"), rs.getInt("CODMPC"), rs
                        .getLong("VALDESEM"), rs.getLong("DETS_SOL_CODIGO"),
                        rs.getDate("DETS_VIGENCIA"), rs
                                .getInt("DETS_DESEMBOLSADO"), rs
                                .getLong("DETS_VALDESEM"), rs
                                .getDate("FEVENCIN"), rs.getLong("DETS_ARPOBADO"));

                if (slc.getTipcred().equals("C")) {

                    log.info(new StringBuffer(
                            String.valueOf(slc.getCodmpc())).append("----")
                            .append(slc.getValdesem()).append("-----").append(
                            slc.getDetsvaldesem()).append("-----")
                            .append(slc.getFevencin()).append(
                            slc.getDetvigencia()).toString());

                    // A 'C' row whose disbursed total has not grown and whose due date already
                    // equals the vigencia needs no action.
                    if (slc.getValdesem().compareTo(slc.getDetsvaldesem()) <= 0
                            && slc.getFevencin().compareTo(slc.getDetvigencia()) == 0) {
                        continue;
                    }

                    // Printed to standard output in addition to the Log calls.
                    System.out.println(new StringBuffer("vigencia: ").append(
                            slc.getDetvigencia()).append(" - Hoy:").append(
                            fechaCalculo.fechaHoy()).toString());
                    // si la vigencia ya vencio y la fecha de vencimiento es mayor igual
                    // a hoy. debe de haber un alta.
                    if (slc.getDetvigencia().compareTo(
                            fechaCalculo.SumoRestoDias(0)) < 0
                            && slc.getFevencin().compareTo(
                            fechaCalculo.fechaHoy()) >= 0) {
                        // Reached when the vigencia is before SumoRestoDias(0) and FEVENCIN is
                        // today or later.
                        log.info("Se tiene que crear alta");
                        // Example: valor 1000 and valdesem 700 leave 300 for the alta.
                        slc
                                .setValor(slc.getValor().subtract(
                                        slc.getValdesem()));
                        // When FEFORMA is at or after SumoRestoDias(-1) and the vigencia equals
                        // SumoRestoDias(-1), the latest record's IMPCON is added back. With IMPCON
                        // 100 the example alta becomes 400.
                        if (rs.getDate("FEFORMA").compareTo(
                                fechaCalculo.SumoRestoDias(-1)) >= 0
                                && slc.getDetvigencia().compareTo(
                                fechaCalculo.SumoRestoDias(-1)) == 0) {
                            slc.setValor(slc.getValor().add(
                                    BigDecimal.valueOf(rs.getLong("IMPCON"))));
                        }

                        log.info(new StringBuffer(
                                "Se crea un alta para el cupo ").append(
                                slc.getTipcred()).append(" del proyecto ")
                                .append(slc.getCodmpc()).toString());

                        // An SQLException here escapes to the catch at the end, stopping the
                        // processing of all remaining rows.
                        registraAlta(co, slc, log);

                    }

                    // Flag 2 is written into DETS_DESEMBOLSADO by the update below, whether or not
                    // an alta was created.
                    slc.setDetsdesembolsado(2);
                    log
                            .info(new StringBuffer(
                                            "Se actualiza la vigencia para el cupo ")
                                    .append(slc.getTipcred())
                                    .append(" del proyecto ").append(
                                    slc.getCodmpc()).append(
                                    "Fecha vencimiento").append(
                                    slc.getFevencin()).toString());

                    if (slc.getFevencin() != null) {
                        actualizarSolicitud(co, slc, log);
                    }

                } else {

                    // Non-'C' rows are skipped when the disbursed total has not grown and the row
                    // is already marked with 2.
                    if (slc.getValdesem().compareTo(slc.getDetsvaldesem()) <= 0
                            && slc.getDetsdesembolsado() == 2) {
                        continue;
                    }

                    slc.setDetsdesembolsado(2);

                    log
                            .info(new StringBuffer(
                                            "Se actualiza el valor desembolsado para el cupo ")
                                    .append(slc.getTipcred())
                                    .append(" del proyecto ").append(
                                    slc.getCodmpc()).append(
                                    "Fecha vencimiento").append(
                                    slc.getFevencin()).toString());
                    // Without a due date the update is skipped, because DETS_VIGENCIA would be
                    // written from it.
                    if (slc.getFevencin() != null) {
                        actualizarSolicitud(co, slc, log);
                    }
                }

            }

            rs.close();
            ps.close();

        } catch (Exception ex) {
            // The first exception aborts the loop. Both JDBC objects are then closed here, each
            // close logging its own failure.
            log.excepcion(ex);
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    log.excepcion(e);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    log.excepcion(e);
                }
            }

        }

    }

    /**
     * Writes vigencia, disbursed flag and disbursed value into the single DETSOLICITUD row keyed
     * by project, request code and credit type. Errors are logged and not rethrown, so callers
     * carry on with the next row.
     */
    public static void actualizarSolicitud(Connection conn,
                                           SolicitudCorta slc, Log log) {

        String insert = "UPDATE DETSOLICITUD "
                + "SET  DETS_VIGENCIA= ? , DETS_DESEMBOLSADO= ? , " +
                " DETS_VALDESEM=? "
                + " WHERE  DETS_PRO_CODIGO= ? "
                + " AND DETS_SOL_CODIGO= ? AND DETS_TIPO= ?  ";
        PreparedStatement sentencia = null;
        log.info("Actualizar vigencias vencidas");
        try {
            sentencia = conn.prepareStatement(insert);
            // The new vigencia comes from getFevencin, which is why both callers check it for null
            // first.
            sentencia.setDate(1, slc.getFevencin());
            sentencia.setInt(2, slc.getDetsdesembolsado());
            sentencia.setBigDecimal(3, slc.getValdesem());
            sentencia.setInt(4, slc.getCodmpc());
            sentencia.setLong(5, slc.getDetsolcodigo());
            sentencia.setString(6, slc.getTipcred());
            sentencia.executeUpdate();
            sentencia.close();
        } catch (Exception e) {
            // After a failure the statement is closed here; a failure of that close is logged too.
            log.excepcion(e);
            try {
                sentencia.close();
            } catch (Exception e1) {
                log.excepcion(e);
            }

        }
    }

    /**
     * True when the constructor's run finished without an unchecked exception; SQL and IO errors
     * logged inside the run do not turn it false.
     */
    public boolean getEstado() {
        return estado;
    }
}
