/* Stand-in for the host platform's SeqColumnType: whether a list column shows a row number. */
package kd.bos.list;

public enum SeqColumnType {
    NotSeq,
    Seq
}
