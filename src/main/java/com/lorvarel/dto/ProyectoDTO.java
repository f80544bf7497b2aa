/*
 * Holds one project's columns as private fields, each read and written only through its own getter
 * and setter, with no checks, defaults or derived values. Field and accessor names keep the column
 * spelling, including underscores, prefixes and mixed case, so any lookup by property name has to
 * use them as written. Primitive fields start at 0 or false and can't tell a missing value from
 * zero, while the BigDecimal, Date, Timestamp and String fields start as null. Mutable Date and
 * Timestamp objects are stored and returned as the same instance.
 */
package com.lorvarel.dto;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * Datos de un proyecto (tabla PROYECTO) que se transfieren entre las capas de la aplicacion.
 */
public class ProyectoDTO {

	/**
	 * These two fields carry the por_ prefix, unlike the pro_ fields around them, and their
	 * accessors keep it: getPor_fecentesre and getPor_obserleg.
	 */
	private Date por_fecentesre;
	private String por_obserleg;
	private int pro_abodir;
	/**
	 * An int, not a boolean like pro_migrado, and nothing in this class limits or interprets its
	 * values.
	 */
	private int pro_activo;
	private int pro_agrupacion;
	private String pro_alertop;
	/**
	 * The three area fields are double, so decimals are held in binary floating point and sums can
	 * show rounding; for example, 0.1 + 0.2 gives 0.30000000000000004.
	 */
	private double pro_areagencons;
	private double pro_areagenlote;
	private double pro_areagenvend;
	private int pro_bloque;
	private int pro_bolreg;
	private String pro_calriesp;
	/**
	 * Counts are plain ints that start at 0, so an unset count and a real zero look the same.
	 */
	private int pro_cantdeposit;
	private int pro_cantgarajes;
	private int pro_cantuni;
	private int pro_certconc45;
	private int pro_certconc65;
	private int pro_certconc85;
	private int pro_certhab;
	private int pro_ciu_codigo;
	private int pro_codigo;
	private String pro_cons_codigo;
	/**
	 * pro_costconlo and pro_costsinlo are BigDecimal, exact in their decimals and null until set.
	 * The neighbouring cost fields are long, hold only whole numbers and start at 0.
	 */
	private BigDecimal pro_costconlo;
	/**
	 * A long can't hold a fraction, so a value such as 1500.75 has to be rounded or truncated
	 * before it reaches the setter. Sums of these fields in Java arithmetic wrap around without
	 * error past Long.MAX_VALUE.
	 */
	private long pro_costdirpresu;
	private long pro_costfinapresu;
	private long pro_costindirpresu;
	private long pro_costlotepresu;
	private BigDecimal pro_costsinlo;
	private long pro_costtotproypresu;
	private long pro_costvenpresu;
	private int pro_cupven;
	/**
	 * Mixed case is kept in the accessors, getPro_CxIDirecto and setPro_CxIDirecto, and JavaBeans
	 * introspection reports the property as pro_CxIDirecto.
	 */
	private long pro_CxIDirecto;
	private int pro_dep_codigo;
	private String pro_direccion;
	private int pro_etapas;
	/**
	 * The java.sql.Date fields from here on are null until set. Because the getters return the
	 * stored instance, a caller that calls setTime on a returned date changes this DTO too.
	 */
	private Date pro_feccerthab;
	private Date pro_fecfinesttit;
	private Date pro_fecfinmin;
	private Date pro_fecfinnota;
	private Date pro_fecfinono;
	private Date pro_fecinfrc;
	private Date pro_fecinicio;
	private Date pro_feciniesttit;
	private Date pro_fecinimin;
	private Date pro_fecininota;
	private Date pro_feciniono;
	private Date pro_feciniven;
	private Date pro_fecrph;
	private Date pro_fecvenlic;
	private int pro_girotrent;
	private String pro_liconstru;
	private int pro_lote;
	private int pro_manzana;
	/**
	 * A primitive boolean, false until set, so its getter is isPro_migrado rather than
	 * getPro_migrado.
	 */
	private boolean pro_migrado;
	private String pro_nitfidu;
	private String pro_nombre;
	private String pro_nomfidu;
	private String pro_nomsuc;
	private String pro_numfideico;
	private int pro_perventas;
	private int pro_pervisit;
	private long pro_presurecurcons;
	private int pro_probase;
	private String pro_proestven;
	private int pro_propro;
	private int pro_ran_codigo;
	/**
	 * BigDecimal equals also compares scale, so 1.0 and 1.00 are not equal; use compareTo when
	 * testing this balance against a value or against zero. A null check is needed first, since
	 * the field starts as null.
	 */
	private BigDecimal pro_saldcons;
	private int pro_servacue;
	private int pro_servener;
	private int pro_servgas;
	private int pro_servtele;
	private int pro_subetapas;
	private int pro_sucursal;
	private int pro_sup_codigo;
	private int pro_superlote;
	private int pro_tipp_codigo;
	private int pro_tipu_codigo;
	private int pro_torreint;
	/**
	 * pro_tscrea and pro_tsmodi are Timestamps paired by name with the String users pro_usu_crea
	 * and pro_usu_modi. This class fills none of them itself, so keeping each timestamp in step
	 * with its user is up to the caller.
	 */
	private Timestamp pro_tscrea;
	private Timestamp pro_tsmodi;
	private String pro_usu_crea;
	private String pro_usu_modi;
	private long pro_valabodir;
	private long pro_valcomerm2;
	private long pro_valcupven;
	private long pro_valgirotr;
	private long pro_valtotventas;
	/**
	 * pro_x100avacostfin, pro_x100avacostven and the pro_x100avaobra fields are double, but
	 * pro_x100avacostind is BigDecimal. Adding or comparing across them needs a conversion such as
	 * BigDecimal.valueOf(double) or doubleValue().
	 */
	private double pro_x100avacostfin;
	private BigDecimal pro_x100avacostind;
	private double pro_x100avacostven;
	private double pro_x100avaobra;
	private double pro_x100avaobraAcumulado;
	private double pro_x100avaobrini;
	/**
	 * These two Strings use the usu_pro_ prefix, and their accessors keep it (getUsu_pro_gerente,
	 * getUsu_pro_gestor).
	 */
	private String usu_pro_gerente;
	private String usu_pro_gestor;

