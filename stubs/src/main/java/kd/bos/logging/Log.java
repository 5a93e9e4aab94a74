/* Stand-in for the host platform's Log: writes a line with level and logger name to standard error. */
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String msg, Object... args) {
        print("INFO", msg, args);
    }

    public void warn(String msg, Object... args) {
        print("WARN", msg, args);
    }

    public void error(String msg, Object... args) {
        print("ERROR", msg, args);
    }

    public void error(Throwable t) {
        print("ERROR", String.valueOf(t), new Object[]{t});
    }

    // Each {} takes the next argument; a trailing Throwable is printed as a stack trace.
    private void print(String level, String msg, Object[] args) {
        int n = args.length;
        Throwable t = n > 0 && args[n - 1] instanceof Throwable ? (Throwable) args[--n] : null;
        StringBuilder sb = new StringBuilder(level).append(' ').append(name).append(" - ");
        int from = 0;
        int at;
        for (int i = 0; i < n && (at = msg.indexOf("{}", from)) >= 0; i++) {
            sb.append(msg, from, at).append(args[i]);
            from = at + 2;
        }
        sb.append(msg.substring(from));
        synchronized (System.err) {
            System.err.println(sb);
            if (t != null) {
                t.printStackTrace();
            }
        }
    }
}
