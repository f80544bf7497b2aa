/*
 * Aggregates the loans linked to a project code, either into totals or into semicolon-separated
 * branch columns written to an output stream. Most methods share one pattern.
 * PrestamoFC.numeroPrestamosAsociadosProyecto returns a DTO carrying the count of linked loans.
 * Then, for each position from 1 to that count, devolverDatoPorIndice and getPrestamo fill a
 * PrestamoDTO whose amounts are summed or copied into a BigDecimal, a Hashtable, a
 * DatosPrestamoDTO or a list of them. Most methods come in pairs, one taking a ConexionMQ and one
 * a JDBC Connection, with largely parallel bodies. Every method is static and no state is kept
 * between calls.
 */
package com.lorvarel.utilidades;

import com.ibm.mq.MQException;
import com.lorvarel.dto.DatosPrestamoDTO;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.dao.DesembolsoDAO;
import com.lorvarel.mq.dao.PrestamoDAO;
import com.lorvarel.mq.dao.SucursalDAO;
import com.lorvarel.mq.dto.DesembolsoDTO;
import com.lorvarel.mq.dto.PrestamoDTO;
import com.lorvarel.mq.dto.SucursalDTO;
import com.lorvarel.mq.facade.PrestamoFC;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Hashtable;

import javax.naming.NamingException;

/**
 * Holds only static methods and declares no fields, so each call works on its own locals and on
 * the connection and log it is given.
 */
public class OperacionPrestamo {
	

	/**
	 * Returns the sum of capital, current interest and arrears, each in both its matured and
	 * unmatured parts, over every loan linked to the project. If the count call returns null, the
	 * loop is skipped and zero comes back. A failing lookup, or a loan lookup returning null,
	 * propagates to the caller, because this method has no handler. log is not used.
	 */
	public static BigDecimal sumoSaldos(int proyecto, ConexionMQ mq,Log log) throws IOException, MQException, ErrorAltamiraException, ErrorTransaccionException, Exception {
		BigDecimal	total = new BigDecimal ("0");
		

		PrestamoDTO p = new PrestamoDTO();
		p.setCodigoProyecto(proyecto);
		total = new BigDecimal(0);
		total = new BigDecimal(0);
		// The DTO returned here carries the number of linked loans. The same reference then
		// becomes the object passed into the loop.
		p = PrestamoFC.numeroPrestamosAsociadosProyecto(p, mq);
		int indice = 0;
		if (p != null)
			indice = p.getPrestamosVinculados();
	
		// Positions are 1-based: a count of 3 fetches positions 1, 2 and 3. Each pass sets the
		// position and project code on the DTO returned by the previous pass before asking for the
		// next loan.
		for (int i = 1; i <= indice; i++) {		
			p.setIndicePuntual(i);
			p.setCodigoProyecto(proyecto);
			// The position is first resolved to a loan, and getPrestamo is then given the DTO
			// produced by that resolution to load the loan's amounts.
			p = PrestamoFC.devolverDatoPorIndice(p, mq);
			p = PrestamoFC.getPrestamo(p, mq);

			total.setScale(2);
			// Example: unmatured capital 1000, matured capital 200, interest 30 and 10, and
			// arrears 5 and 2 add 1247 for that loan to the running total.
			total = total.add(p.getCapitalNoVencido());
			total = total.add(p.getCapitalVenciodo());
			total = total.add(p.getInteresCorrientesNoVencido());
			total = total.add(p.getInteresCorrienteVenciodo());
			total = total.add(p.getMoraSobreRecibos());
			total = total.add(p.getMoraSobresaldos());

		}
		return total;
	}
	/**
	 * Adds the granted amount of one loan per disbursement type C, L and P. For each type, the
	 * disbursement lookup yields a loan number, and that number selects the loan whose
	 * importeConcedido is added. A failure for one type is logged and that type contributes
	 * nothing, while the remaining types are still tried. The result can therefore cover fewer
	 * than three loans, or be zero.
	 */
	public static BigDecimal sumoDesembolsos(int proyecto, ConexionMQ mq,Log log) {

		BigDecimal	total = new BigDecimal ("0");
		// The three disbursement type codes, queried in this fixed order.
		char[]dato= new char[]{'C','L','P'};		
		PrestamoDTO p = new PrestamoDTO();
		total = new BigDecimal(0);
		for (int i = 0; i < dato.length; i++) {
			
			DesembolsoDTO desem= new DesembolsoDTO();
			desem.setCodigoProyecto(proyecto);
			desem.setTipo(dato[i]);
			try {
				desem= DesembolsoDAO.getPrestamo(mq,desem);
				// The PrestamoDTO passed to the loan lookup is the one returned for the previous
				// type, with only its number replaced.
				p.setNumero(desem.getPrestamo());
				p = PrestamoDAO.getPrestamo(mq,p);
				total.setScale(2);
				total = total.add(p.getImporteConcedido());
			} catch (Exception e) {
				log.excepcion(e);
			}
		}
		return total;
	}