	public Date getPor_fecentesre() {
		return por_fecentesre;
	}

	public void setPor_fecentesre(Date por_fecentesre) {
		this.por_fecentesre = por_fecentesre;
	}

	public String getPor_obserleg() {
		return por_obserleg;
	}

	public void setPor_obserleg(String por_obserleg) {
		this.por_obserleg = por_obserleg;
	}

	public int getPro_abodir() {
		return pro_abodir;
	}

	public void setPro_abodir(int pro_abodir) {
		this.pro_abodir = pro_abodir;
	}

	/**
	 * Returns the raw int; callers that treat it as a flag decide for themselves what counts as
	 * active.
	 */
	public int getPro_activo() {
		return pro_activo;
	}

	public void setPro_activo(int pro_activo) {
		this.pro_activo = pro_activo;
	}

	public int getPro_agrupacion() {
		return pro_agrupacion;
	}

	public void setPro_agrupacion(int pro_agrupacion) {
		this.pro_agrupacion = pro_agrupacion;
	}

	public String getPro_alertop() {
		return pro_alertop;
	}

	public void setPro_alertop(String pro_alertop) {
		this.pro_alertop = pro_alertop;
	}

	public double getPro_areagencons() {
		return pro_areagencons;
	}

	public void setPro_areagencons(double pro_areagencons) {
		this.pro_areagencons = pro_areagencons;
	}

	public double getPro_areagenlote() {
		return pro_areagenlote;
	}

	public void setPro_areagenlote(double pro_areagenlote) {
		this.pro_areagenlote = pro_areagenlote;
	}

	public double getPro_areagenvend() {
		return pro_areagenvend;
	}

	public void setPro_areagenvend(double pro_areagenvend) {
		this.pro_areagenvend = pro_areagenvend;
	}

	public int getPro_bloque() {
		return pro_bloque;
	}

	public void setPro_bloque(int pro_bloque) {
		this.pro_bloque = pro_bloque;
	}

	public int getPro_bolreg() {
		return pro_bolreg;
	}

	public void setPro_bolreg(int pro_bolreg) {
		this.pro_bolreg = pro_bolreg;
	}

	public String getPro_calriesp() {
		return pro_calriesp;
	}

	public void setPro_calriesp(String pro_calriesp) {
		this.pro_calriesp = pro_calriesp;
	}

