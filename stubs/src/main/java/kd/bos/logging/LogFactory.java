/* Stand-in for the host platform's LogFactory: hands out a Log named after the class. */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> cls) {
        return new Log(cls.getName());
    }
}
