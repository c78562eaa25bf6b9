// Stand-in for the report platform (data set expressions): parser and evaluator for filter, select and addField.
package kd.bos.algo;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * An expression over one row. Syntax (keywords in any case):
 * <ul>
 * <li>field names, dotted ones too ({@code entries.id}); matched without regard to case;</li>
 * <li>numbers ({@code 1} is an Integer, {@code 12345678901} a Long, {@code 1.5} a BigDecimal),
 * strings ({@code 'abc'}, {@code ''} inside for a quote), {@code null};</li>
 * <li>{@code + - * /} and unary {@code -}: BigDecimal arithmetic, a Long when both sides are Long/Integer
 * (except {@code /}); {@code +} concatenates when a side is a string; null gives null, so does x / 0;</li>
 * <li>{@code = == != <> < > <= >=} (false when a side is null), {@code is null}, {@code is not null},
 * {@code and}, {@code or}, {@code not}, parentheses;</li>
 * <li>{@code case when c then v [when c then v ...] [else v] end};</li>
 * <li>{@code to_date('20240131', 'yyyyMMdd')}: a java.util.Date (DateType); the pattern is in
 * SimpleDateFormat syntax. This is the form {@code kd.fi.gl.util.DateUtils.getYearMonthDayFuncStr(Date)}
 * is to write for a date constant.</li>
 * </ul>
 * In a select list an item is {@code expression [[as] alias]}; without an alias the column is named by
 * the expression text.
 */