	public int getPro_cantdeposit() {
		return pro_cantdeposit;
	}

	public void setPro_cantdeposit(int pro_cantdeposit) {
		this.pro_cantdeposit = pro_cantdeposit;
	}

	public int getPro_cantgarajes() {
		return pro_cantgarajes;
	}

	public void setPro_cantgarajes(int pro_cantgarajes) {
		this.pro_cantgarajes = pro_cantgarajes;
	}

	public int getPro_cantuni() {
		return pro_cantuni;
	}

	public void setPro_cantuni(int pro_cantuni) {
		this.pro_cantuni = pro_cantuni;
	}

	public int getPro_certconc45() {
		return pro_certconc45;
	}

	public void setPro_certconc45(int pro_certconc45) {
		this.pro_certconc45 = pro_certconc45;
	}

	public int getPro_certconc65() {
		return pro_certconc65;
	}

	public void setPro_certconc65(int pro_certconc65) {
		this.pro_certconc65 = pro_certconc65;
	}

	public int getPro_certconc85() {
		return pro_certconc85;
	}

	public void setPro_certconc85(int pro_certconc85) {
		this.pro_certconc85 = pro_certconc85;
	}

	public int getPro_certhab() {
		return pro_certhab;
	}

	public void setPro_certhab(int pro_certhab) {
		this.pro_certhab = pro_certhab;
	}

	public int getPro_ciu_codigo() {
		return pro_ciu_codigo;
	}

	public void setPro_ciu_codigo(int pro_ciu_codigo) {
		this.pro_ciu_codigo = pro_ciu_codigo;
	}

	public int getPro_codigo() {
		return pro_codigo;
	}

	public void setPro_codigo(int pro_codigo) {
		this.pro_codigo = pro_codigo;
	}

	public String getPro_cons_codigo() {
		return pro_cons_codigo;
	}

	public void setPro_cons_codigo(String pro_cons_codigo) {
		this.pro_cons_codigo = pro_cons_codigo;
	}

	/**
	 * May return null. BigDecimal is immutable, so a caller can't change the held value through
	 * the returned object.
	 */
	public BigDecimal getPro_costconlo() {
		return pro_costconlo;
	}

	public void setPro_costconlo(BigDecimal pro_costconlo) {
		this.pro_costconlo = pro_costconlo;
	}

	public long getPro_costdirpresu() {
		return pro_costdirpresu;
	}

	public void setPro_costdirpresu(long pro_costdirpresu) {
		this.pro_costdirpresu = pro_costdirpresu;
	}

	public long getPro_costfinapresu() {
		return pro_costfinapresu;
	}

	public void setPro_costfinapresu(long pro_costfinapresu) {
		this.pro_costfinapresu = pro_costfinapresu;
	}

	public long getPro_costindirpresu() {
		return pro_costindirpresu;
	}

	public void setPro_costindirpresu(long pro_costindirpresu) {
		this.pro_costindirpresu = pro_costindirpresu;
	}

	public long getPro_costlotepresu() {
		return pro_costlotepresu;
	}

	public void setPro_costlotepresu(long pro_costlotepresu) {
		this.pro_costlotepresu = pro_costlotepresu;
	}

	public BigDecimal getPro_costsinlo() {
		return pro_costsinlo;
	}

	public void setPro_costsinlo(BigDecimal pro_costsinlo) {
		this.pro_costsinlo = pro_costsinlo;
	}

	public long getPro_costtotproypresu() {
		return pro_costtotproypresu;
	}

	public void setPro_costtotproypresu(long pro_costtotproypresu) {
		this.pro_costtotproypresu = pro_costtotproypresu;
	}

	public long getPro_costvenpresu() {
		return pro_costvenpresu;
	}

	public void setPro_costvenpresu(long pro_costvenpresu) {
		this.pro_costvenpresu = pro_costvenpresu;
	}

	public int getPro_cupven() {
		return pro_cupven;
	}

	public void setPro_cupven(int pro_cupven) {
		this.pro_cupven = pro_cupven;
	}

	public long getPro_CxIDirecto() {
		return pro_CxIDirecto;
	}

	public void setPro_CxIDirecto(long pro_CxIDirecto) {
		this.pro_CxIDirecto = pro_CxIDirecto;
	}

	public int getPro_dep_codigo() {
		return pro_dep_codigo;
	}

