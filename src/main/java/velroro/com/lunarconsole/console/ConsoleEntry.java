package velroro.com.lunarconsole.console;

/**
 * 一条日志
 */
public class ConsoleEntry {

    public final byte type;
    public final String message;
    public final String stackTrace;
    public int index;

    public ConsoleEntry(byte type, String message, String stackTrace) {
        this.type = type;
        this.message = message;
        this.stackTrace = stackTrace;
    }
}
