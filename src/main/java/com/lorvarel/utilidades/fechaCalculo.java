package com.lorvarel.utilidades;

import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class fechaCalculo {
    /**
     * Holds Calendar.SATURDAY, which primerDia returns.
     */
    private static int viernes = Calendar.SATURDAY ;

  /**
   * Subtracts the days, so 3 goes back 259,200,000 ms. The time of day is kept, and each day
   * counts as a fixed 24 hours.
   */
  public static Date SumoRestoDias(int diferenciaEnDias) {
    java.util.Date fechaActual = Calendar.getInstance().getTime();
    long tiempoActual = fechaActual.getTime();
    // The cast to long comes before the multiply, because 30 days is 2,592,000,000 ms, which is
    // above Integer.MAX_VALUE.
    long dias = (long) diferenciaEnDias * 24 * 60 *
                60 * 1000;
    java.util.Date fechaCalculada = new java.util.Date(tiempoActual- dias);
    return new java.sql.Date(fechaCalculada.getTime());
  }

  /**
   * Midnight today in the default time zone.
   */
  public static Date fechaHoy(){
      GregorianCalendar gc = (GregorianCalendar)
              GregorianCalendar.getInstance();
      gc.set(Calendar.HOUR_OF_DAY, 0);
      gc.set(Calendar.MINUTE, 0);
      gc.set(Calendar.SECOND, 0);
      gc.set(Calendar.MILLISECOND, 0);
      return new java.sql.Date(gc.getTimeInMillis());
  }

  /**
   * Adds the days, the opposite sign to SumoRestoDias.
   */
  public static Timestamp SumoRestoDiasTimes(int diferenciaEnDias) {
    java.util.Date fechaActual = Calendar.getInstance().getTime();
    long tiempoActual = fechaActual.getTime();
    long dias = (long) diferenciaEnDias * 24 * 60 *
                60 * 1000;
    java.util.Date fechaCalculada = new java.util.Date(tiempoActual +
        dias);
    return new java.sql.Timestamp (fechaCalculada.getTime());
  }

  public static int primerDia(){
    return viernes;
  }
  public static Timestamp fecha() {
    return new Timestamp(new java.util.Date().getTime());
  }

  /**
   * dia must be a Calendar.DAY_OF_WEEK value, 1 for SUNDAY through 7 for SATURDAY.
   */
  public static boolean isDate(int dia){
    GregorianCalendar gc = (GregorianCalendar)
            GregorianCalendar.getInstance();
    if(gc.get(Calendar.DAY_OF_WEEK)==dia){
     return true;
    } else {
      return false;
    }
  }

  /** Retorna true si la fecha hoy2 menos dias es festivo */
    public static boolean isFestivo(long hoy2, int dias) throws IOException {
        //archivo con los festivos
        PropiedadesEjb props2 = new PropiedadesEjb("Festivos.properties");
        //pasamos el tiempo en mills a uno de calendar o sea al dato de hoy
       Calendar hoy = Calendar.getInstance();
       hoy.setTimeInMillis(hoy2);
       hoy.add(Calendar.DATE,-dias);

        //el valor maximo del ciclo for esta en un archivo
        int diasFestivos =
          Integer.parseInt(props2.getPropiedad("NumeroF"));
        //el festivo como valor de calendar
        Calendar festivo = Calendar.getInstance();
        // Reads keys Fiesta0 to Fiesta(NumeroF-1). Each must be yyyy-mm-dd, or Date.valueOf throws
        // IllegalArgumentException.
        for (int i = 0; i < diasFestivos; i++) {
          //el festivo traido del archivo y guardando en el objeto festivo, como milis
          festivo.setTimeInMillis(Date.valueOf(props2.getPropiedad("Fiesta"+i)).
                                   getTime());
          // The check compares day, month and year because hoy still carries a time of day.
          if (festivo.get(Calendar.DAY_OF_MONTH) == hoy.get(Calendar.DAY_OF_MONTH)&&
              festivo.get(Calendar.MONTH) == hoy.get(Calendar.MONTH) &&
              festivo.get(Calendar.YEAR) == hoy.get(Calendar.YEAR)
              ) {
            return true;
          }
        }
        return false;
      }

    public static java.sql.Date Date(java.util.Date fecha)
    {
        // A null fecha throws NullPointerException. The time portion is kept.
        return new java.sql.Date(fecha.getTime());
    }

}