	public void setPro_dep_codigo(int pro_dep_codigo) {
		this.pro_dep_codigo = pro_dep_codigo;
	}

	public String getPro_direccion() {
		return pro_direccion;
	}

	public void setPro_direccion(String pro_direccion) {
		this.pro_direccion = pro_direccion;
	}

	public int getPro_etapas() {
		return pro_etapas;
	}

	public void setPro_etapas(int pro_etapas) {
		this.pro_etapas = pro_etapas;
	}

	/**
	 * Hands out the stored Date itself, not a copy.
	 */
	public Date getPro_feccerthab() {
		return pro_feccerthab;
	}

	public void setPro_feccerthab(Date pro_feccerthab) {
		this.pro_feccerthab = pro_feccerthab;
	}

	public Date getPro_fecfinesttit() {
		return pro_fecfinesttit;
	}

	public void setPro_fecfinesttit(Date pro_fecfinesttit) {
		this.pro_fecfinesttit = pro_fecfinesttit;
	}

	public Date getPro_fecfinmin() {
		return pro_fecfinmin;
	}

	public void setPro_fecfinmin(Date pro_fecfinmin) {
		this.pro_fecfinmin = pro_fecfinmin;
	}

	public Date getPro_fecfinnota() {
		return pro_fecfinnota;
	}

	public void setPro_fecfinnota(Date pro_fecfinnota) {
		this.pro_fecfinnota = pro_fecfinnota;
	}

	public Date getPro_fecfinono() {
		return pro_fecfinono;
	}

	public void setPro_fecfinono(Date pro_fecfinono) {
		this.pro_fecfinono = pro_fecfinono;
	}

	public Date getPro_fecinfrc() {
		return pro_fecinfrc;
	}

	public void setPro_fecinfrc(Date pro_fecinfrc) {
		this.pro_fecinfrc = pro_fecinfrc;
	}

	public Date getPro_fecinicio() {
		return pro_fecinicio;
	}

	public void setPro_fecinicio(Date pro_fecinicio) {
		this.pro_fecinicio = pro_fecinicio;
	}

	public Date getPro_feciniesttit() {
		return pro_feciniesttit;
	}

	public void setPro_feciniesttit(Date pro_feciniesttit) {
		this.pro_feciniesttit = pro_feciniesttit;
	}

	public Date getPro_fecinimin() {
		return pro_fecinimin;
	}

	public void setPro_fecinimin(Date pro_fecinimin) {
		this.pro_fecinimin = pro_fecinimin;
	}

	public Date getPro_fecininota() {
		return pro_fecininota;
	}

	public void setPro_fecininota(Date pro_fecininota) {
		this.pro_fecininota = pro_fecininota;
	}

	public Date getPro_feciniono() {
		return pro_feciniono;
	}

	public void setPro_feciniono(Date pro_feciniono) {
		this.pro_feciniono = pro_feciniono;
	}

	public Date getPro_feciniven() {
		return pro_feciniven;
	}

	public void setPro_feciniven(Date pro_feciniven) {
		this.pro_feciniven = pro_feciniven;
	}

	public Date getPro_fecrph() {
		return pro_fecrph;
	}

	public void setPro_fecrph(Date pro_fecrph) {
		this.pro_fecrph = pro_fecrph;
	}

	public Date getPro_fecvenlic() {
		return pro_fecvenlic;
	}

	public void setPro_fecvenlic(Date pro_fecvenlic) {
		this.pro_fecvenlic = pro_fecvenlic;
	}

	public int getPro_girotrent() {
		return pro_girotrent;
	}

	public void setPro_girotrent(int pro_girotrent) {
		this.pro_girotrent = pro_girotrent;
	}

	public String getPro_liconstru() {
		return pro_liconstru;
	}

	public void setPro_liconstru(String pro_liconstru) {
		this.pro_liconstru = pro_liconstru;
	}

	public int getPro_lote() {
		return pro_lote;
	}

	public void setPro_lote(int pro_lote) {
		this.pro_lote = pro_lote;
	}

	public int getPro_manzana() {
		return pro_manzana;
	}

	public void setPro_manzana(int pro_manzana) {
		this.pro_manzana = pro_manzana;
	}

	/**
	 * Uses the is prefix, which JavaBeans allows only because the field is a primitive boolean; a
	 * Boolean wrapper would need getPro_migrado.
	 */
	public boolean isPro_migrado() {
		return pro_migrado;
	}