final class Expr {
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList(
            "and", "or", "not", "is", "null", "case", "when", "then", "else", "end", "as"));

    private final Function<Row, Object> fn;
    final DataType type;
    String name;
    private boolean nullLiteral;

    private Expr(Function<Row, Object> fn, DataType type) {
        this.fn = fn;
        this.type = type;
    }

    Object eval(Row row) {
        return fn.apply(row);
    }

    /** One expression, the whole text. */
    static Expr parse(String text, RowMeta meta) {
        Parser p = new Parser(text, meta);
        Expr e = p.expr();
        p.expectEnd();
        return e;
    }

    /** Comma-separated items {@code expression [[as] alias]}. */
    static List<Expr> parseSelect(String text, RowMeta meta) {
        Parser p = new Parser(text, meta);
        List<Expr> items = new ArrayList<>();
        do {
            int start = p.start();
            Expr e = p.expr();
            String source = text.substring(start, p.end()).trim();
            p.keyword("as");
            e.name = p.isName() ? p.take() : source;
            items.add(e);
        } while (p.accept(","));
        p.expectEnd();
        return items;
    }

    private static boolean integral(DataType t) {
        return t == DataType.LongType || t == DataType.IntegerType;
    }

    private static final class Parser {
        private final String text;
        private final RowMeta meta;
        private final List<String> tokens = new ArrayList<>();
        private final List<Character> kinds = new ArrayList<>();
        private final List<Integer> starts = new ArrayList<>();
        private final List<Integer> ends = new ArrayList<>();
        private int pos;

        Parser(String text, RowMeta meta) {
            this.text = text;
            this.meta = meta;
            tokenize();
        }

        /** Kinds: i name or keyword, n number, s string (without quotes), o operator, e end. */
        private void tokenize() {
            int i = 0;
            int n = text.length();
            while (true) {
                while (i < n && Character.isWhitespace(text.charAt(i))) {
                    i++;
                }
                int start = i;
                if (i >= n) {
                    add('e', "", i, i);
                    return;
                }
                char c = text.charAt(i);
                if (Character.isLetter(c) || c == '_') {
                    while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || "_.$".indexOf(text.charAt(i)) >= 0)) {
                        i++;
                    }
                    add('i', text.substring(start, i), start, i);
                } else if (Character.isDigit(c)) {
                    while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
                        i++;
                    }
                    add('n', text.substring(start, i), start, i);
                } else if (c == '\'') {
                    StringBuilder s = new StringBuilder();
                    i++;
                    while (true) {
                        if (i >= n) {
                            throw error("unterminated string");
                        }
                        if (text.charAt(i) == '\'') {
                            if (i + 1 < n && text.charAt(i + 1) == '\'') {
                                s.append('\'');
                                i += 2;
                                continue;
                            }
                            i++;
                            break;
                        }
                        s.append(text.charAt(i++));
                    }
                    add('s', s.toString(), start, i);
                } else {
                    String two = i + 1 < n ? text.substring(i, i + 2) : "";
                    String op = Arrays.asList("==", "!=", "<>", "<=", ">=").contains(two) ? two : String.valueOf(c);
                    if (op.length() == 1 && "+-*/=<>(),".indexOf(c) < 0) {
                        throw error("unexpected '" + c + "'");
                    }
                    i += op.length();
                    add('o', op, start, i);
                }
            }
        }

        private void add(char kind, String token, int start, int end) {
            kinds.add(kind);
            tokens.add(token);
            starts.add(start);
            ends.add(end);
        }

        private IllegalArgumentException unexpected() {
            return error(kinds.get(pos) == 'e' ? "unexpected end" : "unexpected '" + peek() + "' at " + start());
        }

        private IllegalArgumentException error(String message) {
            return new IllegalArgumentException("Expression \"" + text + "\": " + message);
        }

        int start() {
            return starts.get(pos);
        }

        /** End of the last token taken. */
        int end() {
            return pos == 0 ? 0 : ends.get(pos - 1);
        }

        private String peek() {
            return tokens.get(pos);
        }

        String take() {
            return tokens.get(pos++);
        }

        boolean accept(String op) {
            if (kinds.get(pos) == 'o' && peek().equals(op)) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(String op) {
            if (!accept(op)) {
                throw error("'" + op + "' expected at " + start());
            }
        }

        boolean keyword(String word) {
            if (kinds.get(pos) == 'i' && peek().equalsIgnoreCase(word)) {
                pos++;
                return true;
            }
            return false;
        }

        private void expectKeyword(String word) {
            if (!keyword(word)) {
                throw error("'" + word + "' expected at " + start());
            }
        }

        boolean isName() {
            return kinds.get(pos) == 'i' && !KEYWORDS.contains(peek().toLowerCase());
        }

        void expectEnd() {
            if (kinds.get(pos) != 'e') {
                throw unexpected();
            }
        }

        Expr expr() {
            Expr left = and();
            while (keyword("or")) {
                Expr a = left;
                Expr b = and();
                left = new Expr(r -> Values.isTrue(a.eval(r)) || Values.isTrue(b.eval(r)), DataType.BooleanType);
            }
            return left;
        }

        private Expr and() {
            Expr left = not();
            while (keyword("and")) {
                Expr a = left;
                Expr b = not();
                left = new Expr(r -> Values.isTrue(a.eval(r)) && Values.isTrue(b.eval(r)), DataType.BooleanType);
            }
            return left;
        }

        private Expr not() {
            if (keyword("not")) {
                Expr a = not();
                return new Expr(r -> !Values.isTrue(a.eval(r)), DataType.BooleanType);
            }
            return comparison();
        }

        private Expr comparison() {
            Expr a = additive();
            if (keyword("is")) {
                boolean not = keyword("not");
                expectKeyword("null");
                return new Expr(r -> (a.eval(r) == null) != not, DataType.BooleanType);
            }
            if (kinds.get(pos) == 'o' && Arrays.asList("=", "==", "!=", "<>", "<", ">", "<=", ">=").contains(peek())) {
                String op = take();
                Expr b = additive();
                return new Expr(r -> {
                    Object x = a.eval(r);
                    Object y = b.eval(r);
                    if (x == null || y == null) {
                        return false;
                    }
                    int c = Values.compare(x, y);
                    switch (op) {
                        case "<":
                            return c < 0;
                        case ">":
                            return c > 0;
                        case "<=":
                            return c <= 0;
                        case ">=":
                            return c >= 0;
                        case "!=":
                        case "<>":
                            return c != 0;
                        default:
                            return c == 0;
                    }
                }, DataType.BooleanType);
            }
            return a;
        }

        private Expr additive() {
            Expr left = multiplicative();
            while (kinds.get(pos) == 'o' && (peek().equals("+") || peek().equals("-"))) {
                left = arithmetic(left, take(), multiplicative());
            }
            return left;
        }

        private Expr multiplicative() {
            Expr left = unary();
            while (kinds.get(pos) == 'o' && (peek().equals("*") || peek().equals("/"))) {
                left = arithmetic(left, take(), unary());
            }
            return left;
        }

        private Expr arithmetic(Expr a, String op, Expr b) {
            DataType t;
            if (op.equals("+") && (a.type == DataType.StringType || b.type == DataType.StringType)) {
                t = DataType.StringType;
            } else {
                t = !op.equals("/") && integral(a.type) && integral(b.type) ? DataType.LongType : DataType.BigDecimalType;
            }
            return new Expr(r -> {
                Object x = a.eval(r);
                Object y = b.eval(r);
                if (x == null || y == null) {
                    return null;
                }
                if (t == DataType.StringType) {
                    return Values.toStr(x) + Values.toStr(y);
                }
                BigDecimal u = Values.toBigDecimal(x);
                BigDecimal v = Values.toBigDecimal(y);
                BigDecimal res;
                switch (op) {
                    case "+":
                        res = u.add(v);
                        break;
                    case "-":
                        res = u.subtract(v);
                        break;
                    case "*":
                        res = u.multiply(v);
                        break;
                    default:
                        if (v.signum() == 0) {
                            return null;
                        }
                        res = u.divide(v, MathContext.DECIMAL128);
                }
                return Values.convert(res, t);
            }, t);
        }

        private Expr unary() {
            if (accept("-")) {
                Expr a = unary();
                DataType t = integral(a.type) ? a.type : DataType.BigDecimalType;
                return new Expr(r -> {
                    Object v = a.eval(r);
                    return v == null ? null : Values.convert(Values.toBigDecimal(v).negate(), t);
                }, t);
            }
            return primary();
        }

        private Expr primary() {
            char kind = kinds.get(pos);
            if (kind == 'n') {
                return number(take());
            }
            if (kind == 's') {
                String s = take();
                return new Expr(r -> s, DataType.StringType);
            }
            if (accept("(")) {
                Expr e = expr();
                expect(")");
                return e;
            }
            if (keyword("null")) {
                Expr e = new Expr(r -> null, DataType.StringType);
                e.nullLiteral = true;
                return e;
            }
            if (keyword("case")) {
                return caseWhen();
            }
            if (!isName()) {
                throw unexpected();
            }
            String name = take();
            if (accept("(")) {
                return function(name);
            }
            int index = meta.getFieldIndex(name);
            Expr e = new Expr(r -> r.get(index), meta.getField(index).getDataType());
            e.name = name;
            return e;
        }

        private Expr number(String token) {
            if (token.contains(".")) {
                BigDecimal d = new BigDecimal(token);
                return new Expr(r -> d, DataType.BigDecimalType);
            }
            BigInteger d = new BigInteger(token);
            if (d.bitLength() < 32) {
                Integer i = d.intValue();
                return new Expr(r -> i, DataType.IntegerType);
            }
            if (d.bitLength() < 64) {
                Long l = d.longValue();
                return new Expr(r -> l, DataType.LongType);
            }
            BigDecimal big = new BigDecimal(d);
            return new Expr(r -> big, DataType.BigDecimalType);
        }

        private Expr caseWhen() {
            List<Expr> conditions = new ArrayList<>();
            List<Expr> values = new ArrayList<>();
            while (keyword("when")) {
                conditions.add(expr());
                expectKeyword("then");
                values.add(expr());
            }
            if (conditions.isEmpty()) {
                throw error("'when' expected at " + start());
            }
            Expr otherwise = keyword("else") ? expr() : null;
            expectKeyword("end");
            List<Expr> results = new ArrayList<>(values);
            if (otherwise != null) {
                results.add(otherwise);
            }
            DataType t = commonType(results);
            return new Expr(r -> {
                for (int i = 0; i < conditions.size(); i++) {
                    if (Values.isTrue(conditions.get(i).eval(r))) {
                        return Values.convert(values.get(i).eval(r), t);
                    }
                }
                return otherwise == null ? null : Values.convert(otherwise.eval(r), t);
            }, t);
        }

        /** The branches' type; mixed numbers give Long (all integral) or BigDecimal, anything else String. */
        private DataType commonType(List<Expr> results) {
            DataType common = null;
            for (Expr e : results) {
                if (e.nullLiteral || e.type == common) {
                    continue;
                }
                if (common == null) {
                    common = e.type;
                } else if (integral(common) && integral(e.type)) {
                    common = DataType.LongType;
                } else if ((integral(common) || common == DataType.BigDecimalType)
                        && (integral(e.type) || e.type == DataType.BigDecimalType)) {
                    common = DataType.BigDecimalType;
                } else {
                    return DataType.StringType;
                }
            }
            return common == null ? DataType.StringType : common;
        }

        private Expr function(String name) {
            List<Expr> args = new ArrayList<>();
            if (!accept(")")) {
                do {
                    args.add(expr());
                } while (accept(","));
                expect(")");
            }
            if (name.equalsIgnoreCase("to_date") && args.size() == 2) {
                Expr value = args.get(0);
                Expr pattern = args.get(1);
                return new Expr(r -> {
                    String v = Values.toStr(value.eval(r));
                    if (v == null) {
                        return null;
                    }
                    try {
                        return new SimpleDateFormat(Values.toStr(pattern.eval(r))).parse(v);
                    } catch (ParseException e) {
                        throw error("to_date: cannot parse " + v);
                    }
                }, DataType.DateType);
            }
            throw error("unknown function " + name + " with " + args.size() + " arguments");
        }
    }
}
