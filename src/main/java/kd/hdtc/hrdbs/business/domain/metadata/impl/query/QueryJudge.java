package kd.hdtc.hrdbs.business.domain.metadata.impl.query;

public class QueryJudge {

    private final String number;

    public QueryJudge(String number) {
        this.number = number;
    }

    public String judge() {
        throw new UnsupportedOperationException("TODO J13");
    }

    public String getExtNumber() {
        throw new UnsupportedOperationException("TODO J13");
    }

    public String getId() {
        throw new UnsupportedOperationException("TODO J13");
    }
}