	public void setPro_migrado(boolean pro_migrado) {
		this.pro_migrado = pro_migrado;
	}

	public String getPro_nitfidu() {
		return pro_nitfidu;
	}

	public void setPro_nitfidu(String pro_nitfidu) {
		this.pro_nitfidu = pro_nitfidu;
	}

	public String getPro_nombre() {
		return pro_nombre;
	}

	public void setPro_nombre(String pro_nombre) {
		this.pro_nombre = pro_nombre;
	}

	public String getPro_nomfidu() {
		return pro_nomfidu;
	}

	public void setPro_nomfidu(String pro_nomfidu) {
		this.pro_nomfidu = pro_nomfidu;
	}

	public String getPro_nomsuc() {
		return pro_nomsuc;
	}

	public void setPro_nomsuc(String pro_nomsuc) {
		this.pro_nomsuc = pro_nomsuc;
	}

	public String getPro_numfideico() {
		return pro_numfideico;
	}

	public void setPro_numfideico(String pro_numfideico) {
		this.pro_numfideico = pro_numfideico;
	}

	public int getPro_perventas() {
		return pro_perventas;
	}

	public void setPro_perventas(int pro_perventas) {
		this.pro_perventas = pro_perventas;
	}

	public int getPro_pervisit() {
		return pro_pervisit;
	}

	public void setPro_pervisit(int pro_pervisit) {
		this.pro_pervisit = pro_pervisit;
	}

	public long getPro_presurecurcons() {
		return pro_presurecurcons;
	}

	public void setPro_presurecurcons(long pro_presurecurcons) {
		this.pro_presurecurcons = pro_presurecurcons;
	}

	public int getPro_probase() {
		return pro_probase;
	}

	public void setPro_probase(int pro_probase) {
		this.pro_probase = pro_probase;
	}

	public String getPro_proestven() {
		return pro_proestven;
	}

	public void setPro_proestven(String pro_proestven) {
		this.pro_proestven = pro_proestven;
	}

	public int getPro_propro() {
		return pro_propro;
	}

	public void setPro_propro(int pro_propro) {
		this.pro_propro = pro_propro;
	}

	public int getPro_ran_codigo() {
		return pro_ran_codigo;
	}

	public void setPro_ran_codigo(int pro_ran_codigo) {
		this.pro_ran_codigo = pro_ran_codigo;
	}

	public BigDecimal getPro_saldcons() {
		return pro_saldcons;
	}

	public void setPro_saldcons(BigDecimal pro_saldcons) {
		this.pro_saldcons = pro_saldcons;
	}

	public int getPro_servacue() {
		return pro_servacue;
	}

	public void setPro_servacue(int pro_servacue) {
		this.pro_servacue = pro_servacue;
	}

	public int getPro_servener() {
		return pro_servener;
	}

	public void setPro_servener(int pro_servener) {
		this.pro_servener = pro_servener;
	}

	public int getPro_servgas() {
		return pro_servgas;
	}

	public void setPro_servgas(int pro_servgas) {
		this.pro_servgas = pro_servgas;
	}

	public int getPro_servtele() {
		return pro_servtele;
	}

	public void setPro_servtele(int pro_servtele) {
		this.pro_servtele = pro_servtele;
	}

	public int getPro_subetapas() {
		return pro_subetapas;
	}

	public void setPro_subetapas(int pro_subetapas) {
		this.pro_subetapas = pro_subetapas;
	}

	public int getPro_sucursal() {
		return pro_sucursal;
	}

	public void setPro_sucursal(int pro_sucursal) {
		this.pro_sucursal = pro_sucursal;
	}

	public int getPro_sup_codigo() {
		return pro_sup_codigo;
	}

	public void setPro_sup_codigo(int pro_sup_codigo) {
		this.pro_sup_codigo = pro_sup_codigo;
	}

	public int getPro_superlote() {
		return pro_superlote;
	}

	public void setPro_superlote(int pro_superlote) {
		this.pro_superlote = pro_superlote;
	}

	public int getPro_tipp_codigo() {
		return pro_tipp_codigo;
	}

	public void setPro_tipp_codigo(int pro_tipp_codigo) {
		this.pro_tipp_codigo = pro_tipp_codigo;
	}

	public int getPro_tipu_codigo() {
		return pro_tipu_codigo;
	}

