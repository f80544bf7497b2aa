/*
 * Computes amounts as BigDecimal. Both importeCalculo overloads take costs plus appraisal and
 * subtract informeVentas times costoTotalPresupuestado divided by unidades, with the quotient
 * truncated. importeCalculo90 is a plain difference of two longs. comparoNull turns a null amount
 * into 0.00 so that it can be added.
 */
package com.lorvarel.utilidades;

import java.math.BigDecimal;

public class calculoImporte {

  public static final BigDecimal importeCalculo(BigDecimal CostosDirectosAcumulados,
                                                BigDecimal AvaluoLote, int informeVentas,
                                                long costoTotalPresupuestado, int unidades) {
    // Starting from 0.00 gives the sums scale 2, and the later divide keeps that scale.
    BigDecimal importe = new BigDecimal("0.00");
    BigDecimal importe1 = new BigDecimal("0.00");
    BigDecimal total = new BigDecimal("0.00");
    importe = importe.add(comparoNull(CostosDirectosAcumulados));
    importe = importe.add(comparoNull(AvaluoLote));
    importe1 = importe1.add(new BigDecimal((double) informeVentas));
    importe1 = importe1.multiply(new BigDecimal((double) costoTotalPresupuestado));
    // The quotient keeps the dividend's scale 2 and drops extra digits: 3 × 100 = 300.00, and
    // 300.00 / 7 gives 42.85. A unidades of 0 throws ArithmeticException.
    importe1 = importe1.divide(new BigDecimal((double) unidades), BigDecimal.ROUND_DOWN);
    total = importe.subtract(importe1);
    return total;
  }

  public static final BigDecimal importeCalculo(long CostosDirectosAcumulados,
                                                String AvaluoLote, int informeVentas,
                                                long costoTotalPresupuestado, int unidades) {
    BigDecimal importe = new BigDecimal("0.00");
    BigDecimal importe1 = new BigDecimal("0.00");
    BigDecimal total = new BigDecimal("0.00");
    importe = importe.add(new BigDecimal((double) CostosDirectosAcumulados));
    // The text must be a valid number, or new BigDecimal throws NumberFormatException.
    importe = importe.add(comparoNull(new BigDecimal(AvaluoLote)));
    importe1 = importe1.add(new BigDecimal((double) informeVentas));
    importe1 = importe1.multiply(new BigDecimal((double) costoTotalPresupuestado));
    importe1 = importe1.divide(new BigDecimal((double) unidades), BigDecimal.ROUND_DOWN);
    total = importe.subtract(importe1);
    return total;
  }

  /**
   * Returns valorComercial minus vendidoLiberado at scale 0, for example 500 − 120 = 380.
   */
  public static final BigDecimal importeCalculo90(long  valorComercial ,
                                                    long vendidoLiberado) {
      BigDecimal importe = new BigDecimal("0.00");
      BigDecimal importe1 = new BigDecimal("0.00");
      BigDecimal total = new BigDecimal("0.00");
      importe = new BigDecimal((double) valorComercial);
      importe1 = new BigDecimal((double) vendidoLiberado);
      total = importe.subtract(importe1);
      return total;
  }

    /**
     * Returns the argument unchanged, or a new 0.00 for null, so callers can add the result
     * directly.
     */
    public static final BigDecimal comparoNull(BigDecimal valor) {

        if (valor != null) {
          return valor;
        } else {
          return new BigDecimal("0.00");
        }

    }


}
