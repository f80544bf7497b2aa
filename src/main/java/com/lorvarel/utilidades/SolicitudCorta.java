/*
 * Holds the fields of one short request record: identifying codes, a credit type, disbursed
 * amounts and two dates. The two constructors differ only in whether valor is set, and both turn
 * their long amounts into BigDecimal. After construction only detsdesembolsado and valor can
 * change, through their setters; the rest is read through getters.
 */
package com.lorvarel.utilidades;

import java.math.BigDecimal;
import java.sql.Date;

class SolicitudCorta {

    private int coddsm = 0;
    private String tipcred = null;
    private int codmpc = 0;
    private BigDecimal valdesem = null;
    private long detsolcodigo = 0;
    private Date detvigencia;
    private Date fevencin = null;
    /**
     * Both constructors assign this field, so the initial 2 is replaced on every construction;
     * only setDetsdesembolsado changes it afterwards.
     */
    private int detsdesembolsado = 2;
    private BigDecimal detsvaldesem = null;
    /**
     * The nine-argument constructor leaves this null; only the ten-argument constructor or
     * setValor gives it a value.
     */
    private BigDecimal valor;

    public SolicitudCorta(int coddsm, String tipcred, int codmpc, long valdesem,
                          long dets_sol_codigo, Date dets_vigencia, int dets_desembolsado,
                          long dets_valdesem, Date fevencin) {
        this.coddsm = coddsm;
        this.tipcred = tipcred;
        this.codmpc = codmpc;
        // BigDecimal.valueOf on a long gives scale 0, so 1500 is stored as 1500, not 1500.00.
        this.valdesem = BigDecimal.valueOf(valdesem);
        this.detsolcodigo = dets_sol_codigo;
        this.detvigencia = dets_vigencia;
        this.detsdesembolsado = dets_desembolsado;
        this.detsvaldesem = BigDecimal.valueOf(dets_valdesem);
        this.fevencin = fevencin;
    }

    /**
     * Same steps as the nine-argument constructor, plus valor converted with BigDecimal.valueOf.
     */
    public SolicitudCorta(int coddsm, String tipcred, int codmpc, long valdesem ,
            long dets_sol_codigo, Date dets_vigencia, int dets_desembolsado,
            long dets_valdesem, Date fevencin, long valor) {
        this.coddsm = coddsm;
        this.tipcred = tipcred;
        this.codmpc = codmpc;
        this.valdesem = BigDecimal.valueOf(valdesem);
        this.detsolcodigo = dets_sol_codigo;
        this.detvigencia = dets_vigencia;
        this.detsdesembolsado = dets_desembolsado;
        this.detsvaldesem = BigDecimal.valueOf(dets_valdesem);
        this.valor = BigDecimal.valueOf(valor);
        this.fevencin = fevencin;
    }

    public void setDetsdesembolsado(int detsdesembolsado) {
        this.detsdesembolsado = detsdesembolsado;
    }

    public int getCoddsm() {
        return coddsm;
    }

    public int getCodmpc() {
        return codmpc;
    }

    public int getDetsdesembolsado() {
        return detsdesembolsado;
    }

    public long getDetsolcodigo() {
        return detsolcodigo;
    }

    public BigDecimal getDetsvaldesem() {
        return detsvaldesem;
    }

    public Date getDetvigencia() {
        return detvigencia;
    }

    public Date getFevencin() {
        return fevencin;
    }

    public String getTipcred() {
        return tipcred;
    }

    public BigDecimal getValdesem() {
        return valdesem;
    }

    public BigDecimal getValor() {
        return valor;
    }

    /**
     * Null is accepted and then comes back from getValor.
     */
    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

}