	public void setPro_tipu_codigo(int pro_tipu_codigo) {
		this.pro_tipu_codigo = pro_tipu_codigo;
	}

	public int getPro_torreint() {
		return pro_torreint;
	}

	public void setPro_torreint(int pro_torreint) {
		this.pro_torreint = pro_torreint;
	}

	public Timestamp getPro_tscrea() {
		return pro_tscrea;
	}

	/**
	 * Stores the reference as given; a Timestamp later changed by the caller changes what
	 * getPro_tscrea returns.
	 */
	public void setPro_tscrea(Timestamp pro_tscrea) {
		this.pro_tscrea = pro_tscrea;
	}

	public Timestamp getPro_tsmodi() {
		return pro_tsmodi;
	}

	public void setPro_tsmodi(Timestamp pro_tsmodi) {
		this.pro_tsmodi = pro_tsmodi;
	}

	public String getPro_usu_crea() {
		return pro_usu_crea;
	}

	public void setPro_usu_crea(String pro_usu_crea) {
		this.pro_usu_crea = pro_usu_crea;
	}

	public String getPro_usu_modi() {
		return pro_usu_modi;
	}

	public void setPro_usu_modi(String pro_usu_modi) {
		this.pro_usu_modi = pro_usu_modi;
	}

	public long getPro_valabodir() {
		return pro_valabodir;
	}

	public void setPro_valabodir(long pro_valabodir) {
		this.pro_valabodir = pro_valabodir;
	}

	public long getPro_valcomerm2() {
		return pro_valcomerm2;
	}

	public void setPro_valcomerm2(long pro_valcomerm2) {
		this.pro_valcomerm2 = pro_valcomerm2;
	}

	public long getPro_valcupven() {
		return pro_valcupven;
	}

	public void setPro_valcupven(long pro_valcupven) {
		this.pro_valcupven = pro_valcupven;
	}

	public long getPro_valgirotr() {
		return pro_valgirotr;
	}

	public void setPro_valgirotr(long pro_valgirotr) {
		this.pro_valgirotr = pro_valgirotr;
	}

	public long getPro_valtotventas() {
		return pro_valtotventas;
	}

	public void setPro_valtotventas(long pro_valtotventas) {
		this.pro_valtotventas = pro_valtotventas;
	}

	public double getPro_x100avacostfin() {
		return pro_x100avacostfin;
	}

	public void setPro_x100avacostfin(double pro_x100avacostfin) {
		this.pro_x100avacostfin = pro_x100avacostfin;
	}

	/**
	 * The only progress value returned as BigDecimal; the sibling getters return double.
	 */
	public BigDecimal getPro_x100avacostind() {
		return pro_x100avacostind;
	}

	public void setPro_x100avacostind(BigDecimal pro_x100avacostind) {
		this.pro_x100avacostind = pro_x100avacostind;
	}

	public double getPro_x100avacostven() {
		return pro_x100avacostven;
	}

	public void setPro_x100avacostven(double pro_x100avacostven) {
		this.pro_x100avacostven = pro_x100avacostven;
	}

	public double getPro_x100avaobra() {
		return pro_x100avaobra;
	}

	public void setPro_x100avaobra(double pro_x100avaobra) {
		this.pro_x100avaobra = pro_x100avaobra;
	}

	public double getPro_x100avaobraAcumulado() {
		return pro_x100avaobraAcumulado;
	}

	public void setPro_x100avaobraAcumulado(double pro_x100avaobraAcumulado) {
		this.pro_x100avaobraAcumulado = pro_x100avaobraAcumulado;
	}

	public double getPro_x100avaobrini() {
		return pro_x100avaobrini;
	}

	public void setPro_x100avaobrini(double pro_x100avaobrini) {
		this.pro_x100avaobrini = pro_x100avaobrini;
	}

	public String getUsu_pro_gerente() {
		return usu_pro_gerente;
	}

	public void setUsu_pro_gerente(String usu_pro_gerente) {
		this.usu_pro_gerente = usu_pro_gerente;
	}

	/**
	 * Returns null when the setter was never called.
	 */
	public String getUsu_pro_gestor() {
		return usu_pro_gestor;
	}

	public void setUsu_pro_gestor(String usu_pro_gestor) {
		this.usu_pro_gestor = usu_pro_gestor;
	}
}