	/**
	 * Writes four semicolon-terminated columns of branch data for a project to salida and returns
	 * whether the branch path ran. The project's loan at position 1 is loaded and the branch that
	 * manages it is looked up. Success writes the branch number, zona, banca and territorial. A
	 * failure writes the exception message followed by three empty columns. Both of these paths
	 * first call SalidaArchivo.escribir with sucursal. An IOException thrown while writing inside
	 * a handler leaves the method.
	 */
	public static boolean datosAdicionalesSucursal(FileOutputStream salida, int proyecto, int sucursal, ConexionMQ mq,
			Log log,boolean f) throws IOException {
		
		SucursalDTO suc = new SucursalDTO();
		try {
			PrestamoDTO pre = new PrestamoDTO();
			pre.setCodigoProyecto(proyecto);
			pre.setIndicePuntual(1);
			// getPrestamoPuntual resolves position 1 to a loan, and getPrestamo then fills that
			// loan's details, including the managing office used below. Only the project's first
			// linked loan decides the branch.
			pre = PrestamoDAO.getPrestamoPuntual(mq, pre);
			pre = PrestamoDAO.getPrestamo(mq, pre);
			
			// When f is true and the first loan has a non-blank number, the row gets the text Sin
			// iniciar primer and three empty columns, without the SalidaArchivo.escribir call, and
			// the method returns false. With f false this branch never runs. A null number throws
			// here, and the generic handler writes the error columns instead.
			if (pre.getNumero().trim().length() > 0&&f) {
				
				// This path also writes four fields, matching the column count of the other paths.
				salida.write("Sin iniciar primer;".getBytes());
				salida.write(";".getBytes());
				salida.write(";".getBytes());
				salida.write(";".getBytes());
				
				return false;
			}
			
			suc = new SucursalDTO();
			// The loan's managing office number is the key for the branch lookup.
			suc.setNumero(pre.getOficinaGestora());
			suc = SucursalDAO.buscarAdicionales(mq, suc);

			SalidaArchivo.escribir(salida, sucursal);
			// Appending through a StringBuffer turns the branch number into text before the
			// separator is added.
			salida.write(new StringBuffer().append(suc.getNumero()).toString().concat(";").getBytes());
			// zona, banca and territorial are concatenated directly. A null in any of them throws
			// partway through, so the handler's message and empty columns follow the columns
			// already written.
			salida.write(suc.getZona().concat(";").getBytes());
			salida.write(suc.getBanca().concat(";").getBytes());
			salida.write(suc.getTerritorial().concat(";").getBytes());

		} catch (MQException e) {
			SalidaArchivo.escribir(salida, sucursal);
			// StringBuffer.append writes a null message as the text null.
			salida.write(new StringBuffer().append(e.getMessage()).append(";").toString().getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
		} catch (Exception e) {

			SalidaArchivo.escribir(salida, sucursal);
			salida.write(new StringBuffer().append(e.getMessage()).append(";").toString().getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
		
		}
		// Returned both on success and after a handled error; only the f check returns false.
		return true;
	}
	/**
	 * Same steps and output as the ConexionMQ overload, with the loan and branch lookups made
	 * through the JDBC Connection passed as mq.
	 */
	public static boolean datosAdicionalesSucursal(FileOutputStream salida, int proyecto, int sucursal, Connection mq,
			Log log,boolean f) throws IOException {
		 
		SucursalDTO suc = new SucursalDTO();
		try {
			PrestamoDTO pre = new PrestamoDTO();
			pre.setCodigoProyecto(proyecto);
			pre.setIndicePuntual(1);
			pre = PrestamoDAO.getPrestamoPuntual(mq, pre);
			pre = PrestamoDAO.getPrestamo(mq, pre);
			
			if (pre.getNumero().trim().length() > 0&&f) {
				
				salida.write("Sin iniciar primer;".getBytes());
				salida.write(";".getBytes());
				salida.write(";".getBytes());
				salida.write(";".getBytes());
				
				return false;
			}
			
			suc = new SucursalDTO();
			suc.setNumero(pre.getOficinaGestora());
			suc = SucursalDAO.buscarAdicionales(mq, suc);

			SalidaArchivo.escribir(salida, sucursal);
			salida.write(new StringBuffer().append(suc.getNumero()).toString().concat(";").getBytes());
			salida.write(suc.getZona().concat(";").getBytes());
			salida.write(suc.getBanca().concat(";").getBytes());
			salida.write(suc.getTerritorial().concat(";").getBytes());

		} catch (MQException e) {
			SalidaArchivo.escribir(salida, sucursal);
			salida.write(new StringBuffer().append(e.getMessage()).append(";").toString().getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
		} catch (Exception e) {

			SalidaArchivo.escribir(salida, sucursal);
			salida.write(new StringBuffer().append(e.getMessage()).append(";").toString().getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
		
		}
		return true;
	}
	
	/**
	 * Builds a map over the project's loans whose credit type, as a one-character string, equals
	 * tipo. Running sums cover the granted amount, capital, interest, arrears, real balance,
	 * repayments and the amount formalised before the cut-off. Per-loan keys such as
	 * fechaVencimiento or calCartera are overwritten on each match, so the last matching loan
	 * wins. With no match, those keys and the abonos keys are never put, and only the summary keys
	 * written after the loop exist. Any exception resets every key and adds mensaje.
	 */
	public static Hashtable sumarDesembolsado(ConexionMQ mq,String tipo, int codPro,Log log) throws SQLException, NamingException, IOException {
		
		PrestamoDTO pres=new PrestamoDTO();
		pres.setCodigoProyecto(codPro);
		String fecha = "";
		Hashtable desembolso = new Hashtable();
		Calendar fechaAux2 = Calendar.getInstance();
		Calendar fechaAux = Calendar.getInstance();
		
		try {
			pres = PrestamoFC.numeroPrestamosAsociadosProyecto(pres, mq);
			int indice = 0;
			if (pres != null)
				indice = pres.getPrestamosVinculados();
			
			// The running totals start from one shared zero instance. Each add returns a new
			// BigDecimal, so the variables never affect each other.
			BigDecimal dato=new BigDecimal("0");
			BigDecimal importe=dato;
			BigDecimal total=dato;
			BigDecimal totalC=dato;
			BigDecimal totalI=dato;
			BigDecimal totalM=dato;
			BigDecimal salReal=dato;
			BigDecimal importeAnterior=dato;
			
			BigDecimal abonosCapital=new BigDecimal("0");
			BigDecimal abonosInteres=new BigDecimal("0");
			BigDecimal abonosMora=new BigDecimal("0");
			
			BigDecimal saldoCapital=new BigDecimal("0");
			BigDecimal interes=new BigDecimal("0");
			BigDecimal mora=new BigDecimal("0");
			BigDecimal gastos=new BigDecimal("0");
			BigDecimal saldoReal=new BigDecimal("0");
			BigDecimal saldoTeorico=new BigDecimal("0");
			BigDecimal proCapital=new BigDecimal("0");
			BigDecimal proInteres=new BigDecimal("0");
			
			String numero="";
			for (int i = 1; i <= indice; i++) {
				
				pres.setIndicePuntual(i);
				pres.setCodigoProyecto(codPro);
				pres = PrestamoFC.devolverDatoPorIndice(pres, mq);
				pres = PrestamoFC.getPrestamo(pres, mq);
				
				// A null loan skips this block but still reaches the fecha assignment below, which
				// then throws and sends control to the handler.
				if(pres!=null&&tipo.equals(new StringBuffer().append(pres.getTipoCredito()).toString())){
					
					dato=dato.add(pres.getImporteConcedido());
					importe=importe.add(pres.getImporteConcedido());
					numero=pres.getNumero();
					// The cut-off is rebuilt from the current moment for each match: back one
					// month, then the day is set to that month's actual last day, keeping the
					// current time of day. Run on the 15th, it lands on the last day of the
					// previous month, whether that month has 28, 29, 30 or 31 days.
					fechaAux2 = Calendar.getInstance();
					fechaAux2.add(Calendar.MONTH,-1);
					fechaAux2.set(Calendar.DAY_OF_MONTH,fechaAux2.getActualMaximum(Calendar.DAY_OF_MONTH));
					// java.sql.Date.valueOf needs a yyyy-mm-dd string; any other format throws
					// IllegalArgumentException into the handler. The parsed date is at midnight,
					// so a loan formalised on the cut-off day itself normally counts as before it.
					fechaAux.setTime(java.sql.Date.valueOf(pres.getFechaFormalizacion()));
					if(fechaAux.before(fechaAux2)	)
						importeAnterior=importeAnterior.add(pres.getImporteConcedido());
					
					totalC=totalC.add(pres.getCapitalNoVencido());
					totalC=totalC.add(pres.getCapitalVenciodo());
					total=total.add(totalC);

					
					totalI=totalI.add(pres.getInteresCorrientesNoVencido());			
					totalI=totalI.add(pres.getInteresCorrienteVenciodo());
					 total=total.add(totalI);
					
					totalM=totalM.add(pres.getMoraSobreRecibos());
					totalM=totalM.add(pres.getMoraSobresaldos());
					 // Replaces the partial additions above, so total always equals totalC +
					 // totalI + totalM over the matches so far. Example: capital 150 and 80,
					 // interest 15 and 5, and arrears 2 and 0 give 230 + 20 + 2 = 252.
					 total=totalC.add(totalI).add(totalM);
					salReal=salReal.add(pres.getSaldoReal());
					desembolso.put("fechaVencimiento",pres.getFechaVencimiento());
					desembolso.put("numeroProrrogas",new StringBuffer().append(pres.getNumeroProrrogas()).toString());
					desembolso.put("diaMOra",new Integer(pres.getDiasMora()));
					desembolso.put("fechaLiquidacion", pres.getFechaProxLiquidacion());
					// Repaid capital is derived as the granted amount minus the real balance and
					// summed over matches. For example, 1000 granted with 750 outstanding adds
					// 250. A negative sum is replaced by zero after the loop.
					abonosCapital=abonosCapital.add(pres.getImporteConcedido().subtract(pres.getSaldoReal()));
					desembolso.put("abonosCapital", abonosCapital);
					abonosInteres=abonosInteres.add(pres.getAbonoInteres());
					desembolso.put("abonosInteres", abonosInteres);
					abonosMora=abonosMora.add(pres.getAbonoMora());
					desembolso.put("abonosMora", abonosMora);
					// saldoCapital, interes, mora, gastos, saldoReal, saldoTeorico, proCapital and
					// proInteres add to zero bases that are never reassigned. Each of these keys
					// therefore holds only the current loan's figure, and mora takes only the
					// arrears on receipts.
					desembolso.put("saldoCapital",saldoCapital.add(pres.getCapitalVenciodo().add(pres.getCapitalNoVencido())));
					desembolso.put("interes",interes.add(pres.getInteresCorrienteVenciodo().add(pres.getInteresCorrientesNoVencido())));
					desembolso.put("mora",mora.add(pres.getMoraSobreRecibos()));
					desembolso.put("gastos",gastos.add(pres.getGastos()));
					desembolso.put("saldoReal",saldoReal.add(pres.getSaldoReal()));
					desembolso.put("saldoTeorico",saldoTeorico.add(pres.getSaldoTeorico()));
					desembolso.put("proCapital",proCapital.add(pres.getProvisionCapital()));
					desembolso.put("proInteres",proInteres.add(pres.getProvisionIntereses()));
					desembolso.put("calCartera",pres.getCalCarteraTexto());
					
					desembolso.put("ultimoDes", pres.getFechaFormalizacion());
					
				}
				// Runs for every fetched loan, matching or not, so fecha ends as the formalisation
				// date of the last loan in position order.
				fecha = pres.getFechaFormalizacion();
			}
			// Only a negative repayment sum is overwritten; a zero or positive value put in the
			// loop stays.
			if(abonosCapital.compareTo(new BigDecimal("0"))<0)
					desembolso.put("abonosCapital", new BigDecimal("0"));
			
			desembolso.put("importe",importe);
			desembolso.put("numero",numero);
			desembolso.put("sumDesembolso",dato);
			desembolso.put("fecha",fecha);
			desembolso.put("importeAnterior",importeAnterior);
			desembolso.put("total",total);
			desembolso.put("totalI",totalI);
			desembolso.put("totalM",totalM);
			desembolso.put("totalC",totalC);
			desembolso.put("salReal",salReal);
		
			

		} catch (Exception e1) {
			
				log.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Error Sumando desembolsado<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
			
				// Every key the success path can write is put again here, so no value stored
				// before the failure survives.
				desembolso.put("abonosCapital",new BigDecimal("0"));
				desembolso.put("abonosInteres",new BigDecimal("0"));
				desembolso.put("abonosMora",new BigDecimal("0"));
				desembolso.put("importe",new BigDecimal("0"));
				desembolso.put("numero","");
				desembolso.put("sumDesembolso",new BigDecimal("0"));
				desembolso.put("fecha","");
				desembolso.put("importeAnterior",new BigDecimal("0"));
				desembolso.put("total",new BigDecimal("0"));
				desembolso.put("totalC",new BigDecimal("0"));
				desembolso.put("totalM",new BigDecimal("0"));
				desembolso.put("totalI",new BigDecimal("0"));
				desembolso.put("salReal",new BigDecimal("0"));
				
				
				// In this overload, the exception message rather than a date is stored under
				// fechaVencimiento.
				desembolso.put("fechaVencimiento",e1.getMessage());
				desembolso.put("numeroProrrogas","");
				desembolso.put("diaMOra",new Integer(0));
				desembolso.put("fechaLiquidacion", "");
				desembolso.put("abonosCapital",new BigDecimal("0"));
				desembolso.put("saldoCapital",new BigDecimal("0"));
				desembolso.put("interes",new BigDecimal("0"));
				desembolso.put("mora",new BigDecimal("0"));
				desembolso.put("gastos",new BigDecimal("0"));
				desembolso.put("saldoReal",new BigDecimal("0"));
				desembolso.put("saldoTeorico",new BigDecimal("0"));
				desembolso.put("proCapital",new BigDecimal("0"));
				desembolso.put("proInteres",new BigDecimal("0"));
				desembolso.put("calCartera","");
				desembolso.put("ultimoDes", "");
				// mensaje exists only after a failure, and a null message becomes the text null.
				desembolso.put("mensaje", new StringBuffer().append(e1.getMessage()).toString());
				

			log.excepcion(e1);
		}
		return desembolso;
		
	}
	/**
	 * Builds the same map as the ConexionMQ overload, with these differences. The cut-off is fixed
	 * once before the loop and moves one extra month back early in the month. Each position gets a
	 * fresh PrestamoDTO. The formalisation date is cut to its first ten characters. fecha follows
	 * only matching loans. A failure stores a fixed text under fechaVencimiento.
	 */
	public static Hashtable sumarDesembolsado(Connection mq,String tipo, int codPro,Log log) throws SQLException, NamingException, IOException {
		
		PrestamoDTO pres=new PrestamoDTO();
		pres.setCodigoProyecto(codPro);
		String fecha = "";
		Hashtable desembolso = new Hashtable();
		Calendar fechaAux2 = Calendar.getInstance();
		Calendar fechaAux = Calendar.getInstance();
		
		
			// At the start of the month (the 1st, or a Monday before the 5th) the cut-off goes back one more month
			if((( fechaAux.get(Calendar.DAY_OF_MONTH)<5 && fechaAux.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY )|| (fechaAux.get(Calendar.DAY_OF_MONTH) == 1) ))
			{
				// Example for a run on the 1st: the day is set to 1 and stepped back one day,
				// landing on the last day of the previous month. The general step below then moves
				// back one more month and takes that month's last day, giving the end of the month
				// before the previous one.
				fechaAux2.set(Calendar.DAY_OF_MONTH,1);
				fechaAux2.add(Calendar.DAY_OF_MONTH,-1);
				
				fechaAux.add(Calendar.DAY_OF_MONTH,-1);
			}
			

		// cut-off: last day of the previous month
		fechaAux2.add(Calendar.MONTH,-1);
		
		// getActualMaximum is read after the month shift, so the day follows the shifted month's
		// length. Moving from the 31st into a 30-day month first clamps to the 30th, and this line
		// keeps it at the 30th.
		fechaAux2.set(Calendar.DAY_OF_MONTH,fechaAux2.getActualMaximum(Calendar.DAY_OF_MONTH));
		try {
			pres = PrestamoFC.numeroPrestamosAsociadosProyecto(pres, mq);
			int indice = 0;
			if (pres != null)
				indice = pres.getPrestamosVinculados();
			
			BigDecimal dato=new BigDecimal("0");
			BigDecimal importe=dato;
			BigDecimal total=dato;
			BigDecimal totalC=dato;
			BigDecimal totalI=dato;
			BigDecimal totalM=dato;
			BigDecimal salReal=dato;
			BigDecimal importeAnterior=dato;
			
			BigDecimal abonosCapital=new BigDecimal("0");
			BigDecimal abonosInteres=new BigDecimal("0");
			BigDecimal abonosMora=new BigDecimal("0");
			
			BigDecimal saldoCapital=new BigDecimal("0");
			BigDecimal interes=new BigDecimal("0");
			BigDecimal mora=new BigDecimal("0");
			BigDecimal gastos=new BigDecimal("0");
			BigDecimal saldoReal=new BigDecimal("0");
			BigDecimal saldoTeorico=new BigDecimal("0");
			BigDecimal proCapital=new BigDecimal("0");
			BigDecimal proInteres=new BigDecimal("0");
			
			String numero="";
			for (int i = 1; i <= indice; i++) {
				
				// A fresh DTO per position means no field of the previous loan is carried into the
				// next lookup.
				pres=new PrestamoDTO();
				pres.setIndicePuntual(i);
				pres.setCodigoProyecto(codPro);
				pres = PrestamoFC.devolverDatoPorIndice(pres, mq);
				pres = PrestamoFC.getPrestamo(pres, mq);
				
				if(pres!=null&&tipo.equals(new StringBuffer().append(pres.getTipoCredito()).toString())){
					
					dato=dato.add(pres.getImporteConcedido());
					importe=importe.add(pres.getImporteConcedido()==null?new BigDecimal(0):pres.getImporteConcedido());
					numero=pres.getNumero();
					
					// substring(0,10) keeps only the yyyy-mm-dd part, so values with a time part
					// still parse. A string shorter than ten characters throws into the handler.
					fechaAux.setTime(java.sql.Date.valueOf(pres.getFechaFormalizacion().substring(0,10)));
					if(fechaAux.before(fechaAux2)	)
						importeAnterior=importeAnterior.add(pres.getImporteConcedido());
					
					totalC=totalC.add(pres.getCapitalNoVencido());
					totalC=totalC.add(pres.getCapitalVenciodo());
					total=total.add(totalC);

					
					totalI=totalI.add(pres.getInteresCorrientesNoVencido());			
					totalI=totalI.add(pres.getInteresCorrienteVenciodo());
					 total=total.add(totalI);
					
					totalM=totalM.add(pres.getMoraSobreRecibos());
					totalM=totalM.add(pres.getMoraSobresaldos());
					 total=totalC.add(totalI).add(totalM);
					salReal=salReal.add(pres.getSaldoReal());
					desembolso.put("fechaVencimiento",pres.getFechaVencimiento());
					desembolso.put("numeroProrrogas",new StringBuffer().append(pres.getNumeroProrrogas()).toString());
					desembolso.put("diaMOra",new Integer(pres.getDiasMora()));
					desembolso.put("fechaLiquidacion", pres.getFechaProxLiquidacion());
					abonosCapital=abonosCapital.add(pres.getImporteConcedido().subtract(pres.getSaldoReal()));
					desembolso.put("abonosCapital", abonosCapital);
					abonosInteres=abonosInteres.add(pres.getAbonoInteres());
					desembolso.put("abonosInteres", abonosInteres);
					abonosMora=abonosMora.add(pres.getAbonoMora());
					desembolso.put("abonosMora", abonosMora);
					desembolso.put("saldoCapital",saldoCapital.add(pres.getCapitalVenciodo().add(pres.getCapitalNoVencido())));
					desembolso.put("interes",interes.add(pres.getInteresCorrienteVenciodo().add(pres.getInteresCorrientesNoVencido())));
					desembolso.put("mora",mora.add(pres.getMoraSobreRecibos()));
					desembolso.put("gastos",gastos.add(pres.getGastos()));
					desembolso.put("saldoReal",saldoReal.add(pres.getSaldoReal()));
					desembolso.put("saldoTeorico",saldoTeorico.add(pres.getSaldoTeorico()));
					desembolso.put("proCapital",proCapital.add(pres.getProvisionCapital()));
					desembolso.put("proInteres",proInteres.add(pres.getProvisionIntereses()));
					desembolso.put("calCartera",pres.getCalCarteraTexto());
					
					desembolso.put("ultimoDes", pres.getFechaFormalizacion());
					// fecha is assigned only for matching loans and stays empty when none match.
					fecha = pres.getFechaFormalizacion();
				}
			}
			if(abonosCapital.compareTo(new BigDecimal("0"))<0)
				desembolso.put("abonosCapital", new BigDecimal("0"));
			desembolso.put("importe",importe);
			desembolso.put("numero",numero);
			desembolso.put("sumDesembolso",dato);
			desembolso.put("fecha",fecha);
			desembolso.put("importeAnterior",importeAnterior);
			desembolso.put("total",total);
			desembolso.put("totalI",totalI);
			desembolso.put("totalM",totalM);
			desembolso.put("totalC",totalC);
			desembolso.put("salReal",salReal);		

		} catch (Exception e1) {
			
			log.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Error Sumando desembolsado<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
			
			desembolso.put("abonosCapital",new BigDecimal("0"));
			desembolso.put("abonosInteres",new BigDecimal("0"));
			desembolso.put("abonosMora",new BigDecimal("0"));
			desembolso.put("importe",new BigDecimal("0"));
			desembolso.put("numero","");
			desembolso.put("sumDesembolso",new BigDecimal("0"));
			desembolso.put("fecha","");
			desembolso.put("importeAnterior",new BigDecimal("0"));
			desembolso.put("total",new BigDecimal("0"));
			desembolso.put("totalC",new BigDecimal("0"));
			desembolso.put("totalM",new BigDecimal("0"));
			desembolso.put("totalI",new BigDecimal("0"));
			desembolso.put("salReal",new BigDecimal("0"));
			
			
			// A fixed text goes into fechaVencimiento here, while the exception message is still
			// kept in mensaje.
			desembolso.put("fechaVencimiento","fecha de vencimiento no existe");
			desembolso.put("numeroProrrogas","");
			desembolso.put("diaMOra",new Integer(0));
			desembolso.put("fechaLiquidacion", "");
			desembolso.put("abonosCapital",new BigDecimal("0"));
			desembolso.put("saldoCapital",new BigDecimal("0"));
			desembolso.put("interes",new BigDecimal("0"));
			desembolso.put("mora",new BigDecimal("0"));
			desembolso.put("gastos",new BigDecimal("0"));
			desembolso.put("saldoReal",new BigDecimal("0"));
			desembolso.put("saldoTeorico",new BigDecimal("0"));
			desembolso.put("proCapital",new BigDecimal("0"));
			desembolso.put("proInteres",new BigDecimal("0"));
			desembolso.put("calCartera","");
			desembolso.put("ultimoDes", "");
			desembolso.put("mensaje", new StringBuffer().append(e1.getMessage()).toString());
			

		log.excepcion(e1);
		}
		return desembolso;
		
	}
/**
 * Sums over every non-null linked loan regardless of credit type. The six balance components are
 * added straight into total. Repayments are taken from getAbonoCapital instead of being derived.
 * saldoCapital is kept as a true running sum. The maturity date of type C loans is stored under
 * its own key. Failures are reported through the error key, which is empty on success and holds
 * the exception's toString otherwise.
 */
public static Hashtable sumarDesembolsado(ConexionMQ mq,int codPro,Log log) throws SQLException, NamingException, IOException {
		
		PrestamoDTO pres=new PrestamoDTO();
		pres.setCodigoProyecto(codPro);
		String fecha = "";
		Hashtable desembolso = new Hashtable();
		Calendar fechaAux2 = Calendar.getInstance();
		Calendar fechaAux = Calendar.getInstance();
		
		try {
			pres = PrestamoFC.numeroPrestamosAsociadosProyecto(pres, mq);
			int indice = 0;
			if (pres != null)
				indice = pres.getPrestamosVinculados();
			
			BigDecimal dato=new BigDecimal("0");
			BigDecimal importe=dato;
			BigDecimal total=dato;

			BigDecimal salReal=dato;
			BigDecimal importeAnterior=dato;
			
			BigDecimal abonosCapital=new BigDecimal("0");
			
			
			BigDecimal saldoCapital=new BigDecimal("0");
			BigDecimal interes=new BigDecimal("0");
			BigDecimal mora=new BigDecimal("0");
			BigDecimal gastos=new BigDecimal("0");
			BigDecimal saldoReal=new BigDecimal("0");
			BigDecimal saldoTeorico=new BigDecimal("0");
			BigDecimal proCapital=new BigDecimal("0");
			BigDecimal proInteres=new BigDecimal("0");
		
			
			String numero="";
			for (int i = 1; i <= indice; i++) {
				
				pres.setIndicePuntual(i);
				pres.setCodigoProyecto(codPro);
				pres = PrestamoFC.devolverDatoPorIndice(pres, mq);
				pres = PrestamoFC.getPrestamo(pres, mq);
				
				if(pres!=null){
					
					dato=dato.add(pres.getImporteConcedido());
					importe=importe.add(pres.getImporteConcedido());
					numero=pres.getNumero();
					
					// The cut-off is shifted from fechaAux2's current value. It starts as now and
					// is reset to now after each comparison, so every loan is compared with the
					// last day of the previous month.
					fechaAux2.add(Calendar.MONTH,-1);
					fechaAux2.set(Calendar.DAY_OF_MONTH,fechaAux2.getActualMaximum(Calendar.DAY_OF_MONTH));
					fechaAux.setTime(java.sql.Date.valueOf(pres.getFechaFormalizacion()));
					if(fechaAux.before(fechaAux2)	)
						importeAnterior=importeAnterior.add(pres.getImporteConcedido());
					
					fechaAux2 = Calendar.getInstance();
					// For type C loans the maturity date is also kept under fechaVencimientoC, and
					// the last such loan wins. The handler does not put this key, so a value
					// stored before a failure remains in the map.
					if(pres.getTipoCredito()=='C')
						desembolso.put("fechaVencimientoC",pres.getFechaVencimiento());
					
					
					// Example: capital 400 + 100, interest 20 + 5 and arrears 3 + 1 add 529 for
					// this loan.
					total=total.add(pres.getCapitalNoVencido());
					total=total.add(pres.getCapitalVenciodo());
					total=total.add(pres.getInteresCorrientesNoVencido());
					total=total.add(pres.getInteresCorrienteVenciodo());
					
					 total=total.add(pres.getMoraSobreRecibos());
					 total=total.add(pres.getMoraSobresaldos());
					salReal=salReal.add(pres.getSaldoReal());
					desembolso.put("fechaVencimiento",pres.getFechaVencimiento());
					desembolso.put("numeroProrrogas",new StringBuffer().append(pres.getNumeroProrrogas()).toString());
					desembolso.put("diaMOra",new Integer(pres.getDiasMora()));
					desembolso.put("fechaLiquidacion", pres.getFechaProxLiquidacion());
					// A negative running sum is clamped to zero after the loop, as in the typed
					// variants.
					abonosCapital=abonosCapital.add(pres.getAbonoCapital());
					desembolso.put("abonosCapital", abonosCapital);
					
					// Unlike interes and the keys after it, saldoCapital is reassigned, so it
					// holds the sum over all loans so far.
					saldoCapital=saldoCapital.add(pres.getCapitalVenciodo().add(pres.getCapitalNoVencido()));
					desembolso.put("saldoCapital",saldoCapital);
					desembolso.put("interes",interes.add(pres.getInteresCorrienteVenciodo().add(pres.getInteresCorrientesNoVencido())));
					desembolso.put("mora",mora.add(pres.getMoraSobreRecibos()));
					desembolso.put("gastos",gastos.add(pres.getGastos()));
					desembolso.put("saldoReal",saldoReal.add(pres.getSaldoReal()));
					desembolso.put("saldoTeorico",saldoTeorico.add(pres.getSaldoTeorico()));
					desembolso.put("proCapital",proCapital.add(pres.getProvisionCapital()));
					desembolso.put("proInteres",proInteres.add(pres.getProvisionIntereses()));
					desembolso.put("calCartera",pres.getCalCarteraTexto());
						
					
					
						
				}
				fecha = pres.getFechaFormalizacion();
			}
			if(abonosCapital.compareTo(new BigDecimal("0"))<0)
				desembolso.put("abonosCapital", new BigDecimal("0"));
			desembolso.put("importe",importe);
			desembolso.put("numero",numero);
			desembolso.put("sumDesembolso",dato);
			desembolso.put("fecha",fecha);
			desembolso.put("importeAnterior",importeAnterior);
			desembolso.put("total",total);
			desembolso.put("salReal",salReal);		
			// An empty error marks a run that finished the loop without an exception.
			desembolso.put("error","");
		} catch (Exception e1) {
			
			log.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Error Sumando desembolsado<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
			log.excepcion(e1);
			
			desembolso.put("importe",new BigDecimal("0"));
			desembolso.put("numero","");
			desembolso.put("sumDesembolso",new BigDecimal("0"));
			desembolso.put("fecha","");
			desembolso.put("importeAnterior",new BigDecimal("0"));
			desembolso.put("total",new BigDecimal("0"));
			desembolso.put("salReal",new BigDecimal("0"));
			
			desembolso.put("fechaVencimiento","");
			desembolso.put("numeroProrrogas","");
			desembolso.put("diaMOra",new Integer(0));
			desembolso.put("fechaLiquidacion", "");
			desembolso.put("abonosCapital",new BigDecimal("0"));
			desembolso.put("saldoCapital",new BigDecimal("0"));
			desembolso.put("interes",new BigDecimal("0"));
			desembolso.put("mora",new BigDecimal("0"));
			desembolso.put("gastos",new BigDecimal("0"));
			desembolso.put("saldoReal",new BigDecimal("0"));
			desembolso.put("saldoTeorico",new BigDecimal("0"));
			desembolso.put("proCapital",new BigDecimal("0"));
			desembolso.put("proInteres",new BigDecimal("0"));
			desembolso.put("calCartera","");
			// The exception's toString gives its class name followed by its message.
			desembolso.put("error",new StringBuffer().append(e1).toString());
			
		log.excepcion(e1);
		}
		return desembolso;
		
	}
/**
 * Fills a DatosPrestamoDTO instead of a map for loans of credit type tipo. Running sums cover the
 * granted amount, total balance, real balance, repayments and the amount before the cut-off, and
 * the other fields come from the last matching loan. On failure the exception is only logged, and
 * the DTO returns with the fields set before the failure, leaving the rest unset.
 */
public static DatosPrestamoDTO datosDesembolsado(ConexionMQ mq, String tipo, int codPro, Log log)
		throws SQLException, NamingException, IOException {
	
	PrestamoDTO pres=new PrestamoDTO();
	pres.setCodigoProyecto(codPro);
	String fecha = "";
	DatosPrestamoDTO desembolso = new DatosPrestamoDTO();
	Calendar fechaAux2 = Calendar.getInstance();
	Calendar fechaAux = Calendar.getInstance();
	
	try {
		pres = PrestamoFC.numeroPrestamosAsociadosProyecto(pres, mq);
		int indice = 0;
		if (pres != null)
			indice = pres.getPrestamosVinculados();
		
		BigDecimal dato=new BigDecimal("0");
		BigDecimal importe=dato;
		BigDecimal total=dato;
	
		BigDecimal salReal=dato;
		BigDecimal importeAnterior=dato;
		
		BigDecimal abonosCapital=new BigDecimal("0");
		BigDecimal abonosInteres=new BigDecimal("0");
		BigDecimal abonosMora=new BigDecimal("0");
		
		BigDecimal saldoCapital=new BigDecimal("0");
		BigDecimal interes=new BigDecimal("0");
		BigDecimal mora=new BigDecimal("0");
		BigDecimal gastos=new BigDecimal("0");
		BigDecimal saldoReal=new BigDecimal("0");
		BigDecimal saldoTeorico=new BigDecimal("0");
		BigDecimal proCapital=new BigDecimal("0");
		BigDecimal proInteres=new BigDecimal("0");
		String numero="";
		for (int i = 1; i <= indice; i++) {
			
			pres.setIndicePuntual(i);
			pres.setCodigoProyecto(codPro);
			pres = PrestamoFC.devolverDatoPorIndice(pres, mq);
			pres = PrestamoFC.getPrestamo(pres, mq);
			
			if(pres!=null&&tipo.equals(new StringBuffer().append(pres.getTipoCredito()).toString())){
				
				dato=dato.add(pres.getImporteConcedido());
				importe=importe.add(pres.getImporteConcedido());
				numero=pres.getNumero();
				// Same cut-off as the map variant: the last day of the previous month, rebuilt
				// from now for each match.
				fechaAux2 = Calendar.getInstance();
				fechaAux2.add(Calendar.MONTH,-1);
				fechaAux2.set(Calendar.DAY_OF_MONTH,fechaAux2.getActualMaximum(Calendar.DAY_OF_MONTH));
				fechaAux.setTime(java.sql.Date.valueOf(pres.getFechaFormalizacion()));
				if(fechaAux.before(fechaAux2)	)
					importeAnterior=importeAnterior.add(pres.getImporteConcedido());
				
				if(pres.getTipoCredito()=='C')
					desembolso.setFechaVencimientoC(pres.getFechaVencimiento());
				
				
				total=total.add(pres.getCapitalNoVencido());
				total=total.add(pres.getCapitalVenciodo());
				total=total.add(pres.getInteresCorrientesNoVencido());
				total=total.add(pres.getInteresCorrienteVenciodo());
				
				 total=total.add(pres.getMoraSobreRecibos());
				 total=total.add(pres.getMoraSobresaldos());
				salReal=salReal.add(pres.getSaldoReal());
				desembolso.setFechaVencimiento(pres.getFechaVencimiento());
				desembolso.setNumeroProrrogas(new StringBuffer().append(pres.getNumeroProrrogas()).toString());
				desembolso.setDiaMOra(new Integer(pres.getDiasMora()));
				desembolso.setFechaLiquidacionTexto(pres.getFechaProxLiquidacion());
				// Repayments come from getAbonoCapital here. They are accumulated across matches
				// and clamped to zero after the loop if negative.
				abonosCapital=abonosCapital.add(pres.getAbonoCapital());
				desembolso.setAbonosCapital(abonosCapital);
				abonosInteres=abonosInteres.add(pres.getAbonoInteres());
				desembolso.setAbonosInteres(abonosInteres);
				abonosMora=abonosMora.add(pres.getAbonoMora());
				desembolso.setAbonosMora(abonosMora);
				// These setters receive only the current loan's figures, since the zero bases are
				// never reassigned.
				desembolso.setSaldoCapital(saldoCapital.add(pres.getCapitalVenciodo().add(pres.getCapitalNoVencido())));
				desembolso.setInteres(interes.add(pres.getInteresCorrienteVenciodo().add(pres.getInteresCorrientesNoVencido())));
				desembolso.setMora(mora.add(pres.getMoraSobreRecibos()));
				desembolso.setGastos(gastos.add(pres.getGastos()));
				desembolso.setSaldoReal(saldoReal.add(pres.getSaldoReal()));
				desembolso.setSaldoTeorico(saldoTeorico.add(pres.getSaldoTeorico()));
				desembolso.setProCapital(proCapital.add(pres.getProvisionCapital()));
				desembolso.setProInteres(proInteres.add(pres.getProvisionIntereses()));
				desembolso.setCalCartera(pres.getCalCarteraTexto());
				
			}
			// Set for every fetched loan, so fecha is the last loan's formalisation date whatever
			// its type.
			fecha = pres.getFechaFormalizacion();
		}
		if(abonosCapital.compareTo(new BigDecimal("0"))<0)
				desembolso.setAbonosCapital(new BigDecimal("0"));
		
		desembolso.setImporte(importe);
		desembolso.setNumero(numero);
		desembolso.setSumDesembolso(dato);
		desembolso.setFecha(fecha);
		desembolso.setImporteAnterior(importeAnterior);
		desembolso.setTotal(total);
		desembolso.setSalReal(salReal);

	} catch (Exception e1) {
		
			log.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Error Sumando desembolsado<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		
			
		log.excepcion(e1);
	}
	return desembolso;
	
}

/**
 * Returns one DatosPrestamoDTO per matching loan, in position order, each holding that loan's own
 * figures rather than sums. On a failure the loop stops, the error is logged and the list built so
 * far is returned, possibly empty.
 */
public static Collection datosDesembolsado2(ConexionMQ mq,String tipo, int codPro,Log log) throws SQLException, NamingException, IOException {
	
	PrestamoDTO pres=new PrestamoDTO();
	pres.setCodigoProyecto(codPro);
	String fecha = "";
	DatosPrestamoDTO desembolso = new DatosPrestamoDTO();
	Calendar fechaAux2 = Calendar.getInstance();
	Calendar fechaAux = Calendar.getInstance();
	ArrayList prestamos= new ArrayList ();
	try {
		pres = PrestamoFC.numeroPrestamosAsociadosProyecto(pres, mq);
		int indice = 0;
		if (pres != null)
			indice = pres.getPrestamosVinculados();
		
		BigDecimal dato=new BigDecimal("0");
		BigDecimal importe=dato;
		BigDecimal total=dato;
	
		BigDecimal salReal=dato;
		BigDecimal importeAnterior=dato;
		
		BigDecimal abonosCapital=new BigDecimal("0");
		BigDecimal abonosInteres=new BigDecimal("0");
		BigDecimal abonosMora=new BigDecimal("0");
		
		String numero="";
		for (int i = 1; i <= indice; i++) {
			// A new DTO per position keeps the list entries separate; a position that does not
			// match leaves its DTO unused.
			desembolso = new DatosPrestamoDTO();
			// fechaAux2 is reset to now on each pass, so every loan is judged against the last day
			// of the previous month.
			fechaAux2 = Calendar.getInstance();
			pres.setIndicePuntual(i);
			pres.setCodigoProyecto(codPro);
			pres = PrestamoFC.devolverDatoPorIndice(pres, mq);
			pres = PrestamoFC.getPrestamo(pres, mq);
			
			if(pres!=null&&tipo.equals(new StringBuffer().append(pres.getTipoCredito()).toString())){
				
				dato=pres.getImporteConcedido();
				importe=pres.getImporteConcedido();
				numero=pres.getNumero();
				fechaAux2.add(Calendar.MONTH,-1);
				fechaAux2.set(Calendar.DAY_OF_MONTH,fechaAux2.getActualMaximum(Calendar.DAY_OF_MONTH));
				fechaAux.setTime(java.sql.Date.valueOf(pres.getFechaFormalizacion()));
				// importeAnterior is never reset between loans, so each DTO gets a running total.
				// With matches of 500 and 300, both formalised before the cut-off, the first DTO
				// shows 500 and the second 800.
				if(fechaAux.before(fechaAux2)	)
					importeAnterior=importeAnterior.add(pres.getImporteConcedido());
				
				if(pres.getTipoCredito()=='C')
					desembolso.setFechaVencimientoC(pres.getFechaVencimiento());
				
				
				// total restarts for each loan, so each DTO's total covers only its own loan.
				total=new BigDecimal ("0");
				total=total.add(pres.getCapitalNoVencido());
				total=total.add(pres.getCapitalVenciodo());
				total=total.add(pres.getInteresCorrientesNoVencido());
				total=total.add(pres.getInteresCorrienteVenciodo());
				
				 total=total.add(pres.getMoraSobreRecibos());
				 total=total.add(pres.getMoraSobresaldos());
				salReal=pres.getSaldoReal();
				desembolso.setFechaVencimiento(pres.getFechaVencimiento());
				desembolso.setNumeroProrrogas(new StringBuffer().append(pres.getNumeroProrrogas()).toString());
				desembolso.setDiaMOra(new Integer(pres.getDiasMora()));
				desembolso.setFechaLiquidacionTexto(pres.getFechaProxLiquidacion());
				abonosCapital=pres.getAbonoCapital();
				desembolso.setAbonosCapital(abonosCapital);
				abonosInteres=pres.getAbonoInteres();
				desembolso.setAbonosInteres(abonosInteres);
				abonosMora=pres.getAbonoMora();
				desembolso.setAbonosMora(abonosMora);
				desembolso.setSaldoCapital(pres.getCapitalVenciodo().add(pres.getCapitalNoVencido()));
				desembolso.setInteres(pres.getInteresCorrienteVenciodo().add(pres.getInteresCorrientesNoVencido()));
				desembolso.setMora(pres.getMoraSobreRecibos());
				desembolso.setGastos(pres.getGastos());
				desembolso.setSaldoReal(pres.getSaldoReal());
				desembolso.setSaldoTeorico(pres.getSaldoTeorico());
				desembolso.setProCapital(pres.getProvisionCapital());
				desembolso.setProInteres(pres.getProvisionIntereses());
				desembolso.setCalCartera(pres.getCalCarteraTexto());
				desembolso.setImporte(importe);
				desembolso.setNumero(numero);
				desembolso.setSumDesembolso(dato);
				// fecha is never assigned in this method, so every DTO gets an empty fecha.
				desembolso.setFecha(fecha);
				desembolso.setImporteAnterior(importeAnterior);
				desembolso.setTotal(total);
				desembolso.setSalReal(salReal);
				prestamos.add(desembolso);
				}
			
			}

	} catch (Exception e1) {
		
			log.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Error Sumando desembolsado<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		
			
		log.excepcion(e1);
	}
	return prestamos;
	
}
/**
 * Mirrors the ConexionMQ version, except that fechaAux2 is created once and is not reset inside
 * the loop.
 */
public static Collection datosDesembolsado2(Connection mq,String tipo, int codPro,Log log) throws SQLException, NamingException, IOException {
	
	PrestamoDTO pres=new PrestamoDTO();
	pres.setCodigoProyecto(codPro);
	String fecha = "";
	DatosPrestamoDTO desembolso = new DatosPrestamoDTO();
	Calendar fechaAux2 = Calendar.getInstance();
	Calendar fechaAux = Calendar.getInstance();
	ArrayList prestamos= new ArrayList ();
	try {
		pres = PrestamoFC.numeroPrestamosAsociadosProyecto(pres, mq);
		int indice = 0;
		if (pres != null)
			indice = pres.getPrestamosVinculados();
		
		BigDecimal dato=new BigDecimal("0");
		BigDecimal importe=dato;
		BigDecimal total=dato;
	
		BigDecimal salReal=dato;
		BigDecimal importeAnterior=dato;
		
		BigDecimal abonosCapital=new BigDecimal("0");
		BigDecimal abonosInteres=new BigDecimal("0");
		BigDecimal abonosMora=new BigDecimal("0");
		
		String numero="";
		for (int i = 1; i <= indice; i++) {
			desembolso = new DatosPrestamoDTO();
			pres.setIndicePuntual(i);
			pres.setCodigoProyecto(codPro);
			pres = PrestamoFC.devolverDatoPorIndice(pres, mq);
			pres = PrestamoFC.getPrestamo(pres, mq);
			
			if(pres!=null&&tipo.equals(new StringBuffer().append(pres.getTipoCredito()).toString())){
				
				dato=pres.getImporteConcedido();
				importe=pres.getImporteConcedido();
				numero=pres.getNumero();
				// Without a reset, each matching loan moves the cut-off one more month back. The
				// first match is judged against the end of the previous month, the second against
				// the end of the month before that, and so on.
				fechaAux2.add(Calendar.MONTH,-1);
				fechaAux2.set(Calendar.DAY_OF_MONTH,fechaAux2.getActualMaximum(Calendar.DAY_OF_MONTH));
				fechaAux.setTime(java.sql.Date.valueOf(pres.getFechaFormalizacion()));
				if(fechaAux.before(fechaAux2)	)
					importeAnterior=importeAnterior.add(pres.getImporteConcedido());
				
				if(pres.getTipoCredito()=='C')
					desembolso.setFechaVencimientoC(pres.getFechaVencimiento());
				
				
				total=new BigDecimal ("0");
				total=total.add(pres.getCapitalNoVencido());
				total=total.add(pres.getCapitalVenciodo());
				total=total.add(pres.getInteresCorrientesNoVencido());
				total=total.add(pres.getInteresCorrienteVenciodo());
				
				 total=total.add(pres.getMoraSobreRecibos());
				 total=total.add(pres.getMoraSobresaldos());
				salReal=pres.getSaldoReal();
				desembolso.setFechaVencimiento(pres.getFechaVencimiento());
				desembolso.setNumeroProrrogas(new StringBuffer().append(pres.getNumeroProrrogas()).toString());
				desembolso.setDiaMOra(new Integer(pres.getDiasMora()));
				desembolso.setFechaLiquidacionTexto(pres.getFechaProxLiquidacion());
				abonosCapital=pres.getAbonoCapital();
				desembolso.setAbonosCapital(abonosCapital);
				abonosInteres=pres.getAbonoInteres();
				desembolso.setAbonosInteres(abonosInteres);
				abonosMora=pres.getAbonoMora();
				desembolso.setAbonosMora(abonosMora);
				desembolso.setSaldoCapital(pres.getCapitalVenciodo().add(pres.getCapitalNoVencido()));
				desembolso.setInteres(pres.getInteresCorrienteVenciodo().add(pres.getInteresCorrientesNoVencido()));
				desembolso.setMora(pres.getMoraSobreRecibos());
				desembolso.setGastos(pres.getGastos());
				desembolso.setSaldoReal(pres.getSaldoReal());
				desembolso.setSaldoTeorico(pres.getSaldoTeorico());
				desembolso.setProCapital(pres.getProvisionCapital());
				desembolso.setProInteres(pres.getProvisionIntereses());
				desembolso.setCalCartera(pres.getCalCarteraTexto());
				desembolso.setImporte(importe);
				desembolso.setNumero(numero);
				desembolso.setSumDesembolso(dato);
				desembolso.setFecha(fecha);
				desembolso.setImporteAnterior(importeAnterior);
				desembolso.setTotal(total);
				desembolso.setSalReal(salReal);
				prestamos.add(desembolso);
				}
			
			}

	} catch (Exception e1) {
		
			log.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Error Sumando desembolsado<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		
			
		log.excepcion(e1);
	}
	return prestamos;
	
}
/**
 * Mirrors the untyped ConexionMQ variant, except that fechaAux2 is not reset after each
 * comparison.
 */
public static Hashtable sumarDesembolsado(Connection mq,int codPro,Log log) throws SQLException, NamingException, IOException {
		
		PrestamoDTO pres=new PrestamoDTO();
		pres.setCodigoProyecto(codPro);
		String fecha = "";
		Hashtable desembolso = new Hashtable();
		Calendar fechaAux2 = Calendar.getInstance();
		Calendar fechaAux = Calendar.getInstance();
		
		try {
			pres = PrestamoFC.numeroPrestamosAsociadosProyecto(pres, mq);
			int indice = 0;
			if (pres != null)
				indice = pres.getPrestamosVinculados();
			
			BigDecimal dato=new BigDecimal("0");
			BigDecimal importe=dato;
			BigDecimal total=dato;

			BigDecimal salReal=dato;
			BigDecimal importeAnterior=dato;
			
			BigDecimal abonosCapital=new BigDecimal("0");
			
			
			BigDecimal saldoCapital=new BigDecimal("0");
			BigDecimal interes=new BigDecimal("0");
			BigDecimal mora=new BigDecimal("0");
			BigDecimal gastos=new BigDecimal("0");
			BigDecimal saldoReal=new BigDecimal("0");
			BigDecimal saldoTeorico=new BigDecimal("0");
			BigDecimal proCapital=new BigDecimal("0");
			BigDecimal proInteres=new BigDecimal("0");
		
			
			String numero="";
			for (int i = 1; i <= indice; i++) {
				
				pres.setIndicePuntual(i);
				pres.setCodigoProyecto(codPro);
				pres = PrestamoFC.devolverDatoPorIndice(pres, mq);
				pres = PrestamoFC.getPrestamo(pres, mq);
				
				if(pres!=null){
					
					dato=dato.add(pres.getImporteConcedido());
					importe=importe.add(pres.getImporteConcedido());
					numero=pres.getNumero();
					
					// Without a reset, the cut-off steps back one month per non-null loan; the
					// third loan is compared with the last day of the month three months back.
					fechaAux2.add(Calendar.MONTH,-1);
					fechaAux2.set(Calendar.DAY_OF_MONTH,fechaAux2.getActualMaximum(Calendar.DAY_OF_MONTH));
					fechaAux.setTime(java.sql.Date.valueOf(pres.getFechaFormalizacion()));
					if(fechaAux.before(fechaAux2)	)
						importeAnterior=importeAnterior.add(pres.getImporteConcedido());
					
					if(pres.getTipoCredito()=='C')
						desembolso.put("fechaVencimientoC",pres.getFechaVencimiento());
					
					
					total=total.add(pres.getCapitalNoVencido());
					total=total.add(pres.getCapitalVenciodo());
					total=total.add(pres.getInteresCorrientesNoVencido());
					total=total.add(pres.getInteresCorrienteVenciodo());
					
					 total=total.add(pres.getMoraSobreRecibos());
					 total=total.add(pres.getMoraSobresaldos());
					salReal=salReal.add(pres.getSaldoReal());
					desembolso.put("fechaVencimiento",pres.getFechaVencimiento());
					desembolso.put("numeroProrrogas",new StringBuffer().append(pres.getNumeroProrrogas()).toString());
					desembolso.put("diaMOra",new Integer(pres.getDiasMora()));
					desembolso.put("fechaLiquidacion", pres.getFechaProxLiquidacion());
					abonosCapital=abonosCapital.add(pres.getAbonoCapital());
					desembolso.put("abonosCapital", abonosCapital);
					
					saldoCapital=saldoCapital.add(pres.getCapitalVenciodo().add(pres.getCapitalNoVencido()));
					desembolso.put("saldoCapital",saldoCapital);
					desembolso.put("interes",interes.add(pres.getInteresCorrienteVenciodo().add(pres.getInteresCorrientesNoVencido())));
					desembolso.put("mora",mora.add(pres.getMoraSobreRecibos()));
					desembolso.put("gastos",gastos.add(pres.getGastos()));
					desembolso.put("saldoReal",saldoReal.add(pres.getSaldoReal()));
					desembolso.put("saldoTeorico",saldoTeorico.add(pres.getSaldoTeorico()));
					desembolso.put("proCapital",proCapital.add(pres.getProvisionCapital()));
					desembolso.put("proInteres",proInteres.add(pres.getProvisionIntereses()));
					desembolso.put("calCartera",pres.getCalCarteraTexto());
						
					
					
						
				}
				fecha = pres.getFechaFormalizacion();
			}
			if(abonosCapital.compareTo(new BigDecimal("0"))<0)
				desembolso.put("abonosCapital", new BigDecimal("0"));
			desembolso.put("importe",importe);
			desembolso.put("numero",numero);
			desembolso.put("sumDesembolso",dato);
			desembolso.put("fecha",fecha);
			desembolso.put("importeAnterior",importeAnterior);
			desembolso.put("total",total);
			desembolso.put("salReal",salReal);		
			desembolso.put("error","");
		} catch (Exception e1) {
			
			log.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Error Sumando desembolsado<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
			log.excepcion(e1);
			
			desembolso.put("importe",new BigDecimal("0"));
			desembolso.put("numero","");
			desembolso.put("sumDesembolso",new BigDecimal("0"));
			desembolso.put("fecha","");
			desembolso.put("importeAnterior",new BigDecimal("0"));
			desembolso.put("total",new BigDecimal("0"));
			desembolso.put("salReal",new BigDecimal("0"));
			
			desembolso.put("fechaVencimiento","");
			desembolso.put("numeroProrrogas","");
			desembolso.put("diaMOra",new Integer(0));
			desembolso.put("fechaLiquidacion", "");
			desembolso.put("abonosCapital",new BigDecimal("0"));
			desembolso.put("saldoCapital",new BigDecimal("0"));
			desembolso.put("interes",new BigDecimal("0"));
			desembolso.put("mora",new BigDecimal("0"));
			desembolso.put("gastos",new BigDecimal("0"));
			desembolso.put("saldoReal",new BigDecimal("0"));
			desembolso.put("saldoTeorico",new BigDecimal("0"));
			desembolso.put("proCapital",new BigDecimal("0"));
			desembolso.put("proInteres",new BigDecimal("0"));
			desembolso.put("calCartera","");
			desembolso.put("error",new StringBuffer().append(e1).toString());
			
		log.excepcion(e1);
		}
		return desembolso;
		
	}
	/**
	 * Same summation as the ConexionMQ overload, with the lookups made through the JDBC
	 * Connection. Failures propagate to the caller, and log is not used.
	 */
	public static BigDecimal sumoSaldos(int proyecto, Connection mq,Log log) throws  Exception {
		BigDecimal	total = new BigDecimal ("0");
		

		PrestamoDTO p = new PrestamoDTO();
		p.setCodigoProyecto(proyecto);
		total = new BigDecimal(0);
		total = new BigDecimal(0);
		p = PrestamoFC.numeroPrestamosAsociadosProyecto(p, mq);
		int indice = 0;
		if (p != null)
			indice = p.getPrestamosVinculados();
	
		for (int i = 1; i <= indice; i++) {		
			p.setIndicePuntual(i);
			p.setCodigoProyecto(proyecto);
			p = PrestamoFC.devolverDatoPorIndice(p, mq);
			p = PrestamoFC.getPrestamo(p, mq);

			total.setScale(2);
			total = total.add(p.getCapitalNoVencido());
			total = total.add(p.getCapitalVenciodo());
			total = total.add(p.getInteresCorrientesNoVencido());
			total = total.add(p.getInteresCorrienteVenciodo());
			total = total.add(p.getMoraSobreRecibos());
			total = total.add(p.getMoraSobresaldos());

		}
		return total;
	}
}
