/* Stand-in for the host platform's Uuid16: a random 16-character id, given by toString(). */
package kd.bos.dataentity.utils;

public class Uuid16 {

    private final String value;

    private Uuid16(String value) {
        this.value = value;
    }

    public static Uuid16 create() {
        return new Uuid16(Uuid8.random(16));
    }

    @Override
    public String toString() {
        return value;
    }
}
