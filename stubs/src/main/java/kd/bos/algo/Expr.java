// Stand-in for the report platform (data set expressions): parser and evaluator for filter, select and addField.
package kd.bos.algo;

import java.math.BigDecimal;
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
 * strings ({@code 'abc'}, {@code ''} inside for a quote);</li>
 * <li>{@code a - b}: BigDecimal arithmetic, a Long when both sides are Long/Integer; null gives null;</li>
 * <li>{@code = ==} (false when a side is null), {@code is null}, {@code is not null}, {@code or};</li>
 * <li>{@code case when c then v else w end};</li>
 * <li>{@code to_date('20240131', 'yyyyMMdd')}: a java.util.Date (DateType); the pattern is in
 * SimpleDateFormat syntax. This is the form {@code kd.fi.gl.util.DateUtils.getYearMonthDayFuncStr(Date)}
 * is to write for a date constant.</li>
 * </ul>
 * In a select list an item is {@code expression [[as] alias]}; without an alias the column is named by
 * the expression text. These are the forms the code writes; nothing else is read.
 */
final class Expr {
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList(
            "or", "not", "is", "null", "case", "when", "then", "else", "end", "as"));

    private final Function<Row, Object> fn;
    final DataType type;
    String name;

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
                    String op = text.startsWith("==", i) ? "==" : String.valueOf(c);
                    // Any operator other than -, =, ==, parentheses and commas throws an
                    // IllegalArgumentException in this stub, unlike the platform's expressions,
                    // which also accept operators such as +, < and >.
                    if ("-=(),".indexOf(c) < 0) {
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
            Expr left = comparison();
            while (keyword("or")) {
                Expr a = left;
                Expr b = comparison();
                left = new Expr(r -> Values.isTrue(a.eval(r)) || Values.isTrue(b.eval(r)), DataType.BooleanType);
            }
            return left;
        }

        private Expr comparison() {
            Expr a = additive();
            if (keyword("is")) {
                boolean not = keyword("not");
                expectKeyword("null");
                return new Expr(r -> (a.eval(r) == null) != not, DataType.BooleanType);
            }
            if (accept("=") || accept("==")) {
                Expr b = additive();
                return new Expr(r -> {
                    Object x = a.eval(r);
                    Object y = b.eval(r);
                    return x != null && y != null && Values.compare(x, y) == 0;
                }, DataType.BooleanType);
            }
            return a;
        }

        private Expr additive() {
            Expr left = primary();
            while (accept("-")) {
                Expr a = left;
                Expr b = primary();
                DataType t = integral(a.type) && integral(b.type) ? DataType.LongType : DataType.BigDecimalType;
                left = new Expr(r -> {
                    Object x = a.eval(r);
                    Object y = b.eval(r);
                    return x == null || y == null ? null
                            : Values.convert(Values.toBigDecimal(x).subtract(Values.toBigDecimal(y)), t);
                }, t);
            }
            return left;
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
            Long l = Long.valueOf(token);
            if (l == l.intValue()) {
                Integer i = l.intValue();
                return new Expr(r -> i, DataType.IntegerType);
            }
            return new Expr(r -> l, DataType.LongType);
        }

        private Expr caseWhen() {
            expectKeyword("when");
            Expr c = expr();
            expectKeyword("then");
            Expr v = expr();
            expectKeyword("else");
            Expr w = expr();
            expectKeyword("end");
            DataType t = v.type == w.type ? v.type : DataType.StringType;
            return new Expr(r -> Values.convert((Values.isTrue(c.eval(r)) ? v : w).eval(r), t), t);
        }

        /** to_date(value, pattern), the one function the code writes. */
        private Expr function(String name) {
            Expr value = expr();
            Expr pattern = accept(",") ? expr() : null;
            if (pattern == null || !name.equalsIgnoreCase("to_date") || !accept(")")) {
                throw error("unknown function " + name);
            }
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
    }
}
