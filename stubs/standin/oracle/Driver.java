// Stand-in for the Oracle database: a JDBC driver that serves an H2 database in MODE=Oracle and
// hands H2 the project's SQL unchanged except where Oracle accepts what H2 does not (traducir).
// URL: jdbc:oracle-standin:<H2 database path>, e.g. jdbc:oracle-standin:./datos/lorvarel.
// A new database (no <path>.mv.db yet) is first created from the classpath resource /schema.sql.
package standin.oracle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;

public class Driver implements java.sql.Driver {
    private static final String PREFIJO = "jdbc:oracle-standin:";
    private static final String OPCIONES = ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;LOCK_TIMEOUT=10000";
    private static final Set<String> MEMORIAS = new HashSet<String>();

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Accepts only URLs beginning jdbc:oracle-standin:, so connect returns null for the
     * jdbc:oracle: URLs that Oracle's driver accepts.
     */
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIJO);
    }

    /**
     * Opens an H2 database in place of reaching an Oracle server. On the first connect to a new
     * path it also runs /schema.sql, which Oracle's driver never does.
     */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        String ruta = url.substring(PREFIJO.length());
        boolean memoria = ruta.startsWith("mem:");
        String h2 = "jdbc:h2:" + ruta + OPCIONES + (memoria ? ";DB_CLOSE_DELAY=-1" : "");
        synchronized (Driver.class) { // the check and the creation happen once, even for concurrent connects
            File archivo = new File(ruta.split(";")[0].replaceFirst("^file:", "")
                    .replaceFirst("^~", Matcher.quoteReplacement(System.getProperty("user.home"))) + ".mv.db");
            boolean nueva = memoria ? MEMORIAS.add(ruta) : !archivo.exists();
            Connection real = org.h2.Driver.load().connect(h2, info == null ? new Properties() : info);
            Connection con = (Connection) envolver(real, Connection.class, real, null);
            try {
                Statement s = con.createStatement();
                s.execute("CREATE ALIAS IF NOT EXISTS TO_NUMBER FOR 'standin.oracle.Driver.toNumber'");
                if (nueva) {
                    for (String sentencia : sentencias(esquema())) s.execute(sentencia);
                }
                s.close();
            } catch (SQLException e) {
                real.close();
                if (nueva && !memoria) archivo.delete(); // a half-made database would never be created again
                if (nueva) MEMORIAS.remove(ruta);
                throw e;
            }
            return con;
        }
    }

    /** TO_NUMBER(x) of Oracle, registered in H2 as an alias on every connect. */
    public static BigDecimal toNumber(String s) {
        return s == null || s.trim().isEmpty() ? null : new BigDecimal(s.trim());
    }

    private static String esquema() throws SQLException {
        InputStream in = Driver.class.getResourceAsStream("/schema.sql");
        if (in == null) throw new SQLException("oracle-standin: no /schema.sql on the classpath to create the database");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            throw new SQLException("oracle-standin: cannot read /schema.sql", e);
        }
    }

    /** Statements of a script separated by ';', without '--' comments (quotes respected). */
    static List<String> sentencias(String texto) {
        List<String> r = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        boolean literal = false;
        for (int i = 0; i < texto.length(); i++) {
            char ch = texto.charAt(i);
            if (ch == '\'') literal = !literal;
            if (!literal && ch == '-' && texto.startsWith("--", i)) {
                int fin = texto.indexOf('\n', i);
                i = fin < 0 ? texto.length() : fin;
                sb.append('\n');
            } else if (!literal && ch == ';') {
                if (sb.toString().trim().length() > 0) r.add(sb.toString().trim());
                sb.setLength(0);
            } else {
                sb.append(ch);
            }
        }
        if (sb.toString().trim().length() > 0) r.add(sb.toString().trim());
        return r;
    }

    // ---- Connection and Statement wrappers: the SQL text goes through traducir ----

    private static final Set<String> CON_SQL = new HashSet<String>(Arrays.asList("prepareStatement", "prepareCall",
            "nativeSQL", "execute", "executeQuery", "executeUpdate", "executeLargeUpdate", "addBatch"));

    private static Object envolver(final Object objeto, Class<?> tipo, final Connection real, final Connection duenno) {
        return Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] {tipo}, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
                String n = m.getName();
                // Every SQL argument of these methods is rewritten by traducir before H2 sees it.
                // Oracle's driver leaves the statement text for the server to parse.
                if (a != null && a.length > 0 && a[0] instanceof String && CON_SQL.contains(n)) {
                    String sql = (String) a[0];
                    if (MARCA_ORACLE.matcher(sql).find() && !CACHE.containsKey(sql)) cargarCatalogo(real);
                    a[0] = traducir(sql);
                }
                if (duenno != null && n.equals("getConnection")) return duenno;
                try {
                    Object r = m.invoke(objeto, a);
                    return n.equals("createStatement") ? envolver(r, Statement.class, real, (Connection) proxy) : r;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
    }

    // ---- traducir: Oracle SQL text to SQL that H2 (MODE=Oracle) runs the same way ----

    private static final Pattern MARCA_ORACLE = Pattern.compile("\\(\\s*\\+\\s*\\)");
    private static final Pattern MARCADO = Pattern.compile("([A-Za-z_][\\w$#]*)\\s*\\(\\s*\\+\\s*\\)");
    private static final String MARCA = "__OJ__";
    private static final Pattern NO_IGUAL = Pattern.compile("!\\s+=");
    private static final Pattern DIVISION = Pattern.compile("(?<![\\w.])(\\d+)(\\s*/\\s*\\d+)(?![\\w.])");
    private static final Pattern IN_SUELTO = Pattern.compile("(?i)\\bIN\\s*$");
    private static final Pattern PARAMETRO = Pattern.compile("'(?:[^']|'')*'|\\?");
    private static final Pattern NUMERO_Y = Pattern.compile("(?i)(?<![\\w.])(\\d+(?:\\.\\d+)?)(?=(AND|OR)\\b)");
    private static final Map<String, String> CACHE = new ConcurrentHashMap<String, String>();
    /** Columns of each table (upper case), read from the database, to place unqualified marked columns. */
    private static volatile Map<String, Set<String>> catalogo = Collections.emptyMap();

    /**
     * Rewrites what Oracle accepts and H2 does not; all other text is returned unchanged:
     * "IN 'X'" gets parentheses, "! =" becomes "!=", in "1/24" the numerator becomes "1.0" so the
     * division is not integral, and statements with "(+)" outer-join marks are restructured:
     * the inner tables are joined with CROSS JOIN and each outer table follows as LEFT JOIN ON its
     * marked conditions. Unqualified marked columns are placed by the database's catalog.
     * TO_NUMBER is an alias function in H2 (toNumber). Never throws.
     */
    public static String traducir(String sql) {
        if (sql == null) return null;
        String hecho = CACHE.get(sql);
        if (hecho != null) return hecho;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < sql.length()) { // literal and non-literal pieces, in turn
            int ini = sql.indexOf('\'', i);
            if (ini < 0) ini = sql.length();
            String codigo = sql.substring(i, ini);
            codigo = NO_IGUAL.matcher(codigo).replaceAll("!=");
            codigo = DIVISION.matcher(codigo).replaceAll("$1.0$2");
            codigo = MARCADO.matcher(codigo).replaceAll("$1" + MARCA + " ");
            sb.append(codigo);
            if (ini == sql.length()) break;
            int fin = ini + 1;
            while (fin < sql.length() && (sql.charAt(fin) != '\'' || sql.startsWith("''", fin))) fin += sql.charAt(fin) == '\'' ? 2 : 1;
            fin = Math.min(fin + 1, sql.length());
            String literal = sql.substring(ini, fin);
            sb.append(IN_SUELTO.matcher(codigo).find() ? "(" + literal + ")" : literal);
            i = fin;
        }
        String r = sb.toString();
        if (!r.contains(MARCA)) return r;
        // parameters get their number (?1, ?2...) as conditions move from WHERE to earlier ON clauses
        Matcher m = PARAMETRO.matcher(r);
        StringBuffer numerada = new StringBuffer();
        for (int n = 1; m.find(); ) m.appendReplacement(numerada, m.group().equals("?") ? "?" + n++ : Matcher.quoteReplacement(m.group()));
        r = m.appendTail(numerada).toString();
        try {
            net.sf.jsqlparser.statement.Statement st = CCJSqlParserUtil.parse(NUMERO_Y.matcher(r).replaceAll("$1 "));
            for (PlainSelect ps : buscar(st, PlainSelect.class, true)) unirExternas(ps);
            r = st.toString().replace(MARCA, "");
        } catch (Throwable e) { // unparsable: only the marks go
            r = r.replace(MARCA, "");
        }
        if (CACHE.size() > 2000) CACHE.clear();
        if (!catalogo.isEmpty()) CACHE.put(sql, r);
        return r;
    }

    /** Moves each outer table of this query block (not its subqueries) from the FROM list to a LEFT JOIN. */
    private static void unirExternas(PlainSelect ps) {
        if (ps.getWhere() == null || ps.getFromItem() == null) return;
        List<FromItem> tablas = new ArrayList<FromItem>();
        tablas.add(ps.getFromItem());
        if (ps.getJoins() != null) {
            for (Join j : ps.getJoins()) {
                if (!j.isSimple()) return; // ANSI joins: Oracle does not mix them with (+)
                tablas.add(j.getFromItem());
            }
        }
        List<Expression> donde = new ArrayList<Expression>();
        Map<FromItem, List<Expression>> on = new IdentityHashMap<FromItem, List<Expression>>();
        for (Expression e : conjunciones(ps.getWhere(), new ArrayList<Expression>())) {
            Set<FromItem> marcadas = Collections.newSetFromMap(new IdentityHashMap<FromItem, Boolean>());
            boolean resuelta = true;
            for (Column c : buscar(e, Column.class, false)) {
                if (!c.getColumnName().endsWith(MARCA)) continue;
                FromItem t = resolver(c, tablas);
                if (t == null) resuelta = false; else marcadas.add(t);
            }
            if (resuelta && marcadas.size() == 1) {
                FromItem t = marcadas.iterator().next();
                if (!on.containsKey(t)) on.put(t, new ArrayList<Expression>());
                on.get(t).add(e);
            } else {
                donde.add(e);
            }
        }
        List<FromItem> internas = new ArrayList<FromItem>(), externas = new ArrayList<FromItem>();
        for (FromItem t : tablas) (on.containsKey(t) ? externas : internas).add(t);
        if (on.isEmpty() || internas.isEmpty()) return;
        // an outer table whose conditions name another outer table comes after it
        List<FromItem> orden = new ArrayList<FromItem>();
        while (!externas.isEmpty()) {
            FromItem elegida = externas.get(0);
            for (FromItem t : externas) {
                boolean lista = true;
                for (Expression e : on.get(t)) {
                    for (Column c : buscar(e, Column.class, false)) {
                        FromItem u = resolver(c, tablas);
                        if (u != null && u != t && externas.contains(u)) lista = false;
                    }
                }
                if (lista) { elegida = t; break; }
            }
            externas.remove(elegida);
            orden.add(elegida);
        }
        List<Join> joins = new ArrayList<Join>();
        for (FromItem t : internas.subList(1, internas.size())) {
            Join j = new Join();
            j.setCross(true);
            j.setFromItem(t);
            joins.add(j);
        }
        for (FromItem t : orden) {
            Join j = new Join();
            j.setLeft(true);
            j.setFromItem(t);
            j.addOnExpression(y(on.get(t)));
            joins.add(j);
        }
        ps.setFromItem(internas.get(0));
        ps.setJoins(joins);
        ps.setWhere(y(donde));
    }

    private static List<Expression> conjunciones(Expression e, List<Expression> r) {
        if (e instanceof AndExpression) {
            conjunciones(((AndExpression) e).getLeftExpression(), r);
            conjunciones(((AndExpression) e).getRightExpression(), r);
        } else if (e instanceof Parenthesis && ((Parenthesis) e).getExpression() instanceof AndExpression) {
            conjunciones(((Parenthesis) e).getExpression(), r);
        } else {
            r.add(e);
        }
        return r;
    }

    private static Expression y(List<Expression> l) {
        Expression r = null;
        for (Expression e : l) r = r == null ? e : new AndExpression(r, e);
        return r;
    }

    /** The FROM item a column belongs to: by qualifier, else the only item having such a column; or null. */
    private static FromItem resolver(Column c, List<FromItem> tablas) {
        String col = limpio(c.getColumnName().replace(MARCA, ""));
        String calif = c.getTable() == null || c.getTable().getName() == null ? null : limpio(c.getTable().getName());
        FromItem hallada = null;
        for (FromItem t : tablas) {
            String nombre = t.getAlias() != null ? limpio(t.getAlias().getName())
                    : t instanceof Table ? limpio(((Table) t).getName()) : null;
            boolean es = calif != null ? calif.equals(nombre) : columnas(t).contains(col);
            if (es) {
                if (hallada != null) return null; // ambiguous
                hallada = t;
            }
        }
        return hallada;
    }

    private static Set<String> columnas(FromItem t) {
        if (t instanceof Table) {
            Set<String> s = catalogo.get(limpio(((Table) t).getName()));
            return s == null ? Collections.<String>emptySet() : s;
        }
        Set<String> s = new HashSet<String>();
        if (t instanceof ParenthesedSelect) { // an inline view: the names of its select list
            Select sel = ((ParenthesedSelect) t).getSelect();
            while (sel instanceof ParenthesedSelect) sel = ((ParenthesedSelect) sel).getSelect();
            if (sel instanceof SetOperationList) sel = ((SetOperationList) sel).getSelects().get(0);
            if (sel instanceof PlainSelect) {
                for (SelectItem<?> i : ((PlainSelect) sel).getSelectItems()) {
                    if (i.getAlias() != null) s.add(limpio(i.getAlias().getName()));
                    else if (i.getExpression() instanceof Column) s.add(limpio(((Column) i.getExpression()).getColumnName()));
                }
            }
        }
        return s;
    }

    private static String limpio(String nombre) {
        return nombre == null ? null : nombre.replace("\"", "").toUpperCase(Locale.ROOT);
    }

    private static void cargarCatalogo(Connection c) throws SQLException {
        Map<String, Set<String>> m = new HashMap<String, Set<String>>();
        Statement s = c.createStatement();
        ResultSet r = s.executeQuery("SELECT TABLE_NAME, COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
                + " WHERE TABLE_SCHEMA <> 'INFORMATION_SCHEMA'");
        while (r.next()) {
            String t = limpio(r.getString(1));
            if (!m.containsKey(t)) m.put(t, new HashSet<String>());
            m.get(t).add(limpio(r.getString(2)));
        }
        s.close();
        catalogo = m;
    }

    /** Every object of the given type in a JSqlParser tree; below the root, subqueries only if asked. */
    private static <T> List<T> buscar(Object raiz, Class<T> tipo, boolean subconsultas) {
        List<T> r = new ArrayList<T>();
        buscar(raiz, tipo, subconsultas, r, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()), true);
        return r;
    }

    private static <T> void buscar(Object o, Class<T> tipo, boolean sub, List<T> r, Set<Object> vistos, boolean raiz) {
        if (o == null || !vistos.add(o)) return;
        if (o instanceof Collection) {
            for (Object e : (Collection<?>) o) buscar(e, tipo, sub, r, vistos, false);
            return;
        }
        String clase = o.getClass().getName();
        if (!clase.startsWith("net.sf.jsqlparser.") || clase.startsWith("net.sf.jsqlparser.parser.")) return;
        if (!raiz && !sub && o instanceof Select) return;
        if (tipo.isInstance(o)) r.add(tipo.cast(o));
        for (Class<?> c = o.getClass(); c != null && c.getName().startsWith("net.sf.jsqlparser."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) continue;
                try {
                    f.setAccessible(true);
                    buscar(f.get(o), tipo, sub, r, vistos, false);
                } catch (Exception e) {
                    // not readable: skip
                }
            }
        }
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    /**
     * Fixed at 1, where Oracle's driver reports its own release.
     */
    public int getMajorVersion() {
        return 1;
    }

    /**
     * Fixed at 0, where Oracle's driver reports its own release.
     */
    public int getMinorVersion() {
        return 0;
    }

    /**
     * Returns false, where Oracle's driver returns true.
     */
    public boolean jdbcCompliant() {
        return false;
    }

    /**
     * Throws, where Oracle's driver returns its logger.
     */
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
