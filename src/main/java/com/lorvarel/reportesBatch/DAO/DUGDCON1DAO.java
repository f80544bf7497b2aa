/*
 * Writes DUGDCON1 rows from a list of interfazDUGDCON1 objects over a JDBC Connection.
 * insertoDUGDCON1DAO walks the list and, for each entry, first calls delete with its ENTIOFI and
 * CUENTA values, then inserts all 49 columns. After an entry is processed, exactly one row carries
 * its pair. Both methods log failures through the given Log and rethrow them. Deletes and inserts
 * run on the caller's connection, so whether they commit one by one or together depends on its
 * auto-commit setting.
 */
package com.lorvarel.reportesBatch.DAO;

import com.lorvarel.reportesBatch.DTO.interfazDUGDCON1;
import com.lorvarel.utilidades.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Stateless: both methods are static and share nothing but the connection and log passed in.
 */
public class DUGDCON1DAO
{
   /**
     * En caso de que  se intenten insertar dos registros iguales, este metodo
     * se encarga de depurar la tabla eliminado los campos repetidos para dejar
     * solo la ultima insercion en caso contrario
     *
     * @param co
     * @param entiofi
     * @param cuenta
     * @return
     * @throws Exception
     */
    public static boolean delete(Connection co, String entiofi, String cuenta, Log log)
            throws Exception
    {
        // creado ends true only when the DELETE removed at least one row. false means no row had
        // this ENTIOFI and CUENTA pair, which is the normal case for a first insert.
        boolean creado = false;
        StringBuffer sentencia = new StringBuffer();

        // The WHERE clause removes every row with the pair, not just one, so older duplicates go
        // too.
        sentencia.append("DELETE FROM DUGDCON1 ")
                 .append("where ENTIOFI=? and CUENTA=?");

        try {
            PreparedStatement ps = co.prepareStatement(sentencia.toString());
            ps.setString(1, entiofi);
            ps.setString(2, cuenta);
            // executeUpdate returns the count of deleted rows. For example, 2 when two copies
            // existed, which still only yields true.
            if (ps.executeUpdate()>0) {
                creado = true;
            }
            // Each delete call prepares and closes its own statement, separate from the insert
            // statement the caller keeps open.
            ps.close();
        } catch (SQLException e) {
            // Failures are logged and rethrown unchanged, so the caller's insert loop stops at
            // that entry.
            log.excepcion(e);
            throw e;
        } catch (Exception e) {
            log.excepcion(e);
            throw e;
        }
        return creado;
    }


