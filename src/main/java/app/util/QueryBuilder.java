package app.util;

/**
 * Builds a text piece by piece: create, append, then toString.
 */
public class QueryBuilder {
    public final StringBuilder text;

    public QueryBuilder(String start) {
        text = new StringBuilder(start);
    }

    public static QueryBuilder create(String start) {
        return new QueryBuilder(start);
    }

    public QueryBuilder append(CharSequence part) {
        text.append(part);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