    /**
     * Inserts each list element as one DUGDCON1 row and returns true if at least one insert
     * affected a row. An empty list returns false. The list is raw, so every element must be an
     * interfazDUGDCON1, or the cast throws ClassCastException. A null list fails with
     * NullPointerException at iterator(). Both are logged and rethrown like any other failure.
     */
    public static boolean insertoDUGDCON1DAO(ArrayList dugdcon1, Connection co, Log log)
            throws Exception
    {
        boolean creado = false;
        StringBuffer sentencia = new StringBuffer();
        // The column list and the VALUES list must stay the same length and order: 49 columns and
        // 49 placeholders, with placeholder n bound below as parameter n. Adding a column means
        // adding a placeholder and a setter at the matching index.
        sentencia.append("INSERT INTO DUGDCON1 ")
                .append("  (     ENTIOFI,     CUENTA,     DESCFZA,     TIPOAPLI,     PROVISION_K,     PROVISION_I,     TASAEFE,     CAPITAL_VENC,     INTCORR_VENC,     CAPITAL_NOVENC,     INTCORR_NOVENC,     MORAREC_VENC,     MORASAL_VENC,     GASTOS_VENC,     IMPCON,     TOT_DEUDA_VEN,     SALREAL,     ACUIMPA,     SALTEOR,     IND_UVR,     FEPROLIQ,     FEFORMA,     FECAPROBA,     FESOLIC,     FEULIQ,     FESITOB,     FEVENCIN,     FECSIT,     SITPRES,     SITDEUOB,     DIAS,     ENOTIT,     NUMPRG,     PRO1,     PRO2,     PRO3,     PRO4,     PRO5,     PRO6,     PRO7,     PRO8,     PRO9,     PRO10,     CODMPC,     CODDSM,     TIPCRED,     ABONOCAPITAL,     ABONOINTERES,     ABONOMORA   )")
                .append("   VALUES")
                .append("   (     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?,     ?   )");

        String inmueble = "";

        try {

            // One statement is prepared before the loop and reused for every element; only the
            // bound values change between executions.
            PreparedStatement ps = co.prepareStatement(sentencia.toString());
            Iterator it = dugdcon1.iterator();
            while (it.hasNext()) {

                interfazDUGDCON1 cre = (interfazDUGDCON1) it.next();
                // Deleting before inserting is what keeps only the newest row per ENTIOFI and
                // CUENTA. For example, a list with A then B for the same pair ends with B alone.
                // B's delete removes the A row just inserted, which is visible because it runs on
                // the same connection.
                delete(co,cre.getEntiofi(),cre.getCuenta(),log);
                // Logs every value in column order before binding. The number and the value are
                // appended with no separator, so column 1 with an ENTIOFI of X appears as Campo1X.
                log.info(new StringBuffer("Campo").append("1").append(cre.getEntiofi())
                                                 .append(" Campo").append("2").append(cre.getCuenta())
                                                 .append(" Campo").append("3").append(cre.getDescripcion())
                                                 .append(" Campo").append("4").append(cre.getTipoAplicacion())
                                                 .append(" Campo").append("5").append(cre.getSaldoProvisionCapital())
                                                 .append(" Campo").append("6").append(cre.getSaldoProvisionInteres())
                                                 .append(" Campo").append("7").append(cre.getTasaEfectiva())
                                                 .append(" Campo").append("8").append(cre.getCapitalVencido())
                                                 .append(" Campo").append("9").append(cre.getInteresCorrienteVencido())
                                                 .append(" Campo").append("10").append(cre.getCapitalNoVencido())
                                                 .append(" Campo").append("11").append(cre.getInteresNovencido())
                                                 .append(" Campo").append("12").append(cre.getMoraRecibos())
                                                 .append(" Campo").append("13").append(cre.getMoraSaldos())
                                                 .append(" Campo").append("14").append(cre.getGastosVencidos())
                                                 .append(" Campo").append("15").append(cre.getImporteConcedido())
                                                 .append(" Campo").append("16").append(cre.getTotalDeudaVencida())
                                                 .append(" Campo").append("17").append(cre.getSaldoReal())
                                                 .append(" Campo").append("18").append(cre.getAcumuladoImpago())
                                                 .append(" Campo").append("19").append(cre.getSaldoTeorico())
                                                 .append(" Campo").append("20").append(cre.getIndicadorUVR())
                                                 .append(" Campo").append("21").append(cre.getFechaProLiq())
                                                 .append(" Campo").append("22").append(cre.getFechaFormalizacion())
                                                 .append(" Campo").append("23").append(cre.getFechAprobacion())
                                                 .append(" Campo").append("24").append(cre.getFechSolicitud())
                                                 .append(" Campo").append("25").append(cre.getFechUltimaliq())
                                                 .append(" Campo").append("26").append(cre.getFechSituaObjetiva())
                                                 .append(" Campo").append("27").append(cre.getFechVenciInteres())
                                                 .append(" Campo").append("28").append(cre.getFechSitua())
                                                 .append(" Campo").append("29").append(cre.getSituaPres())
                                                 .append(" Campo").append("30").append(cre.getSitDeudaObjetiva())
                                                 .append(" Campo").append("31").append(cre.getDias())
                                                 .append(" Campo").append("32").append(cre.getEnotit())
                                                 .append(" Campo").append("33").append(cre.getNumero_prorrogas())
                                                 .append(" Campo").append("34").append(cre.getPro1())
                                                 .append(" Campo").append("35").append(cre.getPro2())
                                                 .append(" Campo").append("36").append(cre.getPro3())
                                                 .append(" Campo").append("37").append(cre.getPro4())
                                                 .append(" Campo").append("38").append(cre.getPro5())
                                                 .append(" Campo").append("39").append(cre.getPro6())
                                                 .append(" Campo").append("40").append(cre.getPro7())
                                                 .append(" Campo").append("41").append(cre.getPro8())
                                                 .append(" Campo").append("42").append(cre.getPro9())
                                                 .append(" Campo").append("43").append(cre.getPro10())
                                                 .append(" Campo").append("44").append(cre.getCodMPC())
                                                 .append(" Campo").append("45").append(cre.getCodDesembolso())
                                                 .append(" Campo").append("46").append(cre.getTipoCredito())
                                                 .append(" Campo").append("47").append(cre.getAbonoCapital())
                                                 .append(" Campo").append("48").append(cre.getAbonoInteres())
                                                 .append(" Campo").append("49").append(cre.getAbonoMora()).toString());
                // Parameters 1 to 3 bind strings: the ENTIOFI and CUENTA pair used by delete
                // above, then DESCFZA.
                ps.setString(1, cre.getEntiofi());
                ps.setString(2, cre.getCuenta());
                ps.setString(3, cre.getDescripcion());
                // Parameters 4 to 19, TIPOAPLI through SALTEOR, bind BigDecimal values.
                ps.setBigDecimal(4,cre.getTipoAplicacion());
                ps.setBigDecimal(5,cre.getSaldoProvisionCapital());
                ps.setBigDecimal(6,cre.getSaldoProvisionInteres());
                ps.setBigDecimal(7,cre.getTasaEfectiva());
                ps.setBigDecimal(8,cre.getCapitalVencido());
                ps.setBigDecimal(9,cre.getInteresCorrienteVencido());
                ps.setBigDecimal(10,cre.getCapitalNoVencido());
                ps.setBigDecimal(11,cre.getInteresNovencido());
                ps.setBigDecimal(12,cre.getMoraRecibos());
                ps.setBigDecimal(13,cre.getMoraSaldos());
                ps.setBigDecimal(14,cre.getGastosVencidos());
                ps.setBigDecimal(15,cre.getImporteConcedido());
                ps.setBigDecimal(16,cre.getTotalDeudaVencida());
                ps.setBigDecimal(17,cre.getSaldoReal());
                ps.setBigDecimal(18,cre.getAcumuladoImpago());
                ps.setBigDecimal(19,cre.getSaldoTeorico());
                ps.setString(20, cre.getIndicadorUVR());
                // Parameters 21 to 28, FEPROLIQ through FECSIT, bind java.sql.Date values.
                ps.setDate(21, cre.getFechaProLiq());
                ps.setDate(22, cre.getFechaFormalizacion());
                ps.setDate(23, cre.getFechAprobacion());
                ps.setDate(24, cre.getFechSolicitud());
                ps.setDate(25, cre.getFechUltimaliq());
                ps.setDate(26, cre.getFechSituaObjetiva());
                ps.setDate(27, cre.getFechVenciInteres());
                ps.setDate(28, cre.getFechSitua());
                ps.setString(29, cre.getSituaPres());
                ps.setString(30, cre.getSitDeudaObjetiva());
                ps.setString(31, cre.getDias());
                ps.setString(32, cre.getEnotit());
                // NUMPRG binds with setInt, and parameters 34 to 43 bind the ten PRO dates in
                // order.
                ps.setInt(33,cre.getNumero_prorrogas());
                ps.setDate(34, cre.getPro1());
                ps.setDate(35, cre.getPro2());
                ps.setDate(36, cre.getPro3());
                ps.setDate(37, cre.getPro4());
                ps.setDate(38, cre.getPro5());
                ps.setDate(39, cre.getPro6());
                ps.setDate(40, cre.getPro7());
                ps.setDate(41, cre.getPro8());
                ps.setDate(42, cre.getPro9());
                ps.setDate(43, cre.getPro10());
                // CODMPC and CODDSM bind as integers. CODMPC is also logged below, once all 49
                // values are set.
                ps.setInt(44,cre.getCodMPC());
                ps.setInt(45,cre.getCodDesembolso());
                ps.setString(46, cre.getTipoCredito());
                // The last three parameters, ABONOCAPITAL, ABONOINTERES and ABONOMORA, complete
                // the 49.
                ps.setBigDecimal(47,cre.getAbonoCapital());
                ps.setBigDecimal(48,cre.getAbonoInteres());
                ps.setBigDecimal(49,cre.getAbonoMora());
                
                log.info(new StringBuffer("numero mpc").append(cre.getCodMPC()).toString());
                // Any insert that reports a row makes creado true, and a later element cannot turn
                // it back to false.
                if (ps.executeUpdate()>0) {
                    creado = true;
                }

            }
            // The shared statement is closed once, after the whole list is processed.
            ps.close();
        } catch (SQLException e) {
            // Any failure, including one raised inside delete and already logged there, is logged
            // again and rethrown, and the loop stops. Rows already written stay unless the caller
            // rolls back the connection's transaction.
            log.excepcion(e);
            log.info(inmueble);
            throw e;
        } catch (Exception e) {
            log.excepcion(e);
            log.info(inmueble);
            throw e;
        }
        return creado;
    }

}
